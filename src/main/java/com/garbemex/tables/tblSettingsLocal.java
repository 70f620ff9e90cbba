/*
 * Stores a login name, password and project triple in a local SQLite table and reads it back.
 * createTableIfDoesNotExist defines the columns plus an autoincrement PrimaryKey that no field
 * mirrors. insertValues adds a row built by getContentValues, and querySelectAll returns one
 * record rebuilt by cursorToTable. Fields start as empty strings and are filled from the
 * constructor, a JDBC ResultSet or a cursor.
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

public class tblSettingsLocal 
{
	public String LoginName = "";
	public String Password = "";
	public String Project = "";
	
    public static final String TABLE_NAME = "tblSettingsLocal";
    
    public tblSettingsLocal()
    {
    }
    
    public tblSettingsLocal(String p_LoginName, String p_Password, String p_Project)
    {
    	this.LoginName = p_LoginName;
    	this.Password = p_Password;
    	this.Project = p_Project;
    }
    
    public void UpdateValuesFromDB(ResultSet p_RS) throws SQLException
	{
		this.LoginName = p_RS.getString("LoginName");
		this.Password = p_RS.getString("Password");
		this.Project = p_RS.getString("Project");
	}
    
    public static void createTableIfDoesNotExist(SQLiteDatabase mSQLiteDatabase)
	{
		ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
		
		// PrimaryKey is not in getContentValues, so each insert gets a new key and repeated
		// inserts add rows rather than replacing one.
		columns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		columns.add(new QCDBColumn("LoginName", "TEXT"));
		columns.add(new QCDBColumn("Password", "TEXT"));
		columns.add(new QCDBColumn("Project", "TEXT"));
		
		mSQLiteDatabase.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, columns));
	}
    
    public void insertValues(SQLiteDatabase mSQLiteDatabase)
	{
		mSQLiteDatabase.insert(TABLE_NAME, null, this.getContentValues());
	}
    
  //Select
  	public tblSettingsLocal querySelectAll(SQLiteDatabase mSQLiteDatabase)
  	{
  		// Each row overwrites rs, so with several rows the last one read is returned; with none, a
  		// blank instance with empty fields comes back.
  		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
  		
  		cursor.moveToFirst();
  		tblSettingsLocal rs = new tblSettingsLocal();
  	    while (cursor.isAfterLast() == false) 
  	    {
  	    	rs = tblSettingsLocal.cursorToTable(cursor);
  	    	cursor.moveToNext();
  	    }
  	    
  	    cursor.close();
  	    
  	    return rs;
  	}
	
    public ContentValues getContentValues() 
    {
		ContentValues values = new ContentValues();
		
		values.put("LoginName", this.LoginName);
		values.put("Password", this.Password);
		values.put("Project", this.Project);
		
		return values;
	}
    
    public static tblSettingsLocal cursorToTable(Cursor cursor) 
	{
		tblSettingsLocal tlbCond = new tblSettingsLocal();
		
		tlbCond.LoginName = cursor.getString(cursor.getColumnIndex("LoginName"));
		tlbCond.Password = cursor.getString(cursor.getColumnIndex("Password"));
		tlbCond.Project = cursor.getString(cursor.getColumnIndex("Project"));
		
		return tlbCond;
	}
    
    public void deleteAllData(SQLiteDatabase mSQLiteDatabase)
	{
		// A null WHERE clause removes all rows.
		mSQLiteDatabase.delete(TABLE_NAME, null, null);
	}
}
