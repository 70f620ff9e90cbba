/*
 * Holds one row of the tblDefects SQLite table as public fields and converts it between a java.sql
 * ResultSet, Android ContentValues and an Android Cursor. The static createTableIfDoesNotExist
 * defines the columns. insertValues and updateValues write through getContentValues and
 * getContentValuesForUpdate, while cursorToTable and querySelectForItemIDAndLevelIds read rows
 * back. A row is located by the autoincrement InternalID or, while that is still 0, by DfctID,
 * TabID and the six level IDs. The lookup query takes its location from the shared
 * QCHelper.SelectedLevelObject rather than from a parameter.
 */
package com.garbemex.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCDBColumn;
import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblDefects implements java.io.Serializable {
	/**
	 * 0 means the object has no local SQLite key yet, and getWhereCondition then matches on
	 * DfctID, TabID and the level IDs instead.
	 */
	public int InternalID = 0;
	public int DfctID = 0;
	public int PrjID = 0;
	public int TabID = 0;
	public long Level1ID = 0;
	public long Level2ID = 0;
	public long Level3ID = 0;
	public long Level4ID = 0;
	public long Level5ID = 0;
	public long Level6ID = 0;
	public String MainItm = "";
	public String SubItm = "";
	public String Orient = "";
	public String DfctType = "";
	public String Defect = "";
	public String Notes = "";
	public String Status = "";
	/**
	 * The date fields start as null rather than "", so an unset date is written as NULL; ChkdDate
	 * is parsed with datetime() when lists are ordered, so it sorts only in a format SQLite
	 * recognises.
	 */
	public String OrigDate = null;
	public String ChkdDate = null;
	public String ExpDate = null;
	public String CloseDate = null;
	public String Closed = "";
	public int RaisedBy = 0;
	public int ChkdBy = 0;
	public String ChkdUser = "";
	public int UID = 0;
	/**
	 * NewRec and Modified act as sync flags: the list class selects rows where they are 'Yes' (or
	 * 'Y' for Modified) as pending upload, and MarkAsUploaded sets both to 'N'.
	 */
	public String NewRec = "";
	public String Modified = "";
	public int Contractor = 0;
	public int IntimatedTo = 0;
	public int ReAssignedTo = 0;
	/**
	 * Set to true by several query methods once a row is loaded from SQLite; it has no column, so
	 * it is never stored.
	 */
	public boolean isExiting = false;
	/**
	 * Has no column and is never read from or written to any store here.
	 */
	public String ChkListItemName = "";
	public String Uploaded = "";
	public String NextActionBy = "";

	public static final String TABLE_NAME = "tblDefects";

	public tblDefects() {

	}

	// region Update Values From DB
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
		this.InternalID = rs.getInt("InternalID");
		this.DfctID = rs.getInt("DfctID");
		this.PrjID = rs.getInt("PrjID");
		this.TabID = rs.getInt("TabID");
		this.Level1ID = rs.getLong("Level1ID");
		this.Level2ID = rs.getLong("Level2ID");
		this.Level3ID = rs.getLong("Level3ID");
		this.Level4ID = rs.getLong("Level4ID");
		this.Level5ID = rs.getLong("Level5ID");
		this.Level6ID = rs.getLong("Level6ID");
		this.MainItm = rs.getString("MainItm");
		this.SubItm = rs.getString("SubItm");
		this.Orient = rs.getString("Orient");
		this.DfctType = rs.getString("DfctType");
		this.Defect = rs.getString("Defect");
		this.Notes = rs.getString("Notes");
		this.Status = rs.getString("Status");
		this.OrigDate = rs.getString("OrigDate");
		this.ChkdDate = rs.getString("ChkdDate");
		this.ExpDate = rs.getString("ExpDate");
		this.CloseDate = rs.getString("CloseDate");
		this.Closed = rs.getString("Closed");
		this.ChkdUser = rs.getString("ChkdUser");
		this.RaisedBy = rs.getInt("RaisedBy");
		this.ChkdBy = rs.getInt("ChkdBy");
		this.UID = rs.getInt("UID");
		this.Contractor = rs.getInt("Contractor");
		this.IntimatedTo = rs.getInt("IntimatedTo");
		this.ReAssignedTo = rs.getInt("ReAssignedTo");
		this.NextActionBy = rs.getString("NextActionBy");
		this.NewRec = "";
		this.Modified = "";
	}

	// endregion

	public static void createTableIfDoesNotExist(SQLiteDatabase sqLiteDatabase) {
		ArrayList<QCDBColumn> dbColumns = new ArrayList<>();
		dbColumns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		dbColumns.add(new QCDBColumn("DfctID", "INTEGER"));
		dbColumns.add(new QCDBColumn("PrjID", "INTEGER"));
		dbColumns.add(new QCDBColumn("TabID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Level1ID", "LONG"));
		dbColumns.add(new QCDBColumn("Level2ID", "LONG"));
		dbColumns.add(new QCDBColumn("Level3ID", "LONG"));
		dbColumns.add(new QCDBColumn("Level4ID", "LONG"));
		dbColumns.add(new QCDBColumn("Level5ID", "LONG"));
		dbColumns.add(new QCDBColumn("Level6ID", "LONG"));
		dbColumns.add(new QCDBColumn("MainItm", "TEXT"));
		dbColumns.add(new QCDBColumn("SubItm", "TEXT"));
		dbColumns.add(new QCDBColumn("Orient", "TEXT"));
		dbColumns.add(new QCDBColumn("DfctType", "TEXT"));
		dbColumns.add(new QCDBColumn("Defect", "TEXT"));
		dbColumns.add(new QCDBColumn("Notes", "TEXT"));
		dbColumns.add(new QCDBColumn("Status", "TEXT"));
		dbColumns.add(new QCDBColumn("OrigDate", "TEXT"));
		dbColumns.add(new QCDBColumn("ChkdDate", "TEXT"));
		dbColumns.add(new QCDBColumn("ExpDate", "TEXT"));
		dbColumns.add(new QCDBColumn("CloseDate", "TEXT"));
		dbColumns.add(new QCDBColumn("Closed", "TEXT"));
		dbColumns.add(new QCDBColumn("RaisedBy", "INTEGER"));
		dbColumns.add(new QCDBColumn("ChkdBy", "INTEGER"));
		dbColumns.add(new QCDBColumn("ChkdUser", "TEXT"));
		dbColumns.add(new QCDBColumn("UID", "INTEGER"));
		dbColumns.add(new QCDBColumn("NewRec", "TEXT"));
		dbColumns.add(new QCDBColumn("Modified", "TEXT"));
		dbColumns.add(new QCDBColumn("Contractor", "INTEGER"));
		dbColumns.add(new QCDBColumn("IntimatedTo", "INTEGER"));
		dbColumns.add(new QCDBColumn("ReAssignedTo", "INTEGER"));
		dbColumns.add(new QCDBColumn("Uploaded", "TEXT"));
		dbColumns.add(new QCDBColumn("NextActionBy", "TEXT"));
		sqLiteDatabase.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, dbColumns));
	}

	/**
	 * The row ID returned by insert is not kept, so this object's InternalID stays 0, and a later
	 * updateValues on it matches by DfctID, TabID and the level IDs.
	 */
	public void insertValues(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.insert(TABLE_NAME, null, this.getContentValues());
	}

	public void updateValues(SQLiteDatabase sqLiteDatabase) {
		// whereArgs is null because the condition string carries its values inline.
		sqLiteDatabase.update(TABLE_NAME, getContentValuesForUpdate(), this.getWhereCondition(), null);
	}

	/**
	 * Returns the first row whose six level IDs match the selected level object, or null when none
	 * match; further matching rows are ignored. A returned object has isExiting set.
	 */
	public static tblDefects querySelectForItemIDAndLevelIds(SQLiteDatabase sqLiteDatabase) {
		tblDefects tblDefects = null;
		Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, getWhereConditionWithItemIDandLevelIds(), null, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			tblDefects = cursorToTable(cursor);
			tblDefects.isExiting = true;
		}
		cursor.close();
		return tblDefects;
	}

	private String getWhereCondition() {
		String qry = "";
		// Example: InternalID 0, DfctID 5, TabID 2, Level1ID 3, Level2ID 8 and the rest 0 gives
		// "DfctID=5 AND TabID=2 AND Level1ID=3 AND Level2ID=8 AND Level3ID=0 AND Level4ID=0 AND
		// Level5ID=0 AND Level6ID=0"; PrjID is not part of this key.
		if (InternalID == 0) {
			qry = "DfctID=" + DfctID
					+ " AND TabID=" + TabID
					+ " AND Level1ID=" + Level1ID
					+ " AND Level2ID=" + Level2ID
					+ " AND Level3ID=" + Level3ID
					+ " AND Level4ID=" + Level4ID
					+ " AND Level5ID=" + Level5ID
					+ " AND Level6ID=" + Level6ID;
		} else {
			qry = "InternalID=" + InternalID;
		}
		return qry;
	}

	/**
	 * Takes the IDs from whichever tblLevel1 to tblLevel4 instance QCHelper.SelectedLevelObject
	 * holds. Deeper levels stay 0, Level5ID and Level6ID are always 0, and any other object, null
	 * included, gives all zeros. Example: a tblLevel2 with level1ID 7 and level2ID 12 yields "
	 * Level1ID=7 AND Level2ID=12 AND Level3ID=0 AND Level4ID=0 AND Level5ID=0 AND Level6ID=0".
	 */
	private static String getWhereConditionWithItemIDandLevelIds() {
		long _level1ID = 0;
		long _level2ID = 0;
		long _level3ID = 0;
		long _level4ID = 0;
		long _level5ID = 0;
		long _level6ID = 0;
		Object o = QCHelper.SelectedLevelObject;
		if (o instanceof tblLevel1) {
			_level1ID = ((tblLevel1) o).level1ID;
		} else if (o instanceof tblLevel2) {
			_level1ID = ((tblLevel2) o).level1ID;
			_level2ID = ((tblLevel2) o).level2ID;
		} else if (o instanceof tblLevel3) {
			_level1ID = ((tblLevel3) o).level1ID;
			_level2ID = ((tblLevel3) o).level2ID;
			_level3ID = ((tblLevel3) o).level3ID;
		} else if (o instanceof tblLevel4) {
			_level1ID = ((tblLevel4) o).level1ID;
			_level2ID = ((tblLevel4) o).level2ID;
			_level3ID = ((tblLevel4) o).level3ID;
			_level4ID = ((tblLevel4) o).level4ID;
		}
		String qry = " Level1ID=" + _level1ID
				+ " AND Level2ID=" + _level2ID
				+ " AND Level3ID=" + _level3ID
				+ " AND Level4ID=" + _level4ID
				+ " AND Level5ID=" + _level5ID
				+ " AND Level6ID=" + _level6ID;
		return qry;
	}

	/**
	 * Used for inserts, so it carries every column except InternalID; isExiting and
	 * ChkListItemName have no column and are left out.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("DfctID", DfctID);
		values.put("PrjID", PrjID);
		values.put("TabID", TabID);
		values.put("Level1ID", Level1ID);
		values.put("Level2ID", Level2ID);
		values.put("Level3ID", Level3ID);
		values.put("Level4ID", Level4ID);
		values.put("Level5ID", Level5ID);
		values.put("Level6ID", Level6ID);
		values.put("MainItm", MainItm);
		values.put("SubItm", SubItm);
		values.put("Orient", Orient);
		values.put("DfctType", DfctType);
		values.put("Defect", Defect);
		values.put("Notes", Notes);
		values.put("Status", Status);
		values.put("OrigDate", OrigDate);
		values.put("ChkdDate", ChkdDate);
		values.put("ExpDate", ExpDate);
		values.put("CloseDate", CloseDate);
		values.put("Closed", Closed);
		values.put("ChkdUser", ChkdUser);
		values.put("RaisedBy", RaisedBy);
		values.put("ChkdBy", ChkdBy);
		values.put("UID", UID);
		values.put("NewRec", NewRec);
		values.put("Modified", Modified);
		values.put("Contractor", Contractor);
		values.put("IntimatedTo", IntimatedTo);
		values.put("ReAssignedTo", ReAssignedTo);
		values.put("Uploaded", Uploaded);
		values.put("NextActionBy", NextActionBy);

		return values;
	}


	/**
	 * Only these columns change on update. DfctID, PrjID, TabID, the level IDs, MainItm, SubItm,
	 * Defect, OrigDate, RaisedBy and NewRec keep their stored values, so a new row's NewRec flag
	 * survives later edits.
	 */
	public ContentValues getContentValuesForUpdate() {
		ContentValues values = new ContentValues();
		values.put("Orient", Orient);
		values.put("DfctType", DfctType);
		values.put("Notes", Notes);
		values.put("Status", Status);
		values.put("ChkdDate", ChkdDate);
		values.put("ExpDate", ExpDate);
		values.put("CloseDate", CloseDate);
		values.put("Closed", Closed);
		values.put("ChkdUser", ChkdUser);
		values.put("UID", UID);
		values.put("ChkdBy", ChkdBy);
		values.put("Modified", Modified);
		values.put("Contractor", Contractor);
		values.put("IntimatedTo", IntimatedTo);
		values.put("ReAssignedTo", ReAssignedTo);
		values.put("Uploaded", Uploaded);
		values.put("NextActionBy", NextActionBy);
		return values;
	}

	/**
	 * Reads the current cursor row by column name, so the cursor must be on a row and include all
	 * these columns, as a query with a null projection does. isExiting is left false here, and
	 * callers set it.
	 */
	public static tblDefects cursorToTable(Cursor cursor) {
		tblDefects tblDefects = new tblDefects();
		tblDefects.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		tblDefects.DfctID = cursor.getInt(cursor.getColumnIndex("DfctID"));
		tblDefects.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		tblDefects.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		tblDefects.Level1ID = cursor.getLong(cursor.getColumnIndex("Level1ID"));
		tblDefects.Level2ID = cursor.getLong(cursor.getColumnIndex("Level2ID"));
		tblDefects.Level3ID = cursor.getLong(cursor.getColumnIndex("Level3ID"));
		tblDefects.Level4ID = cursor.getLong(cursor.getColumnIndex("Level4ID"));
		tblDefects.Level5ID = cursor.getLong(cursor.getColumnIndex("Level5ID"));
		tblDefects.Level6ID = cursor.getLong(cursor.getColumnIndex("Level6ID"));
		tblDefects.MainItm = cursor.getString(cursor.getColumnIndex("MainItm"));
		tblDefects.SubItm = cursor.getString(cursor.getColumnIndex("SubItm"));
		tblDefects.Orient = cursor.getString(cursor.getColumnIndex("Orient"));
		tblDefects.DfctType = cursor.getString(cursor.getColumnIndex("DfctType"));
		tblDefects.Defect = cursor.getString(cursor.getColumnIndex("Defect"));
		tblDefects.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
		tblDefects.Status = cursor.getString(cursor.getColumnIndex("Status"));
		tblDefects.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
		tblDefects.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		tblDefects.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
		tblDefects.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
		tblDefects.Closed = cursor.getString(cursor.getColumnIndex("Closed"));
		tblDefects.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
		tblDefects.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
		tblDefects.ChkdUser = cursor.getString(cursor.getColumnIndex("ChkdUser"));
		tblDefects.UID = cursor.getInt(cursor.getColumnIndex("UID"));
		tblDefects.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
		tblDefects.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
		tblDefects.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
		tblDefects.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
		tblDefects.ReAssignedTo = cursor.getInt(cursor.getColumnIndex("ReAssignedTo"));
		tblDefects.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
		tblDefects.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
		return tblDefects;
	}
}
