/*
 * Models one audit-trail row as a snapshot of a QA work sub record, stored in its own SQLite
 * table. It inherits the record fields from tblQaWorkSub, adds Audit_ID, and overrides the
 * ResultSet loader, insert and content-value builder so they target this TABLE_NAME and carry that
 * column. The copying constructor takes the next Audit_ID from the given database before copying
 * fields, and it marks the snapshot NewRec 'Yes' with Modified blank. cursorToTable rebuilds a
 * snapshot from a local row, and updateNewRecordsToBlank clears NewRec by Audit_ID.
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

public class tblQaWorkSubAuditTrail extends tblQaWorkSub
{
	
	/**
	 * Stays 0 for instances built with the no-argument constructor until a ResultSet or cursor
	 * fills it.
	 */
	public int Audit_ID = 0;
	
	public static final String TABLE_NAME = "tblQaWorkSubAuditTrail";
	
	public tblQaWorkSubAuditTrail()
	{
		super();
	}
	
	/**
	 * The database must already be open, because the next Audit_ID is read from it before any
	 * field is copied; parent fields not assigned below keep what super() set.
	 */
	public tblQaWorkSubAuditTrail(tblQaWorkSub p_QaWorkSub, SQLiteDatabase mSQLiteDatabase) throws SQLException
	{
		super();
		
		this.Audit_ID = QCHelper.GetNextAuditId_QaSub(mSQLiteDatabase);
		
		// InternalID is copied here, but getContentValues leaves it out, so each insert gets a
		// fresh autoincrement key in the audit table.
		this.InternalID = p_QaWorkSub.InternalID;
		this.MainID = p_QaWorkSub.MainID;
		this.InspID = p_QaWorkSub.InspID;
		this.PrjID = p_QaWorkSub.PrjID;
		this.TabID = p_QaWorkSub.TabID;
		this.Cycle = p_QaWorkSub.Cycle;
		this.ChkdBy = p_QaWorkSub.ChkdBy;
		this.ChkdDate = p_QaWorkSub.ChkdDate;
		this.GroupID = p_QaWorkSub.GroupID;
		this.ItemID = p_QaWorkSub.ItemID;
		this.Specification = p_QaWorkSub.Specification;
		this.Description = p_QaWorkSub.Description;
		this.CurrentStatus = p_QaWorkSub.CurrentStatus;
		this.Status_Cont = p_QaWorkSub.Status_Cont;
		this.Status_Client = p_QaWorkSub.Status_Client;
		
		// NewRec 'Yes' is the value the audit list's QuerySelectAllNewRecordsAreYes selects, which
		// queues the snapshot for upload.
		this.Modified = "";
		this.NewRec = "Yes";
	}
	
	@Override
	public void UpdateValuesFromDB(ResultSet p_RS) throws SQLException
	{
		this.Audit_ID = p_RS.getInt("Audit_ID");
		this.InternalID = p_RS.getInt("InternalID");
		this.MainID = p_RS.getInt("MainID");
		this.InspID = p_RS.getInt("InspID");
		this.PrjID = p_RS.getInt("PrjID");
		this.TabID = p_RS.getInt("TabID");
		this.Cycle = p_RS.getInt("Cycle");
		this.ChkdBy = p_RS.getInt("ChkdBy");
		this.ChkdDate = p_RS.getString("ChkdDate");
		this.GroupID = p_RS.getInt("GroupID");
		this.ItemID = p_RS.getInt("ItemID");
		this.Specification = p_RS.getString("Specification");
		this.Description = p_RS.getString("Description");
		this.CurrentStatus = p_RS.getString("CurrentStatus");
		this.Status_Cont = p_RS.getString("Status_Cont");
		this.Status_Client = p_RS.getString("Status_Client");
		
		// Both flags are blanked, so rows exported from a ResultSet are not picked up later as new
		// snapshots.
		this.Modified = "";
		this.NewRec = "";
	}
	
	public static void createTableIfDoesNotExist(SQLiteDatabase mSQLiteDatabase)
	{
		ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
		
		// This autoincrement key belongs to the audit table; Audit_ID below is a plain integer
		// with no uniqueness constraint.
		columns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		columns.add(new QCDBColumn("Audit_ID", "INTEGER"));
		columns.add(new QCDBColumn("MainID", "INTEGER"));
		columns.add(new QCDBColumn("InspID", "INTEGER"));
		columns.add(new QCDBColumn("PrjID", "INTEGER"));
		columns.add(new QCDBColumn("TabID", "INTEGER"));
		columns.add(new QCDBColumn("Cycle", "INTEGER"));
		columns.add(new QCDBColumn("ChkdBy", "INTEGER"));
		columns.add(new QCDBColumn("ChkdDate", "TEXT"));
		columns.add(new QCDBColumn("GroupID", "INTEGER"));
		columns.add(new QCDBColumn("ItemID", "INTEGER"));
		columns.add(new QCDBColumn("Specification", "TEXT"));
		columns.add(new QCDBColumn("Description", "TEXT"));
		columns.add(new QCDBColumn("CurrentStatus", "TEXT"));
		columns.add(new QCDBColumn("Status_Cont", "TEXT"));
		columns.add(new QCDBColumn("Status_Client", "TEXT"));
		columns.add(new QCDBColumn("Modified", "TEXT"));
		columns.add(new QCDBColumn("NewRec", "TEXT"));
		
		mSQLiteDatabase.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, columns));
	}
	
	@Override
	public void insertValues(SQLiteDatabase mSQLiteDatabase)
	{
		// Overrides the parent insert so the row goes to this class's TABLE_NAME using the audit
		// column set.
		mSQLiteDatabase.insert(TABLE_NAME, null, this.getContentValues());
	}
	
	/**
	 * Clears NewRec on every row sharing p_AuditID, not only this instance's row, and reads none
	 * of this object's fields.
	 */
	public void updateNewRecordsToBlank(SQLiteDatabase mSQLiteDatabase, int p_AuditID)
	{
		ContentValues values = new ContentValues();
		
		values.put("NewRec", "");
		String whereClause = "Audit_ID="  + p_AuditID;
		
		mSQLiteDatabase.update(TABLE_NAME, values, whereClause, null);
	}
	
	@Override
	public ContentValues getContentValues()
	{
		// InternalID is omitted so the table assigns it, and Modified and NewRec are written as
		// held, blanks included.
		ContentValues values = new ContentValues();
		
		values.put("Audit_ID", this.Audit_ID);
		values.put("MainID", this.MainID);
		values.put("InspID", this.InspID);		
		values.put("PrjID", this.PrjID);
		values.put("TabID", this.TabID);
		values.put("Cycle", this.Cycle);
		values.put("ChkdBy", this.ChkdBy);
		values.put("ChkdDate", this.ChkdDate);
		values.put("GroupID", this.GroupID);
		values.put("ItemID", this.ItemID);
		values.put("Specification", this.Specification);
		values.put("Description", this.Description);
		values.put("CurrentStatus", this.CurrentStatus);
		values.put("Status_Cont", this.Status_Cont);
		values.put("Status_Client", this.Status_Client);
		values.put("Modified", this.Modified);
		values.put("NewRec", this.NewRec);
		
		return values;
	}
	
	
	
	/**
	 * Columns are read by name, so the cursor must include every one listed; getColumnIndex
	 * returns -1 for a missing column, and the getter then fails.
	 */
	public static tblQaWorkSubAuditTrail cursorToTable(Cursor cursor) 
	{
		tblQaWorkSubAuditTrail tlbQCWorkSub = new tblQaWorkSubAuditTrail();
		
		tlbQCWorkSub.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		tlbQCWorkSub.Audit_ID = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
		tlbQCWorkSub.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
		tlbQCWorkSub.InspID = cursor.getInt(cursor.getColumnIndex("InspID"));		
		tlbQCWorkSub.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		tlbQCWorkSub.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		tlbQCWorkSub.Cycle = cursor.getInt(cursor.getColumnIndex("Cycle"));		
		tlbQCWorkSub.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
		tlbQCWorkSub.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		tlbQCWorkSub.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		tlbQCWorkSub.ItemID = cursor.getInt(cursor.getColumnIndex("ItemID"));
		tlbQCWorkSub.Specification = cursor.getString(cursor.getColumnIndex("Specification"));
		tlbQCWorkSub.Description = cursor.getString(cursor.getColumnIndex("Description"));
		tlbQCWorkSub.CurrentStatus = cursor.getString(cursor.getColumnIndex("CurrentStatus"));
		tlbQCWorkSub.Status_Cont = cursor.getString(cursor.getColumnIndex("Status_Cont"));
		tlbQCWorkSub.Status_Client = cursor.getString(cursor.getColumnIndex("Status_Client"));
		tlbQCWorkSub.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
		tlbQCWorkSub.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
		
		return tlbQCWorkSub;
	}
}
