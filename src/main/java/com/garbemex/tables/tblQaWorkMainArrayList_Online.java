/*
 * Holds rows of the tblQaWorkMain_Online SQLite table in an in-memory list and reads, inserts,
 * updates and deletes them through a QCSQLiteDB helper. Callers construct it with a Context and
 * call open first, because the SQLiteDatabase field is null until open assigns it; close shuts the
 * helper afterwards. Rows come in from a JDBC ResultSet or from SQLite cursors and are only
 * appended, so reloading the same instance duplicates entries unless the caller clears it. Filters
 * build on the NewRec, Modified and Confirmed flags and on the project, tab and level IDs shared
 * through QCHelper. MarkAsUploaded resets the flags that the pending queries test.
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

public class tblQaWorkMainArrayList_Online extends ArrayList<tblQaWorkMain_Online>
{
	public static final String TABLE_NAME = "tblQaWorkMain_Online";
	/**
	 * Created only by the Context constructor; open and close dereference it.
	 */
	private QCSQLiteDB _SQLiteDB = null;
	/**
	 * Null until open runs; every database method reads it.
	 */
	private SQLiteDatabase _SQLiteDatabase = null;

	public tblQaWorkMainArrayList_Online()
	{

	}

	public tblQaWorkMainArrayList_Online(Context context)
	{
		_SQLiteDB = new QCSQLiteDB(context);
	}

	public void AddQaWorkMain(tblQaWorkMain_Online wrk) throws SQLException
	{
		// Added before the insert, so a failed insert still leaves wrk in the list.
		this.add(wrk);
		wrk.insertValues(_SQLiteDatabase);
	}

	public void UpdateQaWorkMain(tblQaWorkMain_Online wrk) throws SQLException
	{
		wrk.updateValues(_SQLiteDatabase);
	}

	public void UpdateValuesFromDB(ResultSet dbResultSet) throws SQLException
	{
		while (dbResultSet.next())
		{
			tblQaWorkMain_Online obj = new tblQaWorkMain_Online();
			// Fills obj from the ResultSet row that next just moved to.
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
			// Highest MainID among rows of the active project and tab; MAX returns a single
			// aggregate row even when none match.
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
			// Any exception is printed and 0 comes back, the same value as the starting default.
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
		// Writes all list elements afterwards, so rows already in the list before this call are
		// inserted again.
		UpdateValuesFromDB(dbResultSet);
		writeAllDataToSQLite();
	}

	public void writeAllDataToSQLite()
	{
		for (tblQaWorkMain_Online wrk : this)
		{
			wrk.insertValues(_SQLiteDatabase);
		}
	}

	public void QuerySelectAll()
	{
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null,
				null, null, null);

		cursor.moveToFirst();
		// moveToFirst on an empty result leaves the cursor past the end, so this loop then adds
		// nothing.
		while (!cursor.isAfterLast())
		{
			tblQaWorkMain_Online wrk = tblQaWorkMain_Online.cursorToTable(cursor);
			this.add(wrk);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
	}

	public void QuerySelectAll(String Criteria)
	{
		// Criteria follows the project test directly, so it must be empty or start with its own "
		// AND ". Example: PID 4 and " AND Confirmed='Yes'" give "PrjID=4 AND Confirmed='Yes'".
		String strCriteria = "PrjID=" + QCHelper.ActiveProject.PID + Criteria;

		// Sorts ChkdDate as stored text, unlike the datetime() ordering used by the other
		// date-sorted queries here.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strCriteria, null,
				null, null, "ChkdDate DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			tblQaWorkMain_Online wrk = tblQaWorkMain_Online.cursorToTable(cursor);
			this.add(wrk);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();

	}

	public void GetPendingToUploaded()
	{
		// Union of the new-record and modified filters below, each still requiring
		// Confirmed='Yes'.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
				"(NewRec='Yes' OR Modified='Yes') And Confirmed='Yes'", null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			tblQaWorkMain_Online wrk = tblQaWorkMain_Online.cursorToTable(cursor);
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
			tblQaWorkMain_Online wrk = tblQaWorkMain_Online.cursorToTable(cursor);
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
			tblQaWorkMain_Online wrk = tblQaWorkMain_Online.cursorToTable(cursor);
			this.add(wrk);
			cursor.moveToNext();
		}

		// make sure to close the cursor
		cursor.close();
	}

	public void QueryGetPendingForAction(String whereCondition)
	{
		// whereCondition goes in unchanged; datetime() turns ChkdDate into a time value so the
		// newest comes first.
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereCondition,
				null, null, null, "datetime(ChkdDate) DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			tblQaWorkMain_Online wrk = tblQaWorkMain_Online.cursorToTable(cursor);
			this.add(wrk);
			cursor.moveToNext();
		}
		cursor.close();
	}

	public void deleteAllData()
	{
		// Only rows whose two flags are both 'N' or both blank are removed; anything still 'Yes'
		// survives. Example: NewRec='Yes' with Modified='N' stays.
		_SQLiteDatabase
				.delete(TABLE_NAME, "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')", null);
	}

	public void DeleteRecs(String WhereCondition)
	{
		// Passing null deletes every row, as SQLiteDatabase.delete does with no where clause.
		_SQLiteDatabase.delete(TABLE_NAME, WhereCondition, null);
	}

	public tblQaWorkMain_Online QueryGetQADetails(int ID)
	{
		String strWhereCondition = "InternalID=" + ID;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhereCondition,
				null, null, null, null);

		cursor.moveToFirst();
		// When nothing matches InternalID, this blank object is returned without isExiting being
		// set here.
		tblQaWorkMain_Online wrk = new tblQaWorkMain_Online();
		while (!cursor.isAfterLast())
		{
			// With several matches, the last row read is what is returned.
			wrk = tblQaWorkMain_Online.cursorToTable(cursor);
			wrk.isExiting = true;
			cursor.moveToNext();
		}
		cursor.close();
		return wrk;
	}

	/**
	 * strCon must be non-empty, since " AND " is always added in front of it. If no level ID is
	 * above 0, only the project test precedes it.
	 */
	public void QuerySelectAll4SelectedLocation(String strCon)
	{
		String strWhereCondition = ("PrjID=" + QCHelper.ActiveProject.PID);
		// Example: PID 4, no level above 0 and strCon "NewRec='Yes'" give "PrjID=4 AND
		// NewRec='Yes'".
		strWhereCondition += tblQaWorkMainArrayList_Online.getWhereConditionWithSelectedLevels();
		strWhereCondition += " AND " + strCon;
		try
		{
			Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
					strWhereCondition, null, null, null, "datetime(ChkdDate) DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				tblQaWorkMain_Online work = tblQaWorkMain_Online.cursorToTable(cursor);

				// Every row loaded by this method carries this flag.
				work.isExiting = true;

				this.add(work);

				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception e)
		{
			// Exceptions are printed; rows already added stay in the list.
			e.printStackTrace();
		}
	}

	/**
	 * Each selected level brings its own leading AND; none selected gives "". Example: level1ID=2
	 * and Level3ID=5 give " AND Level1ID=2 AND Level3ID=5".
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
		// Confirmed='No' and both flags at 'N' drop the row out of the three Confirmed='Yes'
		// queries and make it match deleteAllData.
		cv.put("Confirmed", "No");
		String strWhereCondition = "InternalID=" + internalID;

		_SQLiteDatabase.update(TABLE_NAME, cv, strWhereCondition, null);
	}

}
