/*
 * Holds one third-level tree node, with its own ID, its level-2 parent's ID and a name, plus its
 * list of level-4 children, a display path and an index. Only level3ID, level2ID and level3Name
 * pass through the JDBC ResultSet, the SQLite table and a Cursor. As a result, level1ID stays 0
 * after loading until the tree walk in tblLevel1ArrayList copies it from the owning level-1 node.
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

public class tblLevel3 {
	
	public static final String TABLE_NAME = "tblLevel3";

	
	public long level3ID=0;
	public long level2ID=0;
	public String level3Code="";
	public String level3Name="";
	public String level3DwgPath="";
	public tblLevel4ArrayList Level4ArrayList=null;
	public String nodePathWithName="";	
	/**
	 * Starts at 2, after the level-1 default of 0 and the level-2 default of 1.
	 */
	public int index=2;
	public long level1ID=0;
	// NOTE: Level1ID will not come from the local database but we have to assign the level1ID (reference)
	
	public tblLevel3()
	{
		this.Level4ArrayList = new tblLevel4ArrayList();
	}
	
	/**
	 * aPID is stored as level2ID, and Level4ArrayList stays null here, unlike in the no-argument
	 * constructor.
	 */
	public tblLevel3(long aLevel3ID, long aPID, String aLevel3Name)
	{
		this.level3ID=aLevel3ID;
		this.level2ID=aPID;
		this.level3Name=aLevel3Name;
	}
	
	@Override
	public String toString()
	{
		return this.level3Name;
	}
	
	public void UpdateValuesFromDB(ResultSet aResult) throws SQLException
	{
		this.level3ID = aResult.getLong("level3ID");
		this.level2ID = aResult.getLong("level2ID");
		this.level3Name = aResult.getString("level3Name");
		
	}

	public static void createTableIfDoesNotExist(SQLiteDatabase database)
	{
		ArrayList<QCDBColumn> listColumns = new ArrayList<QCDBColumn>();
		listColumns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		// level3ID is not a key; PrimaryKey numbers the rows, so a node inserted twice is kept as
		// two separate rows.
		listColumns.add(new QCDBColumn("level3ID", "LONG"));
		listColumns.add(new QCDBColumn("level2ID", "LONG"));
		listColumns.add(new QCDBColumn("level3Name", "TEXT"));
		
		database.execSQL(QCHelper.getCreateTableQuery(tblLevel3.TABLE_NAME, listColumns));
	}

	public void insertValues(SQLiteDatabase aSQLiteDB)
	{
		aSQLiteDB.insert(tblLevel3.TABLE_NAME, null, getContentValues());
	}

	public ContentValues getContentValues()
	{
		ContentValues sValues = new ContentValues();
		sValues.put("level3ID", this.level3ID);
		sValues.put("level2ID", this.level2ID);
		sValues.put("level3Name", this.level3Name);

		return sValues;
	}

	public static tblLevel3 cursorToTable(Cursor cursor) {
		// Uses the no-argument constructor, so each loaded node has an empty Level4ArrayList ready
		// for the tree walk.
		tblLevel3 sTable = new tblLevel3();
		sTable.level3ID = cursor.getLong(cursor.getColumnIndex("level3ID"));
		sTable.level2ID = cursor.getLong(cursor.getColumnIndex("level2ID"));
		sTable.level3Name = cursor.getString(cursor.getColumnIndex("level3Name"));
	    return sTable;
	}
}
