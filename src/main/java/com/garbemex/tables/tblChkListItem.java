/*
 * Maps one checklist item, tied to a group by GroupID, between a JDBC ResultSet, an Android SQLite
 * row and ContentValues. UpdateValuesFromDB copies fields from the source, insertValues stores
 * them through getContentValues, and cursorToTable rebuilds an item from a cursor row. There is no
 * update method, so rows are only added, or removed in bulk by the list class.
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

public class tblChkListItem {
	
	public static final String TABLE_NAME = "tblChkListItem";
	
	//Global Variables
	public int ItemID = 0; 
	public int GroupID = 0;
	public String ItemName = "";


	
	//Contructor
	public tblChkListItem(){}
	
	//Constructor
	public tblChkListItem(int sItemID,int sGroupID, String sItemName){
		ItemID = sItemID;
		GroupID = sGroupID;
		ItemName = sItemName;
	}

	/**
	 * Returning the item name makes it appear as its name wherever it is turned into text.
	 */
	@Override
	public String toString() {
		return ItemName;
	}

	public void UpdateValuesFromDB(ResultSet rs) throws SQLException{

		ItemID = rs.getInt("ItemID");
		GroupID = rs.getInt("GroupID");
		// Unlike category and group names, the item name is kept exactly as read, line breaks
		// included.
		ItemName = rs.getString("ItemName");
							
	}
	
	public static void createTableIfDoesNotExist(SQLiteDatabase database){
		
		ArrayList<QCDBColumn> columnList = new ArrayList<QCDBColumn>();		
		columnList.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));	//Always Integer
		columnList.add(new QCDBColumn("ItemID", "INTEGER"));
		columnList.add(new QCDBColumn("GroupID", "INTEGER"));
		columnList.add(new QCDBColumn("ItemName", "TEXT"));
		
		String sql = QCHelper.getCreateTableQuery(TABLE_NAME, columnList);
		database.execSQL(sql);

	}
	
	//insert the values .. 
	public void insertValues(SQLiteDatabase database){		
		// Insert the new row
		database.insert(TABLE_NAME, null, getContentValues());		
	}	
	public ContentValues getContentValues(){
		ContentValues contentValues = new ContentValues();
		contentValues.put("ItemID", ItemID);
		contentValues.put("GroupID", GroupID);
		contentValues.put("ItemName", ItemName);
		return contentValues;
	}
	
	/**
	 * PrimaryKey is not read, so items rebuilt here carry only the source IDs and the name.
	 */
	public static tblChkListItem cursorToTable(Cursor cursor){
		// Database Dependant function
		// --> Basically used in the SQLite View function
		tblChkListItem tbCheckListItem = new	tblChkListItem();
		tbCheckListItem.ItemID 		= cursor.getInt(cursor.getColumnIndex("ItemID"));
		tbCheckListItem.GroupID 		= cursor.getInt(cursor.getColumnIndex("GroupID"));
		tbCheckListItem.ItemName 		= cursor.getString(cursor.getColumnIndex("ItemName"));
		return tbCheckListItem;
	}

}
