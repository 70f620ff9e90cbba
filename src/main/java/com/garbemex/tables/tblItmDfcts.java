/*
 * Holds one defect row, made of an ID, the ID of the sub-item it belongs to and a name, and moves
 * it between a JDBC ResultSet, the local SQLite table and an Android Cursor. UpdateValuesFromDB
 * reads the row from the ResultSet. insertValues and updateValues write it through
 * getContentValues into the table built by createTableIfDoesNotExist. cursorToTable rebuilds the
 * row from a Cursor.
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

public class tblItmDfcts {
	
	public int DfctID =0;
	public int SubItmID=0;
	public String DfctName="";
	public static final String TABLE_NAME = "tblItmDfcts";
	
	public tblItmDfcts()
	{
		
	}
	public tblItmDfcts(int aDfctID, int aSubItmID, String aDfctName)
	{
		this.DfctID=aDfctID;
		this.SubItmID=aSubItmID;
		this.DfctName=aDfctName;
	}
	
	@Override
	public String toString()
	{
		// Returns only the name, so any view that renders items through toString shows the defect
		// name.
		return this.DfctName;
	}

	public void UpdateValuesFromDB(ResultSet aResult) throws SQLException
	{
		this.DfctID = aResult.getInt("DfctID");
		this.SubItmID = aResult.getInt("SubItmID");
		this.DfctName = aResult.getString("DfctName");
		// Windows line breaks in the name become single spaces, so "Scratch\r\nDeep" is stored as
		// "Scratch Deep"; a lone \n is left as it is.
		if(this.DfctName.contains("\r\n"))
			this.DfctName= this.DfctName.replace("\r\n", " ");
	}
	
	public static void createTableIfDoesNotExist(SQLiteDatabase database)
	{
		ArrayList<QCDBColumn> listColumns = new ArrayList<QCDBColumn>();
		// DfctID is the primary key, so inserting a second row with an existing DfctID adds no
		// row.
		listColumns.add(new QCDBColumn("DfctID", "INTEGER PRIMARY KEY"));
		listColumns.add(new QCDBColumn("SubItmID", "INTEGER"));
		listColumns.add(new QCDBColumn("DfctName", "TEXT"));
		
		database.execSQL(QCHelper.getCreateTableQuery(tblItmDfcts.TABLE_NAME, listColumns));
	}
	
	public void insertValues(SQLiteDatabase aSQLiteDB)
	{
		aSQLiteDB.insert(tblItmDfcts.TABLE_NAME, null, getContentValues());
	}
	
	public void updateValues(SQLiteDatabase aSQLiteDB)
	{
		// Only the row with this object's DfctID is overwritten with this object's values.
		aSQLiteDB.update(tblItmDfcts.TABLE_NAME, getContentValues(), "DfctID = ?", new String[] { String.valueOf(this.DfctID) });
	}
	
	public ContentValues getContentValues()
	{
		ContentValues sValues = new ContentValues();
		sValues.put("DfctID", this.DfctID);
		sValues.put("SubItmID", this.SubItmID);
		sValues.put("DfctName", this.DfctName);
		
		return sValues;
	}

	public static tblItmDfcts cursorToTable(Cursor cursor) {
		tblItmDfcts sTable = new tblItmDfcts();
		sTable.DfctID = cursor.getInt(cursor.getColumnIndex("DfctID"));
		sTable.SubItmID = cursor.getInt(cursor.getColumnIndex("SubItmID"));
		// Columns are read by name, so the cursor must contain DfctID, SubItmID and DfctName and
		// be positioned on a row.
		sTable.DfctName = cursor.getString(cursor.getColumnIndex("DfctName"));
	    return sTable;
	}
}
