/*
 * Holds a list of tblUpdationList rows and moves them between a JDBC ResultSet, the local SQLite
 * table and callers. The list is filled from a ResultSet or from SQLite queries, and each fill
 * appends to the existing entries. Construct with a Context and call open() before any query,
 * insert or delete, since all of them use the handle that open() stores. Other methods return a
 * single object or a new list of strings and leave this list unchanged.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class tblUpdationListArrayList extends ArrayList<tblUpdationList> {

    /**
     * Null after the no-argument constructor, in which case open() and close() throw
     * NullPointerException.
     */
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Assigned by open(); every database call in this class reads it.
     */
    private SQLiteDatabase _SQLiteDatabase = null;
    public static final String TABLE_NAME = "tblUpdationList";

    public tblUpdationListArrayList() {

    }
    public tblUpdationListArrayList(Context context) {
        _SQLiteDB = new QCSQLiteDB(context);
    }

    /**
     * Appends one tblUpdationList per remaining ResultSet row; their Updated field stays "N".
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        while (resultSet.next()) {
            tblUpdationList obj = new tblUpdationList();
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
     * Inserts each element in list order, one insert per element.
     */
    public void writeDataToSQLite() {

        tblUpdationList obj;

        for (Iterator<tblUpdationList> it = this.iterator(); it.hasNext(); ) {
            obj = it.next();
            obj.insertValues(_SQLiteDatabase);
        }
    }
    /**
     * Fetches every column only to read the row count; returns true when at least one row exists.
     */
    public boolean isAnyDataAvailable_selectQuery () {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null,
                null, null, null);
        cursor.moveToFirst();

        int nRows = cursor.getCount();
        cursor.close();

        return nRows > 0;
    }
    public void querySelectAll () {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null,
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblUpdationList obj = tblUpdationList.cursorToTable(cursor);
            add(obj);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }
    /**
     * The where text is passed to SQLite as-is with no bound arguments, for example "Updated='N'";
     * null selects every row, and results are appended.
     */
    public void querySelectAll (String strWhereClause) {

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhereClause, null,
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblUpdationList obj = tblUpdationList.cursorToTable(cursor);
            add(obj);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }
    /**
     * Walks all matches and keeps only the last one. When nothing matches it returns a new default
     * object with empty name and version and Updated "N", never null.
     */
    public tblUpdationList QueryGetDetails (int BOQ_ID) {

        String strWhereClause = "BOQ_ID=" + BOQ_ID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhereClause, null,
                null, null, null);

        cursor.moveToFirst();

        tblUpdationList obj = new tblUpdationList();
        while (!cursor.isAfterLast()) {
            obj = tblUpdationList.cursorToTable(cursor);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return obj;
    }
    /**
     * Collects the tblName column of every row, in cursor order, into a new list.
     */
    public ArrayList<String> queryGetAllGroupNamesList() {

        ArrayList<String> arr_Data = null;
        arr_Data = new ArrayList<String>();

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, new String[]{"tblName"}, null,
                null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String strTrade = cursor.getString(cursor.getColumnIndex("tblName"));
            arr_Data.add(strTrade);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return arr_Data;
    }
    /**
     * Builds the filter from both IDs, for example 5 and 2 give "PrjID=5 AND Level1ID=2", and
     * returns the BoqName value of each matching row in a new list.
     */
    public List<String> queryGetPhotosList(int nProjectID, int nTradeID) {

        List<String> arr_Data = new ArrayList<>();

        String strWhereClause = "PrjID=" + nProjectID + " AND Level1ID=" + nTradeID;
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhereClause, null,
                null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String strTrade = cursor.getString(cursor.getColumnIndex("BoqName"));
            arr_Data.add(strTrade);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return arr_Data;
    }
    /**
     * Clears the SQLite table only; entries already in this list remain.
     */
    public void deleteAllData() {
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }
    /**
     * COUNT gives one row; the loop sets the flag and stops at the first count above zero.
     */
    public boolean isAnyDataAvailable() {

        boolean bDataAvailable = false;

        String query_string = "SELECT COUNT(tblName) AS nIDs FROM " + TABLE_NAME;
        Cursor cursor = _SQLiteDatabase.rawQuery(query_string, null);
        cursor.moveToFirst();

        long nIDs = 0;
        while (!cursor.isAfterLast()) {
            nIDs = cursor.getLong(cursor.getColumnIndex("nIDs"));
            if (nIDs > 0){
                bDataAvailable = true;
                break;
            }
            cursor.moveToNext();
        }
        return bDataAvailable;
    }
}
