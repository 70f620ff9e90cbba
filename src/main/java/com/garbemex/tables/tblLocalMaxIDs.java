/*
 * Holds one row of integer counters keyed by PrjID and TabID, and moves it between a JDBC
 * ResultSet, Android ContentValues and a SQLite Cursor. createTableIfDoesNotExist builds the table
 * from a column list through QCHelper. getContentValues feeds both insertValues and updateValues,
 * and cursorToTable is the reverse mapping used by querySelectAll. Column names are repeated as
 * string literals in four mapping methods, so a new counter must be added to each of them.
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

public class tblLocalMaxIDs
{
    public static final String TABLE_NAME = "tblLocalMaxIDs";

    //Fields
	public int PrjID = 0;
	public int TabID = 0;
	public int QaMaxID = 0;
	public int QaSubMaxID = 0;
	public int QaImgMaxID = 0;
    public int HsMaxID = 0;
    public int HsSubMaxID = 0;
    public int HsImgMaxID = 0;
    public int NcMaxID = 0;
    public int NcImgMaxID = 0;
    public int SnagMaxID = 0;
    public int SnagImgMaxID = 0;

    public tblLocalMaxIDs()
    {
    }

    /**
     * Reads the row the ResultSet is already positioned on, so the caller must have called next()
     * first; JDBC getInt yields 0 for a SQL NULL, and a missing column throws SQLException.
     */
    public void UpdateValuesFromDB(ResultSet rsDB)  throws SQLException 
    {
        PrjID = rsDB.getInt("PrjID");
        TabID = rsDB.getInt("TabID");
        QaMaxID = rsDB.getInt("QaMaxID");
        HsMaxID = rsDB.getInt("HsMaxID");
        NcMaxID = rsDB.getInt("NcMaxID");
        SnagMaxID = rsDB.getInt("SnagMaxID");
        QaSubMaxID = rsDB.getInt("QaSubMaxID");
        HsSubMaxID = rsDB.getInt("HsSubMaxID");
        QaImgMaxID = rsDB.getInt("QaImgMaxID");
        HsImgMaxID = rsDB.getInt("HsImgMaxID");
        NcImgMaxID = rsDB.getInt("NcImgMaxID");
        SnagImgMaxID = rsDB.getInt("SnagImgMaxID");
    }

    /**
     * The order of columns here sets their order in the table; it differs from the field order,
     * which does no harm because every mapping looks columns up by name.
     */
    public static void createTableIfDoesNotExist(SQLiteDatabase sqliteDB)
    {
        ArrayList<QCDBColumn> TableDefinitions = new ArrayList<QCDBColumn>();
        TableDefinitions.add(new QCDBColumn("PrjID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("TabID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("QaMaxID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("QaSubMaxID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("HsMaxID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("HsSubMaxID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("NcMaxID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("SnagMaxID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("QaImgMaxID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("HsImgMaxID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("NcImgMaxID", "INTEGER"));
        TableDefinitions.add(new QCDBColumn("SnagImgMaxID", "INTEGER"));

        String strCreateTableQuery = QCHelper.getCreateTableQuery(TABLE_NAME, TableDefinitions);
        sqliteDB.execSQL(strCreateTableQuery);
    }

    public void insertValues(SQLiteDatabase database)
    {
        // Each call adds a new row, and nothing here checks for an existing row with the same
        // PrjID and TabID, so repeated calls store duplicates.
        database.insert(TABLE_NAME, null, getContentValues());
    }

    public void updateValues(SQLiteDatabase database)
    {
        // A null where clause makes SQLite rewrite every row in the table with these values, not
        // only the row matching this PrjID and TabID.
        database.update(TABLE_NAME, getContentValues(), null, null);
    }

    /**
     * Every row is converted but only the last one survives in returnedTO; for example, with three
     * rows the result holds the third row's values, and with an empty table it is a fresh object
     * with all counters at 0.
     */
    public tblLocalMaxIDs querySelectAll(SQLiteDatabase database)
    {
        tblLocalMaxIDs returnedTO = new tblLocalMaxIDs();
        Cursor cursor = database.query(TABLE_NAME,
                null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            returnedTO = cursorToTable(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return returnedTO;
    }

    public ContentValues  getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("PrjID", PrjID);
        values.put("TabID", TabID);
        values.put("QaMaxID", QaMaxID);
        values.put("QaSubMaxID", QaSubMaxID);
        values.put("HsMaxID", HsMaxID);
        values.put("HsSubMaxID", HsSubMaxID);
        values.put("NcMaxID", NcMaxID);
        values.put("SnagMaxID", SnagMaxID);
        values.put("QaImgMaxID", QaImgMaxID);
        values.put("HsImgMaxID", HsImgMaxID);
        values.put("NcImgMaxID", NcImgMaxID);
        values.put("SnagImgMaxID", SnagImgMaxID);
        return values;
    }

    /**
     * The cursor must already be positioned on a row; getColumnIndex returns -1 for an absent
     * column, and getInt then fails.
     */
    public static tblLocalMaxIDs cursorToTable(Cursor cursor)
    {
        tblLocalMaxIDs tableTO = new tblLocalMaxIDs();
        tableTO.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        tableTO.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
        tableTO.QaMaxID = cursor.getInt(cursor.getColumnIndex("QaMaxID"));
        tableTO.QaSubMaxID = cursor.getInt(cursor.getColumnIndex("QaSubMaxID"));
        tableTO.HsMaxID = cursor.getInt(cursor.getColumnIndex("HsMaxID"));
        tableTO.HsSubMaxID = cursor.getInt(cursor.getColumnIndex("HsSubMaxID"));
        tableTO.NcMaxID = cursor.getInt(cursor.getColumnIndex("NcMaxID"));
        tableTO.SnagMaxID = cursor.getInt(cursor.getColumnIndex("SnagMaxID"));
        tableTO.QaImgMaxID = cursor.getInt(cursor.getColumnIndex("QaImgMaxID"));
        tableTO.HsImgMaxID = cursor.getInt(cursor.getColumnIndex("HsImgMaxID"));
        tableTO.NcImgMaxID = cursor.getInt(cursor.getColumnIndex("NcImgMaxID"));
        tableTO.SnagImgMaxID = cursor.getInt(cursor.getColumnIndex("SnagImgMaxID"));
        return tableTO;
    }

    /**
     * A null where clause deletes every row, for all projects and tabs.
     */
    public void deleteAllData(SQLiteDatabase database)
    {
        database.delete(TABLE_NAME, null, null);
    }
}
