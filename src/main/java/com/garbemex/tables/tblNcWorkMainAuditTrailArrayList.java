/*
 * Keeps a list of audit-trail snapshots and runs the queries that fill, write and flag rows of the
 * audit-trail table in the local SQLite database. The Context constructor creates the open helper,
 * open() obtains the writable database and close() closes it. Every instance method that touches
 * _SQLiteDatabase needs open() called first, since the field starts null. Query methods append
 * matching rows to this list without clearing it, while the update and delete methods act on the
 * table directly; GetAuditIdMax is static and takes its database as an argument.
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
import java.util.Iterator;

public class tblNcWorkMainAuditTrailArrayList extends ArrayList<tblNcWorkMainAuditTrail> {
    
    public static final String TABLE_NAME = "tblNcWorkMainAuditTrail";
    
    /**
     * Only the Context constructor sets this; after the no-argument constructor it stays null, and
     * open() and close() dereference it.
     */
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    
    
    
    public tblNcWorkMainAuditTrailArrayList()
    {
    
    }
    public tblNcWorkMainAuditTrailArrayList(Context context)
    {
        this._SQLiteDB = new QCSQLiteDB(context);
    }
    
    /**
     * The snapshot draws its new audit id from QCHelper and is inserted at once with NewRec "Yes".
     * Nothing is added to this list.
     */
    public void AddAuditTrial(tblNcWorkMain NcMain) throws SQLException {
        tblNcWorkMainAuditTrail AuditTrail = new tblNcWorkMainAuditTrail(NcMain, _SQLiteDatabase);
        AuditTrail.insertValues(_SQLiteDatabase);
    }
    
    /**
     * Walks rs from its current position to the end, adding one snapshot per row, which consumes
     * the result set.
     */
    public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
        while(rs.next())
        {
            tblNcWorkMainAuditTrail o = new tblNcWorkMainAuditTrail();
            o.UpdateValuesFromDB(rs);
            this.add(o);
        }
    }
    
    /**
     * MAX without GROUP BY always yields exactly one row, so the loop reads that row once and
     * breaks. The project filter comes from QCHelper.ActiveProject rather than from an argument.
     */
    public static int GetAuditIdMax(SQLiteDatabase db)
    {
        String sql = " SELECT MAX(Audit_ID) AS Audit_ID FROM " + tblNcWorkMainAuditTrailArrayList.TABLE_NAME +
                " WHERE PrjID=" + QCHelper.ActiveProject.PID;
        
        Cursor cur  = db.rawQuery(sql, null);
        
        int id = 0 ;
        
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            id = cur.getInt(cur.getColumnIndex("Audit_ID"));
            break;
        }
        
        cur.close();
        
        return id;
        
    }
    
    public void open() throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }
    
    public void close() {
        
        _SQLiteDB.close();
        
    }
    
    /**
     * Rows are appended first and then the whole list is inserted, so entries already in the list
     * before the call are inserted again as well.
     */
    public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {
        this.UpdateValuesFromDB(rs);
        this.writeDataToSQLite();
    }
    
    public void writeDataToSQLite() {
        
        Iterator<tblNcWorkMainAuditTrail> en = this.iterator();
        
        while(en.hasNext())
        {
            tblNcWorkMainAuditTrail o = en.next();
            
            o.insertValues(_SQLiteDatabase);
            
        }
        
    }
    
    /**
     * With no rows, moveToFirst leaves the cursor after the last row and the loop does not run.
     * Calling this twice adds every row twice to the list.
     */
    public void querySelectAll() {
        Cursor cur  = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            
            tblNcWorkMainAuditTrail h = tblNcWorkMainAuditTrail.cursorToTable(cur);
            
            this.add(h);
            
            cur.moveToNext();
        }
        cur.close();
    }
    
    public void QuerySelectAllNewRecordsAreYes() {
        Cursor cur  = _SQLiteDatabase.query(TABLE_NAME, null, "NewRec='Yes'", null, null, null, null);
        
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            
            tblNcWorkMainAuditTrail h = tblNcWorkMainAuditTrail.cursorToTable(cur);
            
            this.add(h);
            
            cur.moveToNext();
        }
        cur.close();
    }
    
    /**
     * The values are joined into the SQL as numbers; for example, PrjID 3, TabID 2 and MainID 15
     * give the filter "PrjID=3 AND TabID=2 AND MainID=15".
     */
    public void GetAuditTrails(tblNcWorkMain NcMain) {
        
        String where = "PrjID=" + NcMain.PrjID + " AND TabID=" + NcMain.TabID + " AND MainID=" + NcMain.MainID;
        
        Cursor cur  = _SQLiteDatabase.query(TABLE_NAME, null, where, null, null, null, null);
        
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            
            tblNcWorkMainAuditTrail h = tblNcWorkMainAuditTrail.cursorToTable(cur);
            
            this.add(h);
            
            cur.moveToNext();
        }
        cur.close();
    }
    
    /**
     * This uses the same one-row MAX pattern as GetAuditIdMax but narrowed to one item; with audit
     * ids 4 and 9 stored for it, 9 is returned.
     */
    public int queryGetAuditTrailIdLatest(tblNcWorkMain NcMain) {
        int id = 0;
        
        String sql = "SELECT MAX(Audit_ID) AS Audit_ID FROM " + TABLE_NAME;
        
        sql += " WHERE PrjID=" + NcMain.PrjID + " AND TabID=" + NcMain.TabID + " AND MainID=" + NcMain.MainID;
        
        Cursor cur  = _SQLiteDatabase.rawQuery(sql, null);
        
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            
            id = cur.getInt(cur.getColumnIndex("Audit_ID"));
            
            break;
        }
        cur.close();
        return id;
    }
    
    /**
     * Each matched row triggers an update by its Audit_ID, so every row with that id is cleared,
     * including rows not flagged "Yes".
     */
    public void UpdateAllNewRecordsAreYesToBlank()
    {
        
        Cursor cur  = _SQLiteDatabase.query(TABLE_NAME, null, "NewRec='Yes'", null, null, null, null);
        
        cur.moveToFirst();
        while (!cur.isAfterLast())
        {
            tblNcWorkMainAuditTrail h = tblNcWorkMainAuditTrail.cursorToTable(cur);
            
            h.updateNewRecordsToBlank(_SQLiteDatabase, h.Audit_ID);
            
            cur.moveToNext();
        }
        
        cur.close();
        
    }
    
    /**
     * A null where clause removes every row in the table.
     */
    public void deleteAllData() {
        _SQLiteDatabase.delete(TABLE_NAME, null, null);
    }
    
    /**
     * Sets NewRec to "N", which the "Yes" queries no longer match. Any exception from the update
     * is printed and not rethrown, so the caller is not told whether it succeeded.
     */
    public void MarkAsUploaded(int InternalId) {
        
        ContentValues cv = new ContentValues();
        
        cv.put("NewRec", "N");
        
        try
        {
            String where = "InternalID=" + InternalId;
            
            _SQLiteDatabase.update(TABLE_NAME, cv, where, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
}
