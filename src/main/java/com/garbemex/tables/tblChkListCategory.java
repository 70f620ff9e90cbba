/*
 * Maps one checklist category between a JDBC ResultSet, an Android SQLite row and ContentValues.
 * UpdateValuesFromDB reads it from the source, insertValues or updateValues store it through
 * getContentValues, and cursorToTable reads it back. The local table adds an auto-incremented
 * PrimaryKey that none of these fill.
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

public class tblChkListCategory {
	
	public static final String TABLE_NAME = "tblChkListCategory";
	
	//Global Variables
	public int CategoryID = 0; 
	public String CategoryName = "";
	
	//Contructor
	public tblChkListCategory(){}
	
	//Constructor
	public tblChkListCategory(int sCategoryID, String sCategoryName){
		CategoryID = sCategoryID;
		CategoryName = sCategoryName;
	}

	
	/**
	 * Returning the name makes the category appear as its name wherever it is turned into text.
	 */
	@Override
	public String toString() {
		return CategoryName;
	}

	public void UpdateValuesFromDB(ResultSet rs) throws SQLException{

		CategoryID = rs.getInt("CategoryID");
		CategoryName = rs.getString("CategoryName");

		// Only CRLF pairs are replaced, so Fruit CRLF Veg becomes Fruit Veg, while a lone line
		// feed stays.
		if (CategoryName.contains("\r\n")) {
			CategoryName = CategoryName.replace("\r\n", " ");
		}

	}
	
	public static void createTableIfDoesNotExist(SQLiteDatabase database){
		
		ArrayList<QCDBColumn> columnList = new ArrayList<QCDBColumn>();		

		columnList.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));		
		columnList.add(new QCDBColumn("CategoryID", "INTEGER"));
		columnList.add(new QCDBColumn("CategoryName", "TEXT"));
		
		String sql = QCHelper.getCreateTableQuery(TABLE_NAME, columnList);

		database.execSQL(sql);

		
	}
	
	//insert the values .. 
	public void insertValues(SQLiteDatabase database){		
		// Insert the new row
		database.insert(TABLE_NAME, null, getContentValues());		
	}

	//update the values
	public void updateValues(SQLiteDatabase database){
		// Only rows with this CategoryID get these values.
		database.update(TABLE_NAME, getContentValues(), "CategoryID = ?", new String[]{String.valueOf(CategoryID)});
	}
	
	/**
	 * CategoryID has no unique constraint in the table, so updateValues with these values rewrites
	 * every row that shares the ID.
	 */
	public ContentValues getContentValues(){
		ContentValues contentValues = new ContentValues();
		contentValues.put("CategoryID", CategoryID);
		contentValues.put("CategoryName", CategoryName);
		return contentValues;
	}
	
	/**
	 * Columns are looked up by name, so their order in the cursor does not matter. A cursor
	 * lacking CategoryID or CategoryName cannot be read.
	 */
	public static tblChkListCategory cursorToTable(Cursor cursor){
		// Database Dependant function
		// --> Basically used in the SQLite View function
		tblChkListCategory tbCheckListCategory = new	tblChkListCategory();
		tbCheckListCategory.CategoryID 		= cursor.getInt(cursor.getColumnIndex("CategoryID"));
		tbCheckListCategory.CategoryName    = cursor.getString(cursor.getColumnIndex("CategoryName"));
	return tbCheckListCategory;
	}
	
}
