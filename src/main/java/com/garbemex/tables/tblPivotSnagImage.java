/*
 * Maps one row of tblPivotSnagImage, keyed by DfctID, to and from a JDBC ResultSet, SQLite
 * ContentValues and a SQLite cursor. It also declares the table's columns. InternalID is the
 * autoincrement key: getContentValues omits it so that SQLite assigns it, and cursorToTable reads
 * it back.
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

public class tblPivotSnagImage  {
 
	public static final String TABLE_NAME = "tblPivotSnagImage";
    

	public long InternalID = 0;
	public int ImageID = 0;
	public int DfctID = 0;
	public int PrjID = 0;
	public int TabID = 0;
	public String ImageName = "";
	public String New = "";
	public int AuditTrail_ID = 0; 
 
	public tblPivotSnagImage() {
	       
	}
 
	
	
	/**
	 * AuditTrail_ID is not read here and keeps its initial 0. New is set to "", so downloaded rows
	 * are not treated as pending.
	 */
	public void UpdateValuesFromDB(ResultSet data) throws SQLException{
	
		
		this.InternalID 	=	data.getInt("InternalID");
		this.ImageID 	=	data.getInt("ImageID");
		this.DfctID 	=	data.getInt("DfctID");
		this.PrjID 	=	data.getInt("PrjID");
		this.TabID 	=	data.getInt("TabID");
		this.ImageName 	=	data.getString("ImageName");
		this.New 	=	"";
		 
		  
 	} 
	
	
	/**
	 * The columns are looked up by name in getContentValues and cursorToTable, so renaming one
	 * here means changing both.
	 */
	public static void createTableIfDoesNotExist(SQLiteDatabase db) {
        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
 
        columns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.add(new QCDBColumn("ImageID", "INTEGER"));
        columns.add(new QCDBColumn("DfctID", "INTEGER"));
        columns.add(new QCDBColumn("PrjID", "INTEGER"));
        columns.add(new QCDBColumn("TabID", "INTEGER"));
        columns.add(new QCDBColumn("ImageName", "STRING"));
        columns.add(new QCDBColumn("New", "STRING"));
        columns.add(new QCDBColumn("AuditTrail_ID", "INTEGER"));
        
        db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, columns));

	}
	
	/**
	 * The key SQLite generates is not written back to InternalID.
	 */
	public void insertValues(SQLiteDatabase db)
	{		    		    	
		db.insert(TABLE_NAME, null, this.getContentValues());		
						

	}

    /**
     * Leaving out InternalID lets SQLite generate it. Every other column is always written,
     * including an empty New.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

 	     
	    values.put("ImageID", this.ImageID);	    
	    values.put("DfctID", this.DfctID);	    
	    values.put("PrjID", this.PrjID);	    
	    values.put("TabID", this.TabID);	    
	    values.put("ImageName", this.ImageName);	    
	    values.put("New", this.New);	    
	    values.put("AuditTrail_ID", this.AuditTrail_ID);	    
	    	    
		return values;
    	
    }
	
	
	 /**
	  * Copies the row the cursor points at now. The caller must position the cursor and advance
	  * it.
	  */
	 public static tblPivotSnagImage cursorToTable(Cursor cursor) 
	 {
		    tblPivotSnagImage vTable = new tblPivotSnagImage();
		    
		    vTable.InternalID = cursor.getLong(cursor.getColumnIndex("InternalID"));
		    vTable.ImageID = cursor.getInt(cursor.getColumnIndex("ImageID"));
		    vTable.DfctID = cursor.getInt(cursor.getColumnIndex("DfctID"));
		    vTable.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		    vTable.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		    vTable.ImageName = cursor.getString(cursor.getColumnIndex("ImageName"));
		    vTable.New = cursor.getString(cursor.getColumnIndex("New"));
		    vTable.AuditTrail_ID = cursor.getInt(cursor.getColumnIndex("AuditTrail_ID"));
		 	
		    return vTable;
		    
	}

}
