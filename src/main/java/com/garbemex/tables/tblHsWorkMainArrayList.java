/*
 * Holds a list of tblHsWorkMain records together with the SQLiteDatabase used to load, insert,
 * update, delete and flag them. Create it with a Context and call open() before any database
 * method; call close() afterwards. The no-argument constructor leaves both database fields null.
 * Query methods append rows to this list rather than replacing its contents, so reusing an
 * instance accumulates results. Rows arrive either from a JDBC ResultSet through
 * ExportDBDataToSQLite or from local filters on the NewRec, Modified and Confirmed flags.
 * MarkAsUploaded resets those flags after an upload.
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
import java.util.Iterator;

public class tblHsWorkMainArrayList extends ArrayList<tblHsWorkMain>
{
	
	/**
	 * Must match tblHsWorkMain.TABLE_NAME, because both classes run queries against the same
	 * table.
	 */
	public static final String TABLE_NAME="tblHsWorkMain";
	
	private QCSQLiteDB _SQLiteDB = null;
	private SQLiteDatabase _SQLiteDatabase = null;
	
    //constructor
	public tblHsWorkMainArrayList()
	{
		
	}
	
	public tblHsWorkMainArrayList(Context context)
	{
		_SQLiteDB = new QCSQLiteDB(context);
	}
	
	/**
	 * The record is added to the list before the insert. Its InternalID is not updated with the
	 * new row id.
	 */
	public void AddQaWorkMain(tblHsWorkMain rcdp)throws SQLException
	{
		this.add(rcdp);
		rcdp.insertValues(_SQLiteDatabase);
	}
	
	public void UpdateWorkMain(tblHsWorkMain rcdp)throws SQLException
	{
		rcdp.updateValues(_SQLiteDatabase);
	}
	
	/**
	 * Loops from the ResultSet's current position to its end, creating a new record for each row.
	 * Each record's flags are reset by tblHsWorkMain.UpdateValuesFromDB.
	 */
	public void UpdateValuesFromDB(ResultSet resultSet)throws SQLException 
	{
		while(resultSet.next())
    	{
			tblHsWorkMain rcd = new tblHsWorkMain();
			rcd.UpdateValuesFromDB(resultSet);
			this.add(rcd);
    	}
	}
	
	/**
	 * The query is limited to the active project and tab. MAX always yields one row. Example: with
	 * MainIDs 3 and 8, the result is 8. Any exception is printed, and the method returns 0.
	 */
	public int GetInspectionIdMax()
	{
		String sQuery = "SELECT MAX(MainID) AS MainID FROM tblHsWorkMain"
				+" WHERE PrjID="+QCHelper.ActiveProject.PID
				+" AND TabID="+QCHelper.Settings.TabID;
		
		int maxID = 0;
		try 
		{
			Cursor cursor = _SQLiteDatabase.rawQuery(sQuery, null);
			cursor.moveToFirst();
		    if (!cursor.isAfterLast()) 
		    {
		    	maxID = cursor.getInt(cursor.getColumnIndex("MainID"));
		    }
		 // make sure to close the cursor
		    cursor.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return maxID;
	}
	
	public void open() throws SQLException
	{
		// Must run before any other database call, because every query uses this field.
		_SQLiteDatabase = _SQLiteDB.getWritableDatabase();
	}
	  
	public void close() 
	{
		// Closes the helper. The _SQLiteDatabase reference is kept, so open() must be called again
		// before reuse.
		_SQLiteDB.close();
	}
	
	public void ExportDBDataToSQLite(ResultSet resultSet)throws SQLException 
	{
		UpdateValuesFromDB(resultSet);
		// Inserts every entry in the list, including any that were present before this call, not
		// only the rows just read.
		writeAllDataToSQLite();
	}
	
	public void writeAllDataToSQLite() 
	{
		Iterator<tblHsWorkMain> itr = this.iterator();
		
		while(itr.hasNext())
		{
			itr.next().insertValues(_SQLiteDatabase);
		}
	}
	
	//get new or modified records that are confirmed
	public void GetPendingToUploaded()
	{
		// Pending rows are those that are new or modified and also confirmed.
		String WhereCon = "(NewRec='Yes' OR Modified='Yes') And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, WhereCon, null, null, null, null);
    	cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	this.add(tblHsWorkMain.cursorToTable(cursor));
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	}
	
	//get new or modified records that are confirmed
	public void GetPendingToUploadedForPrevVersion()
	{
		// Uses the same filter as GetPendingToUploaded, but the mapping leaves Cycle at 0.
		String WhereCon = "(NewRec='Yes' OR Modified='Yes') And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, WhereCon, null, null, null, null);
    	cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	this.add(tblHsWorkMain.CursorToTableForPrevVersion(cursor));
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	}
	
	public void QuerySelectAll()
	{
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
    	cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	this.add(tblHsWorkMain.cursorToTable(cursor));
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	}
	
	public void QuerySelectAllModifiedsAreYes()
	{
		String WhereCon = "Modified='Yes' And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, WhereCon, null, null, null, null);
    	cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	this.add(tblHsWorkMain.cursorToTable(cursor));
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	}
	
	public void QuerySelectAllModifiedsForPrev()
	{
		String WhereCon = "Modified='Yes' And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, WhereCon, null, null, null, null);
    	cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	this.add(tblHsWorkMain.CursorToTableForPrevVersion(cursor));
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	}
	
	public void QuerySelectAllNewRecordsAreYes()
	{
		String WhereCon = "NewRec='Yes' And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, WhereCon, null, null, null, null);
    	cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	this.add(tblHsWorkMain.cursorToTable(cursor));
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	}
	
	public void QuerySelectAllNewRecordsForPrev()
	{
		String WhereCon = "NewRec='Yes' And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, WhereCon, null, null, null, null);
    	cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	this.add(tblHsWorkMain.CursorToTableForPrevVersion(cursor));
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
	}
	
	//get pending for action with WhereCondition
	public void QueryGetPendingForAction(String sWhereCondition)
	{
		String WhereCon = sWhereCondition;
		// Newest check date first. A ChkdDate that datetime() cannot parse becomes NULL, and
		// SQLite sorts NULL last in DESC order.
		String orderBy = "datetime(ChkdDate) DESC";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, WhereCon, null, null, null, orderBy);
    	cursor.moveToFirst();
	    while (!cursor.isAfterLast()) 
	    {
	    	this.add(tblHsWorkMain.cursorToTable(cursor));
	    	cursor.moveToNext();
	    }
	    // make sure to close the cursor
	    cursor.close();
		
	}
	
	public void deleteAllData()
	{
		// Deletes only rows whose two flags are both 'N' (already uploaded) or both '' (loaded
		// from a ResultSet). Rows with a 'Yes' or with mixed flags stay.
		_SQLiteDatabase.delete(TABLE_NAME, "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')", null);
	}
	
	public void DeleteRecs(String whereClause)
	{
		_SQLiteDatabase.delete(TABLE_NAME, whereClause, null);
	}
	
	public tblHsWorkMain QueryGetQADetails(int intLID)
	{
		// If no row matches, an empty record with isExiting=false is returned. If several rows
		// match, the last one read wins.
		String WhereCon = "InternalID="+(long)intLID;
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, WhereCon, null, null, null, null);
		cursor.moveToFirst();
		tblHsWorkMain rcd = new tblHsWorkMain();
	    while (!cursor.isAfterLast()) 
	    {
	    	rcd = tblHsWorkMain.cursorToTable(cursor);
	    	rcd.isExiting=true;
	    	cursor.moveToNext();
	    }
	 // make sure to close the cursor
	    cursor.close();
		
		return rcd;
	}
	
	//query get for selected level as well extra condition passed
	//and order by ChkdDate DESC
	public void QuerySelectAll4SelectedLocation(String sExtraCondition)
	{
		// Each level condition from getWhereConditionWithSelectedLevels begins with " AND".
		// For example, PID=3 with only level1ID=7 gives "PrjID=3 AND Level1ID=7 AND <extra>".
		String WhereCon = "PrjID="+QCHelper.ActiveProject.PID;
		WhereCon += getWhereConditionWithSelectedLevels() + " AND "+sExtraCondition;
		String orderBy = "datetime(ChkdDate) DESC";
		
		try
		{
			Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, WhereCon, null, null, null, orderBy);
	    	cursor.moveToFirst();
		    while (!cursor.isAfterLast()) 
		    {
		    	tblHsWorkMain rcd = tblHsWorkMain.cursorToTable(cursor);
		    	// Each returned row is marked as existing, so callers can tell it apart from a
		    	// new, unsaved record.
		    	rcd.isExiting=true;
		    	this.add(rcd);
		    	cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds only levels greater than 0, each one prefixed with " AND". The result is empty when no
	 * level is set.
	 */
	private static String getWhereConditionWithSelectedLevels()
	{
		String sCondition = "";
		if(QCHelper.level1ID>0)
			sCondition = " AND Level1ID="+(long)QCHelper.level1ID;
		if(QCHelper.Level2ID>0)
			sCondition += " AND Level2ID="+(long)QCHelper.Level2ID;
		if(QCHelper.Level3ID>0)
			sCondition += " AND Level3ID="+(long)QCHelper.Level3ID;
		if(QCHelper.Level4ID>0)
			sCondition += " AND Level4ID="+(long)QCHelper.Level4ID;
		if(QCHelper.Level5ID>0)
			sCondition += " AND Level5ID="+(long)QCHelper.Level5ID;
		if(QCHelper.Level6ID>0)
			sCondition += " AND Level6ID="+(long)QCHelper.Level6ID;
		
		return sCondition;
		
	}
	
	//upload successfull
	public void MarkAsUploaded(int InternalID)
	{
		// The row drops out of every pending query, because none of its flags is 'Yes' any more.
		// Its 'N'/'N' flags also make it eligible for deletion by deleteAllData.
		ContentValues values = new ContentValues();
		
		values.put("Modified", "N");
		values.put("NewRec", "N");
		values.put("Confirmed", "No");
		
		String whereClause = "InternalID="+(long)InternalID;
		_SQLiteDatabase.update(TABLE_NAME, values, whereClause, null);
	}
}
