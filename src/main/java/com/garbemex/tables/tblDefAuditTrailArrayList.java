/*
 * Manages a list of audit-trail snapshots and the local tblDefAuditTrail table through a
 * QCSQLiteDB helper. open() must run first, because every instance method that touches the table
 * uses the database it obtains. New snapshots are added straight to the table from a defect, rows
 * marked NewRec 'Yes' can be listed and later cleared, and the highest Audit_ID can be looked up
 * per project or per defect.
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

public class tblDefAuditTrailArrayList extends ArrayList<tblDefAuditTrail> {
    public static final String TABLE_NAME = tblDefAuditTrail.TABLE_NAME;

    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;


    public tblDefAuditTrailArrayList() {
    }
    public tblDefAuditTrailArrayList(Context c) {
        // Open Helper
        _SQLiteDB = new QCSQLiteDB(c);
    }

    /**
     * Inserts the snapshot directly into the table and does not add it to this list.
     */
    public void addAuditTrial(tblDefects defect) throws SQLException {
        tblDefAuditTrail auditTrail = new tblDefAuditTrail(defect, _SQLiteDatabase);
        auditTrail.insertValues(_SQLiteDatabase);
    }

    public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
        while (rs.next()) {
            tblDefAuditTrail t = new tblDefAuditTrail();
            t.UpdateValuesFromDB(rs);
            this.add(t);
        }
    }

    /**
     * Static and independent of open(): it runs on the database passed in and filters by the
     * active project's PID from QCHelper. The aggregate yields one row, so the loop body runs at
     * most once and the break simply stops it; an empty cursor leaves the result at 0.
     */
    public static int GetAuditIdMax(SQLiteDatabase database) {
        int result = 0;

        Cursor cursor = database.rawQuery("SELECT MAX(Audit_ID) AS Audit_ID FROM " + TABLE_NAME + " WHERE PrjID="+ QCHelper.ActiveProject.PID, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
            break;
        }

        cursor.close();

        return result;
    }

    public void open() throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }
    public void close() {
        _SQLiteDB.close();
    }
    public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {
        UpdateValuesFromDB(rs);
        writeDataToSQLite();
    }
    public void writeDataToSQLite() {
        for (tblDefAuditTrail t : this) {
            t.insertValues(_SQLiteDatabase);
        }
    }

    public void querySelectAll() {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefAuditTrail t = tblDefAuditTrail.cursorToTable(cursor);
            this.add(t);
            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Matches only the exact text 'Yes', so rows whose NewRec is "No", "N" or empty are skipped;
     * matching rows are appended to the list.
     */
    public void querySelectAllNewRecordsAreYes() {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, "NewRec='Yes'", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefAuditTrail t = tblDefAuditTrail.cursorToTable(cursor);
            this.add(t);
            cursor.moveToNext();
        }

        cursor.close();
    }

    public int queryGetAuditTrailIdLatest(tblDefects defect) {
        int result = 0;

        String sqlStatement = "";
        sqlStatement += " WHERE PrjID=" + defect.PrjID;
        sqlStatement += " AND TabID=" + defect.TabID;
        sqlStatement += " AND DfctID=" + defect.DfctID;

        // The WHERE part is built first and prefixed here. For PrjID 2, TabID 1 and DfctID 14 with
        // stored Audit_IDs 3 and 8, the query is SELECT MAX(Audit_ID) AS Audit_ID FROM
        // tblDefAuditTrail WHERE PrjID=2 AND TabID=1 AND DfctID=14, and the method returns 8.
        sqlStatement = "SELECT MAX(Audit_ID) AS Audit_ID FROM " + TABLE_NAME + sqlStatement;

        Cursor cursor = _SQLiteDatabase.rawQuery(sqlStatement, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
            break;
        }

        cursor.close();

        return result;
    }

    /**
     * Clears NewRec row by row through each row's InternalID rather than with a single update, and
     * leaves the list itself untouched.
     */
    public void updateAllNewRecordsAreYesToBlank() {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, "NewRec='Yes'", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefAuditTrail t = tblDefAuditTrail.cursorToTable(cursor);
            t.updateNewRecordsToBlank(_SQLiteDatabase, t.InternalID);
            cursor.moveToNext();
        }

        cursor.close();
    }

    public void deleteAllData() {
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Deletes every audit row with the defect's DfctID, PrjID and TabID and returns how many were
     * removed; delete's count always replaces the initial -1.
     */
    public int DeleteRecord(tblDefects defects) {
        int result = -1;

        String whereClause = "";
        whereClause += "DfctID=" + defects.DfctID;
        whereClause += " AND PrjID=" + defects.PrjID;
        whereClause += " AND TabID=" + defects.TabID;

        result = _SQLiteDatabase.delete(tblDefAuditTrail.TABLE_NAME, whereClause, null);

        return result;
    }

    /**
     * Sets NewRec to "N", which the 'Yes' filters no longer match; errors are printed and not
     * passed on to the caller.
     */
    public void MarkAsUploaded(int internalId) {
        ContentValues values = new ContentValues();
        values.put("NewRec", "N");

        try {
            String whereClause = "InternalID=" + internalId;
            _SQLiteDatabase.update(TABLE_NAME, values, whereClause, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
