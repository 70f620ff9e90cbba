/*
 * Represents one sub-item row keyed by SubItmID, with a DiscID and a display name, and moves it
 * between a JDBC ResultSet, a local SQLite table and Android cursors. toString returns only the
 * name, so anything that prints the object shows that text.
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

public class tblSubItm 
{
	public int SubItmID = 0;
	public int DiscID = 0;
	public String SubItmName = "";
	
	public static final String TABLE_NAME = "tblSubItm";
	
	public tblSubItm()
	{
	}
	
	public tblSubItm(int p_SubItmID, int p_DiscID, String p_SubItmName)
	{
		this.SubItmID = p_SubItmID;
		this.DiscID = p_DiscID;
		this.SubItmName = p_SubItmName;
	}
	
	@Override
	public String toString()
	{
		return this.SubItmName;
	}
	
	public void UpdateValuesFromDB(ResultSet p_RS) throws SQLException
	{
		this.SubItmID = p_RS.getInt("SubItmID");
		this.DiscID = p_RS.getInt("DiscID");
		
		this.SubItmName = p_RS.getString("SubItmName");
		// Each "\r\n" pair becomes one space, so "A\r\nB" gives "A B", while a lone "\n" is left
		// as is; contains is called on the value directly, so the column must not be null.
		if (this.SubItmName.contains("\r\n"))
		{
			this.SubItmName = this.SubItmName.replace("\r\n", " ");
		}
	}
	
	public static void createTableIfDoesNotExist(SQLiteDatabase mSQLiteDatabase)
	{
		ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
		
		// SubItmID is a primary key without autoincrement, so the ID from getContentValues is
		// stored as given; inserting an existing ID breaks the key constraint, and insert reports
		// that by returning -1.
		columns.add(new QCDBColumn("SubItmID", "INTEGER PRIMARY KEY"));
		columns.add(new QCDBColumn("DiscID", "INTEGER"));
		columns.add(new QCDBColumn("SubItmName", "TEXT"));
		
		mSQLiteDatabase.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, columns));
	}
	
	public void insertValues(SQLiteDatabase mSQLiteDatabase)
	{
		mSQLiteDatabase.insert(TABLE_NAME, null, this.getContentValues());
	}
	
	/**
	 * Updates the row whose SubItmID matches this object's key, giving it this object's
	 * values.
	 */
	public void updateValues(SQLiteDatabase mSQLiteDatabase)
	{
		
		mSQLiteDatabase.update(TABLE_NAME, this.getContentValues(), "SubItmID = ?", new String[] { String.valueOf(this.SubItmID) });
	}
	
	public ContentValues getContentValues() 
	{
		ContentValues values = new ContentValues();
		
		// The key is included, so updateValues also writes SubItmID back with its own value.
		values.put("SubItmID", this.SubItmID);
		values.put("DiscID", this.DiscID);
		values.put("SubItmName", this.SubItmName);
		
		return values;
	}
	
	public static tblSubItm cursorToTable(Cursor cursor) 
	{
		tblSubItm tlbCond = new tblSubItm();
		
		tlbCond.SubItmID = cursor.getInt(cursor.getColumnIndex("SubItmID"));
		tlbCond.DiscID = cursor.getInt(cursor.getColumnIndex("DiscID"));
		tlbCond.SubItmName = cursor.getString(cursor.getColumnIndex("SubItmName"));
		
		return tlbCond;
	}
}
