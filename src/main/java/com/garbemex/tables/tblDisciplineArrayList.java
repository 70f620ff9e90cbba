/*
 * Keeps a list of tblDiscipline objects in step with the local SQLite discipline table. The
 * Context constructor creates the QCSQLiteDB helper, and open() must be called next to get the
 * writable database that every query, insert and delete here uses. Rows from a JDBC ResultSet are
 * appended by UpdateValuesFromDB and inserted by writeDataToSQLite, while querySelectAll reads
 * stored rows back into the list.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblDisciplineArrayList extends ArrayList<tblDiscipline>
{
    public static final String TABLE_NAME = "tblDiscipline";
    /**
     * This stays null after the no-argument constructor, so open and close work only on lists
     * built with a Context.
     */
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    private String[] _AllColumns =
    { "discID", "discValue" };

    public tblDisciplineArrayList()
    {

    }

    public tblDisciplineArrayList(Context context)
    {
        this._SQLiteDB = new QCSQLiteDB(context);
    }

    public void UpdateValuesFromDB(ResultSet rSet) throws SQLException
    {
        while (rSet.next())
        {
            tblDiscipline objTable = new tblDiscipline();
            objTable.UpdateValuesFromDB(rSet);
            this.add(objTable);
        }
    }

    public void open() throws SQLException
    {
        this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();
    }

    public void close()
    {
        this._SQLiteDB.close();
    }

    /**
     * Appends rather than replaces, so any elements already in the list are inserted together with
     * the new rows. The ResultSet is left past its last row.
     */
    public void ExportDBDataToSQLite(ResultSet rSet) throws SQLException
    {
        this.UpdateValuesFromDB(rSet);
        this.writeDataToSQLite();
    }

    public void writeDataToSQLite()
    {
        for (tblDiscipline disc : this)
        {
            disc.insertValues(this._SQLiteDatabase);
        }
    }

    /**
     * Fetches every row just to count them: with 3 stored rows the count is 3 and the result is
     * true, and an empty table gives false.
     */
    public boolean isAnyDataAvailable_selectQuery()
    {
        Cursor cursor = this._SQLiteDatabase.query(
                tblDiscipline.TABLE_NAME, this._AllColumns, null, null, null,
                null, null);
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        if (count > 0)
        {
            return true;
        }

        return false;
    }

    public void querySelectAll()
    {
        // A null column list returns all columns, which cursorToTable needs because it looks up
        // both discID and discValue by name.
        Cursor cursor = this._SQLiteDatabase.query(tblDiscipline.TABLE_NAME,
                null, null, null, null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false)
        {
            tblDiscipline objTable = tblDiscipline.cursorToTable(cursor);
            this.add(objTable);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Returns only the discValue text of each row, in whatever order SQLite yields without an
     * ORDER BY. An empty table gives an empty list.
     */
    public ArrayList<String> queryGetAllGroupNamesList()
    {
        ArrayList<String> groupNamesList = new ArrayList<String>();
        String[] columns = new String[]
        { "discValue" };
        Cursor cursor = this._SQLiteDatabase.query(tblDiscipline.TABLE_NAME,
                columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false)
        {
            String TaskGroupName = cursor.getString(cursor
                    .getColumnIndex("discValue"));
            groupNamesList.add(TaskGroupName);
            cursor.moveToNext();
        }
        cursor.close();
        return groupNamesList;
    }

    public void deleteAllData()
    {
        this._SQLiteDatabase.delete(tblDiscipline.TABLE_NAME, null, null);
    }

    public boolean isAnyDataAvailable()
    {
        // Counts non-null discID values in SQL instead of fetching rows. The aggregate always
        // yields one row, so the result depends only on whether that count is above zero.
        String query = "SELECT COUNT(discID) AS nGroupIDs FROM "
                + tblDiscipline.TABLE_NAME;
        Cursor cursor = this._SQLiteDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        if (cursor.isAfterLast() == false)
        {
            long nGroupIDs = cursor.getLong(cursor.getColumnIndex("nGroupIDs"));
            if (nGroupIDs > 0)
            {
                return true;
            }
        }
        return false;
    }
}
