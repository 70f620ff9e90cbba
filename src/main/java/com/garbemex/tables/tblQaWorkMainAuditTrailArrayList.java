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

/**
 * For QaWorkMain Records 
 * When QC changes on the main record save the prior values
 */
public class tblQaWorkMainAuditTrailArrayList extends ArrayList<tblQaWorkMainAuditTrail>
{
	/**
	 * Must stay equal to tblQaWorkMainAuditTrail.TABLE_NAME; both name the same table.
	 */
	public final static String TABLE_NAME = "tblQaWorkMainAuditTrail";

	private QCSQLiteDB _SQLiteDB = null;
	private SQLiteDatabase _SQLiteDatabase = null;
	
	public tblQaWorkMainAuditTrailArrayList() {
		super();
	}
	
	/**
	 * Only this constructor sets _SQLiteDB; with the no-argument one, open and close fail on the
	 * null helper.
	 */
	public tblQaWorkMainAuditTrailArrayList(Context context) {
		super();
		this._SQLiteDB = new QCSQLiteDB(context);
	}
	
     
	/**
	 * Insert an audit record for the main record into the database
	 * @param obj tblQaWorkMain
	 * @throws SQLException 
	 */
	public void AddAuditTrial(tblQaWorkMain obj) throws SQLException {
		// Needs open() first; before it _SQLiteDatabase is null and both the id lookup and insert
		// use it.
		tblQaWorkMainAuditTrail audit = new tblQaWorkMainAuditTrail(obj, this._SQLiteDatabase);
		audit.insertValues(this._SQLiteDatabase);
	}
	
	/**
	 * Appends one audit object per remaining row of rs, consuming the result set to its end.
	 */
	public void UpdateValuesFromDB( ResultSet rs) throws SQLException {
		while (rs.next()) {
			tblQaWorkMainAuditTrail obj = new tblQaWorkMainAuditTrail();
			obj.UpdateValuesFromDB(rs);
			this.add(obj);
		 }
	}
	/** Return max Audit_ID
	 * @param db
	 * @return audit_id
	 */
	public static int GetAuditIdMax(SQLiteDatabase db) {
		// Scoped to QCHelper.ActiveProject, so an active project must be set; with no matching
		// rows MAX gives NULL, which getInt reads as 0.
		String query = "SELECT MAX(Audit_ID) AS Audit_ID FROM " + TABLE_NAME 
				+ " WHERE PrjID=" + QCHelper.ActiveProject.PID;
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int audit_id = 0;
		 if (!cursor.isAfterLast()) {
			 audit_id = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
		 }
		cursor.close();
		return audit_id;
	}	
	
	
	/** Open database
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();		
	}
	
	/**
	 * Close database
	 */
	public void close() {
		this._SQLiteDB.close();
	}
	
	/**
	 * @Function  ExportDBDataToSQLite
	 * @param rs
	 * @throws SQLException
	 * Write Array list to SQlite DB 
	 */
	public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {
		// Rows are added to this list before insert, so calling it twice on a non-empty list
		// inserts the earlier rows again.
		this.UpdateValuesFromDB(rs);
		this.writeDataToSQLite();
	}
	
	/**
	 * Insert all records in the list to SQLite DB
	 */
	public void writeDataToSQLite() {
		Iterator<tblQaWorkMainAuditTrail> it = this.iterator();
		while (it.hasNext()) {
			tblQaWorkMainAuditTrail obj = it.next();
			obj.insertValues(_SQLiteDatabase);
		}
	}	
		
	
    /**
     * Load all records of the table
     */
    public void querySelectAll() {

    	// Appends to the list without clearing it first.
    	Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		tblQaWorkMainAuditTrail obj = tblQaWorkMainAuditTrail.cursorToTable(cursor);
    		this.add(obj);
    		cursor.moveToNext();
    	}
    	cursor.close();
    }	
    
    /**
     * Load all records marked as new
     */
    public void QuerySelectAllNewRecordsAreYes() {
    	//	NewRec = Yes: New Record, rec which needs to be uploaded
    	String where = "NewRec='Yes'";
    	Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null
    			, where, null, null, null, null);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		tblQaWorkMainAuditTrail obj = tblQaWorkMainAuditTrail.cursorToTable(cursor);
    		//Add to array
    		this.add(obj);
    		cursor.moveToNext();
    	}
    	// Make sure to close the cursor
    	cursor.close();
    }

    public void GetAuditTrails(tblQaWorkMain qamain) {
    	String where = "PrjID=" + qamain.PrjID 
    			+ " AND TabID=" + qamain.TabID 
    			+ " AND MainID=" + qamain.MainID;
    	Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null
    			, where, null, null, null, "datetime(ChkdDate) DESC");
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		tblQaWorkMainAuditTrail obj = tblQaWorkMainAuditTrail.cursorToTable(cursor);
    		//Add to array
    		this.add(obj);
    		cursor.moveToNext();
    	}
    	// Make sure to close the cursor
    	cursor.close();   	
    }

    /**
     * Return the latest Audit_ID for the main record
     * @param qamain
     * @return audit_id
     */
    public int queryGetAuditTrailIdLatest(tblQaWorkMain qamain) {
    	String where = " WHERE PrjID=" + qamain.PrjID 
    			+ " AND TabID=" + qamain.TabID 
    			+ " AND MainID=" + qamain.MainID;
    	// With no audit rows for this main record MAX returns one NULL row, so the result is 0
    	// rather than an empty cursor.
    	Cursor cursor = _SQLiteDatabase.rawQuery("SELECT MAX(Audit_ID) AS Audit_ID"
    			+ " FROM " + TABLE_NAME + where, null);   	
    	cursor.moveToFirst();
    	int audit_id = 0;
    	 if (!cursor.isAfterLast()) {
    		 audit_id = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
    	 }
    	// Make sure to close the cursor
    	cursor.close();     
    	return audit_id;
    }
    
    /**
     * Update the status from New record to Existing
     */
    public void UpdateAllNewRecordsAreYesToBlank() {
    	String where = "NewRec='Yes'";
    	// Each matched row triggers an update by Audit_ID, which also clears other rows sharing
    	// that Audit_ID.
    	Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null
    			, where, null, null, null, null);
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    		tblQaWorkMainAuditTrail obj = tblQaWorkMainAuditTrail.cursorToTable(cursor);
    		//Update to blank, existing record
    		obj.updateNewRecordsToBlank(_SQLiteDatabase, obj.Audit_ID);
    		cursor.moveToNext();
    	}
    	// Make sure to close the cursor
    	cursor.close();
    }
    /**
     * Delete all records
     */
    public void deleteAllData() {
    	_SQLiteDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Once uploaded change NewRec = 'N'
     */
	public void MarkAsUploaded(int internalID) {
		ContentValues content = new ContentValues();
		// Sets NewRec to "N", a different value from the blank set by
		// UpdateAllNewRecordsAreYesToBlank; both take the row out of the "Yes" query.
		content.put("NewRec", "N");
					
		String where;
		try {			
			where = "InternalID=" + internalID;
			_SQLiteDatabase.update(TABLE_NAME, content, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}      

}
