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
 * List of audit rows that also holds the database handle used by its query and write methods.
 */
public class tblWorkPermitsAuditTrailArrayList extends ArrayList<tblWorkPermitsAuditTrail>{

	private QCSQLiteDB _SQLiteDB = null;
	private SQLiteDatabase _SQLiteDatabase;
	public static final String TABLE_NAME = "tblWorkPermitsAuditTrail";

	/**
	 * With this constructor there is no helper, so open and close cannot be used and the database
	 * is never set.
	 */
	public tblWorkPermitsAuditTrailArrayList () {

		_SQLiteDB = null; 
		_SQLiteDatabase = null;
	}

	/**
	 * The database handle stays null until open is called.
	 */
	public tblWorkPermitsAuditTrailArrayList (Context context) {

		_SQLiteDB = new QCSQLiteDB(context);
	}

	/**
	 * Adds an Audit Trail Record. 
	 * @param WorkPermit The WorkPermit that is changed
	 */
	public void addAuditTrial(tblWorkPermits WorkPermit) throws SQLException {

		tblWorkPermitsAuditTrail auditTrail = new tblWorkPermitsAuditTrail(WorkPermit, _SQLiteDatabase);
		auditTrail.insertValues(_SQLiteDatabase);
	}

	/**
	 * Read values from the ResultSet and add to Arraylist.
	 * @param rs ResultSet of the SQL query
	 */
	public void UpdateValuesFromDB (ResultSet rs)  throws SQLException {

		while (rs.next()) {

			tblWorkPermitsAuditTrail _entTblWorkPermitsAuditTrail = new tblWorkPermitsAuditTrail();
			_entTblWorkPermitsAuditTrail.UpdateValuesFromDB(rs);
			this.add(_entTblWorkPermitsAuditTrail);
		}
	}

	/**
	 * Returns the Max of Audit_ID for the active project.
	 * @param db Database
	 * @return Max integer Audit_ID
	 */
	public static int GetAuditIdMax(SQLiteDatabase db) {

		// Only rows of the active project count; MAX over no rows gives NULL, and getInt reads it
		// as 0.
		Cursor c = db.rawQuery("SELECT MAX(Audit_ID) AS Audit_ID FROM tblWorkPermitsAuditTrail " + 
							   "WHERE PrjID="+ QCHelper.ActiveProject.PID
							   , null);
		
		c.moveToFirst();
		
		int AuditIdMax = 0;
		
        // An aggregate query always returns one row, so this check mainly guards an empty cursor.
        if (!c.isAfterLast()) {
        	AuditIdMax = c.getInt(c.getColumnIndex("Audit_ID"));
        }
		c.close();
		
		return AuditIdMax;
	}

	public void open() throws SQLException {

		_SQLiteDatabase = _SQLiteDB.getWritableDatabase();

	}

	public void close() {

		_SQLiteDB.close();
	}

	/**
	 * Rows are added to this list and then every entry in the list is inserted, including entries
	 * that were already there.
	 */
	public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {

		UpdateValuesFromDB(rs);
		writeDataToSQLite();
	}

	public void writeDataToSQLite() {

		for (tblWorkPermitsAuditTrail entAuditTrail : this) {

			entAuditTrail.insertValues(_SQLiteDatabase);
		}
	}

	/**
	 * Select all records.
	 */
	public void querySelectAll() {

		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			tblWorkPermitsAuditTrail entAuditTrail = tblWorkPermitsAuditTrail.cursorToTable(cursor);
			add(entAuditTrail);
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	/**
	 * Select all records with NewRec=Yes.
	 */
	public void querySelectAllNewRecordsAreYes() {

		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, "NewRec='Yes'", null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			tblWorkPermitsAuditTrail entAuditTrail = tblWorkPermitsAuditTrail.cursorToTable(cursor);
			add(entAuditTrail);
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	/**
	 * Get latest Audit Trail ID.
	 * @param entWorkPermit The WorkPermit whose audit trail is searched
	 */
	public int queryGetAuditTrailIdLatest(tblWorkPermits entWorkPermit) {
		
		String Where = " WHERE PrjID="+entWorkPermit.PrjID+
				 " AND TabID="+entWorkPermit.TabID+
				 " AND PrmtID="+entWorkPermit.PrmtID;
		
		String SQL = "SELECT MAX(Audit_ID) AS Audit_ID FROM tblWorkPermitsAuditTrail" + Where;

		Cursor cursor = _SQLiteDatabase.rawQuery(SQL, null);
		
		cursor.moveToFirst();
		
		int AuditIdMax = 0;
		
        if (!cursor.isAfterLast()) {
        	AuditIdMax = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
        }
		cursor.close();
		
		return AuditIdMax;
	}

	/**
	 * Select all records with NewRec=Yes and update them to blank.
	 */
	public void updateAllNewRecordsAreYesToBlank() {

		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, "NewRec='Yes'", null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			// Each row of this table is updated by the InternalID read from it.
			ContentValues values = new ContentValues();
			values.put("NewRec", "");
			_SQLiteDatabase.update(TABLE_NAME, values, "InternalID=" + cursor.getInt(cursor.getColumnIndex("InternalID")), null);
			cursor.moveToNext();
		}
		cursor.close();
	}

	/**
	 * Delete all data.
	 */
	public void deleteAllData() {

		_SQLiteDatabase.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Delete the audit trail records of one WorkPermit.
	 */
	public int DeleteRecord(tblWorkPermits entWorkPermit) {

		String whereClause = "PrmtID="+entWorkPermit.PrmtID+" AND PrjID="+entWorkPermit.PrjID+" AND TabID="+entWorkPermit.TabID;

		return _SQLiteDatabase.delete(TABLE_NAME, whereClause, null);
	}
	
	/**
	 * Mark a record as uploaded.
	 */
	public void MarkAsUploaded(int id) {

		ContentValues values = new ContentValues();
		values.put("NewRec", "N"); 

		try {

			String whereClause = "InternalID="+id;	
			_SQLiteDatabase.update(TABLE_NAME, values, whereClause, null);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
