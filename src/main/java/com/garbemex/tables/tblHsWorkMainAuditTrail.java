/*
 * Holds one audit snapshot of a tblHsWorkMain record and moves it between a JDBC ResultSet, the
 * local SQLite table and ContentValues. A snapshot is either copied from a main record, with a
 * freshly obtained audit id and NewRec "Yes", or read from a ResultSet with NewRec blank.
 * insertValues then stores it as a new row. The "ForPrev" builder and reader handle the same
 * columns as their counterparts minus Cycle. CreateTableIfDoesNotExist defines the columns these
 * converters use, so a new field must be added to the column list, both value builders and both
 * cursor readers.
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

public class tblHsWorkMainAuditTrail {

	public static final String TABLE_NAME = "tblHsWorkMainAuditTrail";

	/**
	 * Local autoincrement key. The value builders never write it, so each insert gets a new key
	 * from SQLite, and this field only reflects the table after a row is read back.
	 */
	public int InternalID = 0;
	/**
	 * Audit entry identifier; also the key updateNewRecordsToBlank filters on.
	 */
	public int Audit_ID = 0;
	/**
	 * MainID of the main record this snapshot was taken from.
	 */
	public int MainID = 0;
	public int PrjID = 0; 
	public int TabID = 0;
 
	/**
	 * Six location level IDs, copied as they are from the main record.
	 */
	public int Level1ID = 0;
	public int Level2ID = 0;
	public int Level3ID = 0;
	public int Level4ID = 0;
	public int Level5ID = 0;
	public int Level6ID = 0;

	public String Location1 = ""; 
	 
	public int RaisedBy = 0;	
	public int ChkdBy = 0;

	/**
	 * Dates are kept as text exactly as the source supplies them, and stay null until set.
	 */
	public String OrigDate = null;
	public String ChkdDate = null;
	
	public String ExpDate = null;
	public String CloseDate = null;
	
	public int CategoryID = 0;
	public int GroupID = 0;
	
	public String Notes = "";
	
	public int Contractor = 0;
	public String Status = "";
	public int IntimatedTo = 0;
	
	/**
	 * "Yes" for snapshots built from a main record; blank for rows read through UpdateValuesFromDB
	 * or cleared by updateNewRecordsToBlank.
	 */
	public String NewRec = "";
	
	/**
	 * Not a table column: no converter here reads or writes it.
	 */
	public boolean isExiting = false;
	/**
	 * Not a table column either, and no method here sets it.
	 */
	public String ChkListItemName = "";
	/**
	 * Stored only by getContentValues and read only by cursorToTable; the ForPrev paths leave it
	 * out.
	 */
	public int Cycle = 0;


	/**
	 * Leaves every default in place; the cursor readers start from this and then fill the fields.
	 */
	public tblHsWorkMainAuditTrail() {}
 

	/**
	 * Obtains a new audit id from the given database first, then copies every shared field from
	 * the main record. ChkListItemName and isExiting keep their defaults.
	 */
	public tblHsWorkMainAuditTrail(tblHsWorkMain _pn,SQLiteDatabase db) throws SQLException	{
		Audit_ID =QCHelper.GetNextAuditId_HsMain(db);	

		InternalID = _pn.InternalID;
		MainID = _pn.MainID;
		PrjID = _pn.PrjID;
		TabID = _pn.TabID;
		Cycle = _pn.Cycle;
		
		
		Level1ID = _pn.Level1ID;
		Level2ID = _pn.Level2ID;
		Level3ID = _pn.Level3ID;
		Level4ID = _pn.Level4ID;
		Level5ID = _pn.Level5ID;
		Level6ID = _pn.Level6ID;
		
		Location1 = _pn.Location1;
		 
		RaisedBy = _pn.RaisedBy;	
		ChkdBy = _pn.ChkdBy;	
			
		OrigDate = _pn.OrigDate;
		ChkdDate = _pn.ChkdDate;
		
		ExpDate = _pn.ExpDate;
		CloseDate = _pn.CloseDate;				
			
		CategoryID = _pn.CategoryID;
		GroupID = _pn.GroupID;
		
		Notes = _pn.Notes;
		
		Contractor = _pn.Contractor;
		Status = _pn.Status;
		IntimatedTo = _pn.IntimatedTo;
		
		// Flags the copy as a new audit row regardless of the main record's own state.
		NewRec = "Yes";		
	}
		
		


	/**
	 * Reads the ResultSet's current row, so the caller must already have moved onto it with
	 * next(). Columns are read by name, Cycle included, so the result set must supply each one.
	 */
	public void UpdateValuesFromDB(ResultSet rs ) throws SQLException {
		
		InternalID = rs.getInt("InternalID");
		Audit_ID = rs.getInt("Audit_ID");
		
		MainID = rs.getInt("MainID");
		PrjID = rs.getInt("PrjID");
		TabID = rs.getInt("TabID");
		Cycle = rs.getInt("Cycle");

		Level1ID = rs.getInt("Level1ID");
		Level2ID = rs.getInt("Level2ID");
		Level3ID = rs.getInt("Level3ID");
		Level4ID = rs.getInt("Level4ID");
		Level5ID = rs.getInt("Level5ID");
		Level6ID = rs.getInt("Level6ID");

		Location1 = rs.getString("Location1");
		
		RaisedBy = rs.getInt("RaisedBy");
		ChkdBy = rs.getInt("ChkdBy");

		OrigDate = rs.getString("OrigDate");
		ChkdDate = rs.getString("ChkdDate");
		
		ExpDate = rs.getString("ExpDate");
		CloseDate = rs.getString("CloseDate");
		
		CategoryID = rs.getInt("CategoryID");
		GroupID = rs.getInt("GroupID");

		Notes = rs.getString("Notes");
		Contractor = rs.getInt("Contractor");
		Status = rs.getString("Status");
		IntimatedTo = rs.getInt("IntimatedTo") ;
		
		
		
		// Rows read from a ResultSet are never marked new.
		NewRec = "";	
		 
	}

	/********************************************************
	 * LocalDB Handling
	 *******************************************************/	
	public static void CreateTableIfDoesNotExist(SQLiteDatabase db) {
		// InternalID is the only column here that neither value builder writes; the rest match
		// getContentValues one for one.
		ArrayList<QCDBColumn> _columns = new ArrayList<QCDBColumn>();
		_columns.add(new QCDBColumn("InternalID","INTEGER PRIMARY KEY AUTOINCREMENT"));
		_columns.add(new QCDBColumn("Audit_ID","INTEGER"));
		_columns.add(new QCDBColumn("MainID","INTEGER"));

		_columns.add(new QCDBColumn("PrjID","INTEGER"));
		_columns.add(new QCDBColumn("TabID","INTEGER"));
		_columns.add(new QCDBColumn("Cycle","INTEGER"));

		_columns.add(new QCDBColumn("Level1ID","INTEGER"));
		_columns.add(new QCDBColumn("Level2ID","INTEGER"));
		_columns.add(new QCDBColumn("Level3ID","INTEGER"));
		_columns.add(new QCDBColumn("Level4ID","INTEGER"));
		_columns.add(new QCDBColumn("Level5ID","INTEGER"));
		_columns.add(new QCDBColumn("Level6ID","INTEGER"));
		_columns.add(new QCDBColumn("Location1","TEXT"));
		
		_columns.add(new QCDBColumn("RaisedBy","INTEGER"));
		_columns.add(new QCDBColumn("ChkdBy","INTEGER"));
		
		_columns.add(new QCDBColumn("OrigDate","TEXT"));
		_columns.add(new QCDBColumn("ChkdDate","TEXT"));
		
		_columns.add(new QCDBColumn("ExpDate","TEXT"));
		_columns.add(new QCDBColumn("CloseDate","TEXT"));	
		
		_columns.add(new QCDBColumn("CategoryID","INTEGER"));
		_columns.add(new QCDBColumn("GroupID","INTEGER"));	
		
		_columns.add(new QCDBColumn("Notes","TEXT"));	
		_columns.add(new QCDBColumn("Contractor","INTEGER"));	
		
		_columns.add(new QCDBColumn("Status","TEXT"));	
		_columns.add(new QCDBColumn("IntimatedTo","INTEGER"));	
		
		_columns.add(new QCDBColumn("NewRec","TEXT"));	
 

		db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, _columns));	
	}

 

	/**
	 * Inserts the full snapshot, Cycle included. The key comes from AUTOINCREMENT, so calling this
	 * twice stores two rows with the same Audit_ID.
	 */
	public void insertValues(SQLiteDatabase db) {
		ContentValues values = getContentValues();
		db.insert(TABLE_NAME, null, values);
	}	

	/**
	 * Same insert without Cycle, so that column takes the table's default for the new row.
	 */
	public void insertValuesForPrev(SQLiteDatabase db) {
		ContentValues values = getContentValuesForPrev();
		db.insert(TABLE_NAME, null, values);
	} 
	
	/**
	 * Uses the argument, not this object's Audit_ID, and clears NewRec on every row carrying that
	 * id. For example, audit_ID 12 updates all rows where Audit_ID=12.
	 */
	public void updateNewRecordsToBlank(SQLiteDatabase db,int audit_ID) {
		ContentValues updatesValues = new ContentValues();

		updatesValues.put("NewRec", "");


		String QueryWhere = "Audit_ID=" + audit_ID;

 		db.update(TABLE_NAME, updatesValues, QueryWhere, null);
	}


	/**
	 * Maps each persisted field except InternalID to its column by name; a null date string is
	 * stored as NULL.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("Audit_ID", Audit_ID);
		values.put("MainID", MainID);
		values.put("PrjID", PrjID);
		values.put("TabID", TabID);
		values.put("Cycle", Cycle);

		values.put("Level1ID", Level1ID);
		values.put("Level2ID", Level2ID);
		values.put("Level3ID", Level3ID);
		values.put("Level4ID", Level4ID);
		values.put("Level5ID", Level5ID);
		values.put("Level6ID", Level6ID);

		values.put("Location1", Location1);
		
		values.put("RaisedBy", RaisedBy);
		values.put("ChkdBy", ChkdBy);
		
		values.put("OrigDate", OrigDate);
		values.put("ChkdDate", ChkdDate);
		
		values.put("ExpDate", ExpDate);
		values.put("CloseDate", CloseDate);	
		
		values.put("CategoryID", CategoryID);
		values.put("GroupID", GroupID);	
		
		values.put("Notes", Notes);	
		values.put("Contractor", Contractor);	
		
		values.put("Status", Status);	
		values.put("IntimatedTo", IntimatedTo);	
		
		values.put("NewRec", NewRec);	

		return values;	
	}

	/**
	 * Identical to getContentValues except that Cycle is omitted.
	 */
	public ContentValues getContentValuesForPrev() {
		ContentValues values = new ContentValues();
		values.put("Audit_ID", Audit_ID);
		values.put("MainID", MainID);
		values.put("PrjID", PrjID);
		values.put("TabID", TabID);

		values.put("Level1ID", Level1ID);
		values.put("Level2ID", Level2ID);
		values.put("Level3ID", Level3ID);
		values.put("Level4ID", Level4ID);
		values.put("Level5ID", Level5ID);
		values.put("Level6ID", Level6ID);

		values.put("Location1", Location1);
		
		values.put("RaisedBy", RaisedBy);
		values.put("ChkdBy", ChkdBy);
		
		values.put("OrigDate", OrigDate);
		values.put("ChkdDate", ChkdDate);
		
		values.put("ExpDate", ExpDate);
		values.put("CloseDate", CloseDate);	
		
		values.put("CategoryID", CategoryID);
		values.put("GroupID", GroupID);	
		
		values.put("Notes", Notes);	
		values.put("Contractor", Contractor);	
		
		values.put("Status", Status);	
		values.put("IntimatedTo", IntimatedTo);	
		
		values.put("NewRec", NewRec);	

		return values;	
	}

 
	/**
	 * Reads the row at the cursor's current position by column name; the caller must have moved
	 * the cursor onto a row. isExiting stays false.
	 */
	public static tblHsWorkMainAuditTrail cursorToTable(Cursor cursor) {
		tblHsWorkMainAuditTrail _pn = new tblHsWorkMainAuditTrail();
		_pn.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		_pn.Audit_ID = cursor.getInt(cursor.getColumnIndex("Audit_ID"));

		_pn.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
		_pn.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		_pn.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		_pn.Cycle = cursor.getInt(cursor.getColumnIndex("Cycle"));
 
		_pn.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
		_pn.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
		_pn.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
		_pn.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
		_pn.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
		_pn.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
		_pn.Location1 = cursor.getString(cursor.getColumnIndex("Location1"));
		
		_pn.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
		_pn.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));

		_pn.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
		_pn.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		
		_pn.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
		_pn.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
		
		_pn.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
		_pn.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		_pn.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
		_pn.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
		_pn.Status = cursor.getString(cursor.getColumnIndex("Status"));
		_pn.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
		
		// NewRec is read back as stored, so a "Yes" row keeps its pending flag.
		_pn.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
 
 		return _pn;
	}

	/**
	 * Same mapping as cursorToTable except that Cycle is never looked up and stays 0. It therefore
	 * also works on a cursor without that column.
	 */
	public static tblHsWorkMainAuditTrail cursorToTableForPrev(Cursor cursor) {
		tblHsWorkMainAuditTrail _pn = new tblHsWorkMainAuditTrail();
		_pn.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		_pn.Audit_ID = cursor.getInt(cursor.getColumnIndex("Audit_ID"));

		_pn.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
		_pn.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		_pn.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));

		_pn.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
		_pn.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
		_pn.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
		_pn.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
		_pn.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
		_pn.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
		_pn.Location1 = cursor.getString(cursor.getColumnIndex("Location1"));
		
		_pn.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
		_pn.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));

		_pn.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
		_pn.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		
		_pn.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
		_pn.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
		
		_pn.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
		_pn.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		_pn.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
		_pn.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
		_pn.Status = cursor.getString(cursor.getColumnIndex("Status"));
		_pn.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
		
		_pn.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
 
 		return _pn;
	}


}
