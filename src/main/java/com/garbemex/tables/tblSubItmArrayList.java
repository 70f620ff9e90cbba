/*
 * Holds a list of tblSubItm rows and moves them between a JDBC ResultSet, a local SQLite table and
 * callers. The list is filled either from a ResultSet or from SQLite queries, and each fill
 * appends to what is already held rather than replacing it. Construct with a Context and call
 * open() before any query, insert or delete, because all of them use the database handle that
 * open() stores. ExportDBDataToSQLite reads a ResultSet into the list and then inserts every held
 * row.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class tblSubItmArrayList extends ArrayList<tblSubItm> {

    /**
     * Created only by the Context constructor; after the no-argument constructor it stays null,
     * and open() and close() then throw NullPointerException.
     */
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Writable handle assigned by open(); every query, insert and delete in this class goes
     * through it.
     */
    private SQLiteDatabase _SQLiteDatabase = null;
    public static final String TABLE_NAME = "tblSubItm";
    /**
     * Projection used by isAnyDataAvailable_selectQuery and getSubTradeItems; querySelectAll and
     * getSubTrade pass null instead and so get every column.
     */
    private String[] _AllColumns = {"SubItmID","DiscID","SubItmName"};

    public tblSubItmArrayList() {

    }
    public tblSubItmArrayList(Context context) {
        _SQLiteDB = new QCSQLiteDB(context);
    }

    /**
     * Reads from the cursor's current position to the end, building one tblSubItm per row and
     * appending it after any existing entries; an empty result adds nothing.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        while (resultSet.next()) {
            tblSubItm obj = new tblSubItm();
            obj.UpdateValuesFromDB(resultSet);
            add(obj);
        }
    }

    public void open() throws SQLException {

        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }
    public void close() {
        _SQLiteDB.close();
    }
    public void ExportDBDataToSQLite(ResultSet resultSet) throws SQLException
    {
        UpdateValuesFromDB(resultSet);
        writeDataToSQLite();
    }
    /**
     * Calls insertValues once per element, in list order; an empty list writes nothing.
     */
    public void writeDataToSQLite() {

        tblSubItm tblSubItm;

        for (Iterator<tblSubItm> it = this.iterator(); it.hasNext(); ) {
            tblSubItm = it.next();
            tblSubItm.insertValues(_SQLiteDatabase);
        }
    }
    /**
     * Takes the row count from the cursor and returns true when the table has at least one row.
     */
    public boolean isAnyDataAvailable_selectQuery () {

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, null, null,
                null, null, null);
        cursor.moveToFirst();

        int nRows = cursor.getCount();
        cursor.close();

        return nRows > 0;
    }
    /**
     * On an empty table moveToFirst leaves the cursor after the last row, so the loop never runs
     * and nothing is added.
     */
    public void querySelectAll () {

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null,
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblSubItm obj = tblSubItm.cursorToTable(cursor);
            add(obj);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }
    /**
     * The int is concatenated straight into the where clause, for example 3 gives "DiscID=3"; the
     * context argument is not used, and matches are appended to this list.
     */
    public void getSubTradeItems(Context context, int DiscID) throws SQLException {

        String strWhereClause = "DiscID=" + DiscID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, strWhereClause, null,
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblSubItm obj = tblSubItm.cursorToTable(cursor);
            add(obj);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }
    /**
     * Same pattern keyed on SubItmID, with all columns fetched; an ID with no row adds nothing.
     */
    public void getSubTrade(int SubItmID ) throws SQLException {

        String strWhereClause = "SubItmID=" + SubItmID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhereClause, null,
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblSubItm obj = tblSubItm.cursorToTable(cursor);
            add(obj);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }
    /**
     * Returns SubItmName values in cursor order, duplicates included; this list itself is left
     * unchanged.
     */
    public ArrayList<String> queryGetAllGroupNamesList() {

        ArrayList<String> arr_Data = null;
        arr_Data = new ArrayList<String>();

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, new String[]{"SubItmName"}, null,
                null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String strTrade = cursor.getString(cursor.getColumnIndex("SubItmName"));
            arr_Data.add(strTrade);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return arr_Data;
    }
    /**
     * Removes every row from the SQLite table; the in-memory list keeps its entries.
     */
    public void deleteAllData() {
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }
    /**
     * COUNT returns exactly one row, so the loop reads one value and sets the flag when it is
     * above zero. COUNT(SubItmID) skips rows whose SubItmID is null.
     */
    public boolean isAnyDataAvailable() {

        boolean bDataAvailable = false;

        String query_string = "SELECT COUNT(SubItmID) AS nSubItmIDs FROM " + TABLE_NAME;
        Cursor cursor = _SQLiteDatabase.rawQuery(query_string, null);
        cursor.moveToFirst();

        long nSubItmIDs = 0;
        while (!cursor.isAfterLast()) {
            nSubItmIDs = cursor.getLong(cursor.getColumnIndex("nSubItmIDs"));
            if (nSubItmIDs > 0){
                bDataAvailable = true;
            }
            cursor.moveToNext();
        }
        return bDataAvailable;
    }
}
