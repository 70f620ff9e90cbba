/*
 * Holds one checklist item row, made of its ID, the ID of its group and its name, and moves it
 * between a JDBC ResultSet, an Android SQLite table and a Cursor. UpdateValuesFromDB or the
 * constructor fills it, insertValues writes it through getContentValues, and cursorToTable
 * rebuilds it from the current Cursor row. Unlike the category and group rows, it has no update
 * method here, only an insert.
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

public class tblHseItem
{
	public final static String TABLE_NAME = "tblHseItem";
	
	public int ItemID = 0;
	public int GroupID = 0;
	public String ItemName = "";
	
	public tblHseItem()
	{
	}
	
	public tblHseItem(int pHseItemID, int pGroupID, String pItemName)
	{
		this.ItemID = pHseItemID;
		this.GroupID = pGroupID;
		this.ItemName = pItemName;
	}
	
	public String toString()
	{
		return ItemName;
	}
	
	public void UpdateValuesFromDB(ResultSet pResultSet) throws SQLException
	{
		this.ItemID = pResultSet.getInt("ItemID");
		this.GroupID = pResultSet.getInt("GroupID");
		// The name is kept exactly as read; line breaks are not replaced here, as they are in the
		// category and group rows.
		this.ItemName = pResultSet.getString("ItemName");
	}
	
	public static void createTableIfDoesNotExist(SQLiteDatabase db)
	{
		//create main table
		ArrayList<QCDBColumn> aL_QCDBColumns = new ArrayList<QCDBColumn>();
		// Rows are told apart only by the autoincrement PrimaryKey, so inserting the same ItemID
		// twice gives two rows.
		aL_QCDBColumns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		aL_QCDBColumns.add(new QCDBColumn("ItemID", "INTEGER"));
		aL_QCDBColumns.add(new QCDBColumn("GroupID", "INTEGER"));
		aL_QCDBColumns.add(new QCDBColumn("ItemName", "TEXT"));
		
		String strCreateQryForUserSetting = QCHelper.getCreateTableQuery(tblHseItem.TABLE_NAME, aL_QCDBColumns);
		db.execSQL(strCreateQryForUserSetting);
	}
	
	/**
	 * Inserts this item in the Local Database.
	 * @param database
	 */
	public void insertValues(SQLiteDatabase database)
	{
		database.insert(tblHseItem.TABLE_NAME, null, this.getContentValues());
	}

	/**
	 * Builds the column values of this record, used by insertValues.
	 * @return ContentValues
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("ItemID", this.ItemID);
		values.put("GroupID", this.GroupID);
		values.put("ItemName", this.ItemName);
	    
	    return values;
	}
	
	/**
	 * Reads the row the cursor points at without moving the cursor, and every column named here
	 * has to be in the cursor's projection.
	 */
	public static tblHseItem cursorToTable(Cursor cursor)
	{
		tblHseItem model = new tblHseItem();
		model.ItemID = cursor.getInt(cursor.getColumnIndex("ItemID"));
		model.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		model.ItemName = cursor.getString(cursor.getColumnIndex("ItemName"));
		
		return model;
	}
}
