/*
 * Keeps an in-memory list of audit-trail rows for work-main records and moves them between a JDBC
 * ResultSet, the app's SQLite table and per-record queries. The Context constructor creates the
 * database helper, and open() must run before any instance method that touches SQLite, since each
 * of them uses the handle that open() sets. The query methods append matching rows to this list
 * without clearing it first. The update and delete methods change the table directly and leave the
 * list alone. Rows flagged NewRec='Yes' can be loaded, then marked uploaded or blanked.
 */
package com.garbemex.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class tblHsWorkMainAuditTrailArrayList  extends ArrayList<tblHsWorkMainAuditTrail>
{
    /**
     * Used by the query, delete and update calls below; the two MAX queries write the table name
     * out as a literal instead.
     */
    public static final String TABLE_NAME = "tblHsWorkMainAuditTrail";

    /**
     * Set only by the Context constructor, so open() and close() need an instance built that way.
     */
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Stays null until open() runs; every SQLite instance method dereferences it.
     */
    private SQLiteDatabase _SQLiteDatabase = null;

    public tblHsWorkMainAuditTrailArrayList()
    {

    }

    public tblHsWorkMainAuditTrailArrayList(Context context)
    {
        _SQLiteDB = new QCSQLiteDB(context);
    }


    public void AddAuditTrial(tblHsWorkMain HSWorkMain) throws SQLException
    {
        // The new audit row is built from the work-main record together with the open database,
        // then inserted through that same database.
        tblHsWorkMainAuditTrail au = new tblHsWorkMainAuditTrail(HSWorkMain,_SQLiteDatabase) ;
        au.insertValues(_SQLiteDatabase);
    }

    public void AddAuditTrialForPrev(tblHsWorkMain HSWorkMain) throws SQLException
    {
        tblHsWorkMainAuditTrail au = new tblHsWorkMainAuditTrail(HSWorkMain,_SQLiteDatabase) ;
        // Same as AddAuditTrial except that the prev-variant insert is used.
        au.insertValuesForPrev(_SQLiteDatabase);
    }


    public void UpdateValuesFromDB(ResultSet rs) throws SQLException
    {
        // Populate the audit trail list from the database
        while(rs.next())
        {
            // Reads the ResultSet forward to its end and appends one item per row; entries already
            // in the list stay.
            tblHsWorkMainAuditTrail item = new tblHsWorkMainAuditTrail();
            item.UpdateValuesFromDB(rs);
            add(item);
        }
    }
    public static int GetAuditIdMax(SQLiteDatabase db)
    {
        int index = 0;
        // The project id comes from QCHelper.ActiveProject, not from a parameter. MAX over no rows
        // still returns one row, so the isAfterLast check only guards an empty cursor, where index
        // stays 0.
        Cursor cursor = db.rawQuery("SELECT MAX(Audit_ID) AS Audit_ID FROM tblHsWorkMainAuditTrail WHERE PrjID="+QCHelper.ActiveProject.PID,null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            index=cursor.getInt(cursor.getColumnIndex("Audit_ID"));
		}
        cursor.close();
        return  index;
    }

    //////////////////////////////////////////////////////////////////////
    // SQLite functionality
    //////////////////////////////////////////////////////////////////////
    public void open() throws SQLException {
        // Opens a writable handle that every later query, insert, update and delete on this
        // instance uses.
        this._SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }

    public void close() {
        // Closes through the helper, not the handle.
        this._SQLiteDB.close();
    }

    public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {
        // Loads the ResultSet into the list and then inserts every list item, including any that
        // were already there before this call.
        UpdateValuesFromDB(rs);
        writeDataToSQLite();
    }

    public void writeDataToSQLite()
    {
        for(tblHsWorkMainAuditTrail audit: this)
        {
            audit.insertValues(this._SQLiteDatabase);
        }
    }

    public void querySelectAll() {
        // Null selection and ordering: every row of the table, in whatever order SQLite returns
        // them.
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,null,null,null,null,null,null);

        // Populate the audit trail list from the database
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            add(tblHsWorkMainAuditTrail.cursorToTable(cursor));
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }

    public void QuerySelectAllNewRecordsAreYes() {
        // Appends only rows whose NewRec is exactly 'Yes'.
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,null,"NewRec='Yes'",null,null,null,null);

        // Populate the audit trail list from the database
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            add(tblHsWorkMainAuditTrail.cursorToTable(cursor));
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();
    }


    //////////////////////////////////////////////////////////////////////
    // end of SQLite functionality
    //////////////////////////////////////////////////////////////////////


    public void QuerySelectAllNewRecordsForPrev() {
        // Same filter as QuerySelectAllNewRecordsAreYes, but each row is mapped through
        // cursorToTableForPrev.
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,null,"NewRec='Yes'",null,null,null,null);

        // Populate the audit trail list from the database
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            add(tblHsWorkMainAuditTrail.cursorToTableForPrev(cursor));
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();
    }

    public void GetAuditTrails(tblHsWorkMain HSWorkMain) {
        // The ids are numeric and concatenated straight into the clause, e.g. PrjID=2 AND TabID=3
        // AND MainID=5.
        String condition =
                "PrjID=" + HSWorkMain.PrjID +
                        " AND TabID=" + HSWorkMain.TabID +
                        " AND MainID=" + HSWorkMain.MainID;

        // datetime() orders ChkdDate chronologically, so the newest check comes first in the list.
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,null,condition,null,null,null,"datetime(ChkdDate) DESC");

        // Populate the item list from the database
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            add(tblHsWorkMainAuditTrail.cursorToTable(cursor));
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();

    }

    public int queryGetAuditTrailIdLatest(tblHsWorkMain HSWorkMain)
    {
        // The leading space matters because this text is appended directly after the table name in
        // the FROM clause.
        String condition =
                " WHERE PrjID=" + HSWorkMain.PrjID +
                        " AND TabID=" + HSWorkMain.TabID +
                        " AND MainID=" + HSWorkMain.MainID;

        int index = 0;
        Cursor cursor = _SQLiteDatabase.rawQuery("SELECT MAX(Audit_ID) AS Audit_ID FROM tblHsWorkMainAuditTrail" + condition,null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            index=cursor.getInt(cursor.getColumnIndex("Audit_ID"));
		}
        cursor.close();
        return  index;
    }

    public void UpdateAllNewRecordsAreYesToBlank() {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,null,"NewRec='Yes'",null,null,null,null);

        // Clear the new-record flag of every matching row
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblHsWorkMainAuditTrail value = tblHsWorkMainAuditTrail.cursorToTable(cursor);
            // Each matching row is mapped to an object only so its Audit_ID can be passed to
            // updateNewRecordsToBlank; nothing is added to the list.
            value.updateNewRecordsToBlank(_SQLiteDatabase,value.Audit_ID);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }


    public void deleteAllData()
    {
        // Removes every row of the table; the in-memory list is not cleared.
        this._SQLiteDatabase.delete(TABLE_NAME,null,null);
    }

    public void MarkAsUploaded(int InternalID)
    {
        ContentValues values = new ContentValues();
        // After this update the row no longer matches the NewRec='Yes' filter used by the query
        // methods above.
        values.put("NewRec", "N");    // Mark as not new
        try
        {
            String whereStr = "InternalID=" + InternalID;
            this._SQLiteDatabase.update(TABLE_NAME,values,whereStr,null);
        }
        catch(Exception ex)
        {

            // Update failures are only printed and are not rethrown, so the caller cannot tell
            // that the update failed.
            ex.printStackTrace();
        }
    }

}
