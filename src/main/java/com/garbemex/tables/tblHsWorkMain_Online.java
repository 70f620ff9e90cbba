/*
 * Mirrors one row of the SQLite table tblHsWorkMain_Online as public fields and maps that row
 * between the table schema, a JDBC ResultSet, ContentValues and an Android Cursor. A static method
 * builds the table from a column list, and static cursor mappers turn query rows into objects.
 * Instance methods insert or update the row. The update locates its target row by InternalID once
 * that id is known, and by MainID, PrjID and TabID before then. A lookup keyed on an item id and
 * the level ids held in QCHelper returns at most one record and marks it as already present.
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

public class tblHsWorkMain_Online
{
    ////////////////////////////////////////////////////////////////////
    // Static
    ////////////////////////////////////////////////////////////////////

    public static final String TABLE_NAME = "tblHsWorkMain_Online";

    /// <summary>
    /// CreateTableIfDoesNotExist
    /// </summary>
    /// <param name="SQLiteDatabase">A SQLiteDatabase object by which table would be created if not created.</param>
    public static void CreateTableIfDoesNotExist(SQLiteDatabase SQLiteDatabase)
    {
        // These column names must match the keys used in getContentValues and in both cursor
        // mappers, because the same strings are used for writing and for reading.
        ArrayList<QCDBColumn> columnList = new ArrayList<QCDBColumn>();
        // SQLite assigns this id on insert; getContentValues never supplies it.
        columnList.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columnList.add(new QCDBColumn("MainID", "INTEGER"));
        columnList.add(new QCDBColumn("PrjID", "INTEGER"));
        columnList.add(new QCDBColumn("TabID", "INTEGER"));
        columnList.add(new QCDBColumn("Cycle", "INTEGER"));
        columnList.add(new QCDBColumn("Level1ID", "INTEGER"));
        columnList.add(new QCDBColumn("Level2ID", "INTEGER"));
        columnList.add(new QCDBColumn("Level3ID", "INTEGER"));
        columnList.add(new QCDBColumn("Level4ID", "INTEGER"));
        columnList.add(new QCDBColumn("Level5ID", "INTEGER"));
        columnList.add(new QCDBColumn("Level6ID", "INTEGER"));
        columnList.add(new QCDBColumn("Location1", "TEXT"));
        columnList.add(new QCDBColumn("RaisedBy", "INTEGER"));
        columnList.add(new QCDBColumn("ChkdBy", "INTEGER"));
        columnList.add(new QCDBColumn("OrigDate", "TEXT"));
        columnList.add(new QCDBColumn("ChkdDate", "TEXT"));
        columnList.add(new QCDBColumn("ExpDate", "TEXT"));
        columnList.add(new QCDBColumn("CloseDate", "TEXT"));
        columnList.add(new QCDBColumn("CategoryID", "INTEGER"));
        columnList.add(new QCDBColumn("GroupID", "INTEGER"));
        columnList.add(new QCDBColumn("Notes", "TEXT"));
        columnList.add(new QCDBColumn("Contractor", "INTEGER"));
        columnList.add(new QCDBColumn("Status", "TEXT"));
        columnList.add(new QCDBColumn("IntimatedTo", "INTEGER"));
        columnList.add(new QCDBColumn("Modified", "TEXT"));
        columnList.add(new QCDBColumn("NewRec", "TEXT"));
        columnList.add(new QCDBColumn("Confirmed", "TEXT"));
        columnList.add(new QCDBColumn("Uploaded", "TEXT"));
        columnList.add(new QCDBColumn("NextActionBy", "TEXT"));

        // The full CREATE statement text comes from QCHelper and is executed as-is.
        String sqliteQuery = QCHelper.getCreateTableQuery(TABLE_NAME, columnList);
        SQLiteDatabase.execSQL(sqliteQuery);
    }


    ////////////////////////////////////////////////////////////////////
    // Internal
    ////////////////////////////////////////////////////////////////////

    public int InternalID = 0;
    /**
     * MainID, PrjID and TabID together identify the row in getWhereCondition while InternalID is
     * still 0.
     */
    public int MainID = 0;
    public int PrjID = 0;
    public int TabID = 0;
    public int Level1ID = 0;
    public int Level2ID = 0;
    public int Level3ID = 0;
    public int Level4ID = 0;
    public int Level5ID = 0;
    public int Level6ID = 0;
    public String Location1 = "";
    public int RaisedBy = 0;
    public int ChkdBy = 0;
    /**
     * The date fields start as null, unlike the other text fields, so a record that never had them
     * set is written with NULL dates rather than empty strings.
     */
    public String OrigDate = null;
    public String ChkdDate = null;
    public String ExpDate = null;
    public String CloseDate = null;
    public int CategoryID = 0;
    public int GroupID = 0;
    public String Notes = "";
    public int Contractor = 0;
    public String Status = "";
    public int IntimatedTo = 0;
    public String Modified = "";
    public String NewRec = "";
    public String Confirmed = "";
    public String Uploaded = "";
    public String NextActionBy = "";
    /**
     * Not a table column. Only QuerySelectForItemIDAndLevelIds sets it, to mark a record that was
     * found in the table.
     */
    public boolean isExiting = false;
    /**
     * Not a table column and not read or written by any method in this class.
     */
    public String  ChkListItemName = "";
    /**
     * Written and read like the other columns, except that CursorToTableForPrevVersion leaves it
     * at 0.
     */
    public int Cycle=0;

    public void UpdateValuesFromDB(ResultSet rs) throws SQLException
    {
        // InternalID is copied from the ResultSet, but insertValues does not use it, so a
        // reinserted row gets a new local id.
        this.InternalID = rs.getInt("InternalID");
        this.MainID = rs.getInt("MainID");
        this.PrjID = rs.getInt("PrjID");
        this.TabID = rs.getInt("TabID");
        this.Cycle = rs.getInt("Cycle");
        this.Level1ID = rs.getInt("Level1ID");
        this.Level2ID = rs.getInt("Level2ID");
        this.Level3ID = rs.getInt("Level3ID");
        this.Level4ID = rs.getInt("Level4ID");
        this.Level5ID = rs.getInt("Level5ID");
        this.Level6ID = rs.getInt("Level6ID");
        this.Location1 = rs.getString("Location1");
        this.RaisedBy = rs.getInt("RaisedBy");
        this.ChkdBy = rs.getInt("ChkdBy");
        this.OrigDate = rs.getString("OrigDate");;
        this.ChkdDate = rs.getString("ChkdDate");;
        this.ExpDate = rs.getString("ExpDate");
        this.CloseDate = rs.getString("CloseDate");;
        this.CategoryID = rs.getInt("CategoryID");
        this.GroupID = rs.getInt("GroupID");
        this.Notes = rs.getString("Notes");
        this.Contractor = rs.getInt("Contractor");;
        this.Status = rs.getString("Status");
        this.IntimatedTo = rs.getInt("IntimatedTo");
        this.NextActionBy = rs.getString("NextActionBy");
        // Modified, NewRec and Confirmed are reset instead of read, and Uploaded keeps whatever
        // value it already had, so a loaded row starts unconfirmed and not flagged new.
        this.Modified = "";
        this.NewRec = "";
        this.Confirmed = "No";

    }

    /// <summary>
    /// insertValues
    /// </summary>
    /// <param name="SQLiteDatabase">Database on which insert opearation is going to be performed.</param>
    public void insertValues(SQLiteDatabase SQLiteDatabase) {
        // getContentValues leaves out InternalID, so this field is not updated with the id SQLite
        // generates; a later updateValues on the same object therefore still matches by MainID,
        // PrjID and TabID.
        SQLiteDatabase.insert(TABLE_NAME, null, this.getContentValues());
    }

    /// <summary>
    /// updateValues
    /// </summary>
    /// <param name="SQLiteDatabase">Database on which update operation is going to be performed.</param>
    public void updateValues(SQLiteDatabase SQLiteDatabase) {
        // Writes every column except InternalID to the row chosen by getWhereCondition; with
        // InternalID 0 this can touch every row that shares the same MainID, PrjID and TabID.
        SQLiteDatabase.update(TABLE_NAME,this.getContentValues(),this.getWhereCondition(),null);
    }

    public static tblHsWorkMain_Online QuerySelectForItemIDAndLevelIds(SQLiteDatabase sQLiteDatabase, int itemID) {
        // The filter combines the given item id with the six current level ids held in QCHelper,
        // so the result depends on that shared state at call time.
        Cursor cursor = sQLiteDatabase.query(TABLE_NAME,null, getWhereConditionWithItemIDandLevelIds(itemID),null,null,null,null);
        tblHsWorkMain_Online onlineHSRecord= null;
        // Take the first matching record, if any
        cursor.moveToFirst();
        // Only the first matching row is used; any further matches are ignored.
        if (!cursor.isAfterLast()) {
            onlineHSRecord = tblHsWorkMain_Online.cursorToTable(cursor);
            // Flags the record so callers can tell a row read from the table apart from a new
            // object.
            onlineHSRecord.isExiting=true;
        }
        // Make sure to close the cursor
        cursor.close();
        // Null means that no row matched.
        return onlineHSRecord;
    }



    private String getWhereCondition()
    {
        String where="";
        // Example: with InternalID 0, MainID 5, PrjID 2 and TabID 3 the result is "MainID=5 And
        // PrjID=2 And TabID=3"; with InternalID 12 it is "InternalID=12".
        if(this.InternalID==0)
            where="MainID=" + this.MainID + " And PrjID=" + this.PrjID + " And TabID=" + this.TabID;

        else
            where="InternalID=" + this.InternalID;
        return  where;
    }

    private static String getWhereConditionWithItemIDandLevelIds(int itemID)
    {
        // Example: with itemID 7 and every QCHelper level id 0 this gives "ItemID=7 AND Level1ID=0
        // AND Level2ID=0 … AND Level6ID=0"; the level values are converted to long before
        // concatenation.
        return   "ItemID=" + itemID +
                " AND " + "Level1ID=" + (long) QCHelper.level1ID +
                " AND " + "Level2ID=" + (long) QCHelper.Level2ID +
                " AND " + "Level3ID=" + (long) QCHelper.Level3ID +
                " AND " + "Level4ID=" + (long) QCHelper.Level4ID +
                " AND " + "Level5ID=" + (long) QCHelper.Level5ID +
                " AND " + "Level6ID=" + (long) QCHelper.Level6ID;
    }

    /// <summary>
    /// getContentValues
    /// </summary>
    /// <returns>ContentValues object which holds all the data values of an object.</returns>
    public ContentValues getContentValues() {
        // Built fresh on each call and used for both insert and update.
        ContentValues contentValues = new ContentValues();

        // InternalID is left out so that inserts let SQLite generate it and updates never change
        // it.
        contentValues.put("MainID", MainID);
        contentValues.put("PrjID", PrjID);
        contentValues.put("TabID", TabID);
        contentValues.put("Cycle", Cycle);
        contentValues.put("Level1ID", Level1ID);
        contentValues.put("Level2ID", Level2ID);
        contentValues.put("Level3ID", Level3ID);
        contentValues.put("Level4ID", Level4ID);
        contentValues.put("Level5ID", Level5ID);
        contentValues.put("Level6ID", Level6ID);
        contentValues.put("Location1", Location1);
        contentValues.put("RaisedBy", RaisedBy);
        contentValues.put("ChkdBy", ChkdBy);
        contentValues.put("OrigDate", OrigDate);
        contentValues.put("ChkdDate", ChkdDate);
        contentValues.put("ExpDate", ExpDate);
        contentValues.put("CloseDate", CloseDate);
        contentValues.put("CategoryID", CategoryID);
        contentValues.put("GroupID", GroupID);
        contentValues.put("Notes", Notes);
        contentValues.put("Contractor", Contractor);
        contentValues.put("Status", Status);
        contentValues.put("IntimatedTo", IntimatedTo);
        contentValues.put("Modified", Modified);
        contentValues.put("NewRec", NewRec);
        contentValues.put("Confirmed", Confirmed);
        contentValues.put("Uploaded", Uploaded);
        contentValues.put("NextActionBy", NextActionBy);
        return contentValues;
    }

    /// <summary>
    /// cursorToTable
    /// </summary>
    /// <returns>A tblHsWorkMain_Online object which holds all the data within provided Cursor object.</returns>
    /// <param name="cursor">A Cursor object from the cursor of which data is required to be fetched.</param>
    public static tblHsWorkMain_Online cursorToTable(Cursor cursor) {
        tblHsWorkMain_Online oTable = new tblHsWorkMain_Online();
        // Each column is looked up by name, so the cursor must carry every column listed here; a
        // projection that omits one will not map.
        oTable.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
        oTable.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
        oTable.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        oTable.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
        oTable.Cycle = cursor.getInt(cursor.getColumnIndex("Cycle"));
        oTable.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
        oTable.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
        oTable.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
        oTable.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
        oTable.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
        oTable.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
        oTable.Location1 = cursor.getString(cursor.getColumnIndex("Location1"));
        oTable.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
        oTable.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
        oTable.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
        oTable.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
        oTable.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
        oTable.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
        oTable.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
        oTable.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
        oTable.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
        oTable.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
        oTable.Status = cursor.getString(cursor.getColumnIndex("Status"));
        oTable.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
        oTable.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
        oTable.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
        oTable.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
        oTable.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
        oTable.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
        return oTable;
    }

    public static tblHsWorkMain_Online CursorToTableForPrevVersion(Cursor cursor)
    {
        tblHsWorkMain_Online tblHsWorkMain = new tblHsWorkMain_Online();

        // Identical to cursorToTable except that Cycle is not read, so objects built here keep
        // Cycle at 0 and write 0 if they are saved again.
        tblHsWorkMain.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
        tblHsWorkMain.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
        tblHsWorkMain.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        tblHsWorkMain.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
        tblHsWorkMain.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
        tblHsWorkMain.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
        tblHsWorkMain.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
        tblHsWorkMain.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
        tblHsWorkMain.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
        tblHsWorkMain.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
        tblHsWorkMain.Location1 = cursor.getString(cursor.getColumnIndex("Location1"));
        tblHsWorkMain.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
        tblHsWorkMain.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
        tblHsWorkMain.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
        tblHsWorkMain.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
        tblHsWorkMain.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
        tblHsWorkMain.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
        tblHsWorkMain.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
        tblHsWorkMain.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
        tblHsWorkMain.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
        tblHsWorkMain.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
        tblHsWorkMain.Status = cursor.getString(cursor.getColumnIndex("Status"));
        tblHsWorkMain.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
        tblHsWorkMain.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
        tblHsWorkMain.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
        tblHsWorkMain.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
        tblHsWorkMain.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
        tblHsWorkMain.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
        return tblHsWorkMain;
    }

}
