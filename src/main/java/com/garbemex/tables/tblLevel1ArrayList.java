/*
 * Keeps the list of top-level tree nodes and loads and stores them in the local SQLite table. It
 * also walks the full four-level tree to fill each node's display path and the shared index array.
 * open must run before any query, write or delete, and every query appends to the list without
 * clearing it. The tree walk uses whatever child lists are attached when it runs.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblLevel1ArrayList extends ArrayList<tblLevel1> {

	public static final String TABLE_NAME = "tblLevel1";
	private QCSQLiteDB _SQLiteDB=null;
	private SQLiteDatabase _SQLiteDatabase=null;
	private String[] _AllColumns = {"PrimaryKey", "level1ID", "pid", "level1Name" };
	
	public tblLevel1ArrayList()
	{
		
	}
	
	public tblLevel1ArrayList(Context aContext)
	{
		this._SQLiteDB = new QCSQLiteDB(aContext);
	}
	
	/**
	 * Visits the tree depth first, each node before its children, and writes each node's index in
	 * visit order into a new array of QCHelper.NumberOfTreeViewItems slots. That count must be at
	 * least the number of nodes, or the write past the end throws ArrayIndexOutOfBoundsException.
	 * For example, A with child B with child C gets the paths A, A\B and A\B\C, and with default
	 * indexes the array starts 0, 1, 2.
	 */
	public void GetAllItemsIndicesArrayAndUpdateNodePathWithName()
	{
		
		int sAllTreeViewItemIndexArray[] = new int[QCHelper.NumberOfTreeViewItems];
		
		int sTreeViewIndexWithinTheArrayList=0;
		for (tblLevel1 sLevel1: this)
		{
			// Set the path with name for this node
			sLevel1.nodePathWithName = sLevel1.level1Name;
			
			sAllTreeViewItemIndexArray[sTreeViewIndexWithinTheArrayList] = sLevel1.index;
			sTreeViewIndexWithinTheArrayList++;
			
			for(tblLevel2 sLevel2: sLevel1.Level2ArrayList)
			{
				// Set the path with name for this node
				sLevel2.nodePathWithName = sLevel1.nodePathWithName + "\\" + sLevel2.level2Name;
				
				sAllTreeViewItemIndexArray[sTreeViewIndexWithinTheArrayList] = sLevel2.index;
				sTreeViewIndexWithinTheArrayList++;
				
				for(tblLevel3 sLevel3: sLevel2.Level3ArrayList)
				{
					// Set the path with name for this node
					sLevel3.nodePathWithName = sLevel2.nodePathWithName + "\\" + sLevel3.level3Name;
					
					// Next line is done to set Level1ID in tblLevel3 for reference
					sLevel3.level1ID = sLevel1.level1ID;
					
					sAllTreeViewItemIndexArray[sTreeViewIndexWithinTheArrayList] = sLevel3.index;
					sTreeViewIndexWithinTheArrayList++;
					
					for(tblLevel4 sLevel4: sLevel3.Level4ArrayList)
					{
						// Set the path with name for this node
						sLevel4.nodePathWithName = sLevel3.nodePathWithName + "\\" + sLevel4.level4Name;
						
						// Next line is done to set Level1ID in tblLevel4,level2ID for reference
						sLevel4.level1ID = sLevel1.level1ID;
						sLevel4.level2ID = sLevel2.level2ID;
						
						sAllTreeViewItemIndexArray[sTreeViewIndexWithinTheArrayList] = sLevel4.index;
						sTreeViewIndexWithinTheArrayList++;
					}
				}
			}
			
		}
		// Slots after the last visited node stay 0, the same value as a level-1 node's default
		// index.
		QCHelper.AllTreeViewItemsIndicesArray = sAllTreeViewItemIndexArray;
		
	}
		
	public void UpdateValuesFromDB(ResultSet aResult) throws SQLException
	{
		while(aResult.next())
		{
			tblLevel1 sLevel1 = new tblLevel1();
			sLevel1.UpdateValuesFromDB(aResult);
			this.add(sLevel1);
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
	 * Inserts the whole list, so elements present before the call are written again along with the
	 * new rows.
	 */
	public void ExportDBDataToSQLite(ResultSet aResult) throws SQLException
	{
		UpdateValuesFromDB(aResult);
		writeDataToSQLite();
	}

	public void writeDataToSQLite()
	{
		for (tblLevel1 sTable: this)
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
		
		return (numberOfRecords>0 ? true : false);
	}
	
	public void querySelectAll(int aParentLevelID)
	{
		String sWhere = "pid=" + aParentLevelID;
		
		// Appends only the nodes whose pid equals aParentLevelID, sorted by name; SQLite matches
		// Level1Name to the level1Name column because column names ignore case.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, sWhere, null, null, null, "Level1Name");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblLevel1 sTable = tblLevel1.cursorToTable(cursor);
			this.add(sTable);
			cursor.moveToNext();
		}
		
		// Make sure to close the cursor
		cursor.close();
		
	}
	
	public void querySelectAll()
	{
		// An empty selection adds no WHERE clause, so every row is appended in table order.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, "", null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblLevel1 sTable = tblLevel1.cursorToTable(cursor);
			this.add(sTable);
			cursor.moveToNext();
		}
		
		// Make sure to close the cursor
		cursor.close();
		
	}
	
	/**
	 * Returns the level1ID of the last row whose name matches exactly, cast to int, or 0 when no
	 * row matches; the name is bound as an argument.
	 */
	public int GetLevelID(String aLevelName)
	{
		String stWhere = "Level1Name=?";
		Cursor sCursor = _SQLiteDatabase.query(TABLE_NAME, null, stWhere, new String[] { String.valueOf(aLevelName) }, null, null, null);
		
		int nLevelID = 0;
		
		sCursor.moveToFirst();
		while (!sCursor.isAfterLast()) {
			tblLevel1 sTable = tblLevel1.cursorToTable(sCursor);
			nLevelID = (int) sTable.level1ID;
			
			sCursor.moveToNext();
		}
		
		sCursor.close();
		
		return nLevelID;

	}
	
	/**
	 * aWhere is raw SQL with no bound arguments; returns the name of the last matching row, or an
	 * empty string when none match.
	 */
	public String GetLevelName(String aWhere)
	{
		Cursor sCursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, aWhere, null, null, null, null);
		
		String stLevelName = "";
		
		sCursor.moveToFirst();
		while (!sCursor.isAfterLast()) {
			tblLevel1 sTable = tblLevel1.cursorToTable(sCursor);
			stLevelName = sTable.level1Name;
			
			sCursor.moveToNext();
		}
		
		sCursor.close();
		
		return stLevelName;
	}
	
	public void deleteAllData()
	{
		// Removes every row but leaves the in-memory list unchanged.
		_SQLiteDatabase.delete(TABLE_NAME, null, null);
	}
}
