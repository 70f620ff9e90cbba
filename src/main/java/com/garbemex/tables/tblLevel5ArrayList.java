/*
 * Keeps level-5 rows in memory as a list and moves them between a JDBC ResultSet and the SQLite
 * table tblLevel5. Construct it with a Context, call open before any query, insert or delete, and
 * call close afterwards. Every load appends to the list and never clears it, so repeated loads
 * accumulate rows.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblLevel5ArrayList extends ArrayList<tblLevel5> {
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    private String[] _AllColumns = {
            "PrimaryKey",
            "level5ID",
            "level4ID",
            "level5Name"
    };

    public static final String TABLE_NAME ="tblLevel5";

    public  tblLevel5ArrayList()
    {

    }

    public tblLevel5ArrayList(Context context)
    {
        // Only this constructor sets the helper that open and close use.
        _SQLiteDB = new QCSQLiteDB(context);
    }

    public void UpdateValuesFromDB(ResultSet rsLevel5Table) throws  SQLException
    {

        // Appends one element per remaining row and leaves the ResultSet exhausted.
        while (rsLevel5Table.next())
        {
            tblLevel5 newLevel5 = new tblLevel5();
            newLevel5.UpdateValuesFromDB(rsLevel5Table);
            this.add(newLevel5);
        }

    }

    public void open() throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }


    public void close() {
        _SQLiteDB.close();
    }

    /**
     * Inserts all elements currently in the list, including any added before this call.
     */
    public void ExportDBDataToSQLite(ResultSet rsLevel5Table)throws SQLException
    {
        UpdateValuesFromDB(rsLevel5Table);
        writeDataToSQLite();
    }

    public void writeDataToSQLite(){
        for (tblLevel5 _level5 : this)
        {
            _level5.insertValues(_SQLiteDatabase);
        }
    }

    public void querySelectAll(){
        // No ORDER BY is given, so rows come back in whatever order SQLite returns. The five rows
        // kept in debug mode are therefore not chosen by name.
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                null, null, null, null, null);

        cursor.moveToFirst();
        int count = 0;

        while (!cursor.isAfterLast()) {
            tblLevel5 level5 = tblLevel5.cursorToTable(cursor);
            add(level5);
            cursor.moveToNext();

            // in debug builds only the first five rows are loaded
            if(QCHelper.IsDebug)
            {
                // The count rises after each add, so the loop stops right after the fifth row.
                // Tables with fewer rows end at isAfterLast.
                count++;
                if (count==5)
                    break;
            }
        }

        cursor.close();
    }

    public void QueryWithParentID(long ParentID)
    {
        // For a ParentID of 3 this reads Level4ID=3, which matches level4ID since SQLite column
        // names ignore case.
        String whereclause = "Level4ID=" + ParentID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                whereclause, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            tblLevel5 level5 = tblLevel5.cursorToTable(cursor);
            add(level5);
            cursor.moveToNext();
        }

        cursor.close();

    }

    /**
     * Returns the name of the last matching row, or an empty string if none match. whereClause is
     * used as raw SQL.
     */
    public String GetLevelName(String whereClause)
    {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                whereClause, null, null, null, null);

        cursor.moveToFirst();
        String levelName="";
        while (!cursor.isAfterLast()) {
            tblLevel5 level5 = tblLevel5.cursorToTable(cursor);
            levelName = level5.level5Name;
            cursor.moveToNext();
        }

        cursor.close();
        return levelName;
    }

    public void deleteAllData() {
        // Clears the table only. The list keeps its elements.
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }
}
