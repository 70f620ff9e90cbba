/*
 * Keeps a list of defect rows and copies them between a JDBC ResultSet and the local SQLite table.
 * A caller builds it with a Context and calls open to get the writable database. It then loads
 * rows with ExportDBDataToSQLite or reads them back with querySelectAll or getDefectsItems, and
 * calls close at the end. Each load method appends to the list and never clears it, so repeating a
 * call repeats its rows.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblItmDfctsArrayList extends ArrayList<tblItmDfcts> {

	
	public static final String TABLE_NAME = "tblItmDfcts";
	private QCSQLiteDB _SQLiteDB=null;
	/**
	 * Stays null until open runs; every query, write and delete goes through it.
	 */
	private SQLiteDatabase _SQLiteDatabase=null;
	private String[] _AllColumns = {"DfctID", "SubItmID", "DfctName" };
	
	public tblItmDfctsArrayList()
	{
		
	}
	
	public tblItmDfctsArrayList(Context aContext)
	{
		// Only this constructor sets _SQLiteDB, so open and close need an object built here.
		this._SQLiteDB = new QCSQLiteDB(aContext);
	}
	
	public void UpdateValuesFromDB(ResultSet aResult) throws SQLException
	{
		while(aResult.next())
		{
			tblItmDfcts sDfcts = new tblItmDfcts();
			sDfcts.UpdateValuesFromDB(aResult);
			this.add(sDfcts);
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
	

	/**
	 * Inserts every element of the list, including any already present before this call, not just
	 * the rows just read.
	 */
	public void ExportDBDataToSQLite(ResultSet aResult) throws SQLException
	{
		UpdateValuesFromDB(aResult);
		writeDataToSQLite();
	}

	public void writeDataToSQLite()
	{
		for (tblItmDfcts sTable: this)
		{
			sTable.insertValues(this._SQLiteDatabase);
		}
	}
	
	public boolean isAnyDataAvailable_selectQuery()
	{
		Cursor cursor = _SQLiteDatabase.query(
				TABLE_NAME, _AllColumns, null, null, null, null, null);

		cursor.moveToFirst();
		int numberOfRecords = cursor.getCount();
		// Make sure to close the cursor
		cursor.close();
		
		// getCount gives the row count of the full-table query, so three stored defects give 3 and
		// true.
		return (numberOfRecords>0 ? true : false);
	}
	
	public void querySelectAll()
	{
		Cursor sCursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		
		sCursor.moveToFirst();
		// On an empty result isAfterLast is true at once, so nothing is appended.
		while (!sCursor.isAfterLast()) {
			tblItmDfcts sTable = tblItmDfcts.cursorToTable(sCursor);
			this.add(sTable);
			sCursor.moveToNext();
		}
		
		sCursor.close();
		
	}
	
	public void getDefectsItems(Context context, int aSubItmID) throws SQLException
	{
		// aSubItmID is an int, so the filter is a plain number such as SubItmID=12, and only that
		// sub-item's defects are appended.
		String sWhere = "SubItmID=" + aSubItmID;
		Cursor sCursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, sWhere , null, null, null, null);

		sCursor.moveToFirst();
		while (!sCursor.isAfterLast()) {
			tblItmDfcts sTable = tblItmDfcts.cursorToTable(sCursor);
			this.add(sTable);
			sCursor.moveToNext();
		}
		
		// Make sure to close the cursor
		sCursor.close();
	}
	
	/**
	 * Reads names into a new list without touching this one; duplicate names are kept and an empty
	 * table gives an empty list.
	 */
	public ArrayList<String> queryGetAllGroupNamesList()
	{
		ArrayList<String> sListOfGroupNames = new ArrayList<String>();
		
		String[] sColumn = { "DfctName" };
		Cursor sCursor = _SQLiteDatabase.query(TABLE_NAME, sColumn, null, null, null, null, null);
		
		sCursor.moveToFirst();
		while (!sCursor.isAfterLast()) {
			String stItmGroupName = sCursor.getString(sCursor.getColumnIndex("DfctName"));
			sListOfGroupNames.add(stItmGroupName);
			sCursor.moveToNext();
		}
		
		sCursor.close();

        return sListOfGroupNames;
	}
	
	public void deleteAllData()
	{
		_SQLiteDatabase.delete(TABLE_NAME, null, null);
	}
	
	public boolean isAnyDataAvailable()
	{
		Cursor cursor = _SQLiteDatabase.rawQuery("SELECT COUNT(DfctID) AS nDfctIDs FROM " + TABLE_NAME, null);

		cursor.moveToFirst();
		
		// A COUNT without grouping returns one row, so this check only guards the read; the cursor
		// is closed on both the true and the false path.
		if(!cursor.isAfterLast())
		{
			Long numberOfRecords = cursor.getLong(cursor.getColumnIndex("nDfctIDs"));
			if(numberOfRecords > 0)
			{
				cursor.close();
				return true;
			}
		}
		
		// Make sure to close the cursor
		cursor.close();
		
		return false;
	}
}
