/*
 * Holds one project record and converts it between a JDBC result set, Android ContentValues and a
 * SQLite cursor for the local tblProject table. Server rows are read with UpdateValuesFromDB and
 * written with insertValues. Local rows come back through cursorToTable. createTableIfDoesNotExist
 * defines the column layout that the other methods read and write by name.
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

public class tblProject {

    public static final String TABLE_NAME = "tblProject";
    public int PID = 0;
    public String ProjectCode = "";
    public String ProjectName = "";
    public String ProjectDescription = "";
    /**
     * Written through ContentValues as a Boolean, which SQLite stores as 1 or 0. cursorToTable
     * turns any nonzero value back into true.
     */
    public boolean Status = false;

    public tblProject() {

    }

    public tblProject(int PID, String ProjectCode, String ProjectName, String ProjectDescription, boolean Status) {
        this.PID = PID;
        this.ProjectCode = ProjectCode;
        this.ProjectName = ProjectName;
        this.ProjectDescription = ProjectDescription;
        this.Status = Status;
    }

    /**
     * Any text rendering of a project, such as a list item built from toString, shows only its
     * name.
     */
    @Override
    public String toString() {
        return this.ProjectName;
    }

    /**
     * Reads by column name, so the server query must return these names. A SQL NULL string
     * overwrites the "" default with null.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        this.PID = resultSet.getInt("PID");
        this.ProjectCode = resultSet.getString("ProjectCode");
        this.ProjectName = resultSet.getString("ProjectName");
        this.ProjectDescription = resultSet.getString("ProjectDescription");
        this.Status = resultSet.getBoolean("Status");
    }

    /**
     * PrimaryKey is a local auto-increment key kept apart from PID, so the same PID can appear in
     * several rows if a server load is inserted twice.
     */
    public static void createTableIfDoesNotExist(SQLiteDatabase _SQLiteDatabase) {
        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columns.add(new QCDBColumn("PID", "INTEGER"));
        columns.add(new QCDBColumn("ProjectCode", "TEXT"));
        columns.add(new QCDBColumn("ProjectName", "TEXT"));
        columns.add(new QCDBColumn("ProjectDescription", "TEXT"));
        columns.add(new QCDBColumn("Status", "BOOLEAN"));
        String createTableQuery = QCHelper.getCreateTableQuery(TABLE_NAME, columns);
        _SQLiteDatabase.execSQL(createTableQuery);
    }

    public void insertValues(SQLiteDatabase _SQLiteDatabase) {
        _SQLiteDatabase.insert(TABLE_NAME, null, this.getContentValues());
    }

    /**
     * PrimaryKey is left out so that SQLite assigns it on each insert.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("PID", this.PID);
        contentValues.put("ProjectCode", this.ProjectCode);
        contentValues.put("ProjectName", this.ProjectName);
        contentValues.put("ProjectDescription", this.ProjectDescription);
        contentValues.put("Status", this.Status);
        return contentValues;
    }

    /**
     * Requires every named column in the cursor. PrimaryKey is not read back.
     */
    public static tblProject cursorToTable(Cursor cursor) {
        tblProject row = new tblProject();
        row.PID = cursor.getInt(cursor.getColumnIndex("PID"));
        row.ProjectCode = cursor.getString(cursor.getColumnIndex("ProjectCode"));
        row.ProjectName = cursor.getString(cursor.getColumnIndex("ProjectName"));
        row.ProjectDescription = cursor.getString(cursor.getColumnIndex("ProjectDescription"));
        row.Status = cursor.getInt(cursor.getColumnIndex("Status")) != 0;
        return row;
    }

}
