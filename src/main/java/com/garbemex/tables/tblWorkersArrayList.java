/*
 * Keeps a list of worker rows in memory and mirrors it to the local SQLite table named by
 * TABLE_NAME. The Context constructor builds the database helper, open() must run before any
 * method that reads or writes, and close() releases the helper afterwards. Query methods append
 * matching rows to this list, building their WHERE text from QCHelper's active project, tab and
 * level ids. Rows arriving as a JDBC ResultSet are turned into list entries and then inserted
 * locally, and upload state is tracked in the Modified and NewRec columns.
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

public class tblWorkersArrayList extends ArrayList<tblWorkers>{

	public static final String TABLE_NAME = "tblWorkers";
	/**
	 * Stays null with the no-argument constructor, so open() and close() work only on lists built
	 * with a Context.
	 */
	private QCSQLiteDB _SQLiteDB = null;
	/**
	 * Set only by open(); every query, insert, update and delete below goes through this handle.
	 */
	private SQLiteDatabase _SQLiteDatabase = null;
	
	public tblWorkersArrayList() {
		super();
	}

	public tblWorkersArrayList(Context context) {
		_SQLiteDB = new QCSQLiteDB(context);
	}
	
	public void AddWork(tblWorkers data) throws SQLException {
		// The entry is added before the insert runs, so it stays in the list even if insertValues
		// fails.
		add(data);
		data.insertValues(_SQLiteDatabase);
	}

	public void UpdateWork(tblWorkers data) throws SQLException {
		data.updateValues(_SQLiteDatabase);
	}
	//**********************************************************************************************
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
		// Appends to whatever the list already holds; nothing is cleared first, and an empty
		// ResultSet leaves the list unchanged.
		while (rs.next()) {
			tblWorkers table = new tblWorkers();
			table.UpdateValuesFromDB(rs);
			add(table);
		}		
	}
	//**********************************************************************************************
	public int GetInspectionIdMax() {

		// MAX without GROUP BY gives exactly one row, so WorkersID stays 0 only if the cursor
		// comes back empty.
		String query = "SELECT MAX(WorkerID) AS WrkID FROM tblWorkers";
		// Limits the maximum to the active project and this tablet's TabID, so ids on other
		// tablets or projects are not counted.
		String where = " WHERE PrjID="+QCHelper.ActiveProject.PID + " AND TabID=" + QCHelper.Settings.TabID;
		query = query + where;
		Cursor cursor = null;
		cursor = _SQLiteDatabase.rawQuery(query, null);
		
		int WorkersID = 0;
		
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			WorkersID = cursor.getInt(cursor.getColumnIndex("WrkID"));
		}
		cursor.close();
		return WorkersID;
	}

    public void open() throws SQLException  {  
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }
    public void close() {
        _SQLiteDB.close();
    }
	//**********************************************************************************************
    public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {
    	
    	// Every entry is written, including any the list held before this call, not only the rows
    	// just read from rs.
    	UpdateValuesFromDB(rs);
		writeAllDataToSQLite();

    }
	//**********************************************************************************************
	// Writes all data from "this" list into SQ-Lite
	//**********************************************************************************************
	public void writeAllDataToSQLite() {
    	
    	Iterator<tblWorkers> itr = this.iterator();
    	while (itr.hasNext()) {
    		tblWorkers wrkr = itr.next();
    		wrkr.insertValues(_SQLiteDatabase);
    	}

    }
	//**********************************************************************************************
	public tblWorkers QueryGetWorkersDetails(int workerID) {
		
		// The id is concatenated straight into the WHERE text rather than passed as a bound
		// argument.
		String where = "InternalID=" + workerID;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, where, null, null, null, null);
		cursor.moveToFirst();
		// With no matching row this blank object is returned as is, and isExiting is not set on
		// it.
		tblWorkers wrkr = new tblWorkers();
		// If several rows share the id, each overwrites wrkr, so the last one returned by the
		// cursor wins.
		while (!cursor.isAfterLast()) {
			wrkr = tblWorkers.cursorToTable(cursor);
			wrkr.isExiting = true;
			cursor.moveToNext();
		}
		cursor.close();
		return wrkr;
	
	}
	//**********************************************************************************************
	public void QuerySelectAll4SelectedLocation(String strLocation) {
		
		// strLocation is appended raw after the level text, so it must supply its own leading
		// space and connector, e.g. " AND Location='A'".
		String where = "PrjID=" + QCHelper.ActiveProject.PID + " AND";
		where = where + getWhereConditionWithSelectedLevels();
		where = where + strLocation;
		// No sort order is given, so rows come back in the table's stored order.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, where, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblWorkers wrkr = tblWorkers.cursorToTable(cursor);
			// Rows loaded here, in QueryGetWorkersDetails and in both querySelectAll overloads get
			// isExiting set; the pending and Modified/NewRec queries leave it unset.
			wrkr.isExiting = true;
			add(wrkr);
			cursor.moveToNext();
		}
		cursor.close();
	
	}
	//**********************************************************************************************
	public void QueryGetPendingForAction(String where) {
		
		// The caller's where string is used unchanged; a null where selects every row.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, where, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblWorkers wrkr = tblWorkers.cursorToTable(cursor);
			add(wrkr);
			cursor.moveToNext();
		}
		cursor.close();
	
	}
	//**********************************************************************************************
	public void querySelectAll() {
		
		
		String where = "PrjID=" + QCHelper.ActiveProject.PID + " AND";
		where = where + getWhereConditionWithLevelIdsNew();
		QCHelper.ActiveUser.AccessRights.equals("Sub Contractor");
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, where, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblWorkers wrkr = tblWorkers.cursorToTable(cursor);
			wrkr.isExiting = true;
			add(wrkr);
			cursor.moveToNext();
		}
		cursor.close();
	
	}
	//**********************************************************************************************
	public void querySelectAll(int permitID) {
		
		
		// Filters only on project and permit, with no level ids.
		String where = "PrjID=" + QCHelper.ActiveProject.PID + " AND PrmtID=" + permitID;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, where, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblWorkers wrkr = tblWorkers.cursorToTable(cursor);
			wrkr.isExiting = true;
			add(wrkr);
			cursor.moveToNext();
		}
		cursor.close();
	
	}
	//**********************************************************************************************
	public String getWhereConditionWithSelectedLevels() {
		String where = "";

		// Each level joins only when its id is above zero, e.g. level1ID=3, Level2ID=0, Level3ID=7
		// gives " Level1ID=3 AND Level3ID=7". The leading space lets callers append it straight
		// after "AND".
		if (QCHelper.level1ID > 0) {
			where = " Level1ID=" + QCHelper.level1ID;
		}
		if (QCHelper.Level2ID > 0) {
			where = where + " AND Level2ID=" + QCHelper.Level2ID;
		}
		if (QCHelper.Level3ID > 0) {
			where = where + " AND Level3ID=" + QCHelper.Level3ID;
		}
		if (QCHelper.Level4ID > 0) {
			where = where + " AND Level4ID=" + QCHelper.Level4ID;
		}
		if (QCHelper.Level5ID > 0) {
			where = where + " AND Level5ID=" + QCHelper.Level5ID;
		}
		if (QCHelper.Level6ID > 0) {
			where = where + " AND Level6ID=" + QCHelper.Level6ID;
		}
		
		return where;
	}
	//**********************************************************************************************
	private static String getWhereConditionWithLevelIdsNew() {
		
		// All six levels are always included, so a level id of 0 matches only rows whose stored
		// level is 0, unlike the selected-levels version that skips zeros.
		String where = " Level1ID=" + QCHelper.level1ID;
		where = where + " AND Level2ID=" + QCHelper.Level2ID;
		where = where + " AND Level3ID=" + QCHelper.Level3ID;
		where = where + " AND Level4ID=" + QCHelper.Level4ID;
		where = where + " AND Level5ID=" + QCHelper.Level5ID;
		where = where + " AND Level6ID=" + QCHelper.Level6ID;
		
		return where;
	}

	//**********************************************************************************************
	public void GetPendingToUploaded() {

		// Picks rows that are either new or modified; the parentheses keep the OR together if more
		// conditions are ever appended.
		String where = "(NewRec='Yes' OR Modified='Yes' OR Modified='Y')";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, where, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblWorkers wrkr = tblWorkers.cursorToTable(cursor);
			add(wrkr);
			cursor.moveToNext();
		}
		cursor.close();

	}
	//**********************************************************************************************
	public void querySelectAllModifiedsAreYes() {
		
		
		// Both spellings count as modified, while MarkAsUploaded writes "N", so marked rows drop
		// out of this query and of GetPendingToUploaded.
		String where = "Modified='Yes' OR Modified='Y'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, where, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblWorkers wrkr = tblWorkers.cursorToTable(cursor);
			add(wrkr);
			cursor.moveToNext();
		}
		cursor.close();
	
	}
	//**********************************************************************************************
	public void querySelectAllNewRecordsAreYes() {
		
		
		// Only the exact value 'Yes' counts here, whereas Modified also accepts 'Y'.
		String where = "NewRec='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, where, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblWorkers wrkr = tblWorkers.cursorToTable(cursor);
			add(wrkr);
			cursor.moveToNext();
		}
		cursor.close();
	
	}
	//**********************************************************************************************
	public tblWorkers querySelectForItemIDAndLevelIds() {
		
		// The lookup and its filter live in tblWorkers; this list only supplies the open database
		// handle and is not changed.
		return tblWorkers.querySelectForItemIDAndLevelIds(_SQLiteDatabase);
	
	}
	//**********************************************************************************************
	public void deleteAllData() {
		// A null WHERE clause removes every row of the table regardless of project or level.
		_SQLiteDatabase.delete(TABLE_NAME, null, null);
	}
	//**********************************************************************************************
	public int DeleteRecord(int internalID) {
		String where = "InternalID=" + internalID;
		// Returns the number of rows removed, 0 when no row has that InternalID.
		return _SQLiteDatabase.delete(TABLE_NAME, where, null);
	}
	//**********************************************************************************************
	public void MarkAsUploaded(int insID) {
		ContentValues values = new ContentValues();
		// Clearing both flags removes the row from all three pending queries above.
		values.put("Modified", "N");
		values.put("NewRec", "N");
		String where = "InternalID=" + insID;
		_SQLiteDatabase.update(TABLE_NAME, values, where, null);
		
	}
}
