package com.garbemex.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Keeps work-permit rows in memory and mirrors them into the local SQLite table; open() must run
 * before any database method, since _SQLiteDatabase stays null until then.
 */
public class tblHsWpListArrayList extends ArrayList<tblHsWpList>
{
	public final static String TABLE_NAME = "tblHsWpList";
	
	private QCSQLiteDB _SQLiteDB = null;
	private SQLiteDatabase _SQLiteDatabase = null;


	/* **************** Start Local Database methods *********************** */
	public tblHsWpListArrayList()
	{
	}

	/**
	 * Constructor
	 * @param pContext
	 */
	public tblHsWpListArrayList(Context pContext)
	{
		// Only this constructor creates the helper; an instance made with the no-argument
		// constructor fails in open() and close().
		this._SQLiteDB = new QCSQLiteDB(pContext);
	}
	/**
	 * Adds object into ArrayList and inserts the values of the object in the Local Database.
	 * @param tblQaWmain
	 * @throws SQLException
	 */
	public void AddQaWorkMain(tblHsWpList tblQaWmain) throws SQLException
	{
		// The row joins the list before the insert, so it stays in the list even if the insert
		// throws.
		this.add(tblQaWmain);
		tblQaWmain.insertValues(_SQLiteDatabase);
	}
			
	/**
	 * Updates the given record in the Local Database.
	 * @param pQaWorkMainRowToEdit
	 */
	public void UpdateWorkMain(tblHsWpList pQaWorkMainRowToEdit) throws SQLException
	{
		pQaWorkMainRowToEdit.updateValues(_SQLiteDatabase);
	}
	
	/**
	 * Appends one object per remaining row of the ResultSet; existing entries are kept, so calling
	 * it twice duplicates rows.
	 */
	public void UpdateValuesFromDB(ResultSet pQaWpResult) throws SQLException
	{
		while(pQaWpResult.next())
		{
			tblHsWpList tblHseWp = new tblHsWpList();
			tblHseWp.UpdateValuesFromDB(pQaWpResult);
	        this.add(tblHseWp);
		}
	}
	
	/*
	 * Get the highest MainID of the current tab and project
	 */
	public int GetInspectionIdMax()
	{
		int inspID = 0;
		
		String sSQL_WhereClause = null;
		
		// Project and tab IDs are concatenated into the SQL, so both must be numeric values and
		// set before this call.
		sSQL_WhereClause = " WHERE PrjID=" + QCHelper.ActiveProject.PID + " AND TabID=" + QCHelper.Settings.TabID;
		// MAX over no rows yields a single NULL row, and getInt reads NULL as 0, so an empty scope
		// returns 0.
		String sSQL = "SELECT MAX(MainID) AS MainID FROM " + TABLE_NAME + sSQL_WhereClause; 
		try
		{
			Cursor cursor = this._SQLiteDatabase.rawQuery(sSQL, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) 
			{
				inspID = cursor.getInt(cursor.getColumnIndex("MainID"));
			}
			// make sure to close the cursor
			cursor.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return inspID;
	}
	
	/**
	 * Open the Local Database to interact with it.
	 * @throws SQLException
	 */
	public void open() throws SQLException
	{
		this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();
	}
	
	/**
	 * Close the Local Database.
	 */
	public void close()
	{
		this._SQLiteDB.close();
	}
	
	/**
	 * Reads the rows of the ResultSet and writes them into the local SQLite.
	 * @param pQaWorkMainData ResultSet
	 * @throws SQLException
	 */
	public void ExportDBDataToSQLite(ResultSet pQaWorkMainData) throws SQLException
	{
		UpdateValuesFromDB(pQaWorkMainData);
		
		writeAllDataToSQLite();
	}
	
	/**
	 * Inserts all objects of this collection into the Local Database.
	 */
	public void writeAllDataToSQLite()
	{
		for(tblHsWpList tblQaWmain : this)
		{
			tblQaWmain.insertValues(this._SQLiteDatabase);
		}
	}
	
	/**
	 * Fetches all records of the Local Database which NewRec or Modified equals to "Yes"
	 * and Confirmed equals to "Yes".
	 */
	public void GetPendingToUploaded()
	{
		// Rows qualify only when Confirmed is 'Yes' and at least one of NewRec or Modified is
		// 'Yes'.
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, "(NewRec='Yes' OR Modified='Yes') And Confirmed='Yes'", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 tblHsWpList comment = tblHsWpList.cursorToTable(cursor);
			 this.add(comment);
			 cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}
	
	
	public void QuerySelectAll()
	{
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 this.add(tblHsWpList.cursorToTable(cursor));
			 cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}
	
	public void QuerySelectAllModifiedsAreYes()
	{
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, "Modified='Yes' And Confirmed='Yes'", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 this.add(tblHsWpList.cursorToTable(cursor));
			 cursor.moveToNext();
		}
		
		// make sure to close the cursor
		cursor.close();
	}
	
	public void QuerySelectAllNewRecordsAreYes()
	{
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, "NewRec='Yes' And Confirmed='Yes'", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 this.add(tblHsWpList.cursorToTable(cursor));
			 cursor.moveToNext();
		}
		
		
		// make sure to close the cursor
		cursor.close();
	}
	
	
	
	/**
	 * l_PK is passed straight in as the WHERE clause, without the WHERE keyword; null selects
	 * every row. Newest ChkdDate comes first.
	 */
	public void QueryGetPendingForAction(String l_PK)
	{
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, l_PK, null, null, null, "datetime(ChkdDate)" + " DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			 this.add(tblHsWpList.cursorToTable(cursor));
			 cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
	}
	
	/**
	 * Deletes all records from the Local Database where Modified and NewRec equals to "N" OR Modified and NewRec equals to "".
	 */
	public void deleteAllData()
	{
		// Only rows with both flags 'N' or both empty are removed; a row with one flag 'Yes' or
		// mixed values survives.
		String sWhereClause = "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')";
		this._SQLiteDatabase.delete(TABLE_NAME, sWhereClause, null);
	}
	
	/**
	 * A null clause deletes every row of the table.
	 */
	public void DeleteRecs(String pWhereClause)
	{
		this._SQLiteDatabase.delete(TABLE_NAME, pWhereClause, null);
	}
	
	//Fetch the record with the given InternalID.
	public tblHsWpList QueryGetQADetails(int pInternalId)
	{
		String sWhereClause = "InternalID=" + pInternalId;
		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, sWhereClause, null, null, null, null);
		cursor.moveToFirst();
		tblHsWpList tblCqiFpi = new tblHsWpList();
		while (!cursor.isAfterLast())
		{
			 tblCqiFpi = tblHsWpList.cursorToTable(cursor);
			 tblCqiFpi.isExiting = true;
			 cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		return tblCqiFpi;
	}
	
	/**
	 * pSelectedLocation is not used; the filter comes from the active project and the level IDs in
	 * QCHelper.
	 */
	public void QuerySelectAll4SelectedLocation(String pSelectedLocation)
	{
		String WhereClause = null;

		// Build query part which is between WHERE and ORDER BY
		WhereClause = "PrjID=" + QCHelper.ActiveProject.PID;

		// Each selected level brings its own leading " AND", so levels left at 0 add nothing.
		WhereClause += getWhereConditionWithSelectedLevels();

		try
		{
			// Ordering part of the query
			String OrderBy = null;
			OrderBy = "datetime(ChkdDate)" + " DESC";
			
			// query the database and get the recordset
			Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, WhereClause, null, null, null, OrderBy);
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				 tblHsWpList tblCqiFpi = tblHsWpList.cursorToTable(cursor);
				 tblCqiFpi.isExiting = true;
				 this.add(tblCqiFpi);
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
	 * Creates the where condition based upon the selected location levels.
	 * @return
	 */
	private static String getWhereConditionWithSelectedLevels()
	{
		// Each level adds an AND term only when its ID is above zero, e.g. Level1ID=3 and
		// Level2ID=7 give " AND Level1ID=3 AND Level2ID=7".
		String WhereClause = "";
	    
	    if (QCHelper.level1ID > 0) {WhereClause += " AND Level1ID=" + QCHelper.level1ID; }
	    if (QCHelper.Level2ID > 0) {WhereClause += " AND Level2ID=" + QCHelper.Level2ID; }
	    if (QCHelper.Level3ID > 0) {WhereClause += " AND Level3ID=" + QCHelper.Level3ID; }
	    if (QCHelper.Level4ID > 0) {WhereClause += " AND Level4ID=" + QCHelper.Level4ID; }
	    if (QCHelper.Level5ID > 0) {WhereClause += " AND Level5ID=" + QCHelper.Level5ID; }
	    if (QCHelper.Level6ID > 0) {WhereClause += " AND Level6ID=" + QCHelper.Level6ID; }
	    
		
		return WhereClause;
	}

	/**
	 * This function sets the record Modified flag to ‘N’,
	 * new record flag to ‘N’ and Confirmed to ‘No’, so that this record will not be
	 * uploaded in the future uploads.
	 * @param pInternalId
	 */
	public void MarkAsUploaded(int pInternalId)
	{
		ContentValues cv = new ContentValues();
		cv.put("Modified", "N");
		cv.put("NewRec", "N");
		cv.put("Confirmed", "No");
		
		String sWhereClause = "InternalID=" + pInternalId;
			
		this._SQLiteDatabase.update(TABLE_NAME, cv, sWhereClause, null);
	}

	/* ************** Ending Local Database methods ******************** */
	
}
