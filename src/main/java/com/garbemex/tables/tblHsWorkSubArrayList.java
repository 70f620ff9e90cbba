/*
 * Holds a list of tblHsWorkSub records and runs queries on the local SQLite table of the same
 * name, appending the results to the list. A QCSQLiteDB built from a Context supplies the
 * database; open must be called before any method that uses _SQLiteDatabase, and close releases
 * it. Rows move through upload states by text flags: rows with Modified or NewRec 'Yes' and
 * Confirmed 'Yes' are picked for upload. MarkAsUploaded resets the flags to 'N', 'N' and 'No', and
 * deleteAllData removes rows in that reset state or in the freshly downloaded state.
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

public class tblHsWorkSubArrayList extends ArrayList<tblHsWorkSub> 
{
	public static final String TABLE_NAME = "tblHsWorkSub";
	private QCSQLiteDB _SQLiteDB=null;
	private SQLiteDatabase _SQLiteDatabase=null;
	
	/**
	 * Creates no database helper, so open and close work only on lists built with the Context
	 * constructor.
	 */
	public tblHsWorkSubArrayList()
	{
		
	}

	public tblHsWorkSubArrayList(Context ctx)
	{
		_SQLiteDB = new QCSQLiteDB(ctx);
	}
	
	/**
	 * The record joins the list before the insert, and its InternalID is not updated with the new
	 * key.
	 */
	public void AddHsWorkSub(tblHsWorkSub r) throws SQLException 
	{
        super.add(r);
        r.insertValues(_SQLiteDatabase);
	}
	
	/**
	 * Only the stored row changes; the list itself is left as it is.
	 */
	public void UpdateHsWorkSub(tblHsWorkSub r) throws SQLException
	{
        r.updateValues(_SQLiteDatabase);
	}
	
	/**
	 * Appends one new record per remaining ResultSet row; records already in the list stay.
	 */
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException 
	{
        while (rs.next())
        {
        	tblHsWorkSub tmpTable = new tblHsWorkSub();
        	tmpTable.UpdateValuesFromDB(rs);
        	super.add(tmpTable);
        }
	}

	/**
	 * Highest InspID for the active project and the configured TabID; the aggregate returns one
	 * row, so the loop reads once and breaks.
	 */
	public int GetInspectionIdMax()
	{
		String whereCond="";
		whereCond = " WHERE PrjID="+String.valueOf(QCHelper.ActiveProject.PID)+" AND TabID="+String.valueOf(QCHelper.Settings.TabID);
		String sql = "SELECT MAX(InspID) AS InspID FROM "+TABLE_NAME+whereCond;
		Cursor mCursor = _SQLiteDatabase.rawQuery(sql, null);
		mCursor.moveToFirst();
		int retVal=0;
		while (!mCursor.isAfterLast()) 
		{
			retVal = mCursor.getInt(mCursor.getColumnIndex("InspID"));
			break;
		}
		mCursor.close();
		return retVal;
	}
	
	public void open() throws SQLException 
	{
		_SQLiteDatabase = _SQLiteDB.getWritableDatabase();
	}

	public void close() 
	{
		_SQLiteDB.close();												
	}

	/**
	 * writeAllDataToSQLite inserts every element of the list, not only the rows just read, so
	 * elements already present are inserted again.
	 */
	public void ExportDBDataToSQLite(ResultSet rs) throws SQLException
	{
		UpdateValuesFromDB(rs);
		writeAllDataToSQLite();
	}

	public void writeAllDataToSQLite()
	{
		Iterator<tblHsWorkSub> iterator = super.iterator();
		while (iterator.hasNext())
		{
			tblHsWorkSub r1 = (tblHsWorkSub) iterator.next();
			r1.insertValues(_SQLiteDatabase);
	    }
	}
	
	/**
	 * Appends every stored row in query order without clearing the list first.
	 */
	public void QuerySelectAll()
	{
		Cursor mCursor = _SQLiteDatabase.query(TABLE_NAME, null,null, null, null, null, null);
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) 
		{
			tblHsWorkSub cTable = tblHsWorkSub.cursorToTable(mCursor);
			super.add(cTable);
			mCursor.moveToNext();
		}
		mCursor.close();
	}

	/**
	 * Comma-joins the MainID of each row with Modified='Yes', whatever its Confirmed value; rows
	 * with MainID 4, 7 and 7 give "4,7,7", so duplicates are kept, and no match gives "".
	 */
	public String QueryGetMainIDsNotUploaded()
	{
		Cursor mCursor = _SQLiteDatabase.query(TABLE_NAME, null,"Modified='Yes'", null, null, null, null);
		mCursor.moveToFirst();
		String retVal = "";
		int recordCnt=0;
		while (!mCursor.isAfterLast()) 
		{
			tblHsWorkSub cTable = tblHsWorkSub.cursorToTable(mCursor);
			if (recordCnt==0)
			{
				retVal += cTable.MainID;	
			}
			else
			{
				retVal+=","+cTable.MainID;	
			}
			recordCnt++;
			mCursor.moveToNext();
		}
		mCursor.close();
		return retVal;
	}	

	/**
	 * Same joining as QueryGetMainIDsNotUploaded, applied to TabID.
	 */
	public String QueryGetTabIDsNotUploaded()
	{
		Cursor mCursor = _SQLiteDatabase.query(TABLE_NAME, null,"Modified='Yes'", null, null, null, null);
		mCursor.moveToFirst();
		String retVal = "";
		int recordCnt=0;
		while (!mCursor.isAfterLast()) 
		{
			tblHsWorkSub cTable = tblHsWorkSub.cursorToTable(mCursor);
			if (recordCnt==0)
			{
				retVal += cTable.TabID;	
			}
			else
			{
				retVal+=","+cTable.TabID;	
			}
			recordCnt++;
			mCursor.moveToNext();
		}
		mCursor.close();
		return retVal;
	}	
	
	/**
	 * Only rows that are both modified and confirmed; QuerySelectAllModifiedsForPrev uses the same
	 * filter but maps through cursorToTableForPrev, which leaves Cycle at 0.
	 */
	public void QuerySelectAllModifiedsAreYes()
	{
		Cursor mCursor = _SQLiteDatabase.query(TABLE_NAME, null,"Modified='Yes' And Confirmed='Yes'", null, null, null, null);
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) 
		{
			tblHsWorkSub cTable = tblHsWorkSub.cursorToTable(mCursor);
			super.add(cTable);
			mCursor.moveToNext();
		}
		mCursor.close();
	}

    public void QuerySelectAllModifiedsForPrev()
    {
        Cursor mCursor = _SQLiteDatabase.query(TABLE_NAME, null,"Modified='Yes' And Confirmed='Yes'", null, null, null, null);
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast())
        {
            tblHsWorkSub cTable = tblHsWorkSub.cursorToTableForPrev(mCursor);
            super.add(cTable);
            mCursor.moveToNext();
        }
        mCursor.close();
    }
	
	/**
	 * Same pattern as the modified queries, keyed on NewRec; the ForPrev variant below also leaves
	 * Cycle at 0.
	 */
	public void QuerySelectAllNewRecordsAreYes()
	{
		Cursor mCursor = _SQLiteDatabase.query(TABLE_NAME, null,"NewRec='Yes' And Confirmed='Yes'", null, null, null, null);
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) 
		{
			tblHsWorkSub cTable = tblHsWorkSub.cursorToTable(mCursor);
			super.add(cTable);
			mCursor.moveToNext();
		}
		mCursor.close();
	}

    public void QuerySelectAllNewRecordsForPrev()
    {
        Cursor mCursor = _SQLiteDatabase.query(TABLE_NAME, null,"NewRec='Yes' And Confirmed='Yes'", null, null, null, null);
        mCursor.moveToFirst();
        while (!mCursor.isAfterLast())
        {
            tblHsWorkSub cTable = tblHsWorkSub.cursorToTableForPrev(mCursor);
            super.add(cTable);
            mCursor.moveToNext();
        }
        mCursor.close();
    }

	public tblHsWorkSub QuerySelectForItemIDAndLevelIds(int ItemID)
    {
        return tblHsWorkSub.querySelectForItemIDAndLevelIds(_SQLiteDatabase, ItemID);
    }
	
	/**
	 * Removes rows in the uploaded ('N','N') or downloaded ('','') state whose Confirmed is 'No';
	 * rows with pending changes or confirmation survive.
	 */
	public void deleteAllData()
	{
		String whereCond = "((Modified='N' And NewRec='N') ";
		whereCond+="OR (Modified='' And NewRec='')) ";
		whereCond+="AND (Confirmed='No') ";
		_SQLiteDatabase.delete(TABLE_NAME, whereCond, null);
	}
	
	/**
	 * The condition goes straight to delete; with null, every row in the table is deleted.
	 */
	public void DeleteRecs(String whereCond)
	{
		_SQLiteDatabase.delete(TABLE_NAME, whereCond, null);
	}

	/**
	 * Returns the last matching row with isExiting true; when nothing matches it returns a new
	 * default record with isExiting false instead of null.
	 */
	public tblHsWorkSub QueryGetQADetails(int InternalID)
	{
		String whereCond = "InternalID="+String.valueOf(InternalID);
		Cursor mCursor = _SQLiteDatabase.query(TABLE_NAME, null,whereCond, null, null, null, null);
		mCursor.moveToFirst();
		tblHsWorkSub retRec = new tblHsWorkSub();
		while (!mCursor.isAfterLast()) 
		{
			retRec = tblHsWorkSub.cursorToTable(mCursor);
			retRec.isExiting = true;
			mCursor.moveToNext();
		}
		mCursor.close();
		return retRec;
	}

	/**
	 * Appends every row matching whereCond2, each marked isExiting; any exception is printed and
	 * the rows appended so far remain.
	 */
	public void QuerySelectAll4SelectedLocation(String whereCond2)
	{
		String whereCond = "PrjID="+String.valueOf(QCHelper.ActiveProject.PID) + " AND";
		whereCond+=whereCond2;
		try
		{
			Cursor mCursor = _SQLiteDatabase.query(TABLE_NAME, null,whereCond2, null, null, null, null);
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) 
			{
				tblHsWorkSub cTable = tblHsWorkSub.cursorToTable(mCursor);
				cTable.isExiting = true;
				super.add(cTable);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Resets the flags so the row drops out of every upload query and now matches the
	 * deleteAllData condition.
	 */
	public void MarkAsUploaded(int InternalID)
	{
		ContentValues cv = new ContentValues();
		cv.put("Modified", "N");
		cv.put("NewRec", "N");
		cv.put("Confirmed", "No");
		String whereCond = "InternalID="+String.valueOf(InternalID);
		_SQLiteDatabase.update(TABLE_NAME, cv, whereCond, null);
	}
}
