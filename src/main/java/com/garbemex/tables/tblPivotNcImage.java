/*
 * Maps one row of the tblPivotNcImage table to and from its storage forms. UpdateValuesFromDB
 * copies from a JDBC ResultSet, getContentValues feeds SQLite inserts, and cursorToTable rebuilds
 * an object from the current SQLite cursor row. createTableIfDoesNotExist declares the matching
 * columns. InternalID is the autoincrement key: it is left out of getContentValues so that SQLite
 * assigns it.
 */
package com.garbemex.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCDBColumn;
import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblPivotNcImage  {
 
	public static final String TABLE_NAME = "tblPivotNcImage";
    

	public long InternalID = 0;
	public int ImageID = 0;
	public int InspID = 0;
	public int PrjID = 0;
	public int TabID = 0;
	public String ImageName = "";
	public String New = "";
	public int AuditTrail_ID = 0; 
 
	public tblPivotNcImage() {
	       
	}
 
	
	
	/**
	 * New is forced to "" here, so downloaded rows never match New='Yes' selections and fall under
	 * deleteAllData's New='' clause. InternalID is read with getInt although the field is a long.
	 */
	public void UpdateValuesFromDB(ResultSet data) throws SQLException{
	
		
		this.InternalID 	=	data.getInt("InternalID");
		this.ImageID 	=	data.getInt("ImageID");
		this.InspID 	=	data.getInt("InspID");
		this.PrjID 	=	data.getInt("PrjID");
		this.TabID 	=	data.getInt("TabID");
		this.ImageName 	=	data.getString("ImageName");
		this.New 	=	"";
		this.AuditTrail_ID 	=	data.getInt("AuditTrail_ID");
		
		  
 	} 
	
	
	/**
	 * The column names here must match those used by getContentValues and cursorToTable, because
	 * both look columns up by name.
	 */
	public static void createTableIfDoesNotExist(SQLiteDatabase db) {
        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
 
        columns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.add(new QCDBColumn("ImageID", "INTEGER"));
        columns.add(new QCDBColumn("InspID", "INTEGER"));
        columns.add(new QCDBColumn("PrjID", "INTEGER"));
        columns.add(new QCDBColumn("TabID", "INTEGER"));
        columns.add(new QCDBColumn("ImageName", "STRING"));
        columns.add(new QCDBColumn("New", "STRING"));
        columns.add(new QCDBColumn("AuditTrail_ID", "INTEGER"));
        
        db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, columns));

	}
	
	/**
	 * Writes the current fields as a new row. The generated InternalID is not copied back into
	 * this object.
	 */
	public void insertValues(SQLiteDatabase db)
	{		    		    	
		db.insert(TABLE_NAME, null, this.getContentValues());		
						

	}
	public void UpdateRecordAsEdited(SQLiteDatabase db, long InternalID)
	{
		

		ContentValues RowValues = new ContentValues();
	   RowValues.put("Edited", "Yes");
	   
	   
	   
	   db.update(TABLE_NAME, RowValues, "InternalID="+ InternalID, null);
		
	}

    /**
     * InternalID is left out so that SQLite generates the key on insert.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

 	     
	    values.put("ImageID", this.ImageID);	    
	    values.put("InspID", this.InspID);	    
	    values.put("PrjID", this.PrjID);	    
	    values.put("TabID", this.TabID);	    
	    values.put("ImageName", this.ImageName);	    
	    values.put("New", this.New);	    
	    values.put("AuditTrail_ID", this.AuditTrail_ID);	    
	    	    
		return values;
    	
    }
	
	
	 /**
	  * Reads the row the cursor is on now and does not move the cursor. Callers step through the
	  * rows with moveToNext.
	  */
	 public static tblPivotNcImage cursorToTable(Cursor cursor) 
	 {
		    tblPivotNcImage vTable = new tblPivotNcImage();
		    
		    vTable.InternalID = cursor.getLong(cursor.getColumnIndex("InternalID"));
		    vTable.ImageID = cursor.getInt(cursor.getColumnIndex("ImageID"));
		    vTable.InspID = cursor.getInt(cursor.getColumnIndex("InspID"));
		    vTable.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		    vTable.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		    vTable.ImageName = cursor.getString(cursor.getColumnIndex("ImageName"));
		    vTable.New = cursor.getString(cursor.getColumnIndex("New"));
		    vTable.AuditTrail_ID = cursor.getInt(cursor.getColumnIndex("AuditTrail_ID"));
		 	
		    return vTable;
		    
	}

}
