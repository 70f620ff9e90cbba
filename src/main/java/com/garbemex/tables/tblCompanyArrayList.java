/*
 * Keeps a list of company records and loads or saves them against the local SQLite table through a
 * QCSQLiteDB helper. The Context constructor creates the helper, and open() must run before any
 * query, write or delete because those calls use the database it obtains; close() releases the
 * helper. Every method that loads into the list appends without clearing it first, so repeated
 * loads give duplicate entries.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblCompanyArrayList extends ArrayList<tblCompany> {
    public static final String TABLE_NAME = tblCompany.TABLE_NAME;

    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    private String[] _AllColumns = {"PrimaryKey", "compID", "compCode", "compName"};


    public tblCompanyArrayList() {
    }
    public tblCompanyArrayList(Context c) {
        // Open Helper
        _SQLiteDB = new QCSQLiteDB(c);
    }

    public void UpdateValuesFromDB(ResultSet rs) throws SQLException {

        while (rs.next()) {
            tblCompany unit = new tblCompany();
            unit.UpdateValuesFromDB(rs);
            this.add(unit);
        }

    }

    public void open() throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }
    public void close() {
        _SQLiteDB.close();
    }
    /**
     * Appends the ResultSet rows to the list, then inserts the whole list, so entries that were
     * already in the list are inserted again as well.
     */
    public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {
        UpdateValuesFromDB(rs);
        writeDataToSQLite();
    }

    public void writeDataToSQLite() {
        for (tblCompany t : this) {
            t.insertValues(_SQLiteDatabase);
        }
    }

    public void querySelectAll() {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblCompany t = tblCompany.cursorToTable(cursor);
            this.add(t);
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Returns the compID of the last row whose compCode equals value, cast to int, or 0 when no
     * row matches; for example, rows (code A, id 5) then (code A, id 7) give 7.
     */
    public int GetLevelID(String value) {
        int result = 0;

        String whereClause = "compCode=?";
        String[] whereArgs = {String.valueOf(value)};
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            tblCompany t = tblCompany.cursorToTable(cursor);
            result = (int) t.compID;
            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }

    public void querySelectCompanies(int compID) {
        // compID is an int, so concatenating it produces a purely numeric filter such as
        // compID=12.
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, "compID=" + compID, null, null, null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            tblCompany t = tblCompany.cursorToTable(cursor);
            this.add(t);
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Removes every row in the table but leaves the contents of this list unchanged.
     */
    public void deleteAllData() {
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }

}
