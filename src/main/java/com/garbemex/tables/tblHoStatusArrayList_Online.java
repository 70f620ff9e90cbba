/*
 * Keeps a list of tblHoStatus_Online objects and mirrors changes to the local SQLite table. open()
 * must follow the Context constructor so that _SQLiteDatabase is set before any add, update, query
 * or delete. Rows come either from a JDBC ResultSet (UpdateValuesFromDB, then
 * writeAllDataToSQLite) or from the local table (QuerySelectAll), and are appended to this list
 * either way.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblHoStatusArrayList_Online extends ArrayList<tblHoStatus_Online> {

    public static final String TABLE_NAME = "tblHoStatus_Online";
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;

    public tblHoStatusArrayList_Online() {

    }

    public tblHoStatusArrayList_Online(Context context) {
        _SQLiteDB = new QCSQLiteDB(context);
    }

    /**
     * Appends the object to the in-memory list and inserts the row. The object's InternalID keeps
     * its old value, because the row id that insert returns is not stored back on it.
     */
    public void AddHoStatusWorkMain(tblHoStatus_Online objHoStatus) throws SQLException {
        this.add(objHoStatus);
        objHoStatus.insertValues(_SQLiteDatabase);
    }

    public void UpdateHoStatusWorkMain(tblHoStatus_Online objHoStatus) throws SQLException {
        // The stored row is found by both InternalID and PrjID, so if the object's PrjID differs
        // from the stored one, no row matches and nothing changes.
        objHoStatus.updateValues(_SQLiteDatabase);
    }

    public void UpdateValuesFromDB(ResultSet rSet) throws SQLException {
        while (rSet.next()) {
            tblHoStatus_Online objWorkMainAcc = new tblHoStatus_Online();
            objWorkMainAcc.UpdateValuesFromDB(rSet);
            this.add(objWorkMainAcc);
        }
    }

    public void open() throws SQLException {
        this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();
    }

    public void close() {
        this._SQLiteDB.close();
    }

    public void ExportDBDataToSQLite(ResultSet rSet) throws SQLException {
        this.UpdateValuesFromDB(rSet);
        this.writeAllDataToSQLite();
    }

    public void writeAllDataToSQLite() {
        for (tblHoStatus_Online objTable : this) {
            objTable.insertValues(_SQLiteDatabase);
        }
    }

    public void QuerySelectAll() {
        Cursor cursor = _SQLiteDatabase.query(tblHoStatus_Online.TABLE_NAME, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            tblHoStatus_Online objWorkMainAcc = tblHoStatus_Online.cursorToTable(cursor);
            this.add(objWorkMainAcc);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void deleteAllData() {
        _SQLiteDatabase.delete(tblHoStatus_Online.TABLE_NAME, null, null);
    }

    public void DeleteRecs(String Condition) {
        // Condition is used as the raw WHERE clause with no bound arguments, for example
        // "PrjID=4". A null Condition removes every row.
        _SQLiteDatabase.delete(tblHoStatus_Online.TABLE_NAME, Condition, null);
    }

    /**
     * For InternalId 7 the filter is "InternalID=7". The loop keeps the last matching row, and
     * when nothing matches it returns a new object with default values, so InternalID is 0.
     */
    public tblHoStatus_Online QueryGetQADetails(int InternalId) {

        String Condition = "InternalID=" + InternalId;

        Cursor cursor = _SQLiteDatabase.query(tblHoStatus_Online.TABLE_NAME, null, Condition, null, null, null, null);
        cursor.moveToFirst();
        tblHoStatus_Online objHoStatus = new tblHoStatus_Online();
        while (cursor.isAfterLast() == false) {
            objHoStatus = tblHoStatus_Online.cursorToTable(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        return objHoStatus;
    }
}
