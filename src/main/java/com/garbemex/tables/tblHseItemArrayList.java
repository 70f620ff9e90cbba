package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Item list backed by SQLite; open() must run before any query.
 */
public class tblHseItemArrayList extends ArrayList<tblHseItem>
{
	public final static String TABLE_NAME = "tblHseItem";
	
	private QCSQLiteDB _SQLiteDB = null;
	private SQLiteDatabase _SQLiteDatabase = null;
	private String[] _AllColumns = { "PrimaryKey", "ItemID", "GroupID", "ItemName"};

	
	/* **************** Start Local Database methods *********************** */
	public tblHseItemArrayList()
	{
	}

	/**
	 * Constructor
	 * @param pContext
	 */
	public tblHseItemArrayList(Context pContext)
	{
		this._SQLiteDB = new QCSQLiteDB(pContext);
	}
	
	public void UpdateValuesFromDB(ResultSet pResultSet) throws SQLException
	{
		while(pResultSet.next())
		{
			tblHseItem tblHseItem = new tblHseItem();
			tblHseItem.UpdateValuesFromDB(pResultSet);
	        this.add(tblHseItem);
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
		writeDataToSQLite();
	}
	
	/**
	 * Inserts all objects of this collection into the Local Database.
	 */
	public void writeDataToSQLite()
	{
		for(tblHseItem tblHseItem : this)
		{
			tblHseItem.insertValues(this._SQLiteDatabase);
		}
	}
	
	//Fetch the record with the given ItemID.
	public tblHseItem GetSingleRec(int pItemID)
	{
		String sWhereClause = "ItemID=" + pItemID;
		Cursor cursor = this._SQLiteDatabase.query(tblHseItem.TABLE_NAME, null, sWhereClause, null, null, null, null);
		cursor.moveToFirst();
		tblHseItem tblHseItem = new tblHseItem();
		while (!cursor.isAfterLast())
		{
			tblHseItem = tblHseItem.cursorToTable(cursor);
 			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		return tblHseItem;
	}
	
	public void querySelectAll()
	{
		Cursor cursor = this._SQLiteDatabase.query(tblHseItem.TABLE_NAME, this._AllColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 this.add(tblHseItem.cursorToTable(cursor));
			 cursor.moveToNext();
		}
		
		// make sure to close the cursor
		cursor.close();
	}
	
	/**
	 * pContext is not used; this loads every item whose GroupID matches.
	 */
	public void getChkListItems(Context pContext, int pHseGroupID) throws SQLException
	{
		String sWhereClause = "GroupID=" + pHseGroupID;
		Cursor cursor = this._SQLiteDatabase.query(tblHseItem.TABLE_NAME, this._AllColumns, sWhereClause, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 this.add(tblHseItem.cursorToTable(cursor));
			 cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}
	
	/**
	 * Deletes all records.
	 */
	public void deleteAllData()
	{
		this._SQLiteDatabase.delete(tblHseItem.TABLE_NAME, null, null);
	}
	
	
	
	/* ************** Ending Local Database methods ******************** */
}
