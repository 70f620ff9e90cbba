/*
 * Holds one top-level tree node, with its ID, a parent ID and a name, plus a list of level-2
 * children and a display path and index that tblLevel1ArrayList fills in later. Only level1ID, pid
 * and level1Name move between the JDBC ResultSet, the SQLite table and a Cursor. The code,
 * description, path and index live in memory only.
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

public class tblLevel1 {
	
	public long level1ID=0;
	public long pid=0;
	public String level1Code="";
	public String level1Name="";
	public String level1Description="";
	public tblLevel2ArrayList Level2ArrayList=null;
	public String nodePathWithName="";	
	public int index=0;
	
	public static final String TABLE_NAME = "tblLevel1";
	
	public tblLevel1()
	{
		this.Level2ArrayList = new tblLevel2ArrayList();
	}
	
	/**
	 * Unlike the no-argument constructor, this one leaves Level2ArrayList null, so the tree walk
	 * in tblLevel1ArrayList cannot run over such a node until a list is assigned.
	 */
	public tblLevel1(long aLevel1ID, long aPID, String aLevel1Name)
	{
		this.level1ID=aLevel1ID;
		this.pid=aPID;
		this.level1Name=aLevel1Name;
	}
	
	@Override
	public String toString()
	{
		return this.level1Name;
	}
	
	public void UpdateValuesFromDB(ResultSet aResult) throws SQLException
	{
		this.level1ID = aResult.getLong("level1ID");
		this.pid = aResult.getLong("pid");
		this.level1Name = aResult.getString("level1Name");

	}

	public static void createTableIfDoesNotExist(SQLiteDatabase database)
	{
		ArrayList<QCDBColumn> listColumns = new ArrayList<QCDBColumn>();
		// PrimaryKey is an autoincrement row number and level1ID is not unique, so inserting the
		// same node twice stores two rows.
		listColumns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		listColumns.add(new QCDBColumn("level1ID", "LONG"));
		listColumns.add(new QCDBColumn("pid", "LONG"));
		listColumns.add(new QCDBColumn("level1Name", "TEXT"));
		
		database.execSQL(QCHelper.getCreateTableQuery(tblLevel1.TABLE_NAME, listColumns));
	}
	
	public void insertValues(SQLiteDatabase aSQLiteDB)
	{
		aSQLiteDB.insert(tblLevel1.TABLE_NAME, null, getContentValues());
	}
	
	public ContentValues getContentValues()
	{
		ContentValues sValues = new ContentValues();
		sValues.put("level1ID", this.level1ID);
		sValues.put("pid", this.pid);
		sValues.put("level1Name", this.level1Name);
		
		return sValues;
	}

	public static tblLevel1 cursorToTable(Cursor cursor) {
		tblLevel1 sTable = new tblLevel1();
		sTable.level1ID = cursor.getLong(cursor.getColumnIndex("level1ID"));
		sTable.pid = cursor.getLong(cursor.getColumnIndex("pid"));
		sTable.level1Name = cursor.getString(cursor.getColumnIndex("level1Name"));
	    return sTable;
	}
}
