/*
 * Keeps a list of second-level nodes and copies them between a JDBC ResultSet, the local SQLite
 * table and Cursors. open must run before any other database call, and each query appends rows to
 * the list without clearing it.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblLevel2ArrayList extends ArrayList<tblLevel2> {
	
	public static final String TABLE_NAME = "tblLevel2";
	private QCSQLiteDB _SQLiteDB=null;
	private SQLiteDatabase _SQLiteDatabase=null;
	private String[] _AllColumns = {"PrimaryKey", "level2ID", "level1ID", "level2Name" };
	
	public tblLevel2ArrayList()
	{
		
	}
	
	public tblLevel2ArrayList(Context aContext)
	{
		// Only this constructor sets _SQLiteDB, so open and close need an object built here.
		this._SQLiteDB = new QCSQLiteDB(aContext);
	}

	public void UpdateValuesFromDB(ResultSet aResult) throws SQLException
	{
		while(aResult.next())
		{
			tblLevel2 sLevel2 = new tblLevel2();
			sLevel2.UpdateValuesFromDB(aResult);
			this.add(sLevel2);
		}
	}
	
	
	public void open() throws SQLException
	{
		this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();
	}
	
	public void close()
	{
		_SQLiteDB.close();
	}
	

	public void ExportDBDataToSQLite(ResultSet aResult) throws SQLException
	{
		// Inserts the whole list, so anything already in it is written again along with the new
		// rows.
		UpdateValuesFromDB(aResult);
		writeDataToSQLite();
	}

	public void writeDataToSQLite()
	{
		for (tblLevel2 sTable: this)
		{
			sTable.insertValues(this._SQLiteDatabase);
		}
	}
	
	public void querySelectAll()
	{
		// Appends every row sorted by name; SQLite matches Level2Name to level2Name because column
		// names ignore case.
		Cursor sCursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, null, null, null, null, "Level2Name");

		sCursor.moveToFirst();
		while (!sCursor.isAfterLast()) {
			tblLevel2 sTable = tblLevel2.cursorToTable(sCursor);
			this.add(sTable);
			sCursor.moveToNext();
		}
		
		// Make sure to close the cursor
		sCursor.close();
		
	}
	public void QueryWithParentID(long aLevel1ID)
	{
		// aLevel1ID is a long, so the filter is a plain number such as Level1ID=5, which selects
		// the children of that level-1 node.
		String sWhere = "Level1ID=" + aLevel1ID;
		
		Cursor sCursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, sWhere, null, null, null, null);

		sCursor.moveToFirst();
		while (!sCursor.isAfterLast()) {
			tblLevel2 sTable = tblLevel2.cursorToTable(sCursor);
			this.add(sTable);
			sCursor.moveToNext();
		}
		
		// Make sure to close the cursor
		sCursor.close();
	}
	
	public String GetLevelName(String aWhere)
	{
		// aWhere is raw SQL; returns the name of the last matching row, or an empty string when
		// none match.
		Cursor sCursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, aWhere, null, null, null, null);
		
		String stLevelName = "";
		
		sCursor.moveToFirst();
		while (!sCursor.isAfterLast()) {
			tblLevel2 sTable = tblLevel2.cursorToTable(sCursor);
			stLevelName = sTable.level2Name;
			
			sCursor.moveToNext();
		}
		
		sCursor.close();
		
		return stLevelName;
	}
	
	public void deleteAllData()
	{
		_SQLiteDatabase.delete(TABLE_NAME, null, null);
	}

}
