/*
 * Maps one checklist group, linked to its category by CategoryID, between a JDBC ResultSet, an
 * Android SQLite row and ContentValues. UpdateValuesFromDB fills it from the source, insertValues
 * and updateValues store it through getContentValues, and cursorToTable reads it back. ChkID and
 * ChkListItemsList are kept only in memory and are never written to or read from the table.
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

public class tblChkListGroup {
	
	public static final String TABLE_NAME = "tblChkListGroup";
	
	//Global Variables
	public int GroupID = 0; 
	public int CategoryID = 0;
	public String GroupName = "";
	public int ChkID = 0;
	/**
	 * Built with the no-argument constructor, so this list holds items in memory and has no
	 * database helper of its own.
	 */
	public tblChkListItemArrayList ChkListItemsList = new tblChkListItemArrayList();
	
	//Contructor
	public tblChkListGroup(){}
	
	//Constructor
	public tblChkListGroup(int sCategoryID,int sGroupID, String sGroupName){
		// The parameter order is category first, then group. tblChkListItem's constructor takes
		// the item ID first instead.
		CategoryID = sCategoryID;
		GroupID = sGroupID;
		GroupName = sGroupName;
	}


	@Override
	public String toString() {
		return GroupName;
	}

	public void UpdateValuesFromDB(ResultSet rs) throws SQLException{

		CategoryID = rs.getInt("CategoryID");
		GroupID = rs.getInt("GroupID");
		GroupName = rs.getString("GroupName");
		// rs.getString may return null, so only non-null names are cleaned here.
		if (GroupName != null && GroupName.contains("\r\n")) {
			// Only CRLF pairs become spaces, so Tools CRLF Safety is stored as Tools Safety.
			GroupName = GroupName.replace("\r\n", " ");
		}
	}

	public static void createTableIfDoesNotExist(SQLiteDatabase database){

		ArrayList<QCDBColumn> columnList = new ArrayList<QCDBColumn>();

		columnList.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		columnList.add(new QCDBColumn("GroupID", "INTEGER"));
		columnList.add(new QCDBColumn("CategoryID", "INTEGER"));
		columnList.add(new QCDBColumn("GroupName", "TEXT"));
		
		String s;
		s = QCHelper.getCreateTableQuery(TABLE_NAME, columnList);
		database.execSQL(s);


	}
		
	//insert the values .. 
	public void insertValues(SQLiteDatabase database){		
		// Insert the new row
		database.insert(TABLE_NAME, null, getContentValues());		
	}

	//update the values
	public void updateValues(SQLiteDatabase database){
		// Only the row for this group is updated.
		database.update(TABLE_NAME, getContentValues(), "GroupID = ?", new String[]{String.valueOf(GroupID)});
	}
	
	/**
	 * updateValues binds GroupID as text, so GroupID 7 is passed as "7" and still matches the
	 * INTEGER column.
	 */
	public ContentValues getContentValues(){
		ContentValues contentValues = new ContentValues();
		contentValues.put("GroupID", GroupID);
		contentValues.put("CategoryID", CategoryID);
		contentValues.put("GroupName", GroupName);
		return contentValues;
	}
		
	public static tblChkListGroup cursorToTable(Cursor cursor){
		// Database Dependant function
		// --> Basically used in the SQLite View function
		tblChkListGroup tbCheckListGroup = new	tblChkListGroup();
		tbCheckListGroup.GroupID 		= cursor.getInt(cursor.getColumnIndex("GroupID"));
		tbCheckListGroup.CategoryID 		= cursor.getInt(cursor.getColumnIndex("CategoryID"));

		tbCheckListGroup.GroupName 		= cursor.getString(cursor.getColumnIndex("GroupName"));

		return tbCheckListGroup;
	}
	

	
}
