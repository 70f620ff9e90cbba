/*
 * Holds one category row, made of an ID and a name, and moves it between a JDBC ResultSet, an
 * Android SQLite table and a Cursor. A row filled by UpdateValuesFromDB or the constructor is
 * written through getContentValues by insertValues or updateValues. cursorToTable rebuilds an
 * instance from the current Cursor row. createTableIfDoesNotExist has to run on the database first
 * so that these columns exist.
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

public class tblHseCategory
{
	public final static String TABLE_NAME = "tblHseCategory";
	
	public int CategoryID = 0;
	public String CategoryName = "";
	
	public tblHseCategory()
	{
	}
	
	public tblHseCategory(int pCategoryID, String pCategoryName)
	{
		this.CategoryID = pCategoryID;
		this.CategoryName = pCategoryName;
	}
	
	/**
	 * The text form is the name alone, so anything that shows these objects through toString shows
	 * only CategoryName.
	 */
	public String toString()
	{
		return CategoryName;
	}
	
	public void UpdateValuesFromDB(ResultSet pResultSet) throws SQLException
	{
		this.CategoryID = pResultSet.getInt("CategoryID");
		this.CategoryName = pResultSet.getString("CategoryName");
		// Each Windows line break in the name becomes one space, e.g. "Fire\r\nSafety" turns into
		// "Fire Safety".
		if (this.CategoryName.contains("\r\n")){this.CategoryName = this.CategoryName.replace("\r\n", " ");}
	}
	
	public static void createTableIfDoesNotExist(SQLiteDatabase db)
	{
		//create main table
		ArrayList<QCDBColumn> aL_QCDBColumns = new ArrayList<QCDBColumn>();
		// The autoincrement PrimaryKey is the table's only key, and CategoryID has no uniqueness
		// rule, so inserting the same category twice adds two rows.
		aL_QCDBColumns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		aL_QCDBColumns.add(new QCDBColumn("CategoryID", "INTEGER"));
		aL_QCDBColumns.add(new QCDBColumn("CategoryName", "TEXT"));
		
		String strCreateQryForUserSetting = QCHelper.getCreateTableQuery("tblHseCategory", aL_QCDBColumns);
		db.execSQL(strCreateQryForUserSetting);
	}
	
	/**
	 * Inserts categories in the Local Database.
	 * @param database
	 */
	public void insertValues(SQLiteDatabase database)
	{
		database.insert("tblHseCategory", null, this.getContentValues());
	}
	
	/**
	 * Only the rows with this record's CategoryID get these values.
	 */
	public void updateValues(SQLiteDatabase database)
	{
		// The ID is passed as a bound argument rather than written into the clause text.
		database.update("tblHseCategory", getContentValues(), "CategoryID = ?", new String[] { String.valueOf(this.CategoryID) });
	}
	
	/**
	 * Builds the column values of this record, used by insertValues and updateValues.
	 * @return ContentValues
	 */
	public ContentValues getContentValues()
	{
		ContentValues values = new ContentValues();
		values.put("CategoryID", this.CategoryID);
		values.put("CategoryName", this.CategoryName);
	    
	    return values;
	}
	
	/**
	 * Reads the row the cursor points at and does not move the cursor, so callers advance it
	 * themselves; PrimaryKey is not copied.
	 */
	public static tblHseCategory cursorToTable(Cursor cursor)
	{
		tblHseCategory model = new tblHseCategory();
		model.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
		model.CategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
		
		return model;
	}
}
