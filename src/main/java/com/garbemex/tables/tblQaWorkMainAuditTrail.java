/*
 * Holds one audit-trail snapshot of a tblQaWorkMain record and maps it to and from a local SQLite
 * table with the same columns plus Audit_ID and NewRec. A snapshot enters in one of two ways: the
 * copying constructor takes the next audit id and sets NewRec to "Yes", while UpdateValuesFromDB
 * reads a JDBC row and leaves NewRec blank. getContentValues and insertValues write the record
 * back out, and cursorToTable rebuilds a record from a local cursor row. CreateTableIfDoesNotExist
 * must have run on the database before any insert.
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

public class tblQaWorkMainAuditTrail extends tblQaWorkMain {
	public final static String TABLE_NAME = "tblQaWorkMainAuditTrail";
	/**
	 * Stays 0 until it is set by the copying constructor or loaded from a row.
	 */
	public int Audit_ID=0;
	
	public tblQaWorkMainAuditTrail() {
		super();
	}
	
	public tblQaWorkMainAuditTrail(tblQaWorkMain obj, SQLiteDatabase sqlDatabase) throws SQLException {
		// The audit id is fetched first, from the same database the snapshot will later be
		// inserted into. tblQaWorkMainAuditTrailArrayList.AddAuditTrial passes its own handle
		// here, so open() must be called on that list beforehand.
		this.Audit_ID  = QCHelper.GetNextAuditId_QaMain(sqlDatabase);
		// The copied InternalID lives only in memory, because getContentValues leaves it out and
		// the inserted row gets a fresh autoincrement key.
		this.InternalID = obj.InternalID;
		this.MainID = obj.MainID;
		this.PrjID = obj.PrjID;
		this.TabID = obj.TabID;
		this.Cycle = obj.Cycle;
		this.Level1ID = obj.Level1ID;
		this.Level2ID = obj.Level2ID;
		this.Level3ID = obj.Level3ID;
		this.Level4ID = obj.Level4ID;
		this.Level5ID = obj.Level5ID;
		this.Level6ID = obj.Level6ID;
		this.Location1 = obj.Location1;
		this.RaisedBy = obj.RaisedBy;

		
		this.ChkdBy = obj.ChkdBy;
		this.OrigDate = obj.OrigDate;
		this.ChkdDate = obj.ChkdDate;
		this.ExpDate = obj.ExpDate;
		this.CloseDate = obj.CloseDate;
		this.CategoryID = obj.CategoryID;
		this.GroupID = obj.GroupID;

		this.Notes = obj.Notes;
		this.Contractor = obj.Contractor;
		this.Status = obj.Status;
		this.DwgNo = obj.DwgNo;

		this.WI_Spec = obj.WI_Spec;
		this.IntimatedTo = obj.IntimatedTo;
		// "Yes" flags the snapshot as pending upload. QuerySelectAllNewRecordsAreYes and
		// UpdateAllNewRecordsAreYesToBlank match this exact string.
		this.NewRec = "Yes";
	}	

	/**
	 * Reads the row the ResultSet is already positioned on and does not advance it. The caller
	 * drives rs.next(). Under JDBC, an SQL NULL in an integer column comes back as 0, and in a
	 * text column as null.
	 */
	public void UpdateValuesFromDB( ResultSet rs) throws SQLException {
		this.InternalID = rs.getInt("InternalID");
		this.Audit_ID = rs.getInt("Audit_ID");
		this.MainID = rs.getInt("MainID");
		this.PrjID = rs.getInt("PrjID");
		this.TabID = rs.getInt("TabID");
		this.Cycle = rs.getInt("Cycle");
		this.Level1ID = rs.getInt("Level1ID");
		this.Level2ID =rs.getInt("Level2ID");
		this.Level3ID = rs.getInt("Level3ID");
		this.Level4ID =rs.getInt("Level4ID");
		this.Level5ID = rs.getInt("Level5ID");
		this.Level6ID = rs.getInt("Level6ID");
		this.Location1 = rs.getString("Location1");
		this.RaisedBy = rs.getInt("RaisedBy");
		
		this.ChkdBy = rs.getInt("ChkdBy");
		this.OrigDate = rs.getString("OrigDate");
		this.ChkdDate = rs.getString("ChkdDate");
		this.ExpDate = rs.getString("ExpDate");
		this.CloseDate = rs.getString("CloseDate");
		this.CategoryID = rs.getInt("CategoryID");
		this.GroupID = rs.getInt("GroupID");
		this.Notes =rs.getString("Notes");
		this.Contractor =rs.getInt("Contractor");
		this.Status = rs.getString("Status");
		this.DwgNo = rs.getString("DwgNo");
		this.WI_Spec = rs.getString("WI_Spec");
		this.IntimatedTo = rs.getInt("IntimatedTo");
		// Blank rather than "Yes", so rows loaded this way are not picked up as pending uploads.
		this.NewRec = "";
	}
	

	/**
	 * @param db
	 * Create table if not exist
	 */
	public static void CreateTableIfDoesNotExist(SQLiteDatabase db){
    	ArrayList<QCDBColumn> list = new ArrayList<QCDBColumn>();
		// A local surrogate key, separate from Audit_ID, which this schema does not make unique.
		list.add(new QCDBColumn("InternalID","INTEGER PRIMARY KEY AUTOINCREMENT"));
    	list.add(new QCDBColumn("Audit_ID","INTEGER"));
    	list.add(new QCDBColumn("MainID","INTEGER"));
    	list.add(new QCDBColumn("PrjID","INTEGER"));
    	list.add(new QCDBColumn("TabID","INTEGER"));
    	list.add(new QCDBColumn("Cycle","INTEGER"));
    	list.add(new QCDBColumn("Level1ID","INTEGER"));
    	list.add(new QCDBColumn("Level2ID","INTEGER"));
    	list.add(new QCDBColumn("Level3ID","INTEGER"));
    	list.add(new QCDBColumn("Level4ID","INTEGER"));
    	list.add(new QCDBColumn("Level5ID","INTEGER"));
    	list.add(new QCDBColumn("Level6ID","INTEGER"));
    	list.add(new QCDBColumn("Location1","TEXT"));
    	list.add(new QCDBColumn("RaisedBy","INTEGER"));
    	list.add(new QCDBColumn("ChkdBy","INTEGER"));
    	list.add(new QCDBColumn("OrigDate","TEXT"));
    	list.add(new QCDBColumn("ChkdDate","TEXT"));
    	list.add(new QCDBColumn("ExpDate","TEXT"));
    	list.add(new QCDBColumn("CloseDate","TEXT"));
    	list.add(new QCDBColumn("CategoryID","INTEGER"));
    	list.add(new QCDBColumn("GroupID","INTEGER"));
    	list.add(new QCDBColumn("Notes","TEXT"));
    	list.add(new QCDBColumn("Contractor","INTEGER"));
    	list.add(new QCDBColumn("Status","TEXT"));
    	list.add(new QCDBColumn("DwgNo","TEXT"));
    	list.add(new QCDBColumn("WI_Spec","TEXT"));
    	list.add(new QCDBColumn("IntimatedTo","INTEGER"));
    	list.add(new QCDBColumn("NewRec","TEXT"));
    	// Columns are created in list order, so the table matches the field order used by
    	// getContentValues and cursorToTable.
    	db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME
    			,list));

    	}

	/**
	 * @param db
	 * Insert values to DB
	 */
	public void insertValues(SQLiteDatabase db) {
		ContentValues values = getContentValues();
		// The insert result is ignored, so a failed insert (-1) is not reported to the caller.
		db.insert(TABLE_NAME, null,values);
	}
	/**
	 * @param database
	 * @param audit_id
	 * Update the status from New record to existing
	 */
	public void updateNewRecordsToBlank(SQLiteDatabase database, int audit_id) {
		ContentValues values = new ContentValues();
		values.put("NewRec", "");
		// The filter is built by concatenating the integer id, so it affects every row sharing
		// that Audit_ID. It uses none of this object's own fields, only the argument.
		database.update(TABLE_NAME
				, values, "Audit_ID=" + audit_id, null);
	}
	
	/**
	 * Prepare record values for the database
	 */
	public ContentValues getContentValues() {
		ContentValues content = new ContentValues();
		// InternalID is not put, which lets SQLite assign it on insert. Every other column in the
		// schema is written, including NewRec.
		content.put("Audit_ID", Audit_ID);
		content.put("MainID", MainID);
		content.put("PrjID", PrjID);
		content.put("TabID", TabID);
		content.put("Cycle", Cycle);
		content.put("Level1ID", Level1ID);
		content.put("Level2ID", Level2ID);
		content.put("Level3ID", Level3ID);
		content.put("Level4ID", Level4ID);
		content.put("Level5ID", Level5ID);
		content.put("Level6ID", Level6ID);
		content.put("Location1", Location1);
		content.put("RaisedBy", RaisedBy);
		
		content.put("ChkdBy", ChkdBy);
		content.put("OrigDate", OrigDate);
		content.put("ChkdDate", ChkdDate);
		content.put("ExpDate", ExpDate);
		content.put("CloseDate", CloseDate);
		content.put("CategoryID", CategoryID);
		content.put("GroupID", GroupID);
		content.put("Notes", Notes);
		content.put("Contractor", Contractor);
		content.put("Status", Status);
		content.put("DwgNo", DwgNo);
		content.put("WI_Spec", WI_Spec);
		content.put("IntimatedTo", IntimatedTo);
		content.put("NewRec", NewRec);
		return content;		
	}	
	
	/**
	 * Build a record from the current cursor row
	 * @return tblQaWorkMainAuditTrail object
	 */
	public static tblQaWorkMainAuditTrail cursorToTable(Cursor cursor) {
		// The cursor must sit on a valid row that includes every column named below.
		// getColumnIndex returns -1 for a missing column, and the get call then fails.
		tblQaWorkMainAuditTrail obj = new tblQaWorkMainAuditTrail();
		obj.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		obj.Audit_ID = cursor.getInt(cursor.getColumnIndex("Audit_ID"));
		obj.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
		obj.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		obj.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		obj.Cycle = cursor.getInt(cursor.getColumnIndex("Cycle"));
		obj.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
		obj.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
		obj.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
		obj.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
		obj.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
		obj.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
		obj.Location1 = cursor.getString(cursor.getColumnIndex("Location1"));
		obj.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
		
		obj.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
		obj.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
		obj.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		obj.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
		obj.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
		obj.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
		obj.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		obj.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
		obj.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
		obj.Status = cursor.getString(cursor.getColumnIndex("Status"));
		obj.DwgNo = cursor.getString(cursor.getColumnIndex("DwgNo"));
		obj.WI_Spec = cursor.getString(cursor.getColumnIndex("WI_Spec"));
		obj.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
		// A NULL NewRec comes back as null, which is neither "Yes" nor blank.
		obj.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
		return obj;
	}


}
