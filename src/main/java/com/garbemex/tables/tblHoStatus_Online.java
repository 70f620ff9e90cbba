/*
 * Represents one row of the tblHoStatus_Online table: InternalID, PrjID, five numbered level ids,
 * LevelID, LevelNo, and two text values, CRMHandover and KeyHandover, each with a marked-on text
 * and a marked-by id. It converts between a JDBC ResultSet row, the local SQLite table it creates
 * and an Android Cursor. tblHoStatusArrayList_Online calls insertValues, updateValues and
 * cursorToTable on it.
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

public class tblHoStatus_Online {

    public static final String TABLE_NAME = "tblHoStatus_Online";

    public int InternalID = 0;
    public int PrjID = 0;
    public int Level1ID = 0;
    public int Level2ID = 0;
    public int Level3ID = 0;
    public int Level4ID = 0;
    public int Level5ID = 0;
    public int LevelID = 0;
    public int LevelNo = 0;
    public String CRMHandover = "";
    public String KeyHandover = "";
    /**
     * These start as null rather than empty text, so a row saved before they are set stores NULL
     * in those columns.
     */
    public String CrmMarkedOn = null;
    public String KeyMarkedOn = null;
    /**
     * These field names differ from the CrmMarkedBy and KeyMarkedBy columns they map to, so every
     * read and write below spells the column names out separately.
     */
    public int CrmMarkerdBy = 0;
    public int KeyMarkerdBy = 0;

    public tblHoStatus_Online() {

    }

    /**
     * Copies the ResultSet's current row without advancing it. getInt returns 0 for SQL NULL, and
     * the string columns may come back null.
     */
    public void UpdateValuesFromDB(ResultSet rSet) throws SQLException {
        this.InternalID = rSet.getInt("InternalID");
        this.PrjID = rSet.getInt("PrjID");
        this.Level1ID = rSet.getInt("Level1ID");
        this.Level2ID = rSet.getInt("Level2ID");
        this.Level3ID = rSet.getInt("Level3ID");
        this.Level4ID = rSet.getInt("Level4ID");
        this.Level5ID = rSet.getInt("Level5ID");
        this.LevelID = rSet.getInt("LevelID");
        this.LevelNo = rSet.getInt("LevelNo");
        this.CRMHandover = rSet.getString("CRMHandover");
        this.KeyHandover = rSet.getString("KeyHandover");
        this.CrmMarkedOn = rSet.getString("CrmMarkedOn");
        this.KeyMarkedOn = rSet.getString("KeyMarkedOn");
        this.CrmMarkerdBy = rSet.getInt("CrmMarkedBy");
        this.KeyMarkerdBy = rSet.getInt("KeyMarkedBy");

    }

    public static void CreateTableIfDoesNotExist(SQLiteDatabase db) {
        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();

        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so each inserted row
        // gets a new InternalID.
        columns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.add(new QCDBColumn("PrjID", "INTEGER"));
        columns.add(new QCDBColumn("Level1ID", "INTEGER"));
        columns.add(new QCDBColumn("Level2ID", "INTEGER"));
        columns.add(new QCDBColumn("Level3ID", "INTEGER"));
        columns.add(new QCDBColumn("Level4ID", "INTEGER"));
        columns.add(new QCDBColumn("Level5ID", "INTEGER"));
        columns.add(new QCDBColumn("LevelID", "INTEGER"));
        columns.add(new QCDBColumn("LevelNo", "INTEGER"));
        columns.add(new QCDBColumn("CRMHandover", "TEXT"));
        columns.add(new QCDBColumn("KeyHandover", "TEXT"));
        columns.add(new QCDBColumn("CrmMarkedOn", "TEXT"));
        columns.add(new QCDBColumn("KeyMarkedOn", "TEXT"));
        columns.add(new QCDBColumn("CrmMarkedBy", "INTEGER"));
        columns.add(new QCDBColumn("KeyMarkedBy", "INTEGER"));
        // The create statement text comes from QCHelper.getCreateTableQuery, built from these
        // fifteen name/type pairs.
        db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, columns));
    }

    public void insertValues(SQLiteDatabase db) {
        ContentValues values = this.getContentValues();
        db.insert(TABLE_NAME, null, values);
    }

    public void updateValues(SQLiteDatabase db) {
        ContentValues values = this.getContentValues();
        // Updates every row that matches both InternalID and PrjID. Since InternalID is the
        // primary key, at most one row changes.
        db.update(TABLE_NAME, values, this.getWhereCondition(), null);
    }

    /**
     * For InternalID 5 and PrjID 12 this yields "InternalID=5 And PrjID=12".
     */
    private String getWhereCondition() {
        String WhereCondition = "InternalID=" + this.InternalID + " And PrjID=" + this.PrjID;
        return WhereCondition;
    }

    /**
     * Uses the argument as ItemID and combines it with the six static level ids held in QCHelper,
     * each cast to long. With argument 3 the text starts "ItemID=3 AND Level1ID=".
     */
    private static String getWhereConditionWithItemIDandLevelIds(int InternalID) {
        String WhereCondition = "ItemID=" + InternalID + " AND Level1ID=" + (long) QCHelper.level1ID + " AND Level2ID=" + (long) QCHelper.Level2ID + " AND Level3ID=" + (long) QCHelper.Level3ID + " AND Level4ID=" + (long) QCHelper.Level4ID + " AND Level5ID=" + (long) QCHelper.Level5ID + " AND Level6ID=" + (long) QCHelper.Level6ID;
        return WhereCondition;
    }

    /**
     * InternalID is left out, so insert lets SQLite assign it and update never changes the key.
     * CrmMarkedOn and KeyMarkedOn are put even when null, which writes NULL.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("PrjID", this.PrjID);
        values.put("Level1ID", this.Level1ID);
        values.put("Level2ID", this.Level2ID);
        values.put("Level3ID", this.Level3ID);
        values.put("Level4ID", this.Level4ID);
        values.put("Level5ID", this.Level5ID);
        values.put("LevelID", this.LevelID);
        values.put("LevelNo", this.LevelNo);
        values.put("CRMHandover", this.CRMHandover);
        values.put("KeyHandover", this.KeyHandover);
        values.put("CrmMarkedOn", this.CrmMarkedOn);
        values.put("KeyMarkedOn", this.KeyMarkedOn);
        values.put("CrmMarkedBy", this.CrmMarkerdBy);
        values.put("KeyMarkedBy", this.KeyMarkerdBy);

        return values;
    }

    /**
     * Each column is looked up by name, so the cursor must include all fifteen columns.
     * QuerySelectAll and QueryGetQADetails request every column by passing null.
     */
    public static tblHoStatus_Online cursorToTable(Cursor cursor) {
        tblHoStatus_Online objHoStatus = new tblHoStatus_Online();
        objHoStatus.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
        objHoStatus.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        objHoStatus.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
        objHoStatus.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
        objHoStatus.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
        objHoStatus.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
        objHoStatus.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
        objHoStatus.LevelID = cursor.getInt(cursor.getColumnIndex("LevelID"));
        objHoStatus.LevelNo = cursor.getInt(cursor.getColumnIndex("LevelNo"));
        objHoStatus.CRMHandover = cursor.getString(cursor.getColumnIndex("CRMHandover"));
        objHoStatus.KeyHandover = cursor.getString(cursor.getColumnIndex("KeyHandover"));
        objHoStatus.CrmMarkedOn = cursor.getString(cursor.getColumnIndex("CrmMarkedOn"));
        objHoStatus.KeyMarkedOn = cursor.getString(cursor.getColumnIndex("KeyMarkedOn"));
        objHoStatus.CrmMarkerdBy = cursor.getInt(cursor.getColumnIndex("CrmMarkedBy"));
        objHoStatus.KeyMarkerdBy = cursor.getInt(cursor.getColumnIndex("KeyMarkedBy"));
        return objHoStatus;
    }
}
