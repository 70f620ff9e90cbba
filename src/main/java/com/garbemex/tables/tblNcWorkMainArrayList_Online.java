/*
 * Keeps a list of tblNcWorkMain_Online rows that mirrors the local SQLite table
 * tblNcWorkMain_Online, with the same loading, writing and flag handling as the offline list. Rows
 * arrive from a JDBC ResultSet or from local queries and go back to SQLite through each row's
 * insertValues and updateValues. open() has to be called before any database method, since the
 * handle is null until then, and close() shuts the helper. Query methods append without clearing,
 * so results of several calls pile up in one list. Filters read shared QCHelper state, and NewRec,
 * Modified and Confirmed decide what is pending upload, uploaded or deletable.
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

public class tblNcWorkMainArrayList_Online extends ArrayList<tblNcWorkMain_Online> {
	
	public static final String TABLE_NAME = "tblNcWorkMain_Online";
		
	/**
	 * Created only by the Context constructor; open() and close() call through it.
	 */
	private QCSQLiteDB _SQLiteDB = null;
	
	/**
	 * Used by every query, insert, update and delete; it holds the handle returned by open().
	 */
	private SQLiteDatabase _SQLiteDatabase = null;
	
	public tblNcWorkMainArrayList_Online(){
		
	}
	
	public tblNcWorkMainArrayList_Online(Context context){
		_SQLiteDB = new QCSQLiteDB(context);
	}
	
	/**
	 * The list gets the row before the insert, so a failed insert still leaves it in the list.
	 */
	public void AddWorkMain(tblNcWorkMain_Online _tblNcWorkMain) throws SQLException{
		this.add(_tblNcWorkMain);
		_tblNcWorkMain.insertValues(_SQLiteDatabase);
	}
	
	public void UpdateWorkMain(tblNcWorkMain_Online _tblNcWorkMain){
		_tblNcWorkMain.updateValues(_SQLiteDatabase);
	}
	
	/**
	 * One new object per ResultSet row, appended in result order; the result set is consumed by
	 * this loop.
	 */
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException{
		while(rs.next()){
			tblNcWorkMain_Online _tblNcWorkMain = new tblNcWorkMain_Online();
			_tblNcWorkMain.UpdateValuesFromDB(rs);			
			this.add(_tblNcWorkMain);	
		}		
	}
	
	/**
	 * Highest MainID among rows of the active project and tab, for example 7 when the rows hold 3
	 * and 7; on any exception the trace is printed and 0 comes back.
	 */
	public int GetInspectionIdMax(){
		int max = 0;
		String strSQL = " WHERE PrjID=" + QCHelper.ActiveProject.PID + " AND TabID=" + QCHelper.Settings.TabID;
		try{
			Cursor cursor = _SQLiteDatabase.rawQuery("SELECT MAX(MainID) AS MainID FROM " + TABLE_NAME + strSQL, null);			
			
			cursor.moveToFirst();
			// The break limits this to the first row, which is the only row the MAX query returns.
			while(!cursor.isAfterLast()){
				max = cursor.getInt(cursor.getColumnIndex("MainID"));
				break;
			}
			cursor.close();
		}
		catch (Exception ex) {      
			ex.printStackTrace();
		}
		
		return max;
	}
	
	public void open() throws SQLException {
	    _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
	}
    
    /**
     * The handle field keeps pointing at the closed database until open() is called again.
     */
    public void close() {
    	_SQLiteDB.close();
    }

	//reads the rows of the result set into this list and writes them to the local database
	public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {	
		// The list is filled before writing, since writeAllDataToSQLite inserts whatever the list
		// holds.
		this.UpdateValuesFromDB(rs);
		writeAllDataToSQLite();
	}

	/**
	 * Every element is inserted, including rows loaded by earlier calls on this instance.
	 */
	public void writeAllDataToSQLite(){
		for(tblNcWorkMain_Online _tblNcWorkMain : this){			
			_tblNcWorkMain.insertValues(_SQLiteDatabase);			
		}
	}
	
	/**
	 * An empty table leaves the cursor after the last row at once, so nothing is added.
	 */
	public void QuerySelectAll(){				
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
				
		cursor.moveToFirst();	    
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	
	/**
	 * criteria is appended directly after the project test, so it must begin with its own joiner:
	 * PID 12 and " AND Confirmed='Yes'" give " PrjID=12 AND Confirmed='Yes'". ChkdDate is sorted
	 * as stored, without datetime(), unlike the other ordered queries.
	 */
	public void QuerySelectAll(String criteria){
		String strWhere = " PrjID=" + QCHelper.ActiveProject.PID + criteria;
		
		String strOrderBy = "ChkdDate DESC";
		
		Cursor cursor = _SQLiteDatabase.query("tblNcWorkMain_Online", null, strWhere, null, null, null, strOrderBy);
		
		
		cursor.moveToFirst();	    
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	public void GetPendingToUploaded(){
		// Both 'Yes' and 'Y' in Modified mark a row as pending, together with Confirmed='Yes'.
		String strWhere = "(NewRec='Yes' OR Modified='Yes' OR Modified='Y') And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();	    
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	public void GetPendingToUploadedForPrevVersion(){
		// Only 'Yes' counts for Modified here, and rows are built with
		// CursorToTableForPrevVersion.
		String strWhere = "(NewRec='Yes' OR Modified='Yes') And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();	    
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.CursorToTableForPrevVersion(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	/**
	 * Builds a comma list of MainIDs from rows with Modified='Yes', leaving this list unchanged:
	 * two rows with 4 and 9 give "4,9", no rows give "".
	 */
	public String QueryGetMainIDsNotUploaded(){
		String strWhere = "Modified='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();
		String IDs = "";	    
		int i = 0;
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
	    	// The first ID is written without a comma, every later one with a leading comma.
	    	if(i == 0){
	    		IDs += _tblNcWorkMain.MainID;
	    	}else{
	    		IDs += "," + _tblNcWorkMain.MainID;
	    	}
	    	i += 1;
	    	cursor.moveToNext();
	    }	    
	    cursor.close();	    
        return IDs;
	}
	
	/**
	 * Same selection as QueryGetMainIDsNotUploaded, collecting TabID.
	 */
	public String QueryGetTabIDsNotUploaded(){
		String strWhere = "Modified='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();
		String IDs = "";	    
		int i = 0;
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
	    	if(i == 0){
	    		IDs += _tblNcWorkMain.TabID;
	    	}else{
	    		IDs += "," + _tblNcWorkMain.TabID;
	    	}
	    	i += 1;
	    	cursor.moveToNext();
	    }	    
	    cursor.close();	    
        return IDs;
	}
	
	
	public void QuerySelectAllModifiedsAreYes(){
		String strWhere = "Modified='Yes' And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();	    
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	public void QuerySelectAllNewRecordsAreYes(){
		String strWhere = "NewRec='Yes' And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();	    
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	
	/**
	 * The caller's clause is used as is, and a null clause selects all rows; newest ChkdDate comes
	 * first through datetime().
	 */
	public void QueryGetPendingForAction(String whereClause){
		String orderBy = "datetime(ChkdDate) DESC";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, orderBy);		
	    cursor.moveToFirst();		    
	    while (!cursor.isAfterLast()) {
	    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();	    		    
	    }
	    cursor.close();
	}
	
	//deletes only the records that have no pending changes
	public void deleteAllData() { 
		// Mixed flags, for example Modified='N' with NewRec='', match neither pair, so the row
		// survives.
		String whereClause = "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')";
	    _SQLiteDatabase.delete(TABLE_NAME, whereClause, null);
	}
	
	/**
	 * The clause is passed straight to delete; null deletes the whole table.
	 */
	public void DeleteRecs(String whereClause) { 
	    _SQLiteDatabase.delete(TABLE_NAME, whereClause, null);
	}
	
	/**
	 * The last matching row read is returned with isExiting set; with no match, a newly
	 * constructed object is returned and isExiting is not set here.
	 */
	public tblNcWorkMain_Online QueryGetObsDetails(int internalId){
		String whereClause = "InternalID=" + internalId;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, null);	
		cursor.moveToFirst();	    
		tblNcWorkMain_Online _tblNcWorkMain = new tblNcWorkMain_Online();
	    while (!cursor.isAfterLast()) {	    	
	    	_tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
	    	_tblNcWorkMain.isExiting = true;
	    	cursor.moveToNext();	    	
	    }	    
	    cursor.close();
	    
	    return _tblNcWorkMain;
	}
	
	public void QuerySelectAll4SelectedLocation(String whereClauseInput){
		String whereClause = "PrjID=" + QCHelper.ActiveProject.PID;
		// With no level selected only the project test precedes the input.
		String whereClauseLevels = getWhereConditionWithSelectedLevels();
		whereClause += whereClauseLevels;
		// With PID 12, level1ID 3, other levels 0 and input "Confirmed='Yes'", this gives
		// "PrjID=12 AND Level1ID=3 AND Confirmed='Yes'"; an empty input leaves the clause ending
		// in AND.
		whereClause += " AND " + whereClauseInput;
		
		String orderBy = "datetime(ChkdDate) DESC";
	    try{
	    	Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, orderBy);
		    cursor.moveToFirst();					    
		    while (!cursor.isAfterLast()) {
		    	tblNcWorkMain_Online _tblNcWorkMain = tblNcWorkMain_Online.cursorToTable(cursor);
		    	_tblNcWorkMain.isExiting = true;
		    	this.add(_tblNcWorkMain);
		    	cursor.moveToNext();	    		    
		    }
		    cursor.close();
	    }
	    catch (Exception ex) {      
			ex.printStackTrace();
		}
	}
	
	//builds the level part of the where clause from the currently selected location levels
	private static String getWhereConditionWithSelectedLevels(){
		String whereClauseLevels = "";		
		
		// Levels are checked independently, so a deeper level still filters when a shallower one
		// is 0; the first test assigns, which matches appending to the empty string.
		if(QCHelper.level1ID > 0){
			whereClauseLevels = " AND Level1ID=" + QCHelper.level1ID;
		}
		
		if(QCHelper.Level2ID > 0){
			whereClauseLevels += " AND Level2ID=" + QCHelper.Level2ID;
		}
		
		if(QCHelper.Level3ID > 0){
			whereClauseLevels += " AND Level3ID=" + QCHelper.Level3ID;
		}	
		
		if(QCHelper.Level4ID > 0){
			whereClauseLevels += " AND Level4ID=" + QCHelper.Level4ID;
		}		
		
		if(QCHelper.Level5ID > 0){
			whereClauseLevels += " AND Level5ID=" + QCHelper.Level5ID;
		}		
		
		if(QCHelper.Level6ID > 0){
			whereClauseLevels += " AND Level6ID=" + QCHelper.Level6ID;
		}
	    
		return whereClauseLevels;		
	}
	
	/**
	 * Both flags become 'N', so the row leaves the pending queries and becomes eligible for
	 * deleteAllData; Confirmed is not touched.
	 */
	public void MarkAsUploaded(int internalId){
		ContentValues values = new ContentValues();
	
		values.put("Modified", "N");
		values.put("NewRec", "N");
		
		String whereClause = "InternalID=" + internalId;
		
		_SQLiteDatabase.update(TABLE_NAME, values, whereClause, null);
	}
	
}
