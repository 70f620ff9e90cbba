/*
 * Holds audit-trail snapshots in memory and reads and writes them in the local audit table. As
 * with the work-sub list, it needs the Context constructor and then open(), because every instance
 * method except UpdateValuesFromDB goes through _SQLiteDatabase. addAuditTrial snapshots a live
 * record and inserts it at once without adding it to the list, while the query methods append
 * matching rows to the list. GetAuditIdMax is static and works on any open database passed in.
 */
package com.garbemex.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblQaWorkSubAuditTrailArrayList extends ArrayList<tblQaWorkSubAuditTrail>
{
	private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    	
    public static final String TABLE_NAME = "tblQaWorkSubAuditTrail";
    
	public tblQaWorkSubAuditTrailArrayList(Context p_Context)
	{
		this._SQLiteDB = new QCSQLiteDB(p_Context);
	}
	
	public tblQaWorkSubAuditTrailArrayList()
	{
		this._SQLiteDB = null;
	}
	
	/**
	 * The snapshot constructor reads the next Audit_ID from _SQLiteDatabase, so open() must
	 * already have run.
	 */
	public void addAuditTrial(tblQaWorkSub p_QaWorkSub) throws SQLException
	{
		tblQaWorkSubAuditTrail objAT = new tblQaWorkSubAuditTrail(p_QaWorkSub, this._SQLiteDatabase);
		objAT.insertValues(this._SQLiteDatabase);
	}
	
	public void UpdateValuesFromDB(ResultSet p_RS) throws SQLException
	{
		while (p_RS.next()) 
		{
			tblQaWorkSubAuditTrail table = new tblQaWorkSubAuditTrail();
			table.UpdateValuesFromDB(p_RS);
			this.add(table);
		}
	}
	
	public static int GetAuditIdMax(SQLiteDatabase mSQLiteDatabase)
	{
		int maxId = 0;
		
		// The maximum is taken over the active project's rows only.
		String RawQuery = "SELECT MAX(Audit_ID) AS Audit_ID FROM " + TABLE_NAME + " WHERE " + "PrjID=" + QCHelper.ActiveProject.PID;
		
		Cursor cursor = mSQLiteDatabase.rawQuery(RawQuery, null);
		cursor.moveToFirst();
		
		if (cursor.isAfterLast() == false) 
		{
			maxId = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
		}
		
		cursor.close();
		
		return maxId; 
	}
	
	public void open() throws SQLException 
	{
		this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();
	}
	
	public void close() 
	{
		this._SQLiteDB.close();
	}
	
	public void ExportDBDataToSQLite(ResultSet p_RS) throws SQLException
	{
		UpdateValuesFromDB(p_RS);
		// Inserts every element in the list, including elements held before this call.
		writeDataToSQLite();
	}
	
	public void writeDataToSQLite() 
	{
		for (tblQaWorkSubAuditTrail column: this) 
		{
			column.insertValues(this._SQLiteDatabase);
		}
	}
	
	public void querySelectAll()
	{
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		
		cursor.moveToFirst();
	    while (cursor.isAfterLast() == false) 
	    {
	    	tblQaWorkSubAuditTrail CurRec = tblQaWorkSubAuditTrail.cursorToTable(cursor);
	    	this.add(CurRec);
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();
	}
	
	public void QuerySelectAllNewRecordsAreYes()
	{
		// Matches only NewRec 'Yes', the value new snapshots receive; rows blanked or set to 'N'
		// are skipped.
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, "NewRec='Yes'" , null, null, null, null);
		
		cursor.moveToFirst();
	    while (cursor.isAfterLast() == false) 
	    {
	    	tblQaWorkSubAuditTrail CurRec = tblQaWorkSubAuditTrail.cursorToTable(cursor);
	    	this.add(CurRec);
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();
	}
	
	/**
	 * Returns the highest Audit_ID among snapshots sharing the record's PrjID, TabID and InspID;
	 * rows with Audit_IDs 3 and 8 for that triple give 8, and no rows leave 0 unless the cursor
	 * reports otherwise.
	 */
	public int queryGetAuditTrailIdLatest(tblQaWorkSub p_QaWorkSub)
	{
		int maxId = 0;
		
		String WhereClause = " WHERE PrjID=" + p_QaWorkSub.PrjID + " AND ";
		WhereClause += "TabID=" + p_QaWorkSub.TabID + " AND ";
		WhereClause += "InspID=" + p_QaWorkSub.InspID;
		
		String RawQuery = "SELECT MAX(Audit_ID) AS Audit_ID FROM " + TABLE_NAME + WhereClause;
		
		Cursor cursor = this._SQLiteDatabase.rawQuery(RawQuery, null);
		cursor.moveToFirst();
		
		if (cursor.isAfterLast() == false) 
		{
			maxId = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
		}
		
		cursor.close();
		
		return maxId;
	}
	
	
	public void deleteAllData()
	{
		// A null WHERE clause deletes every row, whatever its flags.
		this._SQLiteDatabase.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Sets NewRec to 'N' on the row with that InternalID; any error is printed and swallowed.
	 */
	public void MarkAsUploaded(int p_InternalId)
	{
		ContentValues values = new ContentValues();
		
		values.put("NewRec", "N");
		
		try
		{
			String WhereClause = "InternalID=" + p_InternalId;
			
			this._SQLiteDatabase.update(TABLE_NAME, values, WhereClause, null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
