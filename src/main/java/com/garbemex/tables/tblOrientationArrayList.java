/*
 * Keeps tblOrientation rows in memory as a list and copies them between a JDBC ResultSet and the
 * local tblOrientation table. The Context constructor creates the database helper; open must run
 * before any insert, query or delete, since each uses the database it obtains, and close releases
 * the helper. Loading methods append to the list without clearing it.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblOrientationArrayList extends ArrayList<tblOrientation>
{
	/**
	 * Must stay equal to tblOrientation.TABLE_NAME, since rows written by
	 * tblOrientation.insertValues are read back under this name.
	 */
	public static final String TABLE_NAME = "tblOrientation";
	
	private QCSQLiteDB _SQLiteDB = null;
	private SQLiteDatabase _SQLiteDatabase = null;
	
	private String[] _AllColumns = { "Orientation"};

	public tblOrientationArrayList(){
        super();
    }
	
	public tblOrientationArrayList(Context context){
		super();
		_SQLiteDB = new QCSQLiteDB(context);
	}
	
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
         while (rs.next())
         {
        	 tblOrientation row = new tblOrientation();
            row.UpdateValuesFromDB(rs);
            this.add(row);
         }
     }
	
	public void open() throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }
	
	public void close() {
		_SQLiteDB.close();
	}
	
	/**
	 * Appends the result rows, then inserts every row in the list, so rows already held before the
	 * call are inserted again.
	 */
	public void ExportDBDataToSQLite(ResultSet rs) throws SQLException { 
		UpdateValuesFromDB(rs);
		writeDataToSQLite();
	}
	
	public void writeDataToSQLite(){
		for(tblOrientation row : this)
			row.insertValues(_SQLiteDatabase);
	}
	
	public boolean isAnyDataAvailable_selectQuery(){
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, null, null, null, null, null);
		cursor.moveToFirst();
		int lnCount = cursor.getCount();
		cursor.close();
		
	    return lnCount>0;
	}
	
	/**
	 * On an empty table the cursor is after the last row at once, so the loop adds nothing.
	 */
	public void querySelectAll(){
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblOrientation row = tblOrientation.cursorToTable(cursor);
			this.add(row);
			cursor.moveToNext();
		}
		cursor.close();
	}

	public ArrayList<String> queryGetAllNamesList(){
		ArrayList<String> list = new ArrayList<String>();
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, new String[]{"Orientation"}, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			list.add(cursor.getString(cursor.getColumnIndex("Orientation")));
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	public void deleteAllData(){
		_SQLiteDatabase.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * COUNT(Orientation) skips NULL values, so a table holding only rows with a NULL orientation
	 * gives false here but true from isAnyDataAvailable_selectQuery.
	 */
	public boolean isAnyDataAvailable(){
		boolean lbTableHasData = false;
		
		Cursor cursor = _SQLiteDatabase.rawQuery("SELECT COUNT(Orientation) AS nCounts FROM " + TABLE_NAME, null);
	    cursor.moveToFirst();
	    if (!cursor.isAfterLast()) 
	    	lbTableHasData = cursor.getLong(cursor.getColumnIndex("nCounts")) > 0;
	    cursor.close();
	    	    
	    return lbTableHasData;
	}
}
