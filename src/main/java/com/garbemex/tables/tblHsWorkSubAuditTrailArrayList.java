/*
 * Loads, stores and queries audit-trail rows as an in-memory list backed by one SQLite database
 * handle. Callers construct it with a Context, call open() before any database method and close()
 * afterwards. The no-argument constructor creates no QCSQLiteDB, so open() and close() need the
 * Context constructor. The query methods append matching rows without clearing the list first, and
 * writeDataToSQLite inserts whatever the list holds.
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

public class tblHsWorkSubAuditTrailArrayList extends ArrayList<tblHsWorkSubAuditTrail>
{
	public static final String TABLE_NAME = "tblHsWorkSubAuditTrail" ;
 
	private QCSQLiteDB _SQLiteDB = null;
	/**
	 * Null until open(); every instance method that touches the database needs it.
	 */
	private SQLiteDatabase _SQLiteDatabase = null;
	
	public tblHsWorkSubAuditTrailArrayList() {
	}

	public tblHsWorkSubAuditTrailArrayList(Context context) 
	{	
		_SQLiteDB = new QCSQLiteDB(context);
	}
	
	/**
	 * Builds a new audit row from hsWorkSub, with NewRec 'Yes', and inserts it at once; open()
	 * must have been called.
	 */
	public void addAuditTrial(tblHsWorkSub hsWorkSub) throws SQLException
	{
		tblHsWorkSubAuditTrail auditTrail = new tblHsWorkSubAuditTrail(hsWorkSub, _SQLiteDatabase);
		auditTrail.insertValues(_SQLiteDatabase); 
	}

	/**
	 * As addAuditTrial, but the inserted row omits Cycle.
	 */
	public void AddAuditTrialForPrev(tblHsWorkSub hsWorkSub) throws SQLException
	{
		tblHsWorkSubAuditTrail auditTrail = new tblHsWorkSubAuditTrail(hsWorkSub, _SQLiteDatabase);
		auditTrail.insertValuesForPrev(_SQLiteDatabase); 
	}

	/**
	 * Reads rs from its current position to the end, appending one object per row.
	 */
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException  
	{	  
		while (rs.next()) 
		{      
			tblHsWorkSubAuditTrail hsWorkSubAuditTrail = new tblHsWorkSubAuditTrail(); 
			hsWorkSubAuditTrail.UpdateValuesFromDB(rs);
			add(hsWorkSubAuditTrail);
		} 
	}
	
	  /**
	   * Returns the highest Audit_ID among rows of QCHelper.ActiveProject, which must be set. MAX
	   * yields a single row, so the loop reads once. Example: rows with Audit_ID 3 and 5 give 5.
	   */
	  public static int GetAuditIdMax(SQLiteDatabase db)
	  {
		  int AuditId_Max = 0 ;
		  String selectQuery = "SELECT MAX(Audit_ID) AS Audit_ID FROM " + TABLE_NAME + " WHERE PrjID=" + QCHelper.ActiveProject.PID;
		  Cursor cursor = db.rawQuery(selectQuery, null);	
		 
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) 
		  {	 
			  AuditId_Max = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
		      cursor.moveToNext();
		  }		
		  cursor.close();		
		  return AuditId_Max;
	  }
  
	 public void open() throws SQLException 
	 {		
		 _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
	 }

	 public void close()
	 {		
		 _SQLiteDB.close();
	 }

	 /**
	  * Appends the ResultSet rows and then inserts every list item, including any the list already
	  * held before the call.
	  */
	 public void ExportDBDataToSQLite(ResultSet rs) throws SQLException
	 {
		 UpdateValuesFromDB(rs);		
		 writeDataToSQLite();
	 }
	 
		public void writeDataToSQLite()
		{ 
			 for (tblHsWorkSubAuditTrail item : this)
				 item.insertValues(_SQLiteDatabase); 
		}

	 	public void querySelectAll()
	    {
	    	final Cursor cursor = _SQLiteDatabase.query(
	    			TABLE_NAME, 
	    			null, // columns[], selection, selectionArgs[], groupBy, having, orderBy, 
	    			null, null,
	    			null, null, null);
	 
	    	cursor.moveToFirst();
	    	while (!cursor.isAfterLast()) 
	    	{
	    		tblHsWorkSubAuditTrail tbl = tblHsWorkSubAuditTrail.cursorToTable(cursor);
	    		add(tbl);
	    		cursor.moveToNext();
	    	}
	    
	    	cursor.close();
	    }

	  	/**
	  	 * Appends rows still flagged NewRec='Yes', that is, rows made by the copying constructor
	  	 * and not yet marked.
	  	 */
	  	public void QuerySelectAllNewRecordsAreYes()
	    {
	 
	    	final Cursor cursor = _SQLiteDatabase.query(
	    			TABLE_NAME, 
	    			null, // columns[], selection, selectionArgs[], groupBy, having, orderBy, 
	    			"NewRec='Yes'", null,
	    			null, null, null);
	 
	    	cursor.moveToFirst();
	    	while (!cursor.isAfterLast()) 
	    	{
	    		tblHsWorkSubAuditTrail tbl = tblHsWorkSubAuditTrail.cursorToTable(cursor);
	    		add(tbl);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
	    }

		/**
		 * Same filter as above, but mapped with cursorToTableForPrev, so Cycle is not read.
		 */
		public void QuerySelectAllNewRecordsForPrev()
	    {
	 
	    	final Cursor cursor = _SQLiteDatabase.query(
	    			TABLE_NAME, 
	    			null, // columns[], selection, selectionArgs[], groupBy, having, orderBy, 
	    			"NewRec='Yes'", null,
	    			null, null, null);
	 
	    	cursor.moveToFirst();
	    	while (!cursor.isAfterLast()) 
	    	{
	    		tblHsWorkSubAuditTrail tbl = tblHsWorkSubAuditTrail.cursorToTableForPrev(cursor);
	    		add(tbl);
	    		cursor.moveToNext();
	    	}
	    	cursor.close();
	    }
	
	/**
	 * Returns the highest Audit_ID for the given record's PrjID, TabID and InspID, with the
	 * numbers placed straight into the SQL text. Example: PrjID 2, TabID 5 and InspID 9 give WHERE
	 * PrjID=2 AND TabID=5 AND InspID=9.
	 */
	public int queryGetAuditTrailIdLatest(tblHsWorkSub auditTrail)
    {
		int intAuditId = 0;
		final String selectQuery = "SELECT MAX(Audit_ID) AS Audit_ID FROM " + TABLE_NAME 
				 + " WHERE PrjID=" + auditTrail.PrjID + " AND TabID=" + auditTrail.TabID 
				 + " AND InspID=" + auditTrail.InspID;
      
    	Cursor cursor = _SQLiteDatabase.rawQuery(selectQuery, null);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) 
    	{
    		intAuditId =  cursor.getInt(cursor.getColumnIndex("Audit_ID"));
    	    cursor.moveToNext();
    	}
    	cursor.close(); 
    	return intAuditId;
    }

	public void deleteAllData()
	{
	   // Removes every row of the table, with no project filter.
	   _SQLiteDatabase.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Sets NewRec to 'N' for the row with this key, so it drops out of the NewRec='Yes' queries.
	 * Errors are printed and not passed on to the caller.
	 */
	public void MarkAsUploaded(int internalID)
	  {
		  ContentValues cValues = new ContentValues();
	      cValues.put("NewRec", "N");  
	      try
	      {
	          String where = "InternalID=" + internalID ;
	          _SQLiteDatabase.update(TABLE_NAME, cValues, where, null);
	      }
	      catch (Exception e) {
	          e.printStackTrace();
	      }
	  }
}
