/*
 * Holds one row of the local tblQaWorkMain table and converts it between a JDBC result set,
 * ContentValues and a SQLite cursor. Server rows arrive through UpdateValuesFromDB, which also
 * resets the local Modified, NewRec and Confirmed flags. They are stored with insertValues or
 * updateValues. InternalID is the local auto-increment key: it is never written through
 * ContentValues, and updateValues uses it to pick the target row when it is set, falling back to
 * MainID, project and tab when it is 0. QuerySelectForItemIDAndLevelIds builds its filter from the
 * level ids held in static QCHelper fields, so those must be set before it runs.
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

public class tblQaWorkMain {

    public static final String TABLE_NAME = "tblQaWorkMain";
    /**
     * The local auto-increment key. SQLite assigns it on insert because getContentValues never
     * includes it, and a value of 0 means the row has not been read back from the table.
     */
    public int InternalID = 0;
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
     * The four date fields default to null rather than "", so an unset date is stored as SQL NULL.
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
    public String DwgNo = "";
    public String WI_Spec = "";
    public int IntimatedTo = 0;
    public String Modified = "";
    public String NewRec = "";
    public String Confirmed = "";
    public String Uploaded = "";
    public String NextActionBy = "";
    /**
     * Set only by QuerySelectForItemIDAndLevelIds. Neither it nor ChkListItemName is a table
     * column, so neither is saved.
     */
    public boolean isExiting = false;
    public String ChkListItemName = "";
    public int Cycle = 0;

    /**
     * Reads InternalID, MainID and the other data columns by name. Uploaded is not read and keeps
     * its current value, and a SQL NULL string replaces the "" default with null.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        this.InternalID = resultSet.getInt("InternalID");
        this.MainID = resultSet.getInt("MainID");
        this.PrjID = resultSet.getInt("PrjID");
        this.TabID = resultSet.getInt("TabID");
        this.Cycle = resultSet.getInt("Cycle");
        this.Level1ID = resultSet.getInt("Level1ID");
        this.Level2ID = resultSet.getInt("Level2ID");
        this.Level3ID = resultSet.getInt("Level3ID");
        this.Level4ID = resultSet.getInt("Level4ID");
        this.Level5ID = resultSet.getInt("Level5ID");
        this.Level6ID = resultSet.getInt("Level6ID");
        this.Location1 = resultSet.getString("Location1");
        this.RaisedBy = resultSet.getInt("RaisedBy");
        this.ChkdBy = resultSet.getInt("ChkdBy");
        this.OrigDate = resultSet.getString("OrigDate");
        this.ChkdDate = resultSet.getString("ChkdDate");
        this.ExpDate = resultSet.getString("ExpDate");
        this.CloseDate = resultSet.getString("CloseDate");
        this.CategoryID = resultSet.getInt("CategoryID");
        this.GroupID = resultSet.getInt("GroupID");
        this.Notes = resultSet.getString("Notes");
        this.Contractor = resultSet.getInt("Contractor");
        this.Status = resultSet.getString("Status");
        this.DwgNo = resultSet.getString("DwgNo");
        this.WI_Spec = resultSet.getString("WI_Spec");
        this.IntimatedTo = resultSet.getInt("IntimatedTo");
        this.NextActionBy = resultSet.getString("NextActionBy");
        // These are local state flags rather than server columns, so each server load starts with
        // Modified and NewRec empty and Confirmed set to "No".
        this.Modified = "";
        this.NewRec = "";
        this.Confirmed = "No";
    }

    /**
     * Contains every table column except InternalID, so one map serves both insert and update
     * without touching the key.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("MainID", this.MainID);
        contentValues.put("PrjID", this.PrjID);
        contentValues.put("TabID", this.TabID);
        contentValues.put("Cycle", this.Cycle);
        contentValues.put("Level1ID", this.Level1ID);
        contentValues.put("Level2ID", this.Level2ID);
        contentValues.put("Level3ID", this.Level3ID);
        contentValues.put("Level4ID", this.Level4ID);
        contentValues.put("Level5ID", this.Level5ID);
        contentValues.put("Level6ID", this.Level6ID);
        contentValues.put("Location1", this.Location1);
        contentValues.put("RaisedBy", this.RaisedBy);
        contentValues.put("ChkdBy", this.ChkdBy);
        contentValues.put("OrigDate", this.OrigDate);
        contentValues.put("ChkdDate", this.ChkdDate);
        contentValues.put("ExpDate", this.ExpDate);
        contentValues.put("CloseDate", this.CloseDate);
        contentValues.put("CategoryID", this.CategoryID);
        contentValues.put("GroupID", this.GroupID);
        contentValues.put("Notes", this.Notes);
        contentValues.put("Contractor", this.Contractor);
        contentValues.put("Status", this.Status);
        contentValues.put("DwgNo", this.DwgNo);
        contentValues.put("WI_Spec", this.WI_Spec);
        contentValues.put("IntimatedTo", this.IntimatedTo);
        contentValues.put("Modified", this.Modified);
        contentValues.put("NewRec", this.NewRec);
        contentValues.put("Confirmed", this.Confirmed);
        contentValues.put("Uploaded", this.Uploaded);
        contentValues.put("NextActionBy", this.NextActionBy);
        return contentValues;
    }

    /**
     * InternalID is the only key. MainID, PrjID and TabID carry no constraint, so duplicate server
     * rows are possible.
     */
    public static void CreateTableIfDoesNotExist(SQLiteDatabase _SQLiteDatabase) {
        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.add(new QCDBColumn("MainID", "INTEGER"));
        columns.add(new QCDBColumn("PrjID", "INTEGER"));
        columns.add(new QCDBColumn("TabID", "INTEGER"));
        columns.add(new QCDBColumn("Cycle", "INTEGER"));
        columns.add(new QCDBColumn("Level1ID", "INTEGER"));
        columns.add(new QCDBColumn("Level2ID", "INTEGER"));
        columns.add(new QCDBColumn("Level3ID", "INTEGER"));
        columns.add(new QCDBColumn("Level4ID", "INTEGER"));
        columns.add(new QCDBColumn("Level5ID", "INTEGER"));
        columns.add(new QCDBColumn("Level6ID", "INTEGER"));
        columns.add(new QCDBColumn("Location1", "TEXT"));
        columns.add(new QCDBColumn("RaisedBy", "INTEGER"));
        columns.add(new QCDBColumn("ChkdBy", "INTEGER"));
        columns.add(new QCDBColumn("OrigDate", "TEXT"));
        columns.add(new QCDBColumn("ChkdDate", "TEXT"));
        columns.add(new QCDBColumn("ExpDate", "TEXT"));
        columns.add(new QCDBColumn("CloseDate", "TEXT"));
        columns.add(new QCDBColumn("CategoryID", "INTEGER"));
        columns.add(new QCDBColumn("GroupID", "INTEGER"));
        columns.add(new QCDBColumn("Notes", "TEXT"));
        columns.add(new QCDBColumn("Contractor", "INTEGER"));
        columns.add(new QCDBColumn("Status", "TEXT"));
        columns.add(new QCDBColumn("DwgNo", "TEXT"));
        columns.add(new QCDBColumn("WI_Spec", "TEXT"));
        columns.add(new QCDBColumn("IntimatedTo", "INTEGER"));
        columns.add(new QCDBColumn("Modified", "TEXT"));
        columns.add(new QCDBColumn("NewRec", "TEXT"));
        columns.add(new QCDBColumn("Confirmed", "TEXT"));
        columns.add(new QCDBColumn("Uploaded", "TEXT"));
        columns.add(new QCDBColumn("NextActionBy", "TEXT"));
        String createTableQuery = QCHelper.getCreateTableQuery(TABLE_NAME, columns);
        _SQLiteDatabase.execSQL(createTableQuery);
    }

    /**
     * Inserts a new row each call, even if a row with the same MainID already exists. Use
     * updateValues to change an existing row.
     */
    public void insertValues(SQLiteDatabase database) {
        database.insert(TABLE_NAME, null, this.getContentValues());
    }

    /**
     * Overwrites every non-key column of the matched rows with this object's values, including
     * Modified, NewRec, Confirmed and Uploaded. When InternalID is 0 the match is by MainID,
     * project and tab, and more than one row can change.
     */
    public void updateValues(SQLiteDatabase database) {
        database.update(TABLE_NAME, this.getContentValues(), this.getWhereCondition(), null);
    }


    /**
     * Returns the first matching row with isExiting set to true, or null when nothing matches. The
     * filter combines the given ItemID with the six level ids currently held in QCHelper.
     */
    public static tblQaWorkMain QuerySelectForItemIDAndLevelIds(SQLiteDatabase database, int ItemID) {

        Cursor cursor = database.query(TABLE_NAME, null,
                getWhereConditionWithItemIDandLevelIds(ItemID), null, null, null, null);

        cursor.moveToFirst();

        tblQaWorkMain row = null;

        // Only the first row is used. The break ends the loop after one pass.
        while (!cursor.isAfterLast()) {
            row = tblQaWorkMain.cursorToTable(cursor);
            row.isExiting = true;
            break;
        }
        cursor.close();
        return row;
    }

    /**
     * For example, InternalID 42 gives "InternalID=42", while InternalID 0 with MainID 7, PrjID 5
     * and TabID 3 gives "MainID=7 And PrjID=5 And TabID=3".
     */
    private String getWhereCondition() {
        // Rows without a local InternalID are matched by MainID, project and tab
        return this.InternalID == 0 ? "MainID=" + this.MainID + " And " + "PrjID=" + this.PrjID + " And " + "TabID=" + this.TabID :
                "InternalID=" + this.InternalID;
    }

    /**
     * For example, ItemID 9 with level ids 1, 2, 0, 0, 0, 0 gives "ItemID=9 AND Level1ID=1 AND
     * Level2ID=2 AND Level3ID=0 AND Level4ID=0 AND Level5ID=0 AND Level6ID=0".
     */
    private static String getWhereConditionWithItemIDandLevelIds(int ItemID) {
        return "ItemID=" + ItemID + " AND Level1ID=" + (long) QCHelper.level1ID + " AND Level2ID=" + (long) QCHelper.Level2ID + " AND Level3ID=" + (long) QCHelper.Level3ID + " AND Level4ID=" + (long) QCHelper.Level4ID + " AND Level5ID=" + (long) QCHelper.Level5ID + " AND Level6ID=" + (long) QCHelper.Level6ID;
    }

    /**
     * Reads every column by name, including InternalID and the local flags, so the cursor must
     * contain all of them. A missing name makes getColumnIndex return -1 and the read fails.
     */
    public static tblQaWorkMain cursorToTable(Cursor cursor) {
        tblQaWorkMain row = new tblQaWorkMain();
        row.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
        row.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
        row.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        row.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
        row.Cycle = cursor.getInt(cursor.getColumnIndex("Cycle"));
        row.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
        row.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
        row.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
        row.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
        row.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
        row.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
        row.Location1 = cursor.getString(cursor.getColumnIndex("Location1"));
        row.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
        row.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
        row.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
        row.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
        row.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
        row.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
        row.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
        row.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
        row.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
        row.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
        row.Status = cursor.getString(cursor.getColumnIndex("Status"));
        row.DwgNo = cursor.getString(cursor.getColumnIndex("DwgNo"));
        row.WI_Spec = cursor.getString(cursor.getColumnIndex("WI_Spec"));
        row.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
        row.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
        row.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
        row.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
        row.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
        row.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
        return row;
    }

}
