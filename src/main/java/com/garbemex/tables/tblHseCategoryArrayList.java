/*
 * Keeps a list of categories that is filled from a JDBC ResultSet or from the local SQLite table,
 * and writes that list into the table. Construct it with a Context, call open() before any query,
 * insert or delete so that _SQLiteDatabase is set, and call close() afterwards. The loading
 * methods append to the list and never clear it, so a second load adds the same rows again.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblHseCategoryArrayList extends ArrayList<tblHseCategory>
{
	public final static String TABLE_NAME = "tblHseCategory";
	
	/**
	 * Only the Context constructor creates this, so open() and close() need an instance built with
	 * that constructor.
	 */
	private QCSQLiteDB _SQLiteDB = null;
	private SQLiteDatabase _SQLiteDatabase = null;
	/**
	 * Projection used only by isAnyDataAvailable_selectQuery.
	 */
	private String[] _AllColumns = { "PrimaryKey", "CategoryID", "CategoryName"};

	
	/* **************** Start Local Database methods *********************** */
	public tblHseCategoryArrayList()
	{
	}

	/**
	 * Constructor
	 * @param pContext
	 */
	public tblHseCategoryArrayList(Context pContext)
	{
		this._SQLiteDB = new QCSQLiteDB(pContext);
	}
	
	public void UpdateValuesFromDB(ResultSet pResultSet) throws SQLException
	{
		// Each next() moves the ResultSet one row on, so after this loop the ResultSet is at its
		// end and another read from it adds nothing.
		while(pResultSet.next())
		{
			tblHseCategory tblHseGroup = new tblHseCategory();
			tblHseGroup.UpdateValuesFromDB(pResultSet);
	        this.add(tblHseGroup);
		}
	}
	
	/**
	 * Open the Local Database to interact with it.
	 * @throws SQLException
	 */
	public void open() throws SQLException
	{
		this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();
	}
	
	/**
	 * Close the Local Database.
	 */
	public void close()
	{
		this._SQLiteDB.close();
	}
	
	/**
	 *	Update data from ResultSet and write into SQLite.
	 * @param pResultSet
	 * @throws SQLException
	 */
	public void ExportDBDataToSQLite(ResultSet pResultSet) throws SQLException
	{
		UpdateValuesFromDB(pResultSet);
		
		// Inserts every element of the list, not only the rows just read, so any elements already
		// present before the call are inserted again.
		writeDataToSQLite();
	}
	
	/**
	 * Inserts all objects of this collection into the Local Database.
	 */
	public void writeDataToSQLite()
	{
		for(tblHseCategory tblHseGroup : this)
		{
			tblHseGroup.insertValues(this._SQLiteDatabase);
		}
	}
	
	public boolean isAnyDataAvailable_selectQuery()
	{
		boolean isAvailable = false;
		Cursor cursor = this._SQLiteDatabase.query(tblHseCategory.TABLE_NAME, _AllColumns, null, null, null, null, null);
		cursor.moveToFirst();
		// getCount is the number of rows in the table, so one row of any content is enough to
		// return true.
		if (cursor.getCount() > 0) isAvailable = true;
		cursor.close();
		return isAvailable;
	}
	
	//Fetch the record with the given CategoryID.
	public tblHseCategory GetSingleRec(int pCategoryID)
	{
		String sWhereClause = "CategoryID=" + pCategoryID;
		Cursor cursor = this._SQLiteDatabase.query(tblHseCategory.TABLE_NAME, null, sWhereClause, null, null, null, null);
		cursor.moveToFirst();
		tblHseCategory tblHseGroup = new tblHseCategory();
		// If several rows share the ID, the last one read wins; if none matches, the caller gets a
		// fresh instance with CategoryID 0 and an empty name.
		while (!cursor.isAfterLast())
		{
			tblHseGroup = tblHseCategory.cursorToTable(cursor);
 			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		return tblHseGroup;
	}
	
	public void querySelectAll()
	{
		Cursor cursor = this._SQLiteDatabase.query(tblHseCategory.TABLE_NAME, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 this.add(tblHseCategory.cursorToTable(cursor));
			 cursor.moveToNext();
		}
		
		// make sure to close the cursor
		cursor.close();
	}
	
	public ArrayList<String> queryGetAllCategoryNamesList()
	{
		// The names go into a new list, and this collection is left unchanged.
		ArrayList<String> allCategories = new ArrayList<String>();
		String[] AllColumns = {"CategoryName"};
		Cursor cursor = this._SQLiteDatabase.query(tblHseCategory.TABLE_NAME, AllColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 allCategories.add(cursor.getString(cursor.getColumnIndex("CategoryName")));
			 cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		return allCategories;
	}
	
	/**
	 * Deletes all records.
	 */
	public void deleteAllData()
	{
		// A null where clause removes every row of the table.
		this._SQLiteDatabase.delete(tblHseCategory.TABLE_NAME, null, null);
	}
	
	public boolean isAnyDataAvailable()
	{
		boolean isAvailable = false;
		// COUNT over a column skips rows whose CategoryID is NULL, but insertValues always stores
		// an int there, so every row it wrote is counted. The aggregate returns one row even for
		// an empty table, and its value of 0 gives false.
		Cursor cursor = this._SQLiteDatabase.rawQuery("SELECT COUNT(CategoryID) AS " + "nGroupIDs" + " FROM " + tblHseCategory.TABLE_NAME, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			long nRecords = cursor.getLong(cursor.getColumnIndex("nGroupIDs"));
			if (nRecords > 0) isAvailable = true;
		}
		cursor.close();
		
		return isAvailable;
	}
	
	/* ************** Ending Local Database methods ******************** */
}
