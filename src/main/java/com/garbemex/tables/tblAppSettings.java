package com.garbemex.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCDBColumn;
import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * One settings row holding TabID and VerNo, stored as text.
 */
public class tblAppSettings {
	
	public static final String TABLE_NAME = "tblAppSettings";
	
	//Global variables
	public String TabID = "";
	public String VerNo = "";
	
	//Constructor
	public tblAppSettings(){}
	
	//Constructor
	public tblAppSettings(String sTabID, String sVerNo){
		TabID = sTabID;
		VerNo = sVerNo;
	}
	
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException{

		TabID = rs.getString("TabID");
		VerNo = rs.getString("VerNo");
							
	}
	
	/**
	 * The column order here sets the order in the generated CREATE statement.
	 */
	public static void createTableIfDoesNotExist(SQLiteDatabase database){
		
		ArrayList<QCDBColumn> columnList = new ArrayList<QCDBColumn>();

		columnList.add(new QCDBColumn("TabID", "TEXT"));
		columnList.add(new QCDBColumn("VerNo", "TEXT"));
		
		String sql = QCHelper.getCreateTableQuery(TABLE_NAME, columnList);
        database.execSQL(sql);
		
	}
	
	//insert the values .. 
	public void insertValues(SQLiteDatabase database){		
		// Insert the new row
		database.insert(TABLE_NAME, null, getContentValues());		
	}
	
	//update the values
	public void updateValues(SQLiteDatabase database){		
		// With a null WHERE clause every row in the table is overwritten, so the table is treated
		// as holding a single row.
		database.update(TABLE_NAME, getContentValues(), null, null);		
	}
	
	/**
	 * Returns the last row the cursor visits, or an empty object with blank fields when the table
	 * has no rows.
	 */
	public tblAppSettings querySelectAll(SQLiteDatabase database){
		Cursor cursor =  database.query(
				TABLE_NAME,  // The table to query
			    null,            		  // The columns to return
			    null,                  		  // The WHERE clause
			    null,                     	  // The values for the WHERE clause
			    null,                     	  // don't group the rows
			    null,					  // don't filter by row groups
			    null               // sort order
			    );
		// Once moveToFirst runs on an empty cursor, isAfterLast is true, so the loop body never
		// runs.
		cursor.moveToFirst();
		tblAppSettings tbAppSettings = new tblAppSettings();
		while (!cursor.isAfterLast()) {
			tbAppSettings = cursorToTable(cursor);
			cursor.moveToNext(); //Moves to next row		
	}
		 cursor.close();
		 return tbAppSettings;
	}
	
	public ContentValues getContentValues(){
		ContentValues contentValues = new ContentValues();
		contentValues.put("TabID", TabID);
		contentValues.put("VerNo", VerNo);
		return contentValues;
	}
	
	public static tblAppSettings cursorToTable(Cursor cursor){
		// Database Dependant function
		// --> Basically used in the SQLite View function
		tblAppSettings tAppSettings = new tblAppSettings();
		// getColumnIndex gives -1 for a missing column, so these names must match those used when
		// the table is created.
		tAppSettings.TabID = cursor.getString(cursor.getColumnIndex("TabID"));
		tAppSettings.VerNo = cursor.getString(cursor.getColumnIndex("VerNo"));
		return tAppSettings;
	}

    public void deleteAllData(SQLiteDatabase database){
        database.delete(TABLE_NAME,  null, null);

    }

}
