/*
 * Keeps level-4 rows in memory as a list and moves them between a JDBC ResultSet and the SQLite
 * table tblLevel4. After construction with a Context, open must be called before any query, insert
 * or delete, and close releases the helper. Loads append to the list without clearing it, so the
 * same rows can appear twice if a method is called again.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblLevel4ArrayList extends ArrayList<tblLevel4> {
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    private String[] _AllColumns = {
            "PrimaryKey",
            "level4ID",
            "level3ID",
            "level4Name"
    };

    public static final String TABLE_NAME ="tblLevel4";

    public  tblLevel4ArrayList()
    {

    }

    public tblLevel4ArrayList(Context context)
    {
        // The no-argument constructor leaves this helper null, so open and close need this
        // constructor.
        _SQLiteDB = new QCSQLiteDB(context);
    }

    public void UpdateValuesFromDB(ResultSet rsLevel4Table) throws  SQLException
    {

        // Each remaining row becomes one appended element, and the ResultSet is left exhausted.
        while (rsLevel4Table.next())
        {
            tblLevel4 newLevel4 = new tblLevel4();
            newLevel4.UpdateValuesFromDB(rsLevel4Table);
            this.add(newLevel4);
        }

    }

    public void open() throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }


    public void close() {
        _SQLiteDB.close();
    }

    /**
     * Inserts every element in the list, including ones loaded earlier, not just the rows from
     * this ResultSet.
     */
    public void ExportDBDataToSQLite(ResultSet rsLevel4Table)throws SQLException
    {
        UpdateValuesFromDB(rsLevel4Table);
        writeDataToSQLite();
    }

    public void writeDataToSQLite(){
        for (tblLevel4 _level4 : this)
        {
            _level4.insertValues(_SQLiteDatabase);
        }
    }

    public void querySelectAll(){
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                null, null, null, null, "Level4Name");

        cursor.moveToFirst();
        int count = 0;

        while (!cursor.isAfterLast()) {
            tblLevel4 level4 = tblLevel4.cursorToTable(cursor);
            add(level4);
            cursor.moveToNext();

            // in debug builds only the first five rows are loaded
            if(QCHelper.IsDebug)
            {
                // The count rises after each add, so the break leaves exactly five elements when
                // IsDebug is set and the table has five or more rows.
                count++;
                if (count==5)
                    break;
            }
        }

        cursor.close();
    }

    public void QueryWithParentID(long ParentID)
    {
        // For a ParentID of 7 the filter is Level3ID=7, which matches level3ID because SQLite
        // ignores case in column names.
        String whereclause = "Level3ID=" + ParentID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                whereclause, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            tblLevel4 level4 = tblLevel4.cursorToTable(cursor);
            add(level4);
            cursor.moveToNext();
        }

        cursor.close();

    }

    /**
     * Keeps overwriting levelName, so the last matching row's name is returned. The result is an
     * empty string when no row matches.
     */
    public String GetLevelName(String whereClause)
    {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                whereClause, null, null, null, null);

        cursor.moveToFirst();
        String levelName="";
        while (!cursor.isAfterLast()) {
            tblLevel4 level4 = tblLevel4.cursorToTable(cursor);
            levelName = level4.level4Name;
            cursor.moveToNext();
        }

        cursor.close();
        return levelName;
    }

    public void deleteAllData() {
        // Deletes every table row. The in-memory list is not cleared.
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }
}
