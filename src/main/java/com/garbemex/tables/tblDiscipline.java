/*
 * Holds one discipline row, an integer discID key and a text discValue, and moves it between a
 * JDBC ResultSet, the local SQLite table of the same name and an Android Cursor.
 * tblDisciplineArrayList drives it: it fills objects from a ResultSet and stores each one with
 * insertValues, or rebuilds them from a Cursor with cursorToTable.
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

public class tblDiscipline
{

    public static final String TABLE_NAME = "tblDiscipline";

    public int DiscID = 0;
    public String discValue = "";
    /**
     * getContentValues does not write this list, and neither cursorToTable nor UpdateValuesFromDB
     * fills it, so it exists only in memory.
     */
    public tblChkListItemArrayList ChkListItemsList = new tblChkListItemArrayList();

    public tblDiscipline()
    {

    }

    public tblDiscipline(int DiscID, String discValue)
    {
        this.DiscID = DiscID;
        this.discValue = discValue;
    }

    @Override
    public String toString()
    {
        return this.discValue;
    }

    /**
     * Reads the ResultSet's current row without advancing it. Carriage-return/line-feed pairs
     * become single spaces, so "Civil\r\nWorks" is kept as "Civil Works", while a lone "\n" stays
     * as it is.
     */
    public void UpdateValuesFromDB(ResultSet rSet) throws SQLException
    {
        this.DiscID = rSet.getInt("discID");
        this.discValue = rSet.getString("discValue");

        if (this.discValue.contains("\r\n"))
        {
            this.discValue = this.discValue.replace("\r\n", " ");
        }

    }

    public static void createTableIfDoesNotExist(SQLiteDatabase db)
    {
        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn("discID", "INTEGER PRIMARY KEY"));
        columns.add(new QCDBColumn("discValue", "TEXT"));
        db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, columns));
    }

    public void insertValues(SQLiteDatabase db)
    {
        ContentValues values = this.getContentValues();
        // discID is written explicitly rather than generated, so an id already in the table makes
        // this insert fail, and the returned row id is not checked.
        db.insert(TABLE_NAME, null, values);
    }

    public void updateValues(SQLiteDatabase db)
    {
        ContentValues values = this.getContentValues();
        // Matches the row by discID alone, and because getContentValues also carries discID, the
        // key is rewritten with the same value.
        db.update(TABLE_NAME, values, "discID = ?", new String[] { String.valueOf(this.DiscID) });
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("discID", this.DiscID);
        values.put("discValue", this.discValue);
        return values;
    }

    public static tblDiscipline cursorToTable(Cursor cursor)
    {
        tblDiscipline objTable = new tblDiscipline();
        objTable.DiscID = cursor.getInt(cursor.getColumnIndex("discID"));
        objTable.discValue = cursor.getString(cursor.getColumnIndex("discValue"));
        return objTable;
    }

}
