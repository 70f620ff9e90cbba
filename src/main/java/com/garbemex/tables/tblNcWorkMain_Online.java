/*
 * Holds one row of the tblNcWorkMain_Online SQLite table as public fields and moves it between
 * three forms: a JDBC ResultSet row, an Android Cursor row and a ContentValues map.
 * UpdateValuesFromDB fills an instance from the ResultSet's current row, and insertValues or
 * updateValues then writes it to the local table through getContentValues. cursorToTable and
 * CursorToTableForPrevVersion rebuild instances from the local table. The column names are
 * repeated in the table definition, the ContentValues keys and the readers, so a column added to
 * one of them must be added to each of the others.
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

public class tblNcWorkMain_Online {
	public static final String TABLE_NAME = "tblNcWorkMain_Online";
	
		/**
		 * Local autoincrement key assigned by SQLite on insert; it is never put into
		 * ContentValues. While it is 0 the instance has no local row id, and getWhereCondition
		 * falls back to matching on MainID, PrjID and TabID.
		 */
		public int InternalID = 0;
		public int MainID = 0;
		public int PrjID = 0;
		public int TabID = 0;
		public int Level1ID = 0;
		public int Level2ID = 0;
		public int Level3ID = 0;
		public int Level4ID = 0;
		public int Level5ID = 0;
		public int Level6ID = 0;
		public int RaisedBy = 0;
		public int ChkdBy = 0;
		/**
		 * Dates are kept as text exactly as the source returns them; nothing in this class parses
		 * or checks their format, and a null value is written as SQL NULL.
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
		 * Modified, NewRec, Confirmed and Uploaded are local bookkeeping columns: they are written
		 * to and read from SQLite but never read from the ResultSet.
		 */
		public String Modified = "";
		public String NewRec = "";
		public String Confirmed = "";
		public String Uploaded = "";
		public String NextActionBy = "";
		public String NcType = "";
        /**
         * Not part of the column list, the ContentValues or either Cursor reader, so it lives only
         * in memory and is false on any instance rebuilt from a Cursor.
         */
        public boolean isExiting = false;
        /**
         * Read by cursorToTable but not by CursorToTableForPrevVersion, where it keeps its empty
         * default.
         */
        public String MI = "";

		/**
		 * Copies the ResultSet's current row, so the caller must already have moved it with
		 * next(). JDBC getInt returns 0 for SQL NULL while getString returns null, so text fields
		 * such as Observation can end up null despite their empty defaults. InternalID is copied
		 * too, which decides how a later updateValues finds the row.
		 */
		public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
			InternalID = rs.getInt("InternalID");
			MainID = rs.getInt("MainID");
			PrjID = rs.getInt("PrjID");
			TabID = rs.getInt("TabID");
			Level1ID = rs.getInt("Level1ID");
			Level2ID = rs.getInt("Level2ID");
			Level3ID = rs.getInt("Level3ID");
			Level4ID = rs.getInt("Level4ID");
			Level5ID = rs.getInt("Level5ID");
			Level6ID = rs.getInt("Level6ID");
			RaisedBy = rs.getInt("RaisedBy");
			ChkdBy = rs.getInt("ChkdBy");
			OrigDate = rs.getString("OrigDate");
			ChkdDate = rs.getString("ChkdDate");
			ExpDate = rs.getString("ExpDate");
			CloseDate = rs.getString("CloseDate");
			CategoryID = rs.getInt("CategoryID");
			GroupID = rs.getInt("GroupID");
			ItemID = rs.getInt("ItemID");
			Observation = rs.getString("Observation");
			Notes = rs.getString("Notes");
			RootCause = rs.getString("RootCause");
			CorrectiveAction = rs.getString("CorrectiveAction");
			PreventiveAction = rs.getString("PreventiveAction");
			CAPA_AddedOn = rs.getString("CAPA_AddedOn");
			CAPA_AddedBy = rs.getInt("CAPA_AddedBy");
			Contractor = rs.getInt("Contractor");
			Status = rs.getString("Status");
			IntimatedTo = rs.getInt("IntimatedTo");
			ReAssignedTo = rs.getInt("ReAssignedTo");
			NextActionBy = rs.getString("NextActionBy");
			NcType = rs.getString("NcType");
			MI = rs.getString("MI");
			
			// The local flags are set rather than read, so a freshly loaded row starts with empty
			// Modified and NewRec and Confirmed set to "No"; Uploaded is not touched and keeps its
			// current value.
			Modified = "";
			NewRec = "";
			Confirmed = "No";
		}

	/**
	 * Declares every column with its SQLite type and runs the statement QCHelper builds from them.
	 * InternalID is the only key and autoincrements; the readers look columns up by name, so the
	 * order here does not affect them.
	 */
	public static void CreateTableIfDoesNotExist(SQLiteDatabase db) {
		String TableName = TABLE_NAME;
        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();

        columns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		columns.add(new QCDBColumn("MainID", "INTEGER"));
		columns.add(new QCDBColumn("PrjID", "INTEGER"));
		columns.add(new QCDBColumn("TabID", "INTEGER"));
		columns.add(new QCDBColumn("Level1ID", "INTEGER"));
		columns.add(new QCDBColumn("Level2ID", "INTEGER"));
		columns.add(new QCDBColumn("Level3ID", "INTEGER"));
		columns.add(new QCDBColumn("Level4ID", "INTEGER"));
		columns.add(new QCDBColumn("Level5ID", "INTEGER"));
		columns.add(new QCDBColumn("Level6ID", "INTEGER"));
		columns.add(new QCDBColumn("RaisedBy", "INTEGER"));
		columns.add(new QCDBColumn("ChkdBy", "INTEGER"));
		columns.add(new QCDBColumn("OrigDate", "TEXT"));
		columns.add(new QCDBColumn("ChkdDate", "TEXT"));
		columns.add(new QCDBColumn("ExpDate", "TEXT"));
		columns.add(new QCDBColumn("CloseDate", "TEXT"));
		columns.add(new QCDBColumn("CategoryID", "INTEGER"));
		columns.add(new QCDBColumn("GroupID", "INTEGER"));
		columns.add(new QCDBColumn("ItemID", "INTEGER"));
		columns.add(new QCDBColumn("Observation", "TEXT"));
		columns.add(new QCDBColumn("Notes", "TEXT"));
		columns.add(new QCDBColumn("RootCause", "TEXT"));
		columns.add(new QCDBColumn("CorrectiveAction", "TEXT"));
		columns.add(new QCDBColumn("PreventiveAction", "TEXT"));
		columns.add(new QCDBColumn("CAPA_AddedOn", "TEXT"));
		columns.add(new QCDBColumn("CAPA_AddedBy", "INTEGER"));
		columns.add(new QCDBColumn("Contractor", "INTEGER"));
		columns.add(new QCDBColumn("Status", "TEXT"));
		columns.add(new QCDBColumn("IntimatedTo", "INTEGER"));
		columns.add(new QCDBColumn("ReAssignedTo", "INTEGER"));
		columns.add(new QCDBColumn("Modified", "TEXT"));
		columns.add(new QCDBColumn("NewRec", "TEXT"));
		columns.add(new QCDBColumn("Confirmed", "TEXT"));
		columns.add(new QCDBColumn("Uploaded", "TEXT"));
		columns.add(new QCDBColumn("NextActionBy", "TEXT"));
		columns.add(new QCDBColumn("NcType", "TEXT"));
		columns.add(new QCDBColumn("MI", "TEXT"));
		
        String lsQuery = QCHelper.getCreateTableQuery(TableName, columns);
        db.execSQL(lsQuery);
	}
	
	/**
	 * Adds a new row; InternalID is left out of the values so SQLite generates it, and the id
	 * SQLite returns is not stored back into this instance.
	 */
	public void insertValues(SQLiteDatabase mDB)
    {
        mDB.insert(TABLE_NAME, null, getContentValues());
    }
	
	/**
	 * Overwrites every data column of the row chosen by getWhereCondition with this instance's
	 * values, null text fields included. Any exception is printed and swallowed, and the count of
	 * affected rows is not returned, so the caller gets no signal whether a row matched.
	 */
	public void updateValues(SQLiteDatabase mDB)
    {
        ContentValues cv = getContentValues();
        String lsWhereClause = getWhereCondition();
        try{
        	mDB.update(TABLE_NAME, cv, lsWhereClause, null);
        }
        catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	// Rows without a local id are matched by their server key
	private String getWhereCondition()
    {
		String lsCondition = "";
		// With InternalID 0, MainID 12, PrjID 3 and TabID 5 the clause is "MainID=12 And PrjID=3
		// And TabID=5"; with InternalID 7 it is just "InternalID=7". The values are ints
		// concatenated directly, so no quoting or whereArgs are used.
		if(InternalID==0){
			lsCondition = "MainID="+MainID+" And PrjID="+PrjID+" And TabID="+TabID;
		}
		else
			lsCondition = "InternalID="+InternalID;
		
		return lsCondition;
    }
	
	/**
	 * Builds the map shared by insert and update: every column except InternalID, keyed by the
	 * names used in CreateTableIfDoesNotExist. Null strings become SQL NULL.
	 */
	public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("MainID", MainID);
        values.put("PrjID", PrjID);
        values.put("TabID", TabID);
        values.put("Level1ID", Level1ID);
        values.put("Level2ID", Level2ID);
        values.put("Level3ID", Level3ID);
        values.put("Level4ID", Level4ID);
        values.put("Level5ID", Level5ID);
        values.put("Level6ID", Level6ID);
        values.put("RaisedBy", RaisedBy);
        values.put("ChkdBy", ChkdBy);
        values.put("OrigDate", OrigDate);
        values.put("ChkdDate", ChkdDate);
        values.put("ExpDate", ExpDate);
        values.put("CloseDate", CloseDate);
        values.put("CategoryID", CategoryID);
        values.put("GroupID", GroupID);
        values.put("ItemID", ItemID);
        values.put("Observation", Observation);
        values.put("Notes", Notes);
        values.put("RootCause", RootCause);
        values.put("CorrectiveAction", CorrectiveAction);
        values.put("PreventiveAction", PreventiveAction);
        values.put("CAPA_AddedOn", CAPA_AddedOn);
        values.put("CAPA_AddedBy", CAPA_AddedBy);
        values.put("Contractor", Contractor);
        values.put("Status", Status);
        values.put("IntimatedTo", IntimatedTo);
        values.put("ReAssignedTo", ReAssignedTo);
        values.put("Modified", Modified);
        values.put("NewRec", NewRec);
        values.put("Confirmed", Confirmed);
        values.put("Uploaded", Uploaded);
        values.put("NextActionBy", NextActionBy);
        values.put("NcType", NcType);
        values.put("MI", MI);
        return values;
    }
	
	/**
	 * Builds an instance from the Cursor's current row, looking each column up by name. The caller
	 * positions the cursor and keeps ownership of it; nothing here moves or closes it.
	 */
	public static tblNcWorkMain_Online cursorToTable(Cursor cursor) {
		tblNcWorkMain_Online table = new tblNcWorkMain_Online();
			
		// Unlike getContentValues, the local id is read here, so an instance loaded this way is
		// updated by InternalID.
		table.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		
		table.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
		table.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		table.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		table.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
		table.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
		table.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
		table.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
		table.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
		table.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
		table.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
		table.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
		table.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
		table.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		table.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
		table.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
		table.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
		table.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		table.ItemID = cursor.getInt(cursor.getColumnIndex("ItemID"));
		table.Observation = cursor.getString(cursor.getColumnIndex("Observation"));
		table.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
		table.RootCause = cursor.getString(cursor.getColumnIndex("RootCause"));
		table.CorrectiveAction = cursor.getString(cursor.getColumnIndex("CorrectiveAction"));
		table.PreventiveAction = cursor.getString(cursor.getColumnIndex("PreventiveAction"));
		table.CAPA_AddedOn = cursor.getString(cursor.getColumnIndex("CAPA_AddedOn"));
		table.CAPA_AddedBy = cursor.getInt(cursor.getColumnIndex("CAPA_AddedBy"));
		table.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
		table.Status = cursor.getString(cursor.getColumnIndex("Status"));
		table.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
		table.ReAssignedTo = cursor.getInt(cursor.getColumnIndex("ReAssignedTo"));
		table.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
		table.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
		table.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
		table.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
		table.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
		table.NcType = cursor.getString(cursor.getColumnIndex("NcType"));
		table.MI = cursor.getString(cursor.getColumnIndex("MI"));
		return table;
	}
	
	/*for previous version, which has no MI column*/
	public static tblNcWorkMain_Online CursorToTableForPrevVersion(Cursor cursor) {
		// Same field-by-field copy as cursorToTable but without MI, which keeps its empty default;
		// a row read this way and written back with insertValues or updateValues stores an empty
		// MI.
		tblNcWorkMain_Online table = new tblNcWorkMain_Online();
			
		table.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		
		table.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
		table.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		table.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		table.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
		table.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
		table.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
		table.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
		table.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
		table.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
		table.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
		table.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
		table.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
		table.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		table.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
		table.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
		table.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
		table.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		table.ItemID = cursor.getInt(cursor.getColumnIndex("ItemID"));
		table.Observation = cursor.getString(cursor.getColumnIndex("Observation"));
		table.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
		table.RootCause = cursor.getString(cursor.getColumnIndex("RootCause"));
		table.CorrectiveAction = cursor.getString(cursor.getColumnIndex("CorrectiveAction"));
		table.PreventiveAction = cursor.getString(cursor.getColumnIndex("PreventiveAction"));
		table.CAPA_AddedOn = cursor.getString(cursor.getColumnIndex("CAPA_AddedOn"));
		table.CAPA_AddedBy = cursor.getInt(cursor.getColumnIndex("CAPA_AddedBy"));
		table.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
		table.Status = cursor.getString(cursor.getColumnIndex("Status"));
		table.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
		table.ReAssignedTo = cursor.getInt(cursor.getColumnIndex("ReAssignedTo"));
		table.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
		table.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
		table.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
		table.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
		table.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
		table.NcType = cursor.getString(cursor.getColumnIndex("NcType"));
		return table;
	}
}
