/*
 * Keeps level-6 rows in memory as a list and moves them between a JDBC ResultSet and the SQLite
 * table tblLevel6. Construct it with a Context and call open before any query, insert or delete,
 * since those use the handle open stores; close releases the helper. Loads append to the list
 * rather than replacing it, so callers wanting fresh results need a new or cleared list.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblLevel6ArrayList extends ArrayList<tblLevel6> {
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    private String[] _AllColumns = {
            "PrimaryKey",
            "level6ID",
            "level5ID",
            "level6Name"
    };

    public static final String TABLE_NAME ="tblLevel6";

    public  tblLevel6ArrayList()
    {

    }

    public tblLevel6ArrayList(Context context)
    {
        // The no-argument constructor leaves this null, so open and close require this
        // constructor.
        _SQLiteDB = new QCSQLiteDB(context);
    }

    public void UpdateValuesFromDB(ResultSet rsLevel6Table) throws  SQLException
    {

        // Appends one element per remaining row and leaves the ResultSet exhausted.
        while (rsLevel6Table.next())
        {
            tblLevel6 newLevel6 = new tblLevel6();
            newLevel6.UpdateValuesFromDB(rsLevel6Table);
            this.add(newLevel6);
        }

    }

    public void open() throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }


    public void close() {
        _SQLiteDB.close();
    }

    /**
     * Inserts every element in the list, not only those read from this ResultSet.
     */
    public void ExportDBDataToSQLite(ResultSet rsLevel6Table)throws SQLException
    {
        UpdateValuesFromDB(rsLevel6Table);
        writeDataToSQLite();
    }

    public void writeDataToSQLite(){
        for (tblLevel6 _level6 : this)
        {
            _level6.insertValues(_SQLiteDatabase);
        }
    }

    public void querySelectAll(){
        // Without an ORDER BY the row order is whatever SQLite returns. In debug mode the five
        // kept rows are therefore not picked by name.
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                null, null, null, null, null);

        cursor.moveToFirst();
        int count = 0;

        while (!cursor.isAfterLast()) {
            tblLevel6 level6 = tblLevel6.cursorToTable(cursor);
            add(level6);
            cursor.moveToNext();

            // in debug builds only the first five rows are loaded
            if(QCHelper.IsDebug)
            {
                // The count rises after each add, so the break leaves five elements when IsDebug
                // is set and the table has at least five rows.
                count++;
                if (count==5)
                    break;
            }
        }

        cursor.close();
    }

    public void QueryWithParentID(long ParentID)
    {
        // For a ParentID of 9 the filter is Level5ID=9, matching level5ID because SQLite column
        // names ignore case.
        String whereclause = "Level5ID=" + ParentID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                whereclause, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            tblLevel6 level6 = tblLevel6.cursorToTable(cursor);
            add(level6);
            cursor.moveToNext();
        }

        cursor.close();

    }

    /**
     * Returns the last matching row's name, or an empty string when no row matches. whereClause
     * goes into the query as raw SQL.
     */
    public String GetLevelName(String whereClause)
    {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                whereClause, null, null, null, null);

        cursor.moveToFirst();
        String levelName="";
        while (!cursor.isAfterLast()) {
            tblLevel6 level6 = tblLevel6.cursorToTable(cursor);
            levelName = level6.level6Name;
            cursor.moveToNext();
        }

        cursor.close();
        return levelName;
    }

    public void deleteAllData() {
        // Removes all table rows but leaves the in-memory list as it is.
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }
}
