/*
 * Maps one row of the local tblHsWorkSub SQLite table to an object with public fields, and moves
 * it between a JDBC ResultSet, an Android Cursor and ContentValues. createTableIfDoesNotExist
 * builds the schema from a column list. getContentValues feeds both insertValues and updateValues,
 * and cursorToTable turns stored rows back into objects. The text flags Modified, NewRec and
 * Confirmed are stored with each row and decide which rows the list class later uploads or
 * deletes. isExiting is not stored; it only marks objects that were read from the local table.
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

public class tblHsWorkSub implements java.io.Serializable
{
	public static final String TABLE_NAME = "tblHsWorkSub";
	/**
	 * Autoincrement key of the local row; 0 means the object carries no local id, which makes
	 * getWhereCondition fall back to the composite key.
	 */
	public int InternalID=0;
	public int MainID=0;
	public int InspID=0;
	public int PrjID=0;
	public int TabID=0;
	public int Cycle=0;
	public int ChkdBy=0;
	/**
	 * Starts as null, unlike the other text fields, so getContentValues stores SQL NULL for it
	 * until a date is set.
	 */
	public String ChkdDate=null;
	public int GroupID=0;
	public int ItemID=0;
	public String Specification="";
	public String Description="";
	public String CurrentStatus="";
	public String Status_Cont="";
	public String Status_Client="";
	public String Modified ="";
	public String NewRec ="";
	/**
	 * "No" with empty Modified and NewRec is exactly the state that deleteAllData in the list
	 * class removes, so a fresh object counts as disposable.
	 */
	public String Confirmed ="No";
	/**
	 * Not a column; it is set true only by the methods that read an existing local row.
	 */
	public boolean isExiting = false;
	
	/**
	 * Copies the server columns of the ResultSet's current row; the caller must already have
	 * positioned it. The three flags are reset to "", "" and "No" instead of read, so a downloaded
	 * row counts as unchanged and matches the deleteAllData condition.
	 */
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException
	{
		InternalID = rs.getInt("InternalID");
		MainID = rs.getInt("MainID");
		InspID = rs.getInt("InspID");
		PrjID = rs.getInt("PrjID");
		TabID = rs.getInt("TabID");
		Cycle = rs.getInt("Cycle");
		ChkdBy = rs.getInt("ChkdBy");
		ChkdDate = rs.getString("ChkdDate");
		GroupID = rs.getInt("GroupID");
		ItemID = rs.getInt("ItemID");
		Specification = rs.getString("Specification");
		Description = rs.getString("Description");
		CurrentStatus = rs.getString("CurrentStatus");
		Status_Cont = rs.getString("Status_Cont");
		Status_Client = rs.getString("Status_Client");
		Modified="";
		NewRec="";
		Confirmed="No";		
	}

	/**
	 * Collects the columns in table order and lets QCHelper.getCreateTableQuery turn the list into
	 * the statement that is executed; only InternalID is a key and autoincrements.
	 */
	public static void createTableIfDoesNotExist(SQLiteDatabase database) 
	{
		ArrayList<QCDBColumn> columnList = new ArrayList<QCDBColumn>();
		columnList.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		columnList.add(new QCDBColumn("MainID", "INTEGER"));
		columnList.add(new QCDBColumn("InspID", "INTEGER"));
		columnList.add(new QCDBColumn("PrjID", "INTEGER"));
		columnList.add(new QCDBColumn("TabID", "INTEGER"));
		columnList.add(new QCDBColumn("Cycle", "INTEGER"));
		columnList.add(new QCDBColumn("ChkdBy", "INTEGER"));
		columnList.add(new QCDBColumn("ChkdDate", "TEXT"));
		columnList.add(new QCDBColumn("GroupID", "INTEGER"));
		columnList.add(new QCDBColumn("ItemID", "INTEGER"));
		columnList.add(new QCDBColumn("Specification", "TEXT"));
		columnList.add(new QCDBColumn("Description", "TEXT"));
		columnList.add(new QCDBColumn("CurrentStatus", "TEXT"));
		columnList.add(new QCDBColumn("Status_Cont", "TEXT"));
		columnList.add(new QCDBColumn("Status_Client", "TEXT"));
		columnList.add(new QCDBColumn("Modified", "TEXT"));
		columnList.add(new QCDBColumn("NewRec", "TEXT"));
		columnList.add(new QCDBColumn("Confirmed", "TEXT"));
		String CmdStr = QCHelper.getCreateTableQuery(TABLE_NAME, columnList);
		database.execSQL(CmdStr);
	}

    /**
     * InternalID is not in the values, so SQLite assigns the next key; the row id returned by
     * insert is not read back, so this object's InternalID keeps its old value.
     */
    public void insertValues(SQLiteDatabase database)
    {
        ContentValues values = getContentValues();
        database.insert(TABLE_NAME, null, values);
    }

    /**
     * With InternalID 0 the composite condition can match several rows that share MainID, InspID,
     * TabID and PrjID, and every one of them is overwritten with these values.
     */
    public void updateValues(SQLiteDatabase database)
    {
        ContentValues values = getContentValues();
        final String whereCond = getWhereCondition();
        database.update(TABLE_NAME, values, whereCond, null);
    }

    /**
     * Returns the first matching row as a record with isExiting true, or null when nothing
     * matches; the loop ends with break, so at most one row is read.
     */
    public static tblHsWorkSub querySelectForItemIDAndLevelIds(SQLiteDatabase database, int ItemID)
    {
        String whereCond = getWhereConditionWithItemIDandLevelIds(ItemID);
        Cursor mCursor = database.query(TABLE_NAME, null, whereCond, null, null, null, null);
        mCursor.moveToFirst();
        tblHsWorkSub tmp = null;
        while (!mCursor.isAfterLast())
        {
            tmp = tblHsWorkSub.cursorToTable(mCursor);
            tmp.isExiting = true;
            break;
        }
        mCursor.close();
        return tmp;
    }

    /**
     * Example: InternalID 0, MainID 5, InspID 2, TabID 1, PrjID 9 gives "MainID=5 And InspID=2 And
     * TabID=1 AND PrjID=9"; InternalID 14 gives just "InternalID=14".
     */
    private String getWhereCondition()
    {
        String whereCond = "";
        if (InternalID != 0)
        {
        	whereCond = "InternalID="+String.valueOf(InternalID);
        }
        else
        {
        	whereCond = "MainID="+String.valueOf(MainID) + " And InspID="+
        			String.valueOf(InspID) + " And TabID="+String.valueOf(TabID) + " AND PrjID="+String.valueOf(PrjID);
        }
        return whereCond;
    }

    /**
     * Joins ItemID with the six level ids held statically in QCHelper, each cast to long before
     * concatenation, so the result depends on what QCHelper holds at call time.
     */
    private static String getWhereConditionWithItemIDandLevelIds(int ItemID)
    {
        String whereCond = "ItemID="+String.valueOf(ItemID) + " AND Level1ID="+(long) QCHelper.level1ID +
                " AND Level2ID="+(long) QCHelper.Level2ID+ " AND Level3ID="+(long) QCHelper.Level3ID+
                " AND Level4ID="+(long) QCHelper.Level4ID+ " AND Level5ID="+(long) QCHelper.Level5ID+
                " AND Level6ID="+(long) QCHelper.Level6ID;
        return whereCond;
    }
	
	/**
	 * Puts every column except InternalID, so the same values work for insert, where the key is
	 * assigned, and update, where it stays unchanged.
	 */
	public ContentValues getContentValues()
	{
		ContentValues row = new ContentValues();
        row.put("MainID", MainID);
        row.put("InspID", InspID);
        row.put("PrjID", PrjID);
        row.put("TabID", TabID);
        row.put("Cycle", Cycle);
        row.put("ChkdBy", ChkdBy);
        row.put("ChkdDate", ChkdDate);
        row.put("GroupID", GroupID);
        row.put("ItemID", ItemID);
        row.put("Specification", Specification);
        row.put("Description", Description);
        row.put("CurrentStatus", CurrentStatus);
        row.put("Status_Cont", Status_Cont);
        row.put("Status_Client", Status_Client);
        row.put("Modified", Modified);
        row.put("NewRec", NewRec);
        row.put("Confirmed", Confirmed);
        return row;
	}

	/**
	 * Reads each column of the cursor's current row by name; moving and closing the cursor is left
	 * to the caller. Any exception is printed and the partly filled record is returned, so the
	 * fields after the failing column keep their defaults.
	 */
	public static tblHsWorkSub cursorToTable(Cursor cursor)
	{
		tblHsWorkSub cTable = new tblHsWorkSub();
		try
		{
			cTable.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
			cTable.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
			cTable.InspID = cursor.getInt(cursor.getColumnIndex("InspID"));
			cTable.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
			cTable.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
			cTable.Cycle = cursor.getInt(cursor.getColumnIndex("Cycle"));
			cTable.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
			cTable.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
			cTable.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
			cTable.ItemID = cursor.getInt(cursor.getColumnIndex("ItemID"));
			cTable.Specification = cursor.getString(cursor.getColumnIndex("Specification"));
			cTable.Description = cursor.getString(cursor.getColumnIndex("Description"));
			cTable.CurrentStatus = cursor.getString(cursor.getColumnIndex("CurrentStatus"));
			cTable.Status_Cont = cursor.getString(cursor.getColumnIndex("Status_Cont"));
			cTable.Status_Client = cursor.getString(cursor.getColumnIndex("Status_Client"));
			cTable.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
			cTable.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
			cTable.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return cTable;
	}

    /**
     * Same mapping as cursorToTable except that Cycle is not read, so it stays 0 in the result.
     */
    public static tblHsWorkSub cursorToTableForPrev(Cursor cursor)
    {
        tblHsWorkSub cTable = new tblHsWorkSub();
        try
        {
            cTable.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
            cTable.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
            cTable.InspID = cursor.getInt(cursor.getColumnIndex("InspID"));
            cTable.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
            cTable.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
            cTable.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
            cTable.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
            cTable.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
            cTable.ItemID = cursor.getInt(cursor.getColumnIndex("ItemID"));
            cTable.Specification = cursor.getString(cursor.getColumnIndex("Specification"));
            cTable.Description = cursor.getString(cursor.getColumnIndex("Description"));
            cTable.CurrentStatus = cursor.getString(cursor.getColumnIndex("CurrentStatus"));
            cTable.Status_Cont = cursor.getString(cursor.getColumnIndex("Status_Cont"));
            cTable.Status_Client = cursor.getString(cursor.getColumnIndex("Status_Client"));
            cTable.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
            cTable.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
            cTable.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cTable;
    }
}
