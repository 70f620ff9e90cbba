/*
 * Keeps rows of the tblQaWorkMain SQLite table as an in-memory list while also reading, inserting,
 * updating and deleting them in the database. A Context-built instance must call open before any
 * database method, because the SQLiteDatabase field stays null until then; close releases it
 * through the same helper. Loading methods read from either a JDBC ResultSet or a SQLite cursor
 * and only append to the list, never clearing it, so two loads on one instance yield duplicates.
 * Row filters come from the NewRec, Modified and Confirmed flags and from the project, tab and
 * level IDs shared through QCHelper.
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

@SuppressWarnings("unused")
public class tblQaWorkMainArrayList extends ArrayList<tblQaWorkMain>
{
	// Database fields

	public static final String TABLE_NAME = "tblQaWorkMain";
	/**
	 * Helper that opens and closes the database; only the Context constructor sets it, so open and
	 * close need that constructor.
	 */
	private QCSQLiteDB _SQLiteDB = null;
	/**
	 * Assigned by open and used by every query, insert, update and delete below.
	 */
	private SQLiteDatabase _SQLiteDatabase = null;

	public tblQaWorkMainArrayList()
	{

	}

	public tblQaWorkMainArrayList(Context context)
	{
		_SQLiteDB = new QCSQLiteDB(context);
	}

	public void AddQaWorkMain(tblQaWorkMain wrk) throws SQLException
	{
		// The row joins the list before the insert, so it stays in the list even if the insert
		// throws.
		this.add(wrk);
		wrk.insertValues(_SQLiteDatabase);
	}

	public void UpdateQaWorkMain(tblQaWorkMain wrk) throws SQLException
	{
		wrk.updateValues(_SQLiteDatabase);
	}

	public void UpdateValuesFromDB(ResultSet dbResultSet) throws SQLException
	{
		while (dbResultSet.next())
		{
			tblQaWorkMain obj = new tblQaWorkMain();
			// Each obj reads its fields from the ResultSet row that next just moved to.
			obj.UpdateValuesFromDB(dbResultSet);
			this.add(obj);
		}
	}

	public int GetInspectionIdMax()
	{

		String strCon = " WHERE PrjID=" + QCHelper.ActiveProject.PID
				+ " AND TabID=" + QCHelper.Settings.TabID;
		int intMax = 0;
		try
		{
			// Highest MainID among rows of the active project and tab; MAX yields one aggregate
			// row even when nothing matches.
			Cursor cursor = _SQLiteDatabase.rawQuery("SELECT MAX(MainID) AS MainID FROM " + TABLE_NAME + strCon, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				intMax = cursor.getInt(cursor.getColumnIndex("MainID"));
			}

			cursor.close();
		}
		catch (Exception e)
		{
			// On any failure the trace is printed and 0 is returned, the same value as the
			// starting default.
			e.printStackTrace();
		}
		return intMax;
	}

	public void open() throws SQLException
	{
		_SQLiteDatabase = _SQLiteDB.getWritableDatabase();
	}

	public void close()
	{
		_SQLiteDB.close();
	}

	public void ExportDBDataToSQLite(ResultSet dbResultSet)
			throws SQLException
	{
		// Then every list element is written, including ones held before this call, so a non-empty
		// list gets its old rows inserted again.
		UpdateValuesFromDB(dbResultSet);
		writeAllDataToSQLite();
	}

	public void writeAllDataToSQLite()
	{
		for (tblQaWorkMain wrk : this)
		{
			wrk.insertValues(_SQLiteDatabase);
		}
	}

	public void QuerySelectAll()
	{
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null,
				null, null, null);

		cursor.moveToFirst();
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing.
		while (!cursor.isAfterLast())
		{
			tblQaWorkMain wrk = tblQaWorkMain.cursorToTable(cursor);
			this.add(wrk);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}

	public void GetPendingToUploaded()
	{
		// Selects rows that are new or modified, but only once Confirmed is 'Yes'; MarkAsUploaded
		// later resets all three flags.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
				"(NewRec='Yes' OR Modified='Yes') And Confirmed='Yes'", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			tblQaWorkMain wrk = tblQaWorkMain.cursorToTable(cursor);
			this.add(wrk);
			cursor.moveToNext();
		}

		cursor.close();
	}

	public void QuerySelectAllModifiedsAreYes()
	{
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
				"Modified='Yes' And Confirmed='Yes'", null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			tblQaWorkMain wrk = tblQaWorkMain.cursorToTable(cursor);
			this.add(wrk);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}

	public void QuerySelectAllNewRecordsAreYes()
	{
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
				"NewRec='Yes' And Confirmed='Yes'", null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			tblQaWorkMain wrk = tblQaWorkMain.cursorToTable(cursor);
			this.add(wrk);
			cursor.moveToNext();
		}

		// make sure to close the cursor
		cursor.close();
	}

	public void QueryGetPendingForAction(String whereCondition)
	{
		// whereCondition is passed through unchanged; datetime() turns ChkdDate into a time value
		// so the newest row comes first.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereCondition,
				null, null, null, "datetime(ChkdDate) DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			tblQaWorkMain wrk = tblQaWorkMain.cursorToTable(cursor);
			this.add(wrk);
			cursor.moveToNext();
		}
		cursor.close();
	}

	public void deleteAllData()
	{
		// Keeps any row still flagged 'Yes' as new or modified. Example: Modified='N' with
		// NewRec='N' is deleted, while Modified='Yes' with NewRec='N' stays.
		_SQLiteDatabase
				.delete(TABLE_NAME, "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')", null);
	}

	public void DeleteRecs(String WhereCondition)
	{
		// A null WhereCondition makes SQLiteDatabase.delete remove every row of the table.
		_SQLiteDatabase.delete(TABLE_NAME, WhereCondition, null);
	}

	public tblQaWorkMain QueryGetQADetails(int ID)
	{
		String strWhereCondition = "InternalID=" + ID;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhereCondition,
				null, null, null, null);

		cursor.moveToFirst();
		// Returned as-is when no row has this InternalID, so callers get a blank object that this
		// method does not flag.
		tblQaWorkMain wrk = new tblQaWorkMain();
		while (!cursor.isAfterLast())
		{
			// If several rows match, the last one read is returned.
			wrk = tblQaWorkMain.cursorToTable(cursor);
			wrk.isExiting = true;
			cursor.moveToNext();
		}
		cursor.close();
		return wrk;
	}

	/**
	 * strCon must be a non-empty SQL condition, because " AND " is always appended before it. If
	 * no level is selected, only the project test precedes it.
	 */
	public void QuerySelectAll4SelectedLocation(String strCon)
	{
		String strWhereCondition = ("PrjID=" + QCHelper.ActiveProject.PID);
		// Example: PID 4, only level1ID 3 selected and strCon "Confirmed='Yes'" give "PrjID=4 AND
		// Level1ID=3 AND Confirmed='Yes'".
		strWhereCondition += tblQaWorkMainArrayList.getWhereConditionWithSelectedLevels();
		strWhereCondition += " AND " + strCon;
		try
		{
			Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
					strWhereCondition, null, null, null, "datetime(ChkdDate) DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				tblQaWorkMain work = tblQaWorkMain.cursorToTable(cursor);

				// Every row loaded by this method carries this flag.
				work.isExiting = true;

				this.add(work);

				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{
			// Query errors are printed, and rows added before the failure remain in the list.
			e.printStackTrace();
		}
	}

	/**
	 * Each selected level brings its own leading AND; none selected gives "". Example:
	 * level1ID=3 and Level2ID=7 give " AND Level1ID=3 AND Level2ID=7".
	 */
	private static String getWhereConditionWithSelectedLevels()
	{
		String strCon = "";
		if (QCHelper.level1ID > 0)
			strCon = (" AND Level1ID=" + QCHelper.level1ID);

		if (QCHelper.Level2ID > 0)
		{
			strCon += (" AND Level2ID="
					+ QCHelper.Level2ID);
		}

		if (QCHelper.Level3ID > 0)
		{
			strCon += (" AND Level3ID="
					+ QCHelper.Level3ID);
		}

		if (QCHelper.Level4ID > 0)
		{
			strCon += (" AND Level4ID="
					+ QCHelper.Level4ID);
		}
		if (QCHelper.Level5ID > 0)
		{
			strCon += (" AND Level5ID="
					+ QCHelper.Level5ID);

		}
		if (QCHelper.Level6ID > 0)
		{
			strCon += (" AND Level6ID="
					+ QCHelper.Level6ID);
		}

		return strCon;
	}

	public void MarkAsUploaded(int internalID)
	{
		ContentValues cv = new ContentValues();
		cv.put("Modified", "N");
		cv.put("NewRec", "N");
		// After this the row fails the Confirmed='Yes' test of the three upload queries, and with
		// both flags 'N' it matches deleteAllData.
		cv.put("Confirmed", "No");
		String strWhereCondition = "InternalID=" + internalID;

		_SQLiteDatabase.update(TABLE_NAME, cv, strWhereCondition, null);
	}

}
