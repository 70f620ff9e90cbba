/*
 * Wraps an ArrayList of tblHsWorkMain_Online records around one local SQLite table. Each query
 * method reads matching rows through a cursor, maps them with the record's own converters and
 * appends them to this list. The Context constructor creates the helper, open() fetches the
 * writable handle that every query, insert, update and delete uses, and close() releases the
 * helper, so calls must run between open() and close(). Nothing here clears the list, so repeated
 * queries accumulate entries. Filters are built from QCHelper's active project, tab and selected
 * levels, and the "Yes"/"N" flags drive which rows count as pending.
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

@SuppressWarnings("serial")
public class tblHsWorkMainArrayList_Online extends ArrayList<tblHsWorkMain_Online> {

	/**
	 * Table name shared by every query, delete and update here.
	 */
	public static final String TABLE_NAME = "tblHsWorkMain_Online";
	private QCSQLiteDB	_SQLiteDB = null;
	/**
	 * Null until open() runs; every database method below reads this handle.
	 */
	private SQLiteDatabase _SQLiteDatabase=null;

	public tblHsWorkMainArrayList_Online() {}
	
	/**
	 * Only this constructor creates the helper, so open() and close() need an instance built with
	 * a Context.
	 */
	public tblHsWorkMainArrayList_Online(Context context) {
		_SQLiteDB = new QCSQLiteDB(context);
	}

 
	/**
	 * Keeps memory and table in step: the record joins the list and is inserted as a row.
	 */
	public void AddQaWorkMain(tblHsWorkMain_Online QAMain ) throws SQLException {
		add(QAMain);
		QAMain.insertValues(_SQLiteDatabase);
	}
	
	/**
	 * Writes the record through the handle only; the list is not touched.
	 */
	public void UpdateWorkMain(tblHsWorkMain_Online QAMain ) throws SQLException {
 
		QAMain.updateValues(_SQLiteDatabase);
 
	}
	

	/**
	 * Builds one new record per remaining ResultSet row, filled by the record's own reader and
	 * appended. The ResultSet is left past its last row.
	 */
	public void UpdateValuesFromDB(ResultSet rs ) throws SQLException {
		while (rs.next()){
			
			tblHsWorkMain_Online aItem = new tblHsWorkMain_Online();
			aItem.UpdateValuesFromDB(rs);
 			add(aItem);
		}
	}
	
	/**
	 * Returns the highest MainID among rows of the active project and current tab; for example,
	 * rows with MainID 3 and 7 give 7. Any exception is printed and 0 is returned, the same value
	 * as when no row is read.
	 */
	public int GetInspectionIdMax() {
		int retvalue = 0;
		
		
		String QueryWhere = " WHERE PrjID=" + QCHelper.ActiveProject.PID + " AND TabID=" + QCHelper.Settings.TabID;
		
		try {
		 Cursor cursor = _SQLiteDatabase.rawQuery("SELECT MAX(MainID) AS MainID FROM "+TABLE_NAME + QueryWhere, null);
		 cursor.moveToFirst();
		 if (!cursor.isAfterLast()) {
			 retvalue = cursor.getInt(cursor.getColumnIndex("MainID"));
		 }
		 cursor.close();
  		 }catch (Exception e) {
  			 e.printStackTrace();
  		 }
		 
		 return retvalue;	 
		
	}


	
	public void open() throws SQLException {
		_SQLiteDatabase = _SQLiteDB.getWritableDatabase();
	}
	
	public void close() {
		_SQLiteDB.close();
	}

	/**
	 * Loads the ResultSet rows into the list and then inserts every list item, so items held
	 * before the call are inserted as well.
	 */
	public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {  
		UpdateValuesFromDB(rs);
		writeAllDataToSQLite();		 
	}
	
 
	/**
	 * Inserts each held item as it stands, with no check for rows already in the table.
	 */
	public void writeAllDataToSQLite() {
		for (tblHsWorkMain_Online aItem : this) {
			aItem.insertValues(_SQLiteDatabase);
 		}
	}
	
	/**
	 * Selects confirmed rows that are new or modified, i.e. those waiting to be sent.
	 */
	public void GetPendingToUploaded() {
		String QueryWhere = "(NewRec='Yes' OR Modified='Yes') And Confirmed='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, null);
		
		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
 			tblHsWorkMain_Online aItem = tblHsWorkMain_Online.cursorToTable(cursor);
 			add(aItem);
 			cursor.moveToNext();
		 }
		 cursor.close();	 
	}

	/**
	 * Same filter as GetPendingToUploaded; only the cursor mapper differs.
	 */
	public void GetPendingToUploadedForPrevVersion() {
		String QueryWhere = "(NewRec='Yes' OR Modified='Yes') And Confirmed='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, null);
		
		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
 			tblHsWorkMain_Online aItem = tblHsWorkMain_Online.CursorToTableForPrevVersion(cursor);
 			add(aItem);
 			cursor.moveToNext();
		 }
		 cursor.close();	 
	}

	
	/**
	 * A null selection makes query() return every row of the table, in no set order.
	 */
	public void QuerySelectAll() {
		String QueryWhere = null;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, null);
		
		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
 			tblHsWorkMain_Online aItem = tblHsWorkMain_Online.cursorToTable(cursor);
 			add(aItem);
 			cursor.moveToNext();
		 }
		 cursor.close();	  
		
	}
	
	/**
	 * The extra condition is pasted straight after the project test, so it must start with its own
	 * connector or be empty. For example, " AND Status='Open'" in project 5 gives "PrjID=5 AND
	 * Status='Open'". Rows are ordered by ChkdDate compared as text, descending.
	 */
	public void QuerySelectAll(String addedWhereCon) {
		String QueryWhere = "PrjID="+QCHelper.ActiveProject.PID + addedWhereCon;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, "ChkdDate DESC");
 		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
 			tblHsWorkMain_Online aItem = tblHsWorkMain_Online.cursorToTable(cursor);
 			add(aItem);
 			cursor.moveToNext();
		 }
		 cursor.close();	 
	}
	
	/**
	 * Selects confirmed rows flagged modified, whatever their NewRec flag.
	 */
	public void QuerySelectAllModifiedsAreYes() {
		String QueryWhere = "Modified='Yes' And Confirmed='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, null);
		
		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
 			tblHsWorkMain_Online aItem = tblHsWorkMain_Online.cursorToTable(cursor);
 			add(aItem);
 			cursor.moveToNext();
		 }
		 cursor.close();	  
		
	}
	
	public void QuerySelectAllModifiedsForPrev() {
		String QueryWhere = "Modified='Yes' And Confirmed='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, null);
		
		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
 			tblHsWorkMain_Online aItem = tblHsWorkMain_Online.CursorToTableForPrevVersion(cursor);
 			add(aItem);
 			cursor.moveToNext();
		 }
		 cursor.close();	  
		
	}
	
	
	/**
	 * Selects confirmed rows flagged new; the ForPrev twin below uses the same filter with the
	 * older mapper.
	 */
	public void QuerySelectAllNewRecordsAreYes() {
		String QueryWhere = "NewRec='Yes' And Confirmed='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, null);
		
		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
 			tblHsWorkMain_Online aItem = tblHsWorkMain_Online.cursorToTable(cursor);
 			add(aItem);
 			cursor.moveToNext();
		 }
		 cursor.close();	  
		
	}
	public void QuerySelectAllNewRecordsForPrev() {
		String QueryWhere = "NewRec='Yes' And Confirmed='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, null);
		
		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
 			tblHsWorkMain_Online aItem = tblHsWorkMain_Online.CursorToTableForPrevVersion(cursor);
 			add(aItem);
 			cursor.moveToNext();
		 }
		 cursor.close();	  
		
	}	
	
	/**
	 * The caller supplies the whole selection, and null selects all rows. datetime() sorts by the
	 * parsed date, newest first, rather than by the raw text.
	 */
	public void QueryGetPendingForAction(String QueryWhere) {
 		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, "datetime(ChkdDate) DESC");
  		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
 			tblHsWorkMain_Online aItem = tblHsWorkMain_Online.cursorToTable(cursor);
 			add(aItem);
 			cursor.moveToNext();
		 }
		 cursor.close();	 
		}
	

	/**
	 * Removes only rows whose two flags are both "N" or both empty. Rows with a "Yes", or with
	 * mixed flags such as "N" and "", stay.
	 */
	public void deleteAllData() {
		_SQLiteDatabase.delete(TABLE_NAME, "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')", null);
	}
	
	/**
	 * Deletes by the caller's selection as given; a null selection deletes every row.
	 */
	public void DeleteRecs(String QueryWhere) {
		_SQLiteDatabase.delete(TABLE_NAME, QueryWhere, null);
	}
	
	/**
	 * Looks a record up by its local key; if several rows match, the last one read wins. With no
	 * match it returns a new blank record rather than null. The result is not added to this list.
	 */
	public tblHsWorkMain_Online QueryGetQADetails(int intrnalID) {
		String QueryWhere = "InternalID="+intrnalID;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, QueryWhere, null, null, null, null);
		tblHsWorkMain_Online aItem = null;
		cursor.moveToFirst();
		 while (!cursor.isAfterLast()) {
  			aItem = tblHsWorkMain_Online.cursorToTable(cursor);
  			// Marks the record as one loaded from the table.
  			aItem.isExiting = true;
			cursor.moveToNext();
		 }
		 cursor.close();	
		 aItem = aItem == null ? new tblHsWorkMain_Online(): aItem;
		 
		 return aItem;
	}	
	
	
	public void QuerySelectAll4SelectedLocation(String QueryWhere) {
		// With no level selected only the project test precedes the input.
		String whereCodicion = "PrjID="+QCHelper.ActiveProject.PID;
		whereCodicion += getWhereConditionWithSelectedLevels();
		// The caller's condition follows AND, so it must be a non-empty expression. For example,
		// level1ID 2 and Level3ID 9 with input Status='Open' in project 5 give "PrjID=5 AND
		// Level1ID=2 AND Level3ID=9 AND Status='Open'".
		whereCodicion += " AND " + QueryWhere;


		try{
			Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereCodicion, null, null, null, "datetime(ChkdDate) DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				tblHsWorkMain_Online aItem = tblHsWorkMain_Online.cursorToTable(cursor);
				aItem.isExiting = true;
				add(aItem);
				cursor.moveToNext();
			}
			cursor.close();

		}
		catch (Exception e) {
			// On failure the trace is printed, and rows appended before it stay in the list.
			e.printStackTrace();
		}

	}

	// Builds the level filter from the location levels currently selected in QCHelper
	private static String getWhereConditionWithSelectedLevels() {
		String whereClause = "";
		// Each level is tested on its own, so gaps are allowed: only levels 1 and 3 set gives "
		// AND Level1ID=.. AND Level3ID=..". A zero or negative ID adds nothing.
		if (QCHelper.level1ID > 0)
			whereClause += " AND Level1ID=" + QCHelper.level1ID;
		if (QCHelper.Level2ID > 0)
			whereClause += " AND Level2ID=" + QCHelper.Level2ID;
		if (QCHelper.Level3ID > 0)
			whereClause += " AND Level3ID=" + QCHelper.Level3ID;
		if (QCHelper.Level4ID > 0)
			whereClause += " AND Level4ID=" + QCHelper.Level4ID;
		if (QCHelper.Level5ID > 0)
			whereClause += " AND Level5ID=" + QCHelper.Level5ID;
		if (QCHelper.Level6ID > 0)
			whereClause += " AND Level6ID=" + QCHelper.Level6ID;

		return whereClause;
	}
	
	/**
	 * Setting both flags to "N" and Confirmed to "No" takes the row out of every pending filter
	 * above, since each requires "Yes". It also makes the row match deleteAllData.
	 */
	public void MarkAsUploaded(int intrnalID) {
		ContentValues updateValues = new ContentValues();
		updateValues.put("Modified", "N");
		updateValues.put("NewRec", "N");
		updateValues.put("Confirmed", "No");
		
		String QueryWhere = "InternalID="+intrnalID;
		_SQLiteDatabase.update(TABLE_NAME, updateValues, QueryWhere, null);
	}
}
