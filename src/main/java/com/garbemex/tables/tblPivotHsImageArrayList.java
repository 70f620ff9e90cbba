/*
 * Holds tblPivotHsImage rows in memory and reads and writes the local SQLite table of the same
 * name. The Context constructor creates a QCSQLiteDB helper, and open() stores a writable database
 * in _SQLiteDatabase, so open() must run before any method that queries, inserts, updates or
 * deletes. Rows come in two ways: from a JDBC ResultSet, which ExportDBDataToSQLite then inserts
 * locally, or from SQLite cursors through tblPivotHsImage.cursorToTable. Each load appends to this
 * list and never clears it. The New and Confirmed text columns decide which rows are selected,
 * marked uploaded or deleted.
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
import java.util.List;

public class tblPivotHsImageArrayList extends
        ArrayList<tblPivotHsImage> {
	public static final String TABLE_NAME = "tblPivotHsImage";

    /**
     * Stays null when the no-argument constructor is used, so open() and close() only work on
     * instances built with a Context.
     */
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Set only by open(); every query and write goes through this handle.
     */
    private SQLiteDatabase _SQLiteDatabase = null;

	public tblPivotHsImageArrayList()
	{
		
	}
	
	public tblPivotHsImageArrayList(Context context)
	{

		this._SQLiteDB =  new QCSQLiteDB(context);
	}	
	
	/**
	 * Appends one object per remaining ResultSet row and leaves the cursor past the last row.
	 */
	public void UpdateValuesFromDB(ResultSet data) throws SQLException{
		while(data.next()){
			tblPivotHsImage TableObj = new tblPivotHsImage();
			TableObj.UpdateValuesFromDB(data);
			this.add(TableObj);
		}
	}
	/**
	 * Scope comes from global state: the active project's PID and the current Settings.TabID, with
	 * only InspID passed in. A MAX query with no GROUP BY always returns one row, so the
	 * isAfterLast check passes even when no image matches, and the column is then SQL NULL.
	 */
	public int GetImageIdMax(int InspID)
	{
		int ReturnVal = 0;
		
    	String selectQuery = "SELECT MAX(ImageID) AS ImageID FROM " + TABLE_NAME;    	
    	String WhereStr= " WHERE PrjID="+QCHelper.ActiveProject.PID+" AND InspID="+InspID +" And TabID="+ QCHelper.Settings.TabID ;
    	
    	Cursor cursor = this._SQLiteDatabase.rawQuery(selectQuery + WhereStr, null);
    	cursor.moveToFirst();
    	if (!cursor.isAfterLast()) {			   
    		ReturnVal = cursor.getInt(cursor.getColumnIndex("ImageID"));
    	}
	   
		cursor.close();
		
		return ReturnVal;
		
	}	
	/**
	 * Same maximum as the int overload, but project, inspection and tab all come from the given
	 * work sub object, not from QCHelper.
	 */
	public int GetImageIdMax(tblHsWorkSub WorkSubObj)
	{
		int ReturnVal = 0;
		
    	String selectQuery = "SELECT MAX(ImageID) AS ImageID FROM " + TABLE_NAME;    	
    	String WhereStr= " WHERE PrjID="+WorkSubObj.PrjID+" AND InspID="+WorkSubObj.InspID +" And TabID="+ WorkSubObj.TabID ;
    	
    	Cursor cursor = this._SQLiteDatabase.rawQuery(selectQuery + WhereStr, null);
    	cursor.moveToFirst();
    	if (!cursor.isAfterLast()) {			   
    		ReturnVal = cursor.getInt(cursor.getColumnIndex("ImageID"));
    	}
	   
		cursor.close();
		
		return ReturnVal;
		
	}	
	
	/**
	 * Must be called before any other database method here.
	 */
	public void open() throws SQLException {
		this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();	
	}
	
	public void close() {
		this._SQLiteDB.close();		
	}
	
	/**
	 * Inserts the whole list, including any rows already held before this call, so a reused
	 * instance can insert duplicates.
	 */
	public void ExportDBDataToSQLite(ResultSet data) throws SQLException
	{
		UpdateValuesFromDB(data);		
		writeDataToSQLite();		
	}
	
	public void writeDataToSQLite()
	{
		Iterator<tblPivotHsImage> iter = this.iterator();
		while(iter.hasNext()){
			iter.next().insertValues(this._SQLiteDatabase);
		}		
	}

	
	/**
	 * New is set to "Yes" so that GetNewRecordsAreYes finds the row and deleteAllData keeps it
	 * until MarkAsUploaded changes the flag to "N".
	 */
	public void  insertNewImageDataToSQLite(tblHsWorkSub WorkSubObj, int AuditTrail_ID, int ImageID, String ImageName){
		tblPivotHsImage TblObj = new tblPivotHsImage();
		TblObj.ImageID= ImageID; 
		TblObj.InspID=WorkSubObj.InspID ;
	    TblObj.PrjID= WorkSubObj.PrjID;
	    TblObj.TabID=WorkSubObj.TabID ;
	    TblObj.ImageName=ImageName;
	    TblObj.New="Yes";
	    TblObj.AuditTrail_ID=AuditTrail_ID;
	    
	    TblObj.insertValues(this._SQLiteDatabase);
	}

	// Returns the New flag of the last record with the given image name
 	public String GetNewStatus(String ImageName)
	{
		String selectQuery = "ImageName=?";
		
		Cursor cursor = this._SQLiteDatabase.query( TABLE_NAME, null, selectQuery, new String[] { String.valueOf(ImageName) }, null, null, null);
	
		cursor.moveToFirst();
		// Starting from a blank object means an unmatched name returns that object's default New
		// value instead of failing. Each loop pass replaces it.
		tblPivotHsImage TblImgObj=new tblPivotHsImage();
	 	while (!cursor.isAfterLast()) {			   
			TblImgObj = tblPivotHsImage.cursorToTable(cursor);
	        cursor.moveToNext();
	    }
		cursor.close();
		return TblImgObj.New ;	
	}	
 
	
	/**
	 * Appends every table row to whatever the list already holds.
	 */
	public void querySelectAll()
	{
		Cursor cursor = this._SQLiteDatabase.query( TABLE_NAME, null, null, null, null, null, null);
	
		cursor.moveToFirst();

	 	while (!cursor.isAfterLast()) {			   
			this.add(tblPivotHsImage.cursorToTable(cursor));   
	        cursor.moveToNext();
	    }
		cursor.close();
	}

	
	public void querySelectAllNewRecordsAreYes() 
	{
		// A row must have both flags set to 'Yes'. The rows come back in ascending InternalID
		// order.
		String selectQuery = "SELECT * FROM " + TABLE_NAME +"  WHERE New='Yes' AND Confirmed='Yes' Order By InternalID";		
		Cursor cursor =this._SQLiteDatabase.rawQuery(selectQuery, null);
	
		cursor.moveToFirst();
	 	while (!cursor.isAfterLast()) {   
			this.add(tblPivotHsImage.cursorToTable(cursor));   
	        cursor.moveToNext();
	    }
		cursor.close();
	}
	
	/**
	 * Selects the rows for one work sub that still have New='Yes', whatever their Confirmed value.
	 */
	public void GetNewRecordsAreYes(tblHsWorkSub WorkSubObj) 
	{
		String selectQuery = "PrjID="+WorkSubObj.PrjID+ " AND TabID="+WorkSubObj.TabID+" AND InspID="+WorkSubObj.InspID +" AND New='Yes'";				
		
		Cursor cursor =this._SQLiteDatabase.query( TABLE_NAME, null, selectQuery, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {   
			this.add(tblPivotHsImage.cursorToTable(cursor));   
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	
	/**
	 * InspTypeID is matched against TabID and InspectionID against InspID. Otherwise this works
	 * like GetImageIdMax.
	 */
	public int queryGetImageId(int ProjectID, int InspTypeID, int InspectionID) 

	{
		int ReturnVal = 0;
		String selectQuery = " WHERE PrjID="+ProjectID+ " AND TabID="+InspTypeID+" AND InspID="+InspectionID;					
		String selectQueryMax = "SELECT MAX(ImageID) AS ImageID FROM " + TABLE_NAME ;		
		Cursor cursor =this._SQLiteDatabase.rawQuery(selectQueryMax + selectQuery, null);
		cursor.moveToFirst();
	 	if (!cursor.isAfterLast()) {   
	 		ReturnVal = cursor.getInt(cursor.getColumnIndex("ImageID"));
	    }
		cursor.close();
		return ReturnVal;
		
	}
	/**
	 * Returns only the ImageName column. There is no ORDER BY, so the order is whatever SQLite
	 * returns.
	 */
	public List<String> queryGetPhotosList(tblHsWorkSub WorkSubObj) {
		List<String> Photos = new ArrayList<String>();

		String selectQuery = "PrjID=" + WorkSubObj.PrjID + " AND InspID="+ WorkSubObj.InspID +" AND TabID="+ WorkSubObj.TabID;

		Cursor cursor = this._SQLiteDatabase.query(TABLE_NAME, null, selectQuery, null, null, null, null);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
 			Photos.add(cursor.getString(cursor.getColumnIndex("ImageName")));
			cursor.moveToNext();
		}
		cursor.close();

		return Photos;
	}
	
	public void deleteAllData()
	{
		// Removes only rows flagged 'N' or empty, so rows still marked 'Yes' survive. A NULL New
		// also survives, because NULL='N' is not true.
		this._SQLiteDatabase.delete(TABLE_NAME, "(New='N' OR New='')", null);
	}
	
	public void DeleteRecs(String WhereSql)
	{
			// The clause is used exactly as given, and a null clause deletes every row.
			this._SQLiteDatabase.delete(TABLE_NAME, WhereSql, null);
	}
	
	/**
	 * Matches a single row through its InternalID.
	 */
	public void MarkAsUploaded(long InternalID)
	{
		ContentValues updateQuery = new ContentValues();
 		updateQuery.put("New", "N");
		String WhereQuery ="InternalID="+InternalID;
		this._SQLiteDatabase.update(TABLE_NAME, updateQuery,  WhereQuery, null);
	}
	/**
	 * Matches by ImageName, so every row that shares the name is flagged.
	 */
	public void MarkAsUploaded(tblPivotHsImage TblImgRec)
	{
		ContentValues updateQuery = new ContentValues();
 		updateQuery.put("New", "N");
		String WhereQuery ="ImageName=?" ;
		this._SQLiteDatabase.update(TABLE_NAME, updateQuery,  WhereQuery, new String[] { String.valueOf(TblImgRec.ImageName) });
	}
	
 	/**
 	 * Sets Confirmed on every row of the record's project, inspection and tab, not only on this
 	 * record. That makes all of them eligible for querySelectAllNewRecordsAreYes.
 	 */
 	public void MarkAsConfirmed(tblPivotHsImage TblImgRec)
	{
		ContentValues updateQuery = new ContentValues();
 		updateQuery.put("Confirmed", "Yes");
		String WhereQuery ="PrjID="+TblImgRec.PrjID +" AND InspID="+TblImgRec.InspID+" AND TabID="+TblImgRec.TabID ;
		this._SQLiteDatabase.update(TABLE_NAME, updateQuery,  WhereQuery, null);
	}
	
	
 }
