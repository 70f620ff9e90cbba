/*
 * Keeps level-3 rows in memory as a list and moves them between a JDBC ResultSet, the local SQLite
 * table tblLevel3 and SQLite queries. A caller builds it with a Context and calls open to get the
 * writable database. It then fills the list from a ResultSet or one of the query methods, may
 * insert the list with writeDataToSQLite, and calls close to release the helper. Every load method
 * appends to the list without clearing it, so repeated calls accumulate elements.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblLevel3ArrayList extends ArrayList<tblLevel3> {
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    /**
     * Column set requested by querySelectAll, QueryWithParentID and GetLevelName.
     */
    private String[] _AllColumns = {
            "PrimaryKey",
            "level3ID",
            "level2ID",
            "level3Name"
    };

    public static final String TABLE_NAME = "tblLevel3";

    public  tblLevel3ArrayList()
    {

    }

    /**
     * Only this constructor creates the helper, and open and close both depend on it.
     */
    public tblLevel3ArrayList(Context context)
    {
        _SQLiteDB = new QCSQLiteDB(context);
    }

    /**
     * Appends one element per remaining row, each filled by tblLevel3.UpdateValuesFromDB, and
     * leaves the ResultSet exhausted.
     */
    public void UpdateValuesFromDB(ResultSet rsLevel3Table) throws  SQLException
    {

        while (rsLevel3Table.next())
        {
            tblLevel3 newLevel3 = new tblLevel3();
            newLevel3.UpdateValuesFromDB(rsLevel3Table);
            this.add(newLevel3);
        }

    }

    /**
     * Must run before any query, write or delete, since all of them use the database handle set
     * here.
     */
    public void open() throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }


    public void close() {
        _SQLiteDB.close();
    }

    /**
     * The insert step writes every element in the list, including any loaded before this call, not
     * only the rows just read.
     */
    public void ExportDBDataToSQLite(ResultSet rsLevel3Table)throws SQLException
    {
        UpdateValuesFromDB(rsLevel3Table);
        writeDataToSQLite();
    }

    public void writeDataToSQLite(){
        for (tblLevel3 _level3 : this)
        {
            _level3.insertValues(_SQLiteDatabase);
        }
    }

    public void querySelectAll(){
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                null, null, null, null, "Level3Name");

        cursor.moveToFirst();
        int count = 0;

        while (!cursor.isAfterLast()) {
            tblLevel3 level3 = tblLevel3.cursorToTable(cursor);
            add(level3);
            cursor.moveToNext();

            // in debug builds only the first five rows are loaded
            if(QCHelper.IsDebug)
            {
                // The count rises after each add, so with IsDebug set and twelve rows the loop
                // stops right after the fifth one. A table with fewer than five rows ends normally
                // at isAfterLast.
                count++;
                if (count==5)
                    break;
            }
        }

        cursor.close();

    }

    /**
     * Loads the level-3 entries used by tblDefects rows matching Condition, which is inserted as
     * raw SQL text into the inner WHERE. Each name becomes its full path joined with '->', for
     * example A->B->C for level 3 C under level 2 B under level 1 A. The alias keeps the column
     * name level3Name, and results are sorted by that path. Inner joins drop any level-3 row whose
     * level-2 or level-1 parent is absent.
     */
    public void GetFlats(String Condition){
        String sqlCommand = "" +
                "SELECT " +
                    "Level3ID, L3.Level2ID, (L1.level1Name || '->' || L2.level2Name || '->' || L3.level3Name) As level3Name " +
                "FROM tblLevel3 L3 " +
                    "INNER JOIN tblLevel2 L2 " +
                        "ON L2.Level2ID= L3.Level2ID " +
                    "INNER JOIN tblLevel1 L1 " +
                        "ON L1.Level1ID=L2.Level1ID " +
                "WHERE L3.Level3ID " +
                    "IN (SELECT Distinct Level3ID FROM tblDefects WHERE " + Condition + ") " +
                "ORDER BY Level3Name" +
                "";

        Cursor cursor = _SQLiteDatabase.rawQuery(sqlCommand, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            tblLevel3 level3 = tblLevel3.cursorToTable(cursor);
            add(level3);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void QueryWithParentID(long ParentID)
    {
        // ParentID is a long, so the filter reads for example Level2ID=42. SQLite column names are
        // case-insensitive, so it matches level2ID.
        String whereclause = "Level2ID=" + ParentID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                whereclause, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            tblLevel3 level3 = tblLevel3.cursorToTable(cursor);
            add(level3);
            cursor.moveToNext();
        }

        cursor.close();

    }

    /**
     * Returns the name of the last matching row, or an empty string when none match. With two
     * matches, the second row's name is returned. whereClause is passed as raw SQL.
     */
    public String GetLevelName(String whereClause)
    {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns,
                whereClause, null, null, null, null);

        cursor.moveToFirst();
        String levelName="";
        while (!cursor.isAfterLast()) {
            tblLevel3 level3 = tblLevel3.cursorToTable(cursor);
            levelName = level3.level3Name;
            cursor.moveToNext();
        }

        cursor.close();
        return levelName;
    }

    /**
     * Empties the SQLite table but leaves the in-memory list unchanged.
     */
    public void deleteAllData() {
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }
}
