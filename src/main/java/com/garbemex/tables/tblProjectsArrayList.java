/*
 * Keeps a list of projects and copies them between a JDBC result set and the local tblProject
 * table through the tblProject row methods. Create it with a Context and call open() before any
 * table work; ExportDBDataToSQLite then loads and inserts server rows, and querySelectAll reads
 * local rows back.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblProjectsArrayList extends ArrayList<tblProject> {
    public static final String TABLE_NAME = "tblProject";

    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    /**
     * PrimaryKey is requested as well, though tblProject.cursorToTable does not read it.
     */
    private String[] _AllColumns = {"PrimaryKey",
            "PID",
            "ProjectCode",
            "ProjectName",
            "ProjectDescription",
            "Status"
    };


    public tblProjectsArrayList() {

    }

    public tblProjectsArrayList(Context context) {
        this._SQLiteDB = new QCSQLiteDB(context);
    }

    /**
     * Any SQLException from the result set propagates as is, and rows added before the failure
     * stay in the list. Rows are appended, not replacing earlier ones.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        while (resultSet.next()) {
            tblProject row = new tblProject();
            row.UpdateValuesFromDB(resultSet);
            this.add(row);
        }
    }

    public void open() throws SQLException {
        this._SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }

    public void close() {
        _SQLiteDB.close();
    }

    public void ExportDBDataToSQLite(ResultSet resultSet) throws SQLException {
        this.UpdateValuesFromDB(resultSet);
        this.writeDataToSQLite();
    }

    public void writeDataToSQLite() {
        for (tblProject row : this) {
            row.insertValues(_SQLiteDatabase);
        }
    }

    public void querySelectAll() {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                null, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            tblProject row = tblProject.cursorToTable(cursor);
            this.add(row);
            cursor.moveToNext();
        }
        cursor.close();
    }


    /**
     * Removes every project row, unlike the image table, whose cleanup keeps pending rows.
     */
    public void deleteAllData() {
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }


}
