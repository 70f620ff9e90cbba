/*
 * Holds one group row, made of its own ID, the ID of its category and its name, and moves it
 * between a JDBC ResultSet, an Android SQLite table and a Cursor. Values from UpdateValuesFromDB
 * or the constructor reach the table through getContentValues, in insertValues or updateValues.
 * cursorToTable rebuilds an instance from the current Cursor row, once createTableIfDoesNotExist
 * has set up the columns.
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

public class tblHseGroup
{
	public final static String TABLE_NAME = "tblHseGroup";
	
	public int GroupID = 0;
	public int CategoryID = 0;
	public String GroupName = "";
	/**
	 * Not among the values that getContentValues writes or cursorToTable reads, so it does not
	 * survive a round trip through the table.
	 */
	public int ChkID = 0;
	
	public tblHseGroup()
	{
	}
	
	/**
	 * Mind the parameter order: category ID first, then group ID, then name.
	 */
	public tblHseGroup(int pCategoryID, int pGroupID, String pGroupName)
	{
		this.CategoryID = pCategoryID;
		this.GroupID = pGroupID;
		this.GroupName = pGroupName;
	}
	
	public String toString()
	{
		return GroupName;
	}
	
	public void UpdateValuesFromDB(ResultSet pResultSet) throws SQLException
	{
		this.CategoryID = pResultSet.getInt("CategoryID");
		this.GroupID = pResultSet.getInt("GroupID");
		this.GroupName = pResultSet.getString("GroupName");
		// Each Windows line break in the name becomes one space, so the name shows on a single
		// line.
		if (this.GroupName.contains("\r\n")){this.GroupName = this.GroupName.replace("\r\n", " ");}
	}
	
	public static void createTableIfDoesNotExist(SQLiteDatabase db)
	{
		//create main table
		ArrayList<QCDBColumn> aL_QCDBColumns = new ArrayList<QCDBColumn>();
		aL_QCDBColumns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		aL_QCDBColumns.add(new QCDBColumn("GroupID", "INTEGER"));
		aL_QCDBColumns.add(new QCDBColumn("CategoryID", "INTEGER"));
		aL_QCDBColumns.add(new QCDBColumn("GroupName", "TEXT"));
		
		String strCreateQryForUserSetting = QCHelper.getCreateTableQuery(tblHseGroup.TABLE_NAME, aL_QCDBColumns);
		db.execSQL(strCreateQryForUserSetting);
	}
	
	/**
	 * Inserts this group in the Local Database.
	 * @param database
	 */
	public void insertValues(SQLiteDatabase database)
	{
		database.insert(tblHseGroup.TABLE_NAME, null, this.getContentValues());
	}
	
	/**
	 * Updates the row of this group, matched by GroupID.
	 */
	public void updateValues(SQLiteDatabase database)
	{
		// Every row with a matching GroupID takes all three values, CategoryID included; the
		// PrimaryKey column is left as it is.
		database.update(tblHseGroup.TABLE_NAME, getContentValues(), "GroupID = ?", new String[] { String.valueOf(this.GroupID) });
	}
	
	/**
	 * Builds the column values of this record, used by insertValues and updateValues.
	 * @return ContentValues
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("GroupID", this.GroupID);
		values.put("CategoryID", this.CategoryID);
		values.put("GroupName", this.GroupName);
	    
	    return values;
	}
	
	public static tblHseGroup cursorToTable(Cursor cursor)
	{
		tblHseGroup model = new tblHseGroup();
		model.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		model.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
		model.GroupName = cursor.getString(cursor.getColumnIndex("GroupName"));
		
		return model;
	}
}
