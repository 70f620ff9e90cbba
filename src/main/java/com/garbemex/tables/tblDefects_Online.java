/*
 * Models one defect as public fields that mirror the columns of tblDefects_Online, plus isExiting
 * and ChkListItemName, which are held only in memory. Rows come in from a local Cursor through
 * cursorToTable or from a JDBC ResultSet through UpdateValuesFromDB. They go out through
 * getContentValues on insert and the narrower getContentValuesForUpdate on update.
 * getWhereCondition chooses the row an update targets. The NewRec and Modified text flags track
 * local changes that have not been uploaded; the list class filters and resets rows by them.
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

public class tblDefects_Online {
    public final static String TABLE_NAME = "tblDefects_Online";
    /**
     * The local autoincrement key. A value of 0 makes getWhereCondition match by DfctID, TabID and
     * levels instead.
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
     * Dates are stored as text. ChkdDate is ordered through SQLite's datetime(), so its text must
     * be in a form that function parses.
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
     * 'Yes' marks a row created on this device. deleteAllData and MarkAsUploaded use 'N' for rows
     * already in sync.
     */
    public String NewRec = "";
    /**
     * 'Yes' or 'Y' marks a locally edited row waiting for upload.
     */
    public String Modified = "";
    public int Contractor = 0;
    public int IntimatedTo = 0;
    public int ReAssignedTo = 0;
    /**
     * Not a column. The list's query helpers set it to true for rows loaded from the local table.
     */
    public boolean isExiting = false;
    /**
     * Not in the table schema or in either ContentValues set, so it is never stored.
     */
    public String ChkListItemName = "";
    public String Uploaded = "";
    public String NextActionBy = "";

    public tblDefects_Online(){}

    /**
     * Reads the ResultSet's current row without moving the ResultSet. Uploaded is not read and
     * keeps its previous value.
     */
    public void UpdateValuesFromDB(ResultSet rst) throws SQLException
    {
        InternalID = rst.getInt("InternalID");
        DfctID = rst.getInt("DfctID");
        PrjID = rst.getInt("PrjID");
        TabID = rst.getInt("TabID");
        Level1ID = rst.getLong("Level1ID");
        Level2ID = rst.getLong("Level2ID");
        Level3ID = rst.getLong("Level3ID");
        Level4ID = rst.getLong("Level4ID");
        Level5ID = rst.getLong("Level5ID");
        Level6ID = rst.getLong("Level6ID");
        MainItm = rst.getString("MainItm");
        SubItm = rst.getString("SubItm");
        Orient = rst.getString("Orient");
        DfctType = rst.getString("DfctType");
        Defect = rst.getString("Defect");
        Notes = rst.getString("Notes");
        Status = rst.getString("Status");
        OrigDate = rst.getString("OrigDate");
        ChkdDate = rst.getString("ChkdDate");
        ExpDate = rst.getString("ExpDate");
        CloseDate = rst.getString("CloseDate");
        Closed = rst.getString("Closed");
        ChkdUser = rst.getString("ChkdUser");
        RaisedBy = rst.getInt("RaisedBy");
        ChkdBy = rst.getInt("ChkdBy");
        UID = rst.getInt("UID");
        Contractor = rst.getInt("Contractor");
        IntimatedTo = rst.getInt("IntimatedTo");
        ReAssignedTo = rst.getInt("ReAssignedTo");
        NextActionBy = rst.getString("NextActionBy");
        // Blank flags mark a downloaded row as neither new nor modified, so pending-upload queries
        // skip it.
        NewRec = "";
        Modified = "";
    }
    /**
     * Builds the column list and runs the SQL returned by QCHelper.getCreateTableQuery. Under
     * SQLite's affinity rules the declared type LONG gets NUMERIC affinity, which still stores
     * whole numbers as integers.
     */
    public static void createTableIfDoesNotExist(SQLiteDatabase sqLiteDB) {
        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
        // Insert values never include this column, so SQLite assigns it.
        columns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.add(new QCDBColumn("DfctID", "INTEGER"));
        columns.add(new QCDBColumn("PrjID", "INTEGER"));
        columns.add(new QCDBColumn("TabID", "INTEGER"));
        columns.add(new QCDBColumn("Level1ID", "LONG"));
        columns.add(new QCDBColumn("Level2ID", "LONG"));
        columns.add(new QCDBColumn("Level3ID", "LONG"));
        columns.add(new QCDBColumn("Level4ID", "LONG"));
        columns.add(new QCDBColumn("Level5ID", "LONG"));
        columns.add(new QCDBColumn("Level6ID", "LONG"));
        columns.add(new QCDBColumn("MainItm", "TEXT"));
        columns.add(new QCDBColumn("SubItm", "TEXT"));
        columns.add(new QCDBColumn("Orient", "TEXT"));
        columns.add(new QCDBColumn("DfctType", "TEXT"));
        columns.add(new QCDBColumn("Defect", "TEXT"));
        columns.add(new QCDBColumn("Notes", "TEXT"));
        columns.add(new QCDBColumn("Status", "TEXT"));
        columns.add(new QCDBColumn("OrigDate", "TEXT"));
        columns.add(new QCDBColumn("ChkdDate", "TEXT"));
        columns.add(new QCDBColumn("ExpDate", "TEXT"));
        columns.add(new QCDBColumn("CloseDate", "TEXT"));
        columns.add(new QCDBColumn("Closed", "TEXT"));
        columns.add(new QCDBColumn("RaisedBy", "INTEGER"));
        columns.add(new QCDBColumn("ChkdBy", "INTEGER"));
        columns.add(new QCDBColumn("ChkdUser", "TEXT"));
        columns.add(new QCDBColumn("UID", "INTEGER"));
        columns.add(new QCDBColumn("NewRec", "TEXT"));
        columns.add(new QCDBColumn("Modified", "TEXT"));
        columns.add(new QCDBColumn("Contractor", "INTEGER"));
        columns.add(new QCDBColumn("IntimatedTo", "INTEGER"));
        columns.add(new QCDBColumn("ReAssignedTo", "INTEGER"));
        columns.add(new QCDBColumn("Uploaded", "TEXT"));
        columns.add(new QCDBColumn("NextActionBy", "TEXT"));
        String query = QCHelper.getCreateTableQuery(TABLE_NAME, columns);
        sqLiteDB.execSQL(query);
    }
    /**
     * The row id returned by insert is discarded. SQLiteDatabase.insert returns -1 on failure
     * instead of throwing, so a failed insert goes unnoticed here.
     */
    public void insertValues(SQLiteDatabase sqLiteDB) {
        ContentValues values = getContentValues();
        sqLiteDB.insert(tblDefects_Online.TABLE_NAME, null, values);
    }
    public void updateValues(SQLiteDatabase sqLiteDB) {
        ContentValues values = getContentValuesForUpdate();
        // Writes only the editable subset to every row that matches getWhereCondition.
        sqLiteDB.update(TABLE_NAME, values, getWhereCondition(), null);
    }
    /**
     * Returns the first matching row with isExiting set, or null when nothing matches.
     */
    public static tblDefects_Online querySelectForItemIDAndLevelIds(SQLiteDatabase sqLiteDB) {
        tblDefects_Online aItem = null;
        Cursor cursor = sqLiteDB.query(TABLE_NAME, null, getWhereConditionWithItemIDandLevelIds(), null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            aItem = cursorToTable(cursor);
            aItem.isExiting = true;
        }
        cursor.close();
        return aItem;
    }
    /**
     * Example: InternalID 0, DfctID 12, TabID 3, Level1ID 5 and other levels 0 gives "DfctID=12
     * AND TabID=3 AND Level1ID=5 AND Level2ID=0 AND ... AND Level6ID=0". PrjID is not part of this
     * key.
     */
    private String getWhereCondition() {
        String condition = "";
        if(InternalID==0)
            condition = "DfctID=" +  DfctID + " AND TabID=" + TabID + " AND Level1ID=" + Level1ID + " AND Level2ID=" + Level2ID + " AND Level3ID=" + Level3ID + " AND Level4ID=" + Level4ID+ " AND Level5ID=" + Level5ID+ " AND Level6ID=" + Level6ID;
        else
            condition = "InternalID=" +  InternalID;
        return condition;
    }

    private static String getWhereConditionWithItemIDandLevelIds() {
        // Any other type, and null, fails every instanceof test and leaves all levels at 0.
        Object level = QCHelper.SelectedLevelObject;
        long level1 = 0;
        long level2 = 0;
        long level3 = 0;
        long level4 = 0;
        if(level instanceof tblLevel1){
            level1 = ((tblLevel1)level).level1ID;
        }
        else if(level instanceof tblLevel2){
            tblLevel2 tmpLevel = (tblLevel2)level;
            level1 = tmpLevel.level1ID;
            level2 = tmpLevel.level2ID;
        }
        else if(level instanceof tblLevel3){
            tblLevel3 tmpLevel = (tblLevel3)level;
            level1 = tmpLevel.level1ID;
            level2 = tmpLevel.level2ID;
            level3 = tmpLevel.level3ID;
        }
        else if(level instanceof tblLevel4){
            tblLevel4 tmpLevel = (tblLevel4)level;
            level1 = tmpLevel.level1ID;
            level2 = tmpLevel.level2ID;
            level3 = tmpLevel.level3ID;
            level4 = tmpLevel.level4ID;
        }

        // Level5ID and Level6ID are fixed at 0. Example: a tblLevel2 with level1ID 5 and level2ID
        // 8 matches only rows with Level1ID 5 and Level2ID 8 whose Level3ID through Level6ID are
        // all 0.
        String condition = " Level1ID=" + level1 + " AND Level2ID=" + level2 + " AND Level3ID=" + level3 + " AND Level4ID=" + level4 + " AND Level5ID=0 AND Level6ID=0";
        return condition;
    }

    public ContentValues getContentValues() {
        // Holds every column except InternalID.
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

    public ContentValues getContentValuesForUpdate() {
        // DfctID, PrjID, TabID, the level IDs, MainItm, SubItm, Defect, OrigDate, RaisedBy and
        // NewRec are left untouched. A row inserted with NewRec 'Yes' keeps that value until
        // MarkAsUploaded.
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

    public static tblDefects_Online cursorToTable(Cursor cursor) {
        // Reads the cursor's current row without moving it. The cursor must include every listed
        // column, which the callers' all-column queries provide. isExiting is left false for the
        // caller to set.
        tblDefects_Online aItem = new tblDefects_Online();
        aItem.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
        aItem.DfctID = cursor.getInt(cursor.getColumnIndex("DfctID"));
        aItem.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        aItem.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
        aItem.Level1ID = cursor.getLong(cursor.getColumnIndex("Level1ID"));
        aItem.Level2ID  = cursor.getLong(cursor.getColumnIndex("Level2ID"));
        aItem.Level3ID  = cursor.getLong(cursor.getColumnIndex("Level3ID"));
        aItem.Level4ID  = cursor.getLong(cursor.getColumnIndex("Level4ID"));
        aItem.Level5ID  = cursor.getLong(cursor.getColumnIndex("Level5ID"));
        aItem.Level6ID  = cursor.getLong(cursor.getColumnIndex("Level6ID"));
        aItem.MainItm = cursor.getString(cursor.getColumnIndex("MainItm"));
        aItem.SubItm = cursor.getString(cursor.getColumnIndex("SubItm"));
        aItem.Orient = cursor.getString(cursor.getColumnIndex("Orient"));
        aItem.DfctType = cursor.getString(cursor.getColumnIndex("DfctType"));
        aItem.Defect = cursor.getString(cursor.getColumnIndex("Defect"));
        aItem.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
        aItem.Status  = cursor.getString(cursor.getColumnIndex("Status"));
        aItem.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
        aItem.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
        aItem.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
        aItem.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
        aItem.Closed = cursor.getString(cursor.getColumnIndex("Closed"));
        aItem.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
        aItem.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
        aItem.ChkdUser = cursor.getString(cursor.getColumnIndex("ChkdUser"));
        aItem.UID = cursor.getInt(cursor.getColumnIndex("UID"));
        aItem.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
        aItem.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
        aItem.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
        aItem.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
        aItem.ReAssignedTo = cursor.getInt(cursor.getColumnIndex("ReAssignedTo"));
        aItem.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
        aItem.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
        return aItem;
    }

}
