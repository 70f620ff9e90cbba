/*
 * Represents one row of a local table that records a table name, a version string and an Updated
 * flag. It converts that row between a JDBC ResultSet, Android ContentValues and a Cursor.
 * createTableIfDoesNotExist declares the three TEXT columns through QCHelper. insertValues and
 * updateValues both write all three fields, taken from getContentValues.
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

public class tblUpdationList {

    public static final String TABLE_NAME = "tblUpdationList";
    private static final String COLUMN_tblName = "tblName";
    private static final String COLUMN_VerNo = "VerNo";
    private static final String COLUMN_Updated = "Updated";
    public String tblName = "";
    public String VerNo = "";
    /**
     * Starts as "N", and UpdateValuesFromDB never assigns it, so a row loaded from a ResultSet is
     * written with "N".
     */
    public String Updated = "N";

    public tblUpdationList() {}
    /**
     * Reads only tblName and VerNo; Updated keeps its current value.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {

        tblName = resultSet.getString("tblName");
        VerNo = resultSet.getString("VerNo");
    }
    public static void createTableIfDoesNotExist(SQLiteDatabase sqLiteDatabase) {

        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn(COLUMN_tblName,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_VerNo,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_Updated,"TEXT"));

        sqLiteDatabase.execSQL( QCHelper.getCreateTableQuery(TABLE_NAME, columns) );
    }
    public void insertValues(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.insert(TABLE_NAME,null, getContentValues() );
    }
    public void updateValues(SQLiteDatabase sqLiteDatabase) {
        // Matches rows on tblName through a bound argument, so every row with that name has all
        // three columns overwritten.
        sqLiteDatabase.update(TABLE_NAME, getContentValues(), COLUMN_tblName + " = ?", new String[]{tblName});
    }
    public ContentValues getContentValues () {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_tblName, tblName);
        contentValues.put(COLUMN_VerNo, VerNo);
        contentValues.put(COLUMN_Updated, Updated);
        return contentValues;
    }
    /**
     * The cursor must be positioned on a row that has all three columns; the values are read by
     * column name, so column order does not matter.
     */
    public static tblUpdationList cursorToTable(Cursor cursor) {
        tblUpdationList obj = new tblUpdationList();
        obj.tblName = cursor.getString(cursor.getColumnIndex(COLUMN_tblName));
        obj.VerNo = cursor.getString(cursor.getColumnIndex(COLUMN_VerNo));
        obj.Updated = cursor.getString(cursor.getColumnIndex(COLUMN_Updated));
        return obj;
    }
}
