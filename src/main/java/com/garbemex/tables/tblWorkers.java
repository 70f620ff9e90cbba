/*
 * Maps worker rows tied to a permit between a server ResultSet, the local SQLite table tblWorkers
 * and in-memory objects. UpdateValuesFromDB fills an object from the server, getContentValues
 * feeds insertValues and updateValues, and cursorToTable rebuilds an object from a local row.
 * updateValues picks its WHERE clause by whether InternalID is set.
 * querySelectForItemIDAndLevelIds filters on the level path held in QCHelper.SelectedLevelObject,
 * so its result depends on that shared state at call time.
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

public class tblWorkers {
	
	public static final String TABLE_NAME = "tblWorkers";
	
	public int InternalID = 0;
	
	public int PrmtID = 0;
	public int WorkerID = 0;
	public int PrjID = 0;
	public int TabID = 0;
	public String WorkerName = "";
	public String Trade = "";
	public String Gender = "";
	public String Age = "";
	public String Skill = "";
	public String PPE = "";
	public String NewRec = "";
	public String Modified = "";
	/**
	 * Set true only when querySelectForItemIDAndLevelIds finds the object in the table. It has no
	 * column and getContentValues never writes it.
	 */
	public boolean isExiting = false;
	public String Uploaded = "";
	
	public tblWorkers () {}
	
	/**
	 * Reads the current row of an already advanced ResultSet and clears NewRec and Modified to
	 * empty strings. InternalID is not read, so on a fresh object it stays 0 and a later
	 * updateValues matches on PrmtID, TabID and WorkerID.
	 */
	public void UpdateValuesFromDB (ResultSet rs)  throws SQLException {
		
		this.PrmtID = rs.getInt("PrmtID");
		this.WorkerID = rs.getInt("WorkerID");
		this.PrjID = rs.getInt("PrjID");
		this.TabID = rs.getInt("TabID");
		this.WorkerName = rs.getString("WorkerName");
		this.Trade = rs.getString("Trade");
		this.Gender = rs.getString("Gender");
		this.Age = rs.getString("Age");
		// the server column is "Skilled", stored locally as "Skill"
		this.Skill = rs.getString("Skilled");
		this.PPE = rs.getString("PPE");
		this.NewRec = "";
		this.Modified = "";
	}
	
	
	public static void createTableIfDoesNotExist(SQLiteDatabase db) {
		
		ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
		
		columns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT")); 
		
		columns.add(new QCDBColumn("PrmtID", "INTEGER"));
		columns.add(new QCDBColumn("WorkerID", "INTEGER"));
		columns.add(new QCDBColumn("PrjID", "INTEGER"));
		columns.add(new QCDBColumn("TabID", "INTEGER"));
		columns.add(new QCDBColumn("WorkerName", "TEXT"));
		columns.add(new QCDBColumn("Trade", "TEXT"));
		columns.add(new QCDBColumn("Gender", "TEXT"));
		columns.add(new QCDBColumn("Age", "TEXT"));
		columns.add(new QCDBColumn("Skill", "TEXT"));
		columns.add(new QCDBColumn("PPE", "TEXT"));
		columns.add(new QCDBColumn("NewRec", "TEXT"));
		columns.add(new QCDBColumn("Modified", "TEXT"));
		columns.add(new QCDBColumn("Uploaded", "TEXT"));
		
		db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME,columns));
		
	}
	
	/**
	 * A failed insert is not caught here. InternalID is left to AUTOINCREMENT because
	 * getContentValues omits it.
	 */
	public void insertValues(SQLiteDatabase db) {
		
		ContentValues values = getContentValues();
		db.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * Writes every stored column except InternalID over the rows chosen by getWhereCondition. The
	 * PrmtID/TabID/WorkerID form can match more than one row.
	 */
	public void updateValues(SQLiteDatabase db) {
			
		ContentValues values = getContentValues(); 
		db.update(TABLE_NAME, values, getWhereCondition(), null);
	}

	/**
	 * Returns the first row matching the selected level path with isExiting set to true, or null
	 * when the cursor is empty. The cursor is closed in both cases.
	 */
	public static tblWorkers querySelectForItemIDAndLevelIds(SQLiteDatabase db) {
		
		Cursor cursor = db.query(TABLE_NAME, null, getWhereConditionWithItemIDandLevelIds(), null, null, null, null);
		
		cursor.moveToFirst();

        tblWorkers entFoundChecklistTab = null;
    	
        if (!cursor.isAfterLast()) {
            
            entFoundChecklistTab = cursorToTable(cursor);
            entFoundChecklistTab.isExiting = true;
        }
	    cursor.close();
	    
        return entFoundChecklistTab;
	}
	
	/**
	 * With InternalID 0, PrmtID 5, TabID 2 and WorkerID 9 this yields "PrmtID=5 AND TabID=2 AND
	 * WorkerID=9"; with InternalID 14 it yields "InternalID=14".
	 */
	private String getWhereCondition() {
		
		return this.InternalID == 0 ? 
		"PrmtID=" + this.PrmtID +" AND " 
		+ "TabID="+ this.TabID +" AND "
		+ "WorkerID=" + this.WorkerID : 
		"InternalID=" + this.InternalID ;
	}
	
	/**
	 * Only tblLevel1 to tblLevel4 selections set ids, each filling its own depth and the levels
	 * above it. Deeper levels, Level5ID and Level6ID stay 0, and all of them stay 0 when the
	 * selection is null or another type. For a tblLevel2 with level1ID 3 and level2ID 7 the result
	 * is " Level1ID=3 AND Level2ID=7 AND Level3ID=0 AND Level4ID=0 AND Level5ID=0 AND Level6ID=0".
	 */
	private static String getWhereConditionWithItemIDandLevelIds() {
		
		 long L1ID = 0L;
		 long L2ID = 0L;
		 long L3ID = 0L;
		 long L4ID = 0L;
		 long L5ID = 0L;
		
		 Object _selectedLevelObject = QCHelper.SelectedLevelObject;

			if (_selectedLevelObject instanceof tblLevel1) {

				L1ID = ((tblLevel1) _selectedLevelObject).level1ID;
			} else if (_selectedLevelObject instanceof tblLevel2) {

				L1ID = ((tblLevel2) _selectedLevelObject).level1ID;
				L2ID = ((tblLevel2) _selectedLevelObject).level2ID;
			} else if (_selectedLevelObject instanceof tblLevel3) {

				L1ID = ((tblLevel3) _selectedLevelObject).level1ID;
				L2ID = ((tblLevel3) _selectedLevelObject).level2ID;
				L3ID = ((tblLevel3) _selectedLevelObject).level3ID;
			} else if (_selectedLevelObject instanceof tblLevel4) {

				L1ID = ((tblLevel4) _selectedLevelObject).level1ID;
				L2ID = ((tblLevel4) _selectedLevelObject).level2ID;
				L3ID = ((tblLevel4) _selectedLevelObject).level3ID;
				L4ID = ((tblLevel4) _selectedLevelObject).level4ID;
			} 

		return " " + "Level1ID=" + L1ID +" AND " 
				 + "Level2ID=" + L2ID +" AND "
				 + "Level3ID=" + L3ID +" AND "
				 + "Level4ID=" + L4ID +" AND "
				 + "Level5ID=" + L5ID + " AND "
				 + "Level6ID=" + 0;
	}
	
	/**
	 * InternalID and isExiting are left out, so an update never rewrites the key and an insert
	 * gets a new one.
	 */
	public ContentValues getContentValues() {

		ContentValues values = new ContentValues();
		
		values.put("PrmtID", this.PrmtID);
		values.put("WorkerID", this.WorkerID);
		values.put("PrjID", this.PrjID);
		values.put("TabID", this.TabID);
		values.put("WorkerName", this.WorkerName);
		values.put("Trade", this.Trade);
		values.put("Gender", this.Gender);
		values.put("Age", this.Age);
		values.put("Skill", this.Skill);
		values.put("PPE", this.PPE);
		values.put("NewRec", this.NewRec);
		values.put("Modified", this.Modified);
		values.put("Uploaded", this.Uploaded);
		
		return values;
	}

	/**
	 * The cursor must sit on a row that has every column read here. isExiting stays false;
	 * querySelectForItemIDAndLevelIds sets it after the call.
	 */
	public static tblWorkers cursorToTable(Cursor cursor) {
	
		tblWorkers entTblWorker = new tblWorkers();
		
		entTblWorker.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		
		entTblWorker.PrmtID = cursor.getInt(cursor.getColumnIndex("PrmtID"));
		entTblWorker.WorkerID = cursor.getInt(cursor.getColumnIndex("WorkerID"));
		entTblWorker.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		entTblWorker.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		entTblWorker.WorkerName = cursor.getString(cursor.getColumnIndex("WorkerName"));
		entTblWorker.Trade = cursor.getString(cursor.getColumnIndex("Trade"));
		entTblWorker.Gender = cursor.getString(cursor.getColumnIndex("Gender"));
		entTblWorker.Age = cursor.getString(cursor.getColumnIndex("Age"));
		entTblWorker.Skill = cursor.getString(cursor.getColumnIndex("Skill"));
		entTblWorker.PPE = cursor.getString(cursor.getColumnIndex("PPE"));
		entTblWorker.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
		entTblWorker.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
		entTblWorker.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
		
		return entTblWorker;
	}
}
