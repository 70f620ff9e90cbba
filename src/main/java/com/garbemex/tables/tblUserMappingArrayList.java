/*
 * Holds a list of tblUserMapping rows, filled from a JDBC ResultSet or from the local SQLite
 * table, and can write them back into that table. Construct with a Context and call open() before
 * querying, inserting or deleting, because those calls use the handle that open() stores. The
 * query methods catch and print any exception, so a failure leaves the list partly filled instead
 * of propagating.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class tblUserMappingArrayList extends ArrayList<tblUserMapping> {

    public static final String TABLE_NAME = "tblUserMapping";
    /**
     * Null after the no-argument constructor; open() and close() then throw NullPointerException.
     */
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;

    public tblUserMappingArrayList() {}
    public tblUserMappingArrayList(Context context) {
        _SQLiteDB = new QCSQLiteDB(context);
    }
    /**
     * Appends one mapping per remaining ResultSet row, after the existing entries.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        while (resultSet.next()) {
            tblUserMapping obj = new tblUserMapping();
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
     * Inserts every held element in list order.
     */
    public void writeDataToSQLite() {

        tblUserMapping tblUserMapping;

        for (Iterator<tblUserMapping> it = this.iterator(); it.hasNext(); ) {
            tblUserMapping = it.next();
            tblUserMapping.insertValues(_SQLiteDatabase);
        }
    }
    /**
     * Rows added before an exception stay in the list; the exception is printed and not rethrown.
     */
    public void querySelectAll () {
        try {
            Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null,
                    null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tblUserMapping obj = tblUserMapping.cursorToTable(cursor);
                add(obj);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Both IDs are concatenated into the filter, for example 12 and 3 give "UID=12 AND PrjID=3".
     * Every match is appended, so callers see zero, one or several entries.
     */
    public void GetUserDetails (long UID, int PrjID) {

        String strWhereClause = "UID=" + UID +
                                " AND PrjID=" + PrjID;

        try {
            Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, strWhereClause, null,
                    null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tblUserMapping obj = tblUserMapping.cursorToTable(cursor);
                add(obj);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes every row from the SQLite table; this list is unchanged.
     */
    public void deleteAllData() {
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }
}
