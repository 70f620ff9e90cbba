/*
 * Maps a work permit's audit copy to and from the local SQLite table tblWorkPermitsAuditTrail,
 * reusing the permit fields inherited from tblWorkPermits and adding an Audit_ID. A copy is built
 * in one of three ways: from a live permit with a fresh audit id and NewRec "Yes", from a server
 * ResultSet with NewRec "No", or from a local Cursor. getContentValues turns the fields into a row
 * for insertValues. The NewRec flag later decides which rows tblWorkPermitsAuditTrailArrayList
 * selects as new and then blanks.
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

public class tblWorkPermitsAuditTrail extends tblWorkPermits {

	public static final String TABLE_NAME = "tblWorkPermitsAuditTrail";
	/**
	 * Only the copying constructor assigns this; objects from the no-argument constructor,
	 * UpdateValuesFromDB or cursorToTable keep 0.
	 */
	public int Audit_ID = 0;

	/**
	 * Leaves fields at their initial values so cursorToTable and the list's UpdateValuesFromDB can
	 * fill them afterwards.
	 */
	public tblWorkPermitsAuditTrail () {}
	
	/**
	 * Snapshots the given permit. The audit id comes from QCHelper.GetNextAuditId on the database
	 * passed in, which the list supplies as the one set by its open(). NewRec is forced to "Yes"
	 * whatever the source permit holds, so the copy counts as a new audit row.
	 */
	public tblWorkPermitsAuditTrail (tblWorkPermits WorkPermits, SQLiteDatabase db) throws SQLException {
		
		super();
		Audit_ID = QCHelper.GetNextAuditId(db);
		this.PrmtID = WorkPermits.PrmtID;
		this.PrjID = WorkPermits.PrjID;
		this.TabID = WorkPermits.TabID;
		this.Level1ID = WorkPermits.Level1ID;
		this.Level2ID = WorkPermits.Level2ID;
		this.Level3ID = WorkPermits.Level3ID;
		this.Level4ID = WorkPermits.Level4ID;
		this.Level5ID = WorkPermits.Level5ID;
		this.Level6ID = WorkPermits.Level6ID;
		this.ContractorID = WorkPermits.ContractorID;
		this.WPChecklistID = WorkPermits.WPChecklistID;
		this.Status = WorkPermits.Status;
		this.OrigDate = WorkPermits.OrigDate;
		this.ChkdDate = WorkPermits.ChkdDate;
		this.ExpDate = WorkPermits.ExpDate;
		this.NewRec = "Yes";
		this.RaisedBy = WorkPermits.RaisedBy;
		this.ChkdBy = WorkPermits.ChkdBy;
		this.NextActionBy = WorkPermits.NextActionBy;
	}
	
	/**
	 * Reads the current row of a ResultSet the caller has already advanced. NewRec becomes "No",
	 * so these rows stay out of the NewRec='Yes' selections.
	 */
	@Override
	public void UpdateValuesFromDB (ResultSet rs)  throws SQLException {
		 
		this.PrmtID = rs.getInt("PrmtID");
		this.PrjID = rs.getInt("PrjID");
		this.TabID = rs.getInt("TabID");
		this.Level1ID = rs.getLong("Level1ID");
		this.Level2ID = rs.getLong("Level2ID");
		this.Level3ID = rs.getLong("Level3ID");
		this.Level4ID = rs.getLong("Level4ID");
		this.Level5ID = rs.getLong("Level5ID");
		this.Level6ID = rs.getLong("Level6ID");
		this.ContractorID = rs.getInt("ContractorID");
		this.WPChecklistID = rs.getInt("WPChecklistID");
		this.Status = rs.getString("Status");
		this.OrigDate = rs.getString("OrigDate");
		this.ChkdDate = rs.getString("ChkdDate");
		this.ExpDate = rs.getString("ExpDate");
		this.NewRec = "No";
		this.RaisedBy = rs.getInt("RaisedBy");
		this.ChkdBy = rs.getInt("ChkdBy");
		  
	}
	
	public static void createTableIfDoesNotExist(SQLiteDatabase db) {
		
		ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
		
		// InternalID is the local key that updateNewRecordsToBlank and the list's update methods
		// target. AUTOINCREMENT keeps ids of deleted rows from being handed out again.
		columns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT")); 
		columns.add(new QCDBColumn("Audit_ID", "INTEGER")); 

		columns.add(new QCDBColumn("PrmtID", "INTEGER"));
		columns.add(new QCDBColumn("PrjID", "INTEGER"));
		columns.add(new QCDBColumn("TabID", "INTEGER"));
		// LONG is not a SQLite type name; by SQLite's affinity rules it gets NUMERIC affinity,
		// which still stores these whole-number ids as integers.
		columns.add(new QCDBColumn("Level1ID", "LONG"));
		columns.add(new QCDBColumn("Level2ID", "LONG"));
		columns.add(new QCDBColumn("Level3ID", "LONG"));
		columns.add(new QCDBColumn("Level4ID", "LONG"));
		columns.add(new QCDBColumn("Level5ID", "LONG"));
		columns.add(new QCDBColumn("Level6ID", "LONG"));
		columns.add(new QCDBColumn("OrigDate", "TEXT"));
		columns.add(new QCDBColumn("ChkdDate", "TEXT"));
		columns.add(new QCDBColumn("ExpDate", "TEXT"));
		columns.add(new QCDBColumn("Status", "TEXT"));
		columns.add(new QCDBColumn("ContractorID", "INTEGER"));
		columns.add(new QCDBColumn("WPChecklistID", "INTEGER"));
		columns.add(new QCDBColumn("NewRec", "TEXT"));
		
		columns.add(new QCDBColumn("RaisedBy", "INTEGER")); 
		columns.add(new QCDBColumn("ChkdBy", "INTEGER")); 
		columns.add(new QCDBColumn("NextActionBy", "TEXT")); 
		
		db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME,columns));
		
	}
	
	/**
	 * Any exception from the insert is printed and swallowed, so a loop such as writeDataToSQLite
	 * carries on after a failed row.
	 */
	@Override
	public void insertValues(SQLiteDatabase db) {
		
		ContentValues values = getContentValues();
		try {
			db.insert(TABLE_NAME, null, values);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blanking NewRec takes this one row out of the NewRec='Yes' selection; an InternalID with no
	 * row updates nothing.
	 */
	public void updateNewRecordsToBlank(SQLiteDatabase db,int InternalID) {
	
		ContentValues values = new ContentValues();
		values.put("NewRec", "");

        db.update(TABLE_NAME, values, "InternalID=" + InternalID, null);
        
	}

	/**
	 * Audit_ID is put here so it is stored on insert; InternalID is not put here and is assigned
	 * by the table.
	 */
	@Override
	public ContentValues getContentValues() {
	
		ContentValues values = new ContentValues();
		
		values.put("Audit_ID", this.Audit_ID);
		values.put("PrmtID", this.PrmtID);
		values.put("PrjID", this.PrjID);
		values.put("TabID", this.TabID);
		values.put("Level1ID", this.Level1ID);
		values.put("Level2ID", this.Level2ID);
		values.put("Level3ID", this.Level3ID);
		values.put("Level4ID", this.Level4ID);
		values.put("Level5ID", this.Level5ID);
		values.put("Level6ID", this.Level6ID);
		values.put("OrigDate", this.OrigDate);
		values.put("ChkdDate", this.ChkdDate);
		values.put("ExpDate", this.ExpDate);
		values.put("ContractorID", this.ContractorID);
		values.put("WPChecklistID", this.WPChecklistID);
		values.put("Status", this.Status);
		values.put("NewRec", this.NewRec);
		
		values.put("RaisedBy", this.RaisedBy);
		values.put("ChkdBy", this.ChkdBy);
		values.put("NextActionBy", this.NextActionBy);

		return values;
	}

	/**
	 * The cursor must sit on a row that has every column read here, as the list's null-projection
	 * queries give; getColumnIndex returns -1 for an absent column. NewRec comes back exactly as
	 * stored, for example "Yes", "" or "N".
	 */
	public static tblWorkPermitsAuditTrail cursorToTable(Cursor cursor) {
	
		tblWorkPermitsAuditTrail entTblWorkPermitsAuditTrail = new tblWorkPermitsAuditTrail();
		
		// Keeping InternalID lets a caller pass it to updateNewRecordsToBlank or the list's
		// MarkAsUploaded.
		entTblWorkPermitsAuditTrail.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		
		entTblWorkPermitsAuditTrail.PrmtID = cursor.getInt(cursor.getColumnIndex("PrmtID"));
		entTblWorkPermitsAuditTrail.PrjID  = cursor.getInt(cursor.getColumnIndex("PrjID"));
		entTblWorkPermitsAuditTrail.TabID  = cursor.getInt(cursor.getColumnIndex("TabID"));
		entTblWorkPermitsAuditTrail.Level1ID = cursor.getLong(cursor.getColumnIndex("Level1ID"));
		entTblWorkPermitsAuditTrail.Level2ID = cursor.getLong(cursor.getColumnIndex("Level2ID"));
		entTblWorkPermitsAuditTrail.Level3ID = cursor.getLong(cursor.getColumnIndex("Level3ID"));
		entTblWorkPermitsAuditTrail.Level4ID = cursor.getLong(cursor.getColumnIndex("Level4ID"));
		entTblWorkPermitsAuditTrail.Level5ID = cursor.getLong(cursor.getColumnIndex("Level5ID"));
		entTblWorkPermitsAuditTrail.Level6ID = cursor.getLong(cursor.getColumnIndex("Level6ID"));
		entTblWorkPermitsAuditTrail.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
		entTblWorkPermitsAuditTrail.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		entTblWorkPermitsAuditTrail.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
		entTblWorkPermitsAuditTrail.ContractorID = cursor.getInt(cursor.getColumnIndex("ContractorID"));
		entTblWorkPermitsAuditTrail.WPChecklistID = cursor.getInt(cursor.getColumnIndex("WPChecklistID"));
		entTblWorkPermitsAuditTrail.Status = cursor.getString(cursor.getColumnIndex("Status"));
		entTblWorkPermitsAuditTrail.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
		
		entTblWorkPermitsAuditTrail.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
		entTblWorkPermitsAuditTrail.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
		entTblWorkPermitsAuditTrail.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
		
		return entTblWorkPermitsAuditTrail;
		
	}
}
