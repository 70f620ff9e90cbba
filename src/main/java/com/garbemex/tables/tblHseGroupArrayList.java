/*
 * Keeps a list of groups that is filled from a JDBC ResultSet or from the local SQLite table and
 * can be written into that table. Build it with a Context, call open() before any query, insert or
 * delete, and call close() when done. The loading methods append and never clear, so loading twice
 * repeats rows. GetSingleRec and queryGetAllGroupNamesList return their results instead of adding
 * them to the list.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblHseGroupArrayList extends ArrayList<tblHseGroup>
{
	public final static String TABLE_NAME = "tblHseGroup";
	
	private QCSQLiteDB _SQLiteDB = null;
	private SQLiteDatabase _SQLiteDatabase = null;
	/**
	 * Projection used only by isAnyDataAvailable_selectQuery; it leaves out CategoryID.
	 */
	private String[] _AllColumns = { "PrimaryKey", "GroupID", "GroupName"};

	
	/* **************** Start Local Database methods *********************** */
	public tblHseGroupArrayList()
	{
	}

	/**
	 * Constructor
	 * @param pContext
	 */
	public tblHseGroupArrayList(Context pContext)
	{
		this._SQLiteDB = new QCSQLiteDB(pContext);
	}
	
	public void UpdateValuesFromDB(ResultSet pResultSet) throws SQLException
	{
		// Reads the ResultSet through to its end, so one ResultSet can feed only one load.
		while(pResultSet.next())
		{
			tblHseGroup tblHseGroup = new tblHseGroup();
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
		
		// Every element in the list is inserted, including any loaded before this call, so a list
		// used for an export should hold only the rows being exported.
		writeDataToSQLite();
	}
	
	/**
	 * Inserts all objects of this collection into the Local Database.
	 */
	public void writeDataToSQLite()
	{
		for(tblHseGroup tblHseGroup : this)
		{
			tblHseGroup.insertValues(this._SQLiteDatabase);
		}
	}
	
	public boolean isAnyDataAvailable_selectQuery()
	{
		boolean isAvailable = false;
		Cursor cursor = this._SQLiteDatabase.query(tblHseGroup.TABLE_NAME, _AllColumns, null, null, null, null, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0) isAvailable = true;
		cursor.close();
		return isAvailable;
	}
	
	//Fetch the record with the given GroupID.
	public tblHseGroup GetSingleRec(int pGroupID)
	{
		String sWhereClause = "GroupID=" + pGroupID;
		Cursor cursor = this._SQLiteDatabase.query(tblHseGroup.TABLE_NAME, null, sWhereClause, null, null, null, null);
		cursor.moveToFirst();
		tblHseGroup tblHseGroup = new tblHseGroup();
		while (!cursor.isAfterLast())
		{
			// The local variable shares the class name, but cursorToTable is static, so this call
			// reads the current row just as a call on the class would. With no match the default
			// group with GroupID 0 is returned; with several matches, the last one.
			tblHseGroup = tblHseGroup.cursorToTable(cursor);
 			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		return tblHseGroup;
	}
	
	public void querySelectAll()
	{
		Cursor cursor = this._SQLiteDatabase.query(tblHseGroup.TABLE_NAME, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 this.add(tblHseGroup.cursorToTable(cursor));
			 cursor.moveToNext();
		}
		
		// make sure to close the cursor
		cursor.close();
	}
	
	public void GetChklists(int GroupID)
	{
		// The argument is compared with CategoryID, so this appends every group of that category,
		// e.g. 4 appends all rows with CategoryID=4.
		String l_WhereClause = "CategoryID="+GroupID;
		
		Cursor cursor = this._SQLiteDatabase.query(tblHseGroup.TABLE_NAME, null, l_WhereClause, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 this.add(tblHseGroup.cursorToTable(cursor));
			 cursor.moveToNext();
		}
		
		// make sure to close the cursor
		cursor.close();
	}
	
	public ArrayList<String> queryGetAllGroupNamesList()
	{
		ArrayList<String> allGroups = new ArrayList<String>();
		String[] AllColumns = {"GroupName"};
		Cursor cursor = this._SQLiteDatabase.query(tblHseGroup.TABLE_NAME, AllColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 allGroups.add(cursor.getString(cursor.getColumnIndex("GroupName")));
			 cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		return allGroups;
	}
	
	/**
	 * Deletes all records.
	 */
	public void deleteAllData()
	{
		// A null where clause deletes every row.
		this._SQLiteDatabase.delete(tblHseGroup.TABLE_NAME, null, null);
	}
	
	public boolean isAnyDataAvailable()
	{
		boolean isAvailable = false;
		// The aggregate always returns one row, and COUNT(GroupID) is 0 for an empty table, which
		// leaves isAvailable false.
		Cursor cursor = this._SQLiteDatabase.rawQuery("SELECT COUNT(GroupID) AS " + "nGroupIDs" + " FROM " + tblHseGroup.TABLE_NAME, null);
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
