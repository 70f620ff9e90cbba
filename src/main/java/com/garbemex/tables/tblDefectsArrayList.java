/*
 * Keeps a list of tblDefects rows and runs the tblDefects table's SQLite queries through a
 * database opened by QCSQLiteDB. After the Context constructor, open() must be called before any
 * query or write, because each one uses the handle it obtains. Query methods append matching rows
 * to this list without clearing it, and several build their WHERE text from QCHelper's active
 * project, user and level IDs. NewRec and Modified drive syncing: pending rows are selected for
 * upload, MarkAsUploaded resets them to 'N', and deleteAllData removes rows whose flags are both
 * 'N' or both empty.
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

public class tblDefectsArrayList extends ArrayList<tblDefects> {

	public static final String TABLE_NAME = "tblDefects";
	/**
	 * Stays null after the no-argument constructor, so open() and close() work only on lists built
	 * with a Context.
	 */
	private QCSQLiteDB _SQLiteDB = null;
	private SQLiteDatabase _SQLiteDatabase = null;

	public tblDefectsArrayList() {

	}

	public tblDefectsArrayList(Context context) {
		_SQLiteDB = new QCSQLiteDB(context);
	}

	/**
	 * The object is added to the list before the insert, and it keeps InternalID 0 because the new
	 * row ID is not read back.
	 */
	public void AddWork(tblDefects tblDefects) throws SQLException {
		this.add(tblDefects);
		tblDefects.insertValues(_SQLiteDatabase);
	}

	public void UpdateWork(tblDefects tblDefects) throws SQLException {
		tblDefects.updateValues(_SQLiteDatabase);
	}

	// region Update Values from DB
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
		while (rs.next()) {
			tblDefects workData = new tblDefects();
			workData.UpdateValuesFromDB(rs);
			this.add(workData);
		}
	}
	// endregion Update Values from DB

	// region Get Max defiecy ID
	public int GetDfctIDMax() {
		int ID = 0;

		String sql = "SELECT MAX(DfctID) AS mDfctID FROM " + TABLE_NAME
				+ " WHERE PrjID=" + QCHelper.ActiveProject.PID
				+ " AND TabID=" + QCHelper.Settings.TabID;
		Cursor cursor = _SQLiteDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ID = cursor.getInt(cursor.getColumnIndex("mDfctID"));
			break;
		}
		cursor.close();
		return ID;
	}
	// endregion Get Max defiecy ID

	// region SQLite
	public void open() throws SQLException {
		_SQLiteDatabase = _SQLiteDB.getWritableDatabase();
	}

	public void close() {
		_SQLiteDB.close();
	}

	/**
	 * Appends the ResultSet rows and then inserts every element of the list, so rows the list
	 * already held before this call are inserted as well.
	 */
	public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {
		UpdateValuesFromDB(rs);
		writeAllDataToSQLite();
	}

	public void writeAllDataToSQLite() {
		for (tblDefects g : this) {
			g.insertValues(_SQLiteDatabase);
		}
	}
	// endregion SQLite

	// region Get Details
	public tblDefects QueryGetSnagDetails(int _internalID) {
		tblDefects t = new tblDefects();
		String query = "InternalID=" + _internalID;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, query, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			t = tblDefects.cursorToTable(cursor);
			t.isExiting = true;
			cursor.moveToNext();
		}
		cursor.close();

		return t;
	}
	// endregion Get Details

	public void QuerySelectAll4SelectedLocation(String q) {
		String qPrjID = "PrjID=" + QCHelper.ActiveProject.PID;
		String qLevelCondition = getWhereConditionWithSelectedLevels();
		if (!qLevelCondition.isEmpty()) {
			qPrjID += " AND" + qLevelCondition;
		}
		qPrjID += q;
		// Text that datetime() cannot parse becomes NULL, and SQLite sorts NULL last in descending
		// order.
		String orderBy = "datetime(ChkdDate) DESC";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, qPrjID, null, null, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblDefects t = tblDefects.cursorToTable(cursor);
			t.isExiting = true;
			this.add(t);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}

	// region Query Pending For Action
	public void QueryGetPendingForAction(String q) {
		String qPrjID = q;
		String orderBy = "datetime(ChkdDate) DESC";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, qPrjID, null, null, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblDefects t = tblDefects.cursorToTable(cursor);
			this.add(t);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}
	// endregion Query Pending For Action

	// get Flats count
	public int GetFlatsCount(String level) {
		int F = 0;
		String sql = "SELECT COUNT(Distinct Level3ID) As Flats FROM " + TABLE_NAME
				+ " WHERE " + level;
		Cursor cursor = _SQLiteDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			F = cursor.getInt(cursor.getColumnIndex("Flats"));
			break;
		}
		cursor.close();
		return F;
	}
	// end get Flats count

	// region Query Select All Snags
	public void querySelectAll() {
		String qPrjID = "PrjID=" + QCHelper.ActiveProject.PID + " AND";
		String qLevelCondition = getWhereConditionWithLevelIdsNew();
		qPrjID += qLevelCondition;
		if (QCHelper.ActiveUser.AccessRights.equals("Sub Contractor")) {
			qPrjID = qPrjID + " AND " + "Contractor" + "=" + QCHelper.ActiveUser.CompanyID;
		}

		String orderBy = "datetime(ChkdDate) DESC";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, qPrjID, null, null, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblDefects t = tblDefects.cursorToTable(cursor);
			t.isExiting = true;
			this.add(t);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}
	// endregion Query Select All Snags

	// region Query Select All Location
	public void querySelectAllLocation() {
		ArrayList<String> uniqueLocations = new ArrayList<>();

		// No selection: every row of the table is loaded, whatever its project.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblDefects t = tblDefects.cursorToTable(cursor);
			uniqueLocations.add(t.Level1ID + "->" + t.Level2ID + "->" + t.Level3ID);
			t.isExiting = true;
			this.add(t);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

	}
	// endregion Query select all location

	public String getWhereConditionWithSelectedLevels() {
		String _condition = "";
		if (QCHelper.level1ID > 0) {
			_condition = " Level1ID=" + QCHelper.level1ID;
		}
		if (QCHelper.Level2ID > 0) {
			_condition += " AND Level2ID=" + QCHelper.Level2ID;
		}
		if (QCHelper.Level3ID > 0) {
			_condition += " AND Level3ID=" + QCHelper.Level3ID;
		}
		if (QCHelper.Level4ID > 0) {
			_condition += " AND Level4ID=" + QCHelper.Level4ID;
		}
		if (QCHelper.Level5ID > 0) {
			_condition += " AND Level5ID=" + QCHelper.Level5ID;
		}
		if (QCHelper.Level6ID > 0) {
			_condition += " AND Level6ID=" + QCHelper.Level6ID;
		}
		return _condition;
	}

	private static String getWhereConditionWithLevelIdsNew() {
		return " Level1ID=" + QCHelper.level1ID
				+ " AND Level2ID=" + QCHelper.Level2ID
				+ " AND Level3ID=" + QCHelper.Level3ID
				+ " AND Level4ID=" + QCHelper.Level4ID
				+ " AND Level5ID=" + QCHelper.Level5ID
				+ " AND Level6ID=" + QCHelper.Level6ID;
	}

	public void GetPendingToUploaded() {
		// Modified accepts both 'Yes' and 'Y'.
		String qPrjID = " (NewRec='Yes' OR Modified='Yes' OR Modified='Y')";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, qPrjID, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblDefects t = tblDefects.cursorToTable(cursor);
			this.add(t);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}

	public void querySelectAllModifiedsAreYes() {
		String whereCondn = " Modified='Yes' OR Modified='Y'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereCondn, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblDefects tblDefects = com.garbemex.tables.tblDefects.cursorToTable(cursor);
			this.add(tblDefects);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}

	public void querySelectAllNewRecordsAreYes() {
		String whereCondn = " NewRec='Yes'";
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereCondn, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			tblDefects tblDefects = com.garbemex.tables.tblDefects.cursorToTable(cursor);
			this.add(tblDefects);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}

	public tblDefects querySelectForItemIDAndLevelIds() {
		tblDefects tblDefects = com.garbemex.tables.tblDefects.querySelectForItemIDAndLevelIds(_SQLiteDatabase);
		return tblDefects;
	}

	// region Delete All Data
	public void deleteAllData() {
		// A row with any other combination, such as a 'Yes' flag, a mix of 'N' and '', or NULL
		// flags, is kept.
		String q = "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')";
		_SQLiteDatabase.delete(TABLE_NAME, q, null);
	}
	// endregion Delete All Data

	// region Delete record
	public int DeleteRecord(int _internalID) {
		// Only a row still flagged NewRec='Yes' is deleted, so this returns 1 on a delete and 0
		// when the row is absent or already synced.
		String whereClause = "InternalID=" + _internalID
				+ " AND NewRec='Yes'";
		int i = 0;
		i = _SQLiteDatabase.delete(TABLE_NAME, whereClause, null);
		return i;
	}
	// endregion Delete record

	// region Mark As Uploaded
	public void MarkAsUploaded(int _intrnlID) {
		// After this the row drops out of the pending queries and matches the first branch of
		// deleteAllData; the Uploaded column is not changed.
		ContentValues values = new ContentValues();
		values.put("Modified", "N");
		values.put("NewRec", "N");

		String whereClause = "InternalID=" + _intrnlID;
		_SQLiteDatabase.update(TABLE_NAME, values, whereClause, null);
	}
	// endregion Mark As Uploaded

}
