/*
 * Keeps a list of tblNcWorkMain rows that mirrors the local SQLite table of the same name. Rows
 * come in from a JDBC ResultSet or from filtered local queries, and are written back through each
 * row's own insertValues and updateValues. open() must run before any query, insert, update or
 * delete, because the database handle stays null until then. Every query method appends to the
 * list without clearing it, so repeated calls add up. Filters use shared QCHelper state (active
 * project, tab, selected levels), and the NewRec, Modified and Confirmed flags decide which rows
 * are pending upload, marked uploaded, or deletable.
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

public class tblNcWorkMainArrayList extends ArrayList<tblNcWorkMain> {
	
	public static final String TABLE_NAME = "tblNcWorkMain";
		
	/**
	 * Only the Context constructor creates this helper, so open() and close() need an instance
	 * built that way.
	 */
	private QCSQLiteDB _SQLiteDB = null;
	
	/**
	 * Shared by every query, insert, update and delete below; it holds the handle returned by
	 * open().
	 */
	private SQLiteDatabase _SQLiteDatabase = null;
	
	public tblNcWorkMainArrayList(){
		
	}
	
	public tblNcWorkMainArrayList(Context context){
		_SQLiteDB = new QCSQLiteDB(context);
	}
	
	/**
	 * The row is already in the list when insertValues runs, so it stays there even if the insert
	 * fails.
	 */
	public void AddWorkMain(tblNcWorkMain _tblNcWorkMain) throws SQLException{
		this.add(_tblNcWorkMain);
		_tblNcWorkMain.insertValues(_SQLiteDatabase);
	}
	
	public void UpdateWorkMain(tblNcWorkMain _tblNcWorkMain){
		_tblNcWorkMain.updateValues(_SQLiteDatabase);
	}
	
	/**
	 * Each ResultSet row becomes a new object appended to the list; the loop uses up the result
	 * set, so a second call on the same rs adds nothing.
	 */
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException{
		while(rs.next()){
			tblNcWorkMain _tblNcWorkMain = new tblNcWorkMain();
			_tblNcWorkMain.UpdateValuesFromDB(rs);			
			this.add(_tblNcWorkMain);	
		}		
	}
	
	/**
	 * Returns the highest MainID for the active project and tab, for example 7 when the matching
	 * rows hold 3 and 7; any exception is printed and 0 is returned.
	 */
	public int GetInspectionIdMax(){
		int max = 0;
		String strSQL = " WHERE PrjID=" + QCHelper.ActiveProject.PID + " AND TabID=" + QCHelper.Settings.TabID;
		try{
			Cursor cursor = _SQLiteDatabase.rawQuery("SELECT MAX(MainID) AS MainID FROM " + TABLE_NAME + strSQL, null);			
			
			cursor.moveToFirst();
			// The loop body runs at most once because of the break; the aggregate query returns a
			// single row.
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
     * The handle field is not cleared, so it still refers to the closed database until open() runs
     * again.
     */
    public void close() {
    	_SQLiteDB.close();
    }

	//reads the rows of the result set into this list and writes them to the local database
	public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {	
		// The rows are read into the list first because writeAllDataToSQLite inserts from the
		// list, not from rs.
		this.UpdateValuesFromDB(rs);
		writeAllDataToSQLite();
	}

	/**
	 * Inserts every element, including any that earlier calls on this instance had already loaded.
	 */
	public void writeAllDataToSQLite(){
		for(tblNcWorkMain _tblNcWorkMain : this){			
			_tblNcWorkMain.insertValues(_SQLiteDatabase);			
		}
	}
	
	/**
	 * On an empty table moveToFirst leaves the cursor after the last row, so the loop never runs
	 * and nothing is added.
	 */
	public void QuerySelectAll(){		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);	
		cursor.moveToFirst();	    
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain _tblNcWorkMain = tblNcWorkMain.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	public void GetPendingToUploaded(){
		// Modified counts as pending when it is either 'Yes' or 'Y'; rows must also be
		// Confirmed='Yes'.
		String strWhere = "(NewRec='Yes' OR Modified='Yes' OR Modified='Y') And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();	    
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain _tblNcWorkMain = tblNcWorkMain.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	public void GetPendingToUploadedForPrevVersion(){
		// Unlike GetPendingToUploaded, 'Y' in Modified does not count, and rows are built by
		// CursorToTableForPrevVersion.
		String strWhere = "(NewRec='Yes' OR Modified='Yes') And Confirmed='Yes'";
		
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();	    
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain _tblNcWorkMain = tblNcWorkMain.CursorToTableForPrevVersion(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	/**
	 * Returns the MainIDs of rows with Modified='Yes' as a comma list without changing this list,
	 * for example "4,9" for two rows or "" for none.
	 */
	public String QueryGetMainIDsNotUploaded(){
		String strWhere = "Modified='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();
		String IDs = "";	    
		int i = 0;
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain _tblNcWorkMain = tblNcWorkMain.cursorToTable(cursor);
	    	// The counter keeps a comma off the front of the first ID.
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
	 * Same query as QueryGetMainIDsNotUploaded, but collects TabID.
	 */
	public String QueryGetTabIDsNotUploaded(){
		String strWhere = "Modified='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhere, null, null, null, null);	
		cursor.moveToFirst();
		String IDs = "";	    
		int i = 0;
	    while (!cursor.isAfterLast()) {	    	
	    	tblNcWorkMain _tblNcWorkMain = tblNcWorkMain.cursorToTable(cursor);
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
	    	tblNcWorkMain _tblNcWorkMain = tblNcWorkMain.cursorToTable(cursor);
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
	    	tblNcWorkMain _tblNcWorkMain = tblNcWorkMain.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();
	    }	    
	    cursor.close();
	}
	
	
	/**
	 * A null whereClause selects every row; datetime() sorts ChkdDate by time, newest first.
	 */
	public void QueryGetPendingForAction(String whereClause){
		String orderBy = "datetime(ChkdDate) DESC";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, orderBy);		
	    cursor.moveToFirst();		    
	    while (!cursor.isAfterLast()) {
	    	tblNcWorkMain _tblNcWorkMain = tblNcWorkMain.cursorToTable(cursor);
	    	this.add(_tblNcWorkMain);
	    	cursor.moveToNext();	    		    
	    }
	    cursor.close();
	}
	
	//deletes only the records that have no pending changes
	public void deleteAllData() { 
		// A row with mixed flags, such as Modified='N' and NewRec='', matches neither pair and is
		// kept.
		String whereClause = "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')";
	    _SQLiteDatabase.delete(TABLE_NAME, whereClause, null);
	}
	
	
	/**
	 * The clause goes straight to delete; a null clause removes every row in the table.
	 */
	public void DeleteRecs(String whereClause) { 
	    _SQLiteDatabase.delete(TABLE_NAME, whereClause, null);
	}
	
	/**
	 * If several rows match, the last one read is returned; if none match, a newly constructed
	 * object is returned and isExiting is not set here.
	 */
	public tblNcWorkMain QueryGetObsDetails(int internalId){
		String whereClause = "InternalID=" + internalId;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, null);	
		cursor.moveToFirst();	    
		tblNcWorkMain _tblNcWorkMain = new tblNcWorkMain();
	    while (!cursor.isAfterLast()) {	    	
	    	_tblNcWorkMain = tblNcWorkMain.cursorToTable(cursor);	  
	    	_tblNcWorkMain.isExiting = true;
	    	cursor.moveToNext();	    	
	    }	    
	    cursor.close();
	    
	    return _tblNcWorkMain;
	}
	
	public void QuerySelectAll4SelectedLocation(String whereClauseInput){
		// With no level selected the levels part is empty and only the project test precedes
		// the input.
		String whereClause = "PrjID=" + QCHelper.ActiveProject.PID;
		String whereClauseLevels = getWhereConditionWithSelectedLevels();
		whereClause += whereClauseLevels;
		// With PID 12, level1ID 3, other levels 0 and input "Confirmed='Yes'", the clause is
		// "PrjID=12 AND Level1ID=3 AND Confirmed='Yes'"; an empty input leaves a trailing AND.
		whereClause += " AND " + whereClauseInput;
		
		String orderBy = "datetime(ChkdDate) DESC";
	    try{
	    	Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereClause, null, null, null, orderBy);
		    cursor.moveToFirst();					    
		    while (!cursor.isAfterLast()) {
		    	tblNcWorkMain _tblNcWorkMain = tblNcWorkMain.cursorToTable(cursor);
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
		
		// Each level is tested on its own, so a deeper level is filtered even when a shallower one
		// is 0.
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
	 * Setting both flags to 'N' removes the row from the pending queries and makes deleteAllData
	 * remove it; Confirmed is left as it is.
	 */
	public void MarkAsUploaded(int internalId){
		ContentValues values = new ContentValues();
	
		values.put("Modified", "N");
		values.put("NewRec", "N");
		
		String whereClause = "InternalID=" + internalId;
		
		_SQLiteDatabase.update(TABLE_NAME, values, whereClause, null);
	}
	
}
