/*
 * Maps one record of the local SQLite table tblNcWorkMain to public fields and back. A record is
 * filled from the current row of a JDBC ResultSet by UpdateValuesFromDB, or from an Android Cursor
 * by cursorToTable or CursorToTableForPrevVersion. It is written back through getContentValues,
 * which insertValues and updateValues pass to SQLiteDatabase. CreateTableIfDoesNotExist defines
 * the columns, so it must run before any insert, update or query. The keys used by all of these
 * methods must match the column names it declares.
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

/**
 * Serializable works here because every field is a primitive or a String.
 */
public class tblNcWorkMain implements java.io.Serializable {
	
	/**
	 * Shared by the create, insert and update steps, so renaming it moves all three to a new table
	 * together.
	 */
	public static final String TABLE_NAME = "tblNcWorkMain";

	/**
	 * Local AUTOINCREMENT key: 0 means "no local id", and getWhereCondition then falls back to
	 * MainID, PrjID and TabID; getContentValues never writes it.
	 */
	public int InternalID;
    public int MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, RaisedBy;
    public int ChkdBy;
    /**
     * Dates are kept as text and start as null, so an untouched record stores NULL rather than an
     * empty string in these columns.
     */
    public String OrigDate, ChkdDate, ExpDate, CloseDate;
    public int CategoryID,GroupID,ItemID;
    public String Observation,Notes,RootCause,CorrectiveAction,PreventiveAction;
    public String CAPA_AddedOn;
    public int CAPA_AddedBy,Contractor;
    public String Status;
    public int IntimatedTo,ReAssignedTo;
    /**
     * Status columns for the local copy; UpdateValuesFromDB resets Modified, NewRec and Confirmed
     * but leaves Uploaded as it was.
     */
    public String Modified,NewRec,Confirmed,Uploaded;
    public String NextActionBy;
    public String NcType,MI;
    /**
     * Not a column: no method here reads or writes it to the database, so it exists only in memory
     * and in serialized copies.
     */
    public boolean isExiting;

    /**
     * Ints start at 0 and text at "" except the date fields, which are null; a new object
     * therefore updates by its three keys, since InternalID is 0.
     */
    public tblNcWorkMain() {
        InternalID = 0;
        MainID = 0;
        PrjID = 0;
        TabID = 0;
        Level1ID = 0;
        Level2ID = 0;
        Level3ID = 0;
        Level4ID = 0;
        Level5ID = 0;
        Level6ID = 0;
        RaisedBy = 0;
        ChkdBy = 0;
        OrigDate = null;
        ChkdDate = null;
        ExpDate = null;
        CloseDate = null;
        CategoryID = 0;
        GroupID = 0;
        ItemID = 0;
        Observation = "";
        Notes = "";
        RootCause = "";
        CorrectiveAction = "";
        PreventiveAction = "";
        CAPA_AddedOn = null;
        CAPA_AddedBy = 0;
        Contractor = 0;
        Status = "";
        IntimatedTo = 0;
        ReAssignedTo = 0;
        Modified = "";
        NewRec = "";
        Confirmed = "";
        Uploaded = "";
        NextActionBy = "";
        NcType = "";
        isExiting = false;
        MI = "";
    }
    
    /**
     * Reads the row the ResultSet is currently on, so the caller must have called next() first;
     * JDBC gives 0 for a NULL integer and null for a NULL string, and a missing column label
     * throws SQLException.
     */
    public void UpdateValuesFromDB(ResultSet cursor) throws SQLException {
        InternalID = cursor.getInt("InternalID");
        MainID = cursor.getInt("MainID");
        PrjID = cursor.getInt("PrjID");
        TabID = cursor.getInt("TabID");
        Level1ID = cursor.getInt("Level1ID");
        Level2ID = cursor.getInt("Level2ID");
        Level3ID = cursor.getInt("Level3ID");
        Level4ID = cursor.getInt("Level4ID");
        Level5ID = cursor.getInt("Level5ID");
        Level6ID = cursor.getInt("Level6ID");
        RaisedBy = cursor.getInt("RaisedBy");
        ChkdBy = cursor.getInt("ChkdBy");
        OrigDate = cursor.getString("OrigDate");
        ChkdDate = cursor.getString("ChkdDate");
        ExpDate = cursor.getString("ExpDate");
        CloseDate = cursor.getString("CloseDate");
        CategoryID = cursor.getInt("CategoryID");
        GroupID = cursor.getInt("GroupID");
        ItemID = cursor.getInt("ItemID");
        Observation = cursor.getString("Observation");
        Notes = cursor.getString("Notes");
        RootCause = cursor.getString("RootCause");
        CorrectiveAction = cursor.getString("CorrectiveAction");
        PreventiveAction = cursor.getString("PreventiveAction");
        CAPA_AddedOn = cursor.getString("CAPA_AddedOn");
        CAPA_AddedBy = cursor.getInt("CAPA_AddedBy");
        Contractor = cursor.getInt("Contractor");
        Status = cursor.getString("Status");
        IntimatedTo = cursor.getInt("IntimatedTo");
        ReAssignedTo = cursor.getInt("ReAssignedTo");
        NextActionBy = cursor.getString("NextActionBy");
        NcType = cursor.getString("NcType");
        MI = cursor.getString("MI");
        // These three values are not taken from the ResultSet; they mark the copy as "unmodified,
        // not new, not confirmed" after each load.
        Modified = "";
        NewRec = "";
        Confirmed = "No";
    }
    
    /**
     * Builds the column list in table order and hands it to QCHelper.getCreateTableQuery; adding a
     * field means adding it here, in getContentValues and in both cursor readers.
     */
    public static void CreateTableIfDoesNotExist(SQLiteDatabase DB) {
    	ArrayList<QCDBColumn> dst = new ArrayList<QCDBColumn>();
    	
    	// Because getContentValues omits this column, SQLite assigns a new increasing id on every
    	// insert.
    	dst.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		dst.add(new QCDBColumn("MainID", "INTEGER"));
		dst.add(new QCDBColumn("PrjID", "INTEGER"));
		dst.add(new QCDBColumn("TabID", "INTEGER"));
		dst.add(new QCDBColumn("Level1ID", "INTEGER"));
		dst.add(new QCDBColumn("Level2ID", "INTEGER"));
		dst.add(new QCDBColumn("Level3ID", "INTEGER"));
		dst.add(new QCDBColumn("Level4ID", "INTEGER"));
		dst.add(new QCDBColumn("Level5ID", "INTEGER"));
		dst.add(new QCDBColumn("Level6ID", "INTEGER"));
    	dst.add(new QCDBColumn("RaisedBy", "INTEGER"));
    	dst.add(new QCDBColumn("ChkdBy", "INTEGER"));
    	dst.add(new QCDBColumn("OrigDate", "TEXT"));
    	dst.add(new QCDBColumn("ChkdDate", "TEXT"));
    	dst.add(new QCDBColumn("ExpDate", "TEXT"));
    	dst.add(new QCDBColumn("CloseDate", "TEXT"));
    	dst.add(new QCDBColumn("CategoryID", "INTEGER"));
    	dst.add(new QCDBColumn("GroupID", "INTEGER"));
    	dst.add(new QCDBColumn("ItemID", "INTEGER"));
    	dst.add(new QCDBColumn("Observation", "TEXT"));
    	dst.add(new QCDBColumn("Notes", "TEXT"));
    	dst.add(new QCDBColumn("RootCause", "TEXT"));
    	dst.add(new QCDBColumn("CorrectiveAction", "TEXT"));
    	dst.add(new QCDBColumn("PreventiveAction", "TEXT"));
    	dst.add(new QCDBColumn("CAPA_AddedOn", "TEXT"));
    	dst.add(new QCDBColumn("CAPA_AddedBy", "INTEGER"));
    	dst.add(new QCDBColumn("Contractor", "INTEGER"));
    	dst.add(new QCDBColumn("Status", "TEXT"));
    	dst.add(new QCDBColumn("IntimatedTo", "INTEGER"));
    	dst.add(new QCDBColumn("ReAssignedTo", "INTEGER"));
    	dst.add(new QCDBColumn("Modified", "TEXT"));
    	dst.add(new QCDBColumn("NewRec", "TEXT"));
    	dst.add(new QCDBColumn("Confirmed", "TEXT"));
    	dst.add(new QCDBColumn("Uploaded", "TEXT"));
    	dst.add(new QCDBColumn("NextActionBy", "TEXT"));
    	dst.add(new QCDBColumn("NcType", "TEXT"));
    	dst.add(new QCDBColumn("MI", "TEXT"));
    	
    	// execSQL throws on malformed SQL instead of returning a status.
    	DB.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, dst));
    }
    
    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, and does not throw; that
     * value is dropped here, so this object's InternalID stays as it was.
     */
    public void insertValues(SQLiteDatabase DB) {
    	DB.insert(TABLE_NAME, null, getContentValues());
    }
    
    /**
     * Overwrites every column except InternalID in all rows matched by getWhereCondition; any
     * exception is printed and swallowed, and matching zero rows is not reported to the caller.
     */
    public void updateValues(SQLiteDatabase DB) {
    	ContentValues cv = getContentValues();
    	String where = getWhereCondition();
		
		try {
			DB.update(TABLE_NAME, cv, where, null);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    // Rows without a local id are matched by their server keys.
    private String getWhereCondition() {
    	String restr = "";

    	// With the key fallback, every local row sharing those three values is matched, not only
    	// one.
    	if (InternalID == 0)
    		restr = "MainID=" + MainID + " And PrjID=" + PrjID + " And TabID=" + TabID;
    	else
    		restr = "InternalID=" + InternalID;
    	
    	return restr;
    }
    
    /**
     * Keys equal the column names from CreateTableIfDoesNotExist; a null String is stored as SQL
     * NULL, which is how the null date defaults reach the table.
     */
    public ContentValues getContentValues() {
    	ContentValues cv = new ContentValues();
    	
    	// InternalID is left out on purpose of this list's use: insert lets SQLite pick it, and
    	// update must not change it.
    	cv.put("MainID", MainID);
    	cv.put("PrjID", PrjID);
    	cv.put("TabID", TabID);
    	cv.put("Level1ID", Level1ID);
    	cv.put("Level2ID", Level2ID);
    	cv.put("Level3ID", Level3ID);
    	cv.put("Level4ID", Level4ID);
    	cv.put("Level5ID", Level5ID);
    	cv.put("Level6ID", Level6ID);
       	cv.put("RaisedBy", RaisedBy);
    	cv.put("ChkdBy", ChkdBy);
    	cv.put("OrigDate", OrigDate);
    	cv.put("ChkdDate", ChkdDate);
    	cv.put("ExpDate", ExpDate);
    	cv.put("CloseDate", CloseDate);
    	cv.put("CategoryID", CategoryID);
    	cv.put("GroupID", GroupID);
    	cv.put("ItemID", ItemID);
    	cv.put("Observation", Observation);
    	cv.put("Notes", Notes);
    	cv.put("RootCause", RootCause);
    	cv.put("CorrectiveAction", CorrectiveAction);
    	cv.put("PreventiveAction", PreventiveAction);
    	cv.put("CAPA_AddedOn", CAPA_AddedOn);
    	cv.put("CAPA_AddedBy", CAPA_AddedBy);
    	cv.put("Contractor", Contractor);
    	cv.put("Status", Status);
    	cv.put("IntimatedTo", IntimatedTo);
    	cv.put("ReAssignedTo", ReAssignedTo);
    	cv.put("Modified", Modified);
    	cv.put("NewRec", NewRec);
    	cv.put("Confirmed", Confirmed);
    	cv.put("Uploaded", Uploaded);
    	cv.put("NextActionBy", NextActionBy);
    	cv.put("NcType", NcType);
    	cv.put("MI", MI);
    	
    	return cv;
    }
    
    /**
     * Reads the Cursor's current row, so the caller must first move it onto a row; getColumnIndex
     * returns -1 for an absent column, which makes the following get call fail.
     */
    public static tblNcWorkMain cursorToTable(Cursor c){
    	tblNcWorkMain obj = new tblNcWorkMain();
		
		// Unlike UpdateValuesFromDB, this copies the stored Modified, NewRec, Confirmed and
		// Uploaded values instead of resetting them.
		obj.InternalID = c.getInt(c.getColumnIndex("InternalID"));
	    obj.MainID = c.getInt(c.getColumnIndex("MainID"));
	    obj.PrjID = c.getInt(c.getColumnIndex("PrjID"));
	    obj.TabID = c.getInt(c.getColumnIndex("TabID"));
	    obj.Level1ID = c.getInt(c.getColumnIndex("Level1ID"));
	    obj.Level2ID = c.getInt(c.getColumnIndex("Level2ID"));
	    obj.Level3ID = c.getInt(c.getColumnIndex("Level3ID"));
	    obj.Level4ID = c.getInt(c.getColumnIndex("Level4ID"));
	    obj.Level5ID = c.getInt(c.getColumnIndex("Level5ID"));
	    obj.Level6ID = c.getInt(c.getColumnIndex("Level6ID"));
	    obj.RaisedBy = c.getInt(c.getColumnIndex("RaisedBy"));
	    obj.ChkdBy = c.getInt(c.getColumnIndex("ChkdBy"));
	    obj.OrigDate = c.getString(c.getColumnIndex("OrigDate"));
	    obj.ChkdDate = c.getString(c.getColumnIndex("ChkdDate"));
	    obj.ExpDate = c.getString(c.getColumnIndex("ExpDate"));
	    obj.CloseDate = c.getString(c.getColumnIndex("CloseDate"));
	    obj.CategoryID = c.getInt(c.getColumnIndex("CategoryID"));
	    obj.GroupID = c.getInt(c.getColumnIndex("GroupID"));
	    obj.ItemID = c.getInt(c.getColumnIndex("ItemID"));
	    obj.Observation = c.getString(c.getColumnIndex("Observation"));
	    obj.Notes = c.getString(c.getColumnIndex("Notes"));
	    obj.RootCause = c.getString(c.getColumnIndex("RootCause"));
	    obj.CorrectiveAction = c.getString(c.getColumnIndex("CorrectiveAction"));
	    obj.PreventiveAction = c.getString(c.getColumnIndex("PreventiveAction"));
	    obj.CAPA_AddedOn = c.getString(c.getColumnIndex("CAPA_AddedOn"));
	    obj.CAPA_AddedBy = c.getInt(c.getColumnIndex("CAPA_AddedBy"));
	    obj.Contractor = c.getInt(c.getColumnIndex("Contractor"));
	    obj.Status = c.getString(c.getColumnIndex("Status"));
	    obj.IntimatedTo = c.getInt(c.getColumnIndex("IntimatedTo"));
	    obj.ReAssignedTo = c.getInt(c.getColumnIndex("ReAssignedTo"));
	    obj.Modified = c.getString(c.getColumnIndex("Modified"));
	    obj.NewRec = c.getString(c.getColumnIndex("NewRec"));
	    obj.Confirmed = c.getString(c.getColumnIndex("Confirmed"));
	    obj.Uploaded = c.getString(c.getColumnIndex("Uploaded"));
	    obj.NextActionBy = c.getString(c.getColumnIndex("NextActionBy"));
	    obj.NcType = c.getString(c.getColumnIndex("NcType"));
	    // Reading MI requires the column to exist; tables created before it existed need
	    // CursorToTableForPrevVersion.
	    obj.MI = c.getString(c.getColumnIndex("MI"));
	    
	    return obj;
    }
    
    // Same as cursorToTable, but does not read the MI column.
    public static tblNcWorkMain CursorToTableForPrevVersion(Cursor c) {
		// MI keeps the constructor's "" here, so writing this object back through getContentValues
		// stores "" in MI.
		tblNcWorkMain obj = new tblNcWorkMain();
		
		obj.InternalID = c.getInt(c.getColumnIndex("InternalID"));
	    obj.MainID = c.getInt(c.getColumnIndex("MainID"));
	    obj.PrjID = c.getInt(c.getColumnIndex("PrjID"));
	    obj.TabID = c.getInt(c.getColumnIndex("TabID"));
	    obj.Level1ID = c.getInt(c.getColumnIndex("Level1ID"));
	    obj.Level2ID = c.getInt(c.getColumnIndex("Level2ID"));
	    obj.Level3ID = c.getInt(c.getColumnIndex("Level3ID"));
	    obj.Level4ID = c.getInt(c.getColumnIndex("Level4ID"));
	    obj.Level5ID = c.getInt(c.getColumnIndex("Level5ID"));
	    obj.Level6ID = c.getInt(c.getColumnIndex("Level6ID"));
	    obj.RaisedBy = c.getInt(c.getColumnIndex("RaisedBy"));
	    obj.ChkdBy = c.getInt(c.getColumnIndex("ChkdBy"));
	    obj.OrigDate = c.getString(c.getColumnIndex("OrigDate"));
	    obj.ChkdDate = c.getString(c.getColumnIndex("ChkdDate"));
	    obj.ExpDate = c.getString(c.getColumnIndex("ExpDate"));
	    obj.CloseDate = c.getString(c.getColumnIndex("CloseDate"));
	    obj.CategoryID = c.getInt(c.getColumnIndex("CategoryID"));
	    obj.GroupID = c.getInt(c.getColumnIndex("GroupID"));
	    obj.ItemID = c.getInt(c.getColumnIndex("ItemID"));
	    obj.Observation = c.getString(c.getColumnIndex("Observation"));
	    obj.Notes = c.getString(c.getColumnIndex("Notes"));
	    obj.RootCause = c.getString(c.getColumnIndex("RootCause"));
	    obj.CorrectiveAction = c.getString(c.getColumnIndex("CorrectiveAction"));
	    obj.PreventiveAction = c.getString(c.getColumnIndex("PreventiveAction"));
	    obj.CAPA_AddedOn = c.getString(c.getColumnIndex("CAPA_AddedOn"));
	    obj.CAPA_AddedBy = c.getInt(c.getColumnIndex("CAPA_AddedBy"));
	    obj.Contractor = c.getInt(c.getColumnIndex("Contractor"));
	    obj.Status = c.getString(c.getColumnIndex("Status"));
	    obj.IntimatedTo = c.getInt(c.getColumnIndex("IntimatedTo"));
	    obj.ReAssignedTo = c.getInt(c.getColumnIndex("ReAssignedTo"));
	    obj.Modified = c.getString(c.getColumnIndex("Modified"));
	    obj.NewRec = c.getString(c.getColumnIndex("NewRec"));
	    obj.Confirmed = c.getString(c.getColumnIndex("Confirmed"));
	    obj.Uploaded = c.getString(c.getColumnIndex("Uploaded"));
	    obj.NextActionBy = c.getString(c.getColumnIndex("NextActionBy"));
	    // This is the last field read; isExiting and MI are not touched.
	    obj.NcType = c.getString(c.getColumnIndex("NcType"));
	    
	    return obj;
	}

}
