/*
 * Holds one audit-trail snapshot of a tblNcWorkMain record and moves it between a JDBC ResultSet,
 * an Android SQLite table and ContentValues. A snapshot is made in one of three ways: by copying a
 * live tblNcWorkMain, which stamps it with a fresh audit id and NewRec "Yes"; by reading a
 * ResultSet row; or by reading the current row of a Cursor. The create method, getContentValues,
 * cursorToTable and UpdateValuesFromDB all address columns by the same names, so renaming a column
 * in one of them means renaming it in all four. insertValues writes a snapshot, and
 * updateNewRecordsToBlank clears the new-record flag afterwards.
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

public class tblNcWorkMainAuditTrail {
    
    /**
     * This is the same string as the list class's TABLE_NAME; both must stay equal because each
     * class builds its own queries from it.
     */
    public static final String TABLE_NAME = "tblNcWorkMainAuditTrail";
    
    /**
     * This is the local primary key. getContentValues leaves it out, so SQLite assigns it on
     * insert, and the value held here means something only after a stored row is read back.
     */
    public int InternalID = 0;
    public int Audit_ID = 0;
    public int MainID=0;
    public int PrjID = 0;
    public int TabID = 0;
    public int Level1ID = 0 ;
    public int Level2ID = 0;
    public int Level3ID = 0;
    public int Level4ID = 0;
    public int Level5ID = 0;
    public int Level6ID = 0;
    public int RaisedBy = 0;
    public int ChkdBy = 0;
    /**
     * Dates are kept as text exactly as read or copied, with no parsing or format check here.
     */
    public String OrigDate = null;
    public String ChkdDate = null;
    public String ExpDate = null;
    public String CloseDate = null;
    public int CategoryID = 0;
    public int GroupID = 0;
    public int ItemID = 0;
    public String Observation = "";
    public String Notes = "";
    public String RootCause = "";
    public String CorrectiveAction = "";
    public String PreventiveAction = "";
    public String CAPA_AddedOn = null;
    public int CAPA_AddedBy = 0;
    public int Contractor = 0;
    public String Status = "";
    public int IntimatedTo = 0;
    public int ReAssignedTo = 0;
    /**
     * The copy constructor sets "Yes", rows read from a ResultSet or cleared by
     * updateNewRecordsToBlank hold "", and the list class writes "N" on upload. Only "Yes" is
     * matched by the new-record queries.
     */
    public String NewRec = "";
    /**
     * isExiting and ChkListItemName have no table column and are never written, read or copied
     * here, so every loaded instance keeps their defaults.
     */
    public boolean isExiting = false;
    public String ChkListItemName = "";
    public String NcType = "";
    public String MI="";
    
    public tblNcWorkMainAuditTrail()
    {
    
    }
    /**
     * An open database is needed because the audit id is drawn from QCHelper before any field is
     * copied; if that call throws, no snapshot is made. isExiting and ChkListItemName are not
     * copied from the source record.
     */
    public tblNcWorkMainAuditTrail(tblNcWorkMain nr, SQLiteDatabase db) throws SQLException {
        
        Audit_ID = QCHelper.GetNextAuditId_NcMain(db);
        
        this.InternalID = nr.InternalID;
        this.MainID = nr.MainID;
        this.PrjID = nr.PrjID;
        this.TabID = nr.TabID;
        this.Level1ID = nr.Level1ID;
        this.Level2ID = nr.Level2ID;
        this.Level3ID = nr.Level3ID;
        this.Level4ID = nr.Level4ID;
        this.Level5ID = nr.Level5ID;
        this.Level6ID = nr.Level6ID;
        this.RaisedBy = nr.RaisedBy;
        this.ChkdBy = nr.ChkdBy;
        this.OrigDate = nr.OrigDate;
        this.ChkdDate = nr.ChkdDate;
        this.ExpDate = nr.ExpDate;
        this.CloseDate = nr.CloseDate;
        this.CategoryID = nr.CategoryID;
        this.GroupID = nr.GroupID;
        this.ItemID = nr.ItemID;
        this.Observation = nr.Observation;
        this.Notes = nr.Notes;
        this.RootCause = nr.RootCause;
        this.CorrectiveAction = nr.CorrectiveAction;
        this.PreventiveAction = nr.PreventiveAction;
        this.CAPA_AddedOn = nr.CAPA_AddedOn;
        this.CAPA_AddedBy = nr.CAPA_AddedBy;
        this.Contractor = nr.Contractor;
        this.Status = nr.Status;
        this.IntimatedTo = nr.IntimatedTo;
        this.ReAssignedTo = nr.ReAssignedTo;
        // This flags the snapshot as pending, so QuerySelectAllNewRecordsAreYes and
        // UpdateAllNewRecordsAreYesToBlank in the list class pick it up.
        this.NewRec = "Yes";
        this.NcType = nr.NcType;
        this.MI = nr.MI;
        
    }
    
    /**
     * Only the current row of rs is read, so the caller must position it, as the list class does
     * with rs.next(). Audit_ID and InternalID come from the row rather than being generated.
     */
    public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
        this.InternalID = rs.getInt("InternalID");
        this.Audit_ID = rs.getInt("Audit_ID");
        this.MainID = rs.getInt("MainID");
        this.PrjID = rs.getInt("PrjID");
        this.TabID = rs.getInt("TabID");
        this.Level1ID = rs.getInt("Level1ID");
        this.Level2ID = rs.getInt("Level2ID");
        this.Level3ID = rs.getInt("Level3ID");
        this.Level4ID = rs.getInt("Level4ID");
        this.Level5ID = rs.getInt("Level5ID");
        this.Level6ID = rs.getInt("Level6ID");
        this.RaisedBy = rs.getInt("RaisedBy");
        this.ChkdBy = rs.getInt("ChkdBy");
        this.OrigDate = rs.getString("OrigDate");
        this.ChkdDate = rs.getString("ChkdDate");
        this.ExpDate = rs.getString("ExpDate");
        this.CloseDate = rs.getString("CloseDate");
        this.CategoryID = rs.getInt("CategoryID");
        this.GroupID = rs.getInt("GroupID");
        this.ItemID = rs.getInt("ItemID");
        this.Observation = rs.getString("Observation");
        this.Notes = rs.getString("Notes");
        this.RootCause = rs.getString("RootCause");
        this.CorrectiveAction = rs.getString("CorrectiveAction");
        this.PreventiveAction = rs.getString("PreventiveAction");
        this.CAPA_AddedOn = rs.getString("CAPA_AddedOn");
        this.CAPA_AddedBy = rs.getInt("CAPA_AddedBy");
        this.Contractor = rs.getInt("Contractor");
        this.Status = rs.getString("Status");
        this.IntimatedTo = rs.getInt("IntimatedTo");
        this.ReAssignedTo = rs.getInt("ReAssignedTo");
        // Rows read this way are stored as not new, so writing them back to SQLite does not flag
        // them for the new-record queries.
        this.NewRec = "";
        this.NcType = rs.getString("NcType");
        this.MI = rs.getString("MI");
    }
    
    
    // creating table in sqlite
    public static void CreateTableIfDoesNotExist(SQLiteDatabase db)
    {
        String tn = TABLE_NAME;
        
        ArrayList<QCDBColumn> al = new ArrayList<QCDBColumn>();
        
        // AUTOINCREMENT on InternalID gives a fresh key to inserts that omit it, which
        // getContentValues does.
        al.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        al.add(new QCDBColumn("Audit_ID", "INTEGER"));
        al.add(new QCDBColumn("MainID", "INTEGER"));
        al.add(new QCDBColumn("PrjID", "INTEGER"));
        al.add(new QCDBColumn("TabID", "INTEGER"));
        al.add(new QCDBColumn("Level1ID", "INTEGER"));
        al.add(new QCDBColumn("Level2ID", "INTEGER"));
        al.add(new QCDBColumn("Level3ID", "INTEGER"));
        al.add(new QCDBColumn("Level4ID", "INTEGER"));
        al.add(new QCDBColumn("Level5ID", "INTEGER"));
        al.add(new QCDBColumn("Level6ID", "INTEGER"));
        al.add(new QCDBColumn("RaisedBy", "INTEGER"));
        al.add(new QCDBColumn("ChkdBy", "INTEGER"));
        al.add(new QCDBColumn("OrigDate", "TEXT"));
        al.add(new QCDBColumn("ChkdDate", "TEXT"));
        al.add(new QCDBColumn("ExpDate", "TEXT"));
        al.add(new QCDBColumn("CloseDate", "TEXT"));
        al.add(new QCDBColumn("CategoryID", "INTEGER"));
        al.add(new QCDBColumn("GroupID", "INTEGER"));
        al.add(new QCDBColumn("ItemID", "INTEGER"));
        al.add(new QCDBColumn("Observation", "TEXT"));
        al.add(new QCDBColumn("Notes", "TEXT"));
        al.add(new QCDBColumn("RootCause", "TEXT"));
        al.add(new QCDBColumn("CorrectiveAction", "TEXT"));
        al.add(new QCDBColumn("PreventiveAction", "TEXT"));
        al.add(new QCDBColumn("CAPA_AddedOn", "TEXT"));
        al.add(new QCDBColumn("CAPA_AddedBy", "INTEGER"));
        al.add(new QCDBColumn("Contractor", "INTEGER"));
        al.add(new QCDBColumn("Status", "TEXT"));
        al.add(new QCDBColumn("IntimatedTo", "INTEGER"));
        al.add(new QCDBColumn("ReAssignedTo", "INTEGER"));
        al.add(new QCDBColumn("NewRec", "TEXT"));
        al.add(new QCDBColumn("NcType", "TEXT"));
        al.add(new QCDBColumn("MI", "TEXT"));
        
        // The column order here sets the table layout. cursorToTable reads by column name, so
        // reordering these does not break it.
        String ct = QCHelper.getCreateTableQuery(tn, al);
        
        db.execSQL(ct);
    }
    
    public void insertValues(SQLiteDatabase db)
    {
        // The row id returned by insert is discarded, so this instance's InternalID is not updated
        // after the insert.
        db.insert(TABLE_NAME,null,this.getContentValues());
    }
    
    /**
     * Only the auditId argument is used, not this instance's fields, and every row carrying that
     * Audit_ID is cleared, not just one; for example, auditId 7 gives the where clause
     * "Audit_ID=7".
     */
    public void updateNewRecordsToBlank(SQLiteDatabase db, int auditId)
    {
        ContentValues values = new ContentValues();
        values.put("NewRec", "");
        
        String sql = "Audit_ID=" + auditId;
        
        db.update(TABLE_NAME,values,sql,null);
    }
    
    /**
     * InternalID is not put, so an insert gets a new key from SQLite. Every other mapped column is
     * put under its column name, including null dates and texts, which SQLite stores as NULL.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        
        values.put("Audit_ID", this.Audit_ID);
        
        values.put("MainID",this.MainID);
        values.put("PrjID",this.PrjID);
        values.put("TabID",this.TabID);
        values.put("Level1ID",this.Level1ID);
        values.put("Level2ID",this.Level2ID);
        values.put("Level3ID",this.Level3ID);
        values.put("Level4ID",this.Level4ID);
        values.put("Level5ID",this.Level5ID);
        values.put("Level6ID",this.Level6ID);
        values.put("RaisedBy",this.RaisedBy);
        values.put("ChkdBy",this.ChkdBy);
        values.put("OrigDate",this.OrigDate);
        values.put("ChkdDate",this.ChkdDate);
        values.put("ExpDate",this.ExpDate);
        values.put("CloseDate",this.CloseDate);
        values.put("CategoryID",this.CategoryID);
        values.put("GroupID",this.GroupID);
        values.put("ItemID",this.ItemID);
        values.put("Observation",this.Observation);
        values.put("Notes",this.Notes);
        values.put("RootCause",this.RootCause);
        values.put("CorrectiveAction",this.CorrectiveAction);
        values.put("PreventiveAction",this.PreventiveAction);
        values.put("CAPA_AddedOn",this.CAPA_AddedOn);
        values.put("CAPA_AddedBy",this.CAPA_AddedBy);
        values.put("Contractor",this.Contractor);
        values.put("Status",this.Status);
        values.put("IntimatedTo",this.IntimatedTo);
        values.put("ReAssignedTo",this.ReAssignedTo);
        values.put("NewRec",this.NewRec);
        values.put("NcType",this.NcType);
        values.put("MI",this.MI);

        return values;
    }
    
    /**
     * The cursor's current row is read without moving the cursor, so the caller positions and
     * advances it. Every column named here must be in the query's projection, which the list
     * class's queries satisfy by passing a null projection that selects all columns.
     */
    public static tblNcWorkMainAuditTrail cursorToTable(Cursor c) {
        tblNcWorkMainAuditTrail h = new tblNcWorkMainAuditTrail();

        h.InternalID = c.getInt(c.getColumnIndex("InternalID"));
        h.Audit_ID = c.getInt(c.getColumnIndex("Audit_ID"));
        
        h.MainID = c.getInt(c.getColumnIndex("MainID"));
        h.PrjID = c.getInt(c.getColumnIndex("PrjID"));
        h.TabID = c.getInt(c.getColumnIndex("TabID"));
        h.Level1ID = c.getInt(c.getColumnIndex("Level1ID"));
        h.Level2ID = c.getInt(c.getColumnIndex("Level2ID"));
        h.Level3ID = c.getInt(c.getColumnIndex("Level3ID"));
        h.Level4ID = c.getInt(c.getColumnIndex("Level4ID"));
        h.Level5ID = c.getInt(c.getColumnIndex("Level5ID"));
        h.Level6ID = c.getInt(c.getColumnIndex("Level6ID"));
        h.RaisedBy = c.getInt(c.getColumnIndex("RaisedBy"));
        h.ChkdBy = c.getInt(c.getColumnIndex("ChkdBy"));
        h.OrigDate = c.getString(c.getColumnIndex("OrigDate"));
        h.ChkdDate = c.getString(c.getColumnIndex("ChkdDate"));
        h.ExpDate = c.getString(c.getColumnIndex("ExpDate"));
        h.CloseDate = c.getString(c.getColumnIndex("CloseDate"));
        h.CategoryID = c.getInt(c.getColumnIndex("CategoryID"));
        h.GroupID = c.getInt(c.getColumnIndex("GroupID"));
        h.ItemID = c.getInt(c.getColumnIndex("ItemID"));
        h.Observation = c.getString(c.getColumnIndex("Observation"));
        h.Notes = c.getString(c.getColumnIndex("Notes"));
        h.RootCause = c.getString(c.getColumnIndex("RootCause"));
        h.CorrectiveAction = c.getString(c.getColumnIndex("CorrectiveAction"));
        h.PreventiveAction = c.getString(c.getColumnIndex("PreventiveAction"));
        h.CAPA_AddedOn = c.getString(c.getColumnIndex("CAPA_AddedOn"));
        h.CAPA_AddedBy = c.getInt(c.getColumnIndex("CAPA_AddedBy"));
        h.Contractor = c.getInt(c.getColumnIndex("Contractor"));
        h.Status = c.getString(c.getColumnIndex("Status"));
        h.IntimatedTo = c.getInt(c.getColumnIndex("IntimatedTo"));
        h.ReAssignedTo = c.getInt(c.getColumnIndex("ReAssignedTo"));
        h.NewRec = c.getString(c.getColumnIndex("NewRec"));
        h.NcType = c.getString(c.getColumnIndex("NcType"));
        h.MI = c.getString(c.getColumnIndex("MI"));
        
        return h;
    }
    
}
