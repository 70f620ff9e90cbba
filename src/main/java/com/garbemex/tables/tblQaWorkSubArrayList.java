/*
 * Keeps an in-memory list of QA work sub records and mirrors it in the local SQLite table named by
 * TABLE_NAME. Every method except UpdateValuesFromDB uses _SQLiteDatabase, which stays null until
 * open() runs, so the Context constructor and open() must come first; close() releases the helper.
 * Rows arrive either from a JDBC ResultSet (UpdateValuesFromDB, then writeAllDataToSQLite) or from
 * local queries that append matching rows to this list. The Modified, NewRec and Confirmed text
 * flags decide which rows are pending upload, and MarkAsUploaded and deleteAllData reset or remove
 * them.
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

public class tblQaWorkSubArrayList extends ArrayList<tblQaWorkSub> 
{
	/**
	 * Null when the no-argument constructor is used, so open() and close() need an instance built
	 * with a Context.
	 */
	private QCSQLiteDB _SQLiteDB = null;
    /**
     * Set only by open().
     */
    private SQLiteDatabase _SQLiteDatabase = null;
    public static final String TABLE_NAME = "tblQaWorkSub";
    
	public tblQaWorkSubArrayList(Context p_Context) 
	{
		this._SQLiteDB = new QCSQLiteDB(p_Context);
	}
	
	/**
	 * Leaves the helper null, so such an instance only suits UpdateValuesFromDB and plain list
	 * use; open() and close() dereference the helper.
	 */
	public tblQaWorkSubArrayList() 
	{
		this._SQLiteDB = null;
	}
	
	/**
	 * The record joins the list before its own insertValues writes it to the table.
	 */
	public void AddQaWorkSub(tblQaWorkSub p_Columns) throws SQLException 
	{
		this.add(p_Columns);
		p_Columns.insertValues(this._SQLiteDatabase);
	}
	
	public void UpdateQaWorkSub(tblQaWorkSub p_Columns) throws SQLException 
	{
		p_Columns.updateValues(this._SQLiteDatabase);
	}
	
	public void UpdateValuesFromDB(ResultSet p_RS) throws SQLException
	{
		while (p_RS.next()) 
		{
			tblQaWorkSub table = new tblQaWorkSub();
			table.UpdateValuesFromDB(p_RS);
			this.add(table);
		}
	}
	
	public int GetInspectionIdMax()
	{
		int InspID = 0;
		// The filter uses the active project's PID and the TabID from QCHelper.Settings, so the
		// maximum is taken per project and tab.
		String WhereClause = " WHERE PrjID=" + QCHelper.ActiveProject.PID + " AND TabID=" + QCHelper.Settings.TabID;
		
		Cursor cursor = this._SQLiteDatabase.rawQuery("SELECT MAX(InspID) AS InspID FROM " + TABLE_NAME + WhereClause, null);
		
		cursor.moveToFirst();
		
		// Guards against a cursor with no rows, leaving InspID at 0.
		if (cursor.isAfterLast() == false) 
		{
			InspID = cursor.getInt(cursor.getColumnIndex("InspID"));
		}
		
		cursor.close();
		
		return InspID; 
	}
	
	public void open() throws SQLException 
	{
		this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();
	}
	
	public void close() 
	{
		this._SQLiteDB.close();
	}
	
	/**
	 * Fills the list from the ResultSet and then inserts every list element, including any the
	 * list held before this call.
	 */
	public void ExportDBDataToSQLite(ResultSet p_RS) throws SQLException
	{
		UpdateValuesFromDB(p_RS);
		writeAllDataToSQLite();
	}
	
	public void writeAllDataToSQLite() 
	{
		// Each element is written with insertValues; nothing here checks whether a matching row is
		// already present.
		for (tblQaWorkSub column: this)
		{
			column.insertValues(this._SQLiteDatabase);
		}
	}
	
	public void QuerySelectAll()
	{
		// A null selection reads every row, and the results are appended to whatever the list
		// already holds.
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		
		cursor.moveToFirst();
	    while (cursor.isAfterLast() == false) 
	    {
	    	tblQaWorkSub CurRec = tblQaWorkSub.cursorToTable(cursor);
	    	this.add(CurRec);
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();
	}
	
	public void QuerySelectAllModifiedsAreYes()
	{
		// Matches only the exact text 'Yes' in both flags, so rows marked 'N' or left blank are
		// skipped.
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, "Modified='Yes' And Confirmed='Yes'", null, null, null, null);
		
		cursor.moveToFirst();
	    while (cursor.isAfterLast() == false) 
	    {
	    	tblQaWorkSub CurRec = tblQaWorkSub.cursorToTable(cursor);
	    	this.add(CurRec);
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();
	}
	
	/**
	 * Joins the MainID of every row with Modified='Yes', whatever its Confirmed value; rows with
	 * MainID 4, 7 and 9 give "4,7,9", and no rows give "".
	 */
	public String QueryGetMainIDsNotUploaded()
	{
		String ReturnString = "";
		int RecCount = 0;
		
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, "Modified='Yes'", null, null, null, null);
		
		cursor.moveToFirst();
	    while (cursor.isAfterLast() == false) 
	    {
	    	tblQaWorkSub CurRec = tblQaWorkSub.cursorToTable(cursor);
	    	
	    	// RecCount only decides whether a comma goes before the value, so the result never
	    	// starts or ends with a comma.
	    	if (RecCount == 0)
    		{
	    		ReturnString += CurRec.MainID;
    		}
	    	else
	    	{
	    		ReturnString += ("," + CurRec.MainID);
	    	}
	    	
    		RecCount++;
	    	
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();
	    
	    return ReturnString;
	}
	
	/**
	 * Same walk as QueryGetMainIDsNotUploaded but collects TabID, and duplicates are kept: two
	 * rows with TabID 3 give "3,3".
	 */
	public String QueryGetTabIDsNotUploaded()
	{
		String ReturnString = "";
		int RecCount = 0;
		
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, "Modified='Yes'", null, null, null, null);
		
		cursor.moveToFirst();
	    while (cursor.isAfterLast() == false) 
	    {
	    	tblQaWorkSub CurRec = tblQaWorkSub.cursorToTable(cursor);
	    	
	    	if (RecCount == 0)
    		{
	    		ReturnString += CurRec.TabID;
    		}
	    	else
	    	{
	    		ReturnString += ("," + CurRec.TabID);
	    	}
	    	
    		RecCount++;
	    	
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();
	    
	    return ReturnString;
	}
	
	public void QuerySelectAllNewRecordsAreYes()
	{
		// Appends rows flagged both new and confirmed.
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, "NewRec='Yes' And Confirmed='Yes'" , null, null, null, null);
		
		cursor.moveToFirst();
	    while (cursor.isAfterLast() == false) 
	    {
	    	tblQaWorkSub CurRec = tblQaWorkSub.cursorToTable(cursor);
	    	this.add(CurRec);
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();
	}
	
	public tblQaWorkSub QuerySelectForItemIDAndLevelIds(int p_iItemID)
	{
	    return tblQaWorkSub.querySelectForItemIDAndLevelIds(this._SQLiteDatabase, p_iItemID);
	}
	
	public void deleteAllData()
	{
		// Removes only confirmed-'No' rows that are neither modified nor new, with both flags 'N'
		// or both blank; a mixed pair such as Modified='N' with NewRec='' does not match, and rows
		// pending upload stay.
		this._SQLiteDatabase.delete(TABLE_NAME, "((Modified='N' And NewRec='N') OR (Modified='' And NewRec='')) AND (Confirmed='No') ", null);
	}
	
	public void DeleteRecs(String p_strWhereClause)
	{
		// The caller's text is the whole WHERE clause, and a null clause deletes every row.
		this._SQLiteDatabase.delete(TABLE_NAME, p_strWhereClause, null);
	}
	
	/**
	 * Returns the row with that InternalID flagged isExiting, or a blank record with isExiting
	 * untouched when none matches; if several match, the last one read wins.
	 */
	public tblQaWorkSub QueryGetQADetails(int p_InternalID)
	{
		tblQaWorkSub rs = new tblQaWorkSub();
		
		String WhereClause = "InternalID=" + p_InternalID;
		
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, WhereClause, null, null, null, null);
		
		cursor.moveToFirst();
	    while (cursor.isAfterLast() == false) 
	    {
	    	rs = tblQaWorkSub.cursorToTable(cursor);
	    	rs.isExiting = true;
	    	cursor.moveToNext();
	    }
	    
	    cursor.close();
	    
	    return rs;
	}
	
	public void QuerySelectAll4SelectedLocation(String p_LocWhereClause)
	{
		String WhereClause = "PrjID=" + QCHelper.ActiveProject.PID + " AND";
		WhereClause += p_LocWhereClause;
		
		try
		{
			Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, p_LocWhereClause, null, null, null, null);
			
			cursor.moveToFirst();
		    while (cursor.isAfterLast() == false) 
		    {
		    	tblQaWorkSub CurRec = tblQaWorkSub.cursorToTable(cursor);
		    	// Rows loaded here are flagged isExiting, as in QueryGetQADetails.
		    	CurRec.isExiting = true;
		    	this.add(CurRec);
		    	cursor.moveToNext();
		    }
		    
		    cursor.close();
		}
		catch (Exception e)
		{
			// Any failure is printed and swallowed, and rows added before it stay in the list.
			e.printStackTrace();	
		}
	}
	
	/**
	 * Modified and NewRec become 'N' and Confirmed becomes 'No', which is exactly the state
	 * deleteAllData later removes.
	 */
	public void MarkAsUploaded(int p_InternalId)
	{
		ContentValues values = new ContentValues();
		
		values.put("Modified", "N");
		values.put("NewRec", "N");
		values.put("Confirmed", "No");
		
		String WhereClause = "InternalID=" + p_InternalId;
		
		this._SQLiteDatabase.update(TABLE_NAME, values, WhereClause, null);
	}
}
