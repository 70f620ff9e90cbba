/*
 * Keeps tblLocalMaxIDs records in memory as a list and also drives the SQLite table behind them.
 * The Context constructor creates the database helper; open() must run before any method that uses
 * _SQLiteDatabase, and close() releases it. Rows flow from a JDBC ResultSet into the list through
 * UpdateValuesFromDB and then into SQLite through writeAllDataToSQLite, which ExportDBDataToSQLite
 * chains. QuerySelectAll loads rows back into the list, and GetMainID reads one counter for the
 * project and tab currently held in QCHelper.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblLocalMaxIDsArrayList extends ArrayList<tblLocalMaxIDs>
{
    public static final String TABLE_NAME = "tblLocalMaxIDs";
    /**
     * Stays null with the no-argument constructor, in which case open() and close() throw
     * NullPointerException.
     */
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Assigned only by open().
     */
    private SQLiteDatabase _SQLiteDatabase = null;

    public tblLocalMaxIDsArrayList()
    {
    }

    public tblLocalMaxIDsArrayList(Context context)
    {
        _SQLiteDB = new QCSQLiteDB(context);
    }

    /**
     * Unlike the inherited add, this also inserts the record into SQLite right away.
     */
    public void Add(tblLocalMaxIDs objRecord) throws SQLException 
    {

        this.add(objRecord);
        objRecord.insertValues(_SQLiteDatabase);
    }

    /**
     * Changes only the database, not the list, and through updateValues it overwrites every row in
     * the table.
     */
    public void Update(tblLocalMaxIDs objRecord)  throws SQLException 
    {
        objRecord.updateValues(_SQLiteDatabase);
    }

    /**
     * Appends without clearing the list, so a second call with the same rows leaves duplicates.
     */
    public void UpdateValuesFromDB(ResultSet rsDB)  throws SQLException 
    {
        tblLocalMaxIDs objTBlLocalMaxIds;
        while (rsDB.next())
        {
            objTBlLocalMaxIds = new tblLocalMaxIDs();
            objTBlLocalMaxIds.UpdateValuesFromDB(rsDB);
            this.add(objTBlLocalMaxIds);
        }
        
    }

    /**
     * Maps a case-sensitive type key to one column and concatenates the query; for example "HS"
     * with PrjID 5 and TabID 2 gives "SELECT HsMaxID As MaxID FROM tblLocalMaxIDs WHERE PrjID=5
     * AND TabID=2". An unknown key leaves MaxIDField empty, the SQL fails, and 0 is returned.
     */
    public int GetMainID(String MaxIDType)
    {
        int ret = 0;
        int PrjID = QCHelper.ActiveProject.PID;
        int TabID = QCHelper.Settings.TabID;
        String WhereClause;
        String MaxIDField = "";
        String strSQL = "";

        WhereClause = " WHERE PrjID=" +PrjID + " AND TabID=" + TabID;

        try
        {
            if (MaxIDType.equals("QA"))
            {
                MaxIDField = "SELECT QaMaxID As MaxID FROM ";
            }

            if (MaxIDType.equals("QASub"))
            {
                MaxIDField = "SELECT QaSubMaxID As MaxID FROM ";
            }
            if (MaxIDType.equals("HS"))
            {
                MaxIDField = "SELECT HsMaxID As MaxID FROM ";

            }
            if (MaxIDType.equals("HSSub"))
            {
                MaxIDField = "SELECT HsSubMaxID As MaxID FROM ";
            }
            if (MaxIDType.equals("NC"))
            {
                MaxIDField = "SELECT NcMaxID As MaxID FROM ";
            }

            if (MaxIDType.equals("Snag"))
            {
                MaxIDField = "SELECT SnagMaxID As MaxID FROM ";
            }

           if (MaxIDType.equals("QaImg"))
            {
                MaxIDField = "SELECT QaImgMaxID As MaxID FROM ";
            }
            if (MaxIDType.equals("HsImg"))
            {
                MaxIDField = "SELECT HsImgMaxID As MaxID FROM ";
            }
            if (MaxIDType.equals("NcImg"))
            {
                MaxIDField = "SELECT NcImgMaxID As MaxID FROM ";
            }
            if (MaxIDType.equals("SnagImg"))
            {
                MaxIDField = "SELECT SnagImgMaxID As MaxID FROM ";
            }
            
            strSQL = MaxIDField + TABLE_NAME + WhereClause;

            Cursor cursor = _SQLiteDatabase.rawQuery(strSQL, null);

            cursor.moveToFirst();
            // No matching row keeps ret at 0; when several rows match, the first one returned is
            // used.
            if (!cursor.isAfterLast())
            {
                ret = cursor.getInt(cursor.getColumnIndex("MaxID"));
            }
            // make sure to close the cursor
            cursor.close();
        }
        catch (Exception ex)
        {
            // Any failure, including a null MaxIDType, is only printed, so callers get 0 and
            // cannot tell it from a stored 0.
            ex.printStackTrace();
        }
        return ret;
    }

    public void open() throws SQLException
    {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }

    public void close()
    {
        _SQLiteDB.close();
    }

    /**
     * Rows already in the list before this call are inserted again together with the new ones.
     */
    public void ExportDBDataToSQLite(ResultSet rsDB) throws SQLException
    {
        UpdateValuesFromDB(rsDB);
        writeAllDataToSQLite();
    }

    public void writeAllDataToSQLite()
    {
        for (tblLocalMaxIDs recordTO : this)
        {
            recordTO.insertValues(_SQLiteDatabase);
        }
    }

    /**
     * Appends to whatever the list already holds instead of replacing it.
     */
    public void QuerySelectAll()
    {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,
                null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            this.add(tblLocalMaxIDs.cursorToTable(cursor));
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
    }

    public void DeleteAllData()
    {
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * WhereClause is raw SQL without the WHERE keyword, with values written inline because no
     * arguments are bound; null deletes every row.
     */
    public void DeleteRecs(String WhereClause)
    {
        _SQLiteDatabase.delete(TABLE_NAME, WhereClause, null);
    }
}
