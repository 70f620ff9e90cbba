/*
 * Represents one audit-trail snapshot of a defect, reusing the defect fields inherited from
 * tblDefects and adding an Audit_ID. A snapshot is built either from a live defect, where it gets
 * the next audit id and NewRec "Yes", or from a JDBC ResultSet row, where NewRec becomes "No". It
 * is written to the local tblDefAuditTrail table through getContentValues and read back with
 * cursorToTable. NewRec is the flag the list class filters on: only the exact text "Yes" is
 * selected, and updateNewRecordsToBlank clears it to an empty string.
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

public class tblDefAuditTrail extends tblDefects {
    public static final String TABLE_NAME = "tblDefAuditTrail";

    /**
     * Audit number of this snapshot; it is set from QCHelper.GetNextAuditId when built from a
     * defect, or from the Audit_ID column of a ResultSet, and is stored in its own column beside
     * the autoincrement InternalID.
     */
    public int Audit_ID = 0;
    public tblDefAuditTrail() {

    }

    /**
     * The database must already be open, because the next audit id is taken from it before any
     * field is copied; an SQLException raised there propagates and no object is constructed.
     */
    public tblDefAuditTrail(tblDefects _tblDefects, SQLiteDatabase database) throws SQLException {
        Audit_ID = QCHelper.GetNextAuditId(database);
        DfctID = _tblDefects.DfctID;
        PrjID = _tblDefects.PrjID;
        TabID = _tblDefects.TabID;
        Level1ID = _tblDefects.Level1ID;
        Level2ID = _tblDefects.Level2ID;
        Level3ID = _tblDefects.Level3ID;
        Level4ID = _tblDefects.Level4ID;
        Level5ID = _tblDefects.Level5ID;
        Level6ID = _tblDefects.Level6ID;
        ChkdUser = _tblDefects.ChkdUser;
        OrigDate = _tblDefects.OrigDate;
        ChkdDate = _tblDefects.ChkdDate;
        ExpDate = _tblDefects.ExpDate;
        CloseDate = _tblDefects.CloseDate;
        MainItm = _tblDefects.MainItm;
        SubItm = _tblDefects.SubItm;
        Defect = _tblDefects.Defect;
        Orient = _tblDefects.Orient;
        DfctType = _tblDefects.DfctType;
        Notes = _tblDefects.Notes;
        Closed = _tblDefects.Closed;
        Contractor = _tblDefects.Contractor;
        IntimatedTo = _tblDefects.IntimatedTo;
        ReAssignedTo = _tblDefects.ReAssignedTo;
        Status = _tblDefects.Status;
        // Marks the snapshot as created locally so the list class's NewRec='Yes' queries pick it
        // up; the source defect's own NewRec is not copied.
        NewRec = "Yes";
        UID = _tblDefects.UID;
        RaisedBy = _tblDefects.RaisedBy;
        ChkdBy = _tblDefects.ChkdBy;
        Uploaded =_tblDefects.Uploaded;
        NextActionBy = _tblDefects.NextActionBy;
    }

    /**
     * Maps the current ResultSet row onto the fields, so rs must already be positioned on a row;
     * Uploaded and NextActionBy are not read and keep their prior values.
     */
    public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
        Audit_ID = rs.getInt("Audit_ID");
        DfctID = rs.getInt("DfctID");
        PrjID = rs.getInt("PrjID");
        TabID = rs.getInt("TabID");
        Level1ID = rs.getLong("Level1ID");
        Level2ID = rs.getLong("Level2ID");
        Level3ID = rs.getLong("Level3ID");
        Level4ID = rs.getLong("Level4ID");
        Level5ID = rs.getLong("Level5ID");
        Level6ID = rs.getLong("Level6ID");
        ChkdUser = rs.getString("ChkdUser");
        OrigDate = rs.getString("OrigDate");
        ChkdDate = rs.getString("ChkdDate");
        ExpDate = rs.getString("ExpDate");
        CloseDate = rs.getString("CloseDate");
        MainItm = rs.getString("MainItm");
        SubItm = rs.getString("SubItm");
        Defect = rs.getString("Defect");
        Orient = rs.getString("Orient");
        DfctType = rs.getString("DfctType");
        Notes = rs.getString("Notes");
        Closed = rs.getString("Closed");
        Contractor = rs.getInt("Contractor");
        Status = rs.getString("Status");
        // Rows loaded this way get "No", which the 'Yes' filters skip, so copies brought in from
        // the ResultSet are not treated as new.
        NewRec = "No";
        UID = rs.getInt("UID");
        IntimatedTo = rs.getInt("IntimatedTo");
        ReAssignedTo = rs.getInt("ReAssignedTo");
        RaisedBy = rs.getInt("RaisedBy");
        ChkdBy = rs.getInt("ChkdBy");
    }

    /**
     * Passes the column names and SQL types to QCHelper.getCreateTableQuery and runs the resulting
     * statement; InternalID is the local autoincrement key that updateNewRecordsToBlank and
     * MarkAsUploaded use to target a single row.
     */
    public static void createTableIfDoesNotExist(SQLiteDatabase database) {
        ArrayList<QCDBColumn> arrColumns = new ArrayList<QCDBColumn>();

        arrColumns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        arrColumns.add(new QCDBColumn("Audit_ID", "INTEGER"));
        arrColumns.add(new QCDBColumn("DfctID", "INTEGER"));
        arrColumns.add(new QCDBColumn("PrjID", "INTEGER"));
        arrColumns.add(new QCDBColumn("TabID", "INTEGER"));
        // SQLite gives a declared type of LONG numeric affinity because it contains no INT, so
        // whole-number level IDs are still stored as integers.
        arrColumns.add(new QCDBColumn("Level1ID", "LONG"));
        arrColumns.add(new QCDBColumn("Level2ID", "LONG"));
        arrColumns.add(new QCDBColumn("Level3ID", "LONG"));
        arrColumns.add(new QCDBColumn("Level4ID", "LONG"));
        arrColumns.add(new QCDBColumn("Level5ID", "LONG"));
        arrColumns.add(new QCDBColumn("Level6ID", "LONG"));

        arrColumns.add(new QCDBColumn("ChkdUser", "TEXT"));
        arrColumns.add(new QCDBColumn("OrigDate", "TEXT"));
        arrColumns.add(new QCDBColumn("ChkdDate", "TEXT"));
        arrColumns.add(new QCDBColumn("ExpDate", "TEXT"));
        arrColumns.add(new QCDBColumn("CloseDate", "TEXT"));
        arrColumns.add(new QCDBColumn("MainItm", "TEXT"));
        arrColumns.add(new QCDBColumn("SubItm", "TEXT"));
        arrColumns.add(new QCDBColumn("Orient", "TEXT"));
        arrColumns.add(new QCDBColumn("DfctType", "TEXT"));
        arrColumns.add(new QCDBColumn("Defect", "TEXT"));
        arrColumns.add(new QCDBColumn("Notes", "TEXT"));
        arrColumns.add(new QCDBColumn("Contractor", "INTEGER"));
        arrColumns.add(new QCDBColumn("IntimatedTo", "INTEGER"));
        arrColumns.add(new QCDBColumn("ReAssignedTo", "INTEGER"));
        arrColumns.add(new QCDBColumn("Status", "TEXT"));
        arrColumns.add(new QCDBColumn("NewRec", "TEXT"));
        arrColumns.add(new QCDBColumn("Closed", "TEXT"));

        arrColumns.add(new QCDBColumn("UID", "INTEGER"));
        arrColumns.add(new QCDBColumn("RaisedBy", "INTEGER"));
        arrColumns.add(new QCDBColumn("ChkdBy", "INTEGER"));
        arrColumns.add(new QCDBColumn("Uploaded", "TEXT"));
        arrColumns.add(new QCDBColumn("NextActionBy", "TEXT"));

        String sqlStatement = QCHelper.getCreateTableQuery(TABLE_NAME, arrColumns);
        database.execSQL(sqlStatement);
    }

    /**
     * Exceptions from the insert are printed and swallowed, so the caller is not told whether the
     * row was written.
     */
    public void insertValues(SQLiteDatabase database) {
        ContentValues values = getContentValues();
        try {
            database.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only its arguments, not this object's fields: it sets NewRec to an empty string on the
     * row whose InternalID equals internalID, and an ID with no matching row updates nothing.
     */
    public void updateNewRecordsToBlank(SQLiteDatabase database, int internalID) {
        ContentValues values = new ContentValues();
        values.put("NewRec", "");

        String whereClause = "InternalID=" + internalID;
        database.update(TABLE_NAME, values, whereClause, null);
    }

    /**
     * InternalID, Uploaded and NextActionBy are not put here. On insert Uploaded and NextActionBy
     * take their column defaults, and InternalID is assigned by SQLite.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Audit_ID is an ordinary column here; it is the value the list class's MAX(Audit_ID)
        // queries read, filtered either by PrjID alone or by PrjID, TabID and DfctID together.
        values.put("Audit_ID", Audit_ID);
        values.put("DfctID", DfctID);
        values.put("PrjID", PrjID);
        values.put("TabID", TabID);
        values.put("Level1ID", Level1ID);
        values.put("Level2ID", Level2ID);
        values.put("Level3ID", Level3ID);
        values.put("Level4ID", Level4ID);
        values.put("Level5ID", Level5ID);
        values.put("Level6ID", Level6ID);
        values.put("ChkdUser", ChkdUser);
        values.put("OrigDate", OrigDate);
        values.put("ChkdDate", ChkdDate);
        values.put("ExpDate", ExpDate);
        values.put("CloseDate", CloseDate);
        values.put("MainItm", MainItm);
        values.put("SubItm", SubItm);
        values.put("Orient", Orient);
        values.put("DfctType", DfctType);
        values.put("Defect", Defect);
        values.put("Notes", Notes);
        values.put("Contractor", Contractor);
        values.put("IntimatedTo", IntimatedTo);
        values.put("ReAssignedTo", ReAssignedTo);
        values.put("Status", Status);
        // Writes whichever NewRec the snapshot holds: "Yes" for one built from a defect, "No" for
        // one loaded from a ResultSet.
        values.put("NewRec", NewRec);
        values.put("Closed", Closed);
        values.put("UID", UID);
        values.put("RaisedBy", RaisedBy);
        values.put("ChkdBy", ChkdBy);
        return values;
    }

    /**
     * Builds a snapshot from the cursor's current row, looking each column up by name; the cursor
     * must contain InternalID and all the other named columns, which the list class ensures by
     * querying with a null column list.
     */
    public static tblDefAuditTrail cursorToTable(Cursor cursor) {
        tblDefAuditTrail t = new tblDefAuditTrail();

        // InternalID is read so that updateNewRecordsToBlank can later address this exact row.
        t.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
        t.DfctID = cursor.getInt(cursor.getColumnIndex("DfctID"));
        t.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        t.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
        t.Level1ID = cursor.getLong(cursor.getColumnIndex("Level1ID"));
        t.Level2ID = cursor.getLong(cursor.getColumnIndex("Level2ID"));
        t.Level3ID = cursor.getLong(cursor.getColumnIndex("Level3ID"));
        t.Level4ID = cursor.getLong(cursor.getColumnIndex("Level4ID"));
        t.Level5ID = cursor.getLong(cursor.getColumnIndex("Level5ID"));
        t.Level6ID = cursor.getLong(cursor.getColumnIndex("Level6ID"));
        t.ChkdUser = cursor.getString(cursor.getColumnIndex("ChkdUser"));
        t.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
        t.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
        t.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
        t.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
        t.MainItm = cursor.getString(cursor.getColumnIndex("MainItm"));
        t.SubItm = cursor.getString(cursor.getColumnIndex("SubItm"));
        t.Orient = cursor.getString(cursor.getColumnIndex("Orient"));
        t.DfctType = cursor.getString(cursor.getColumnIndex("DfctType"));
        t.Defect = cursor.getString(cursor.getColumnIndex("Defect"));
        t.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
        t.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
        t.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
        t.ReAssignedTo = cursor.getInt(cursor.getColumnIndex("ReAssignedTo"));
        t.Status = cursor.getString(cursor.getColumnIndex("Status"));
        // NewRec is read back as stored, so a row selected by the 'Yes' filter carries "Yes" here.
        t.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
        t.Closed = cursor.getString(cursor.getColumnIndex("Closed"));
        t.UID = cursor.getInt(cursor.getColumnIndex("UID"));
        t.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
        t.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
        return t;
    }

}
