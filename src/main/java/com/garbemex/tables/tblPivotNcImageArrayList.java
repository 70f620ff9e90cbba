/*
 * Keeps tblPivotNcImage rows in memory and reads and writes the local SQLite table through a
 * QCSQLiteDB helper. The Context constructor builds the helper, and open() must run before any
 * query or write. Rows are scoped by a tblNcWorkMain object, whose MainID is stored in the InspID
 * column. Rows come from a JDBC ResultSet or from SQLite cursors, and each load appends to the
 * list. The New flag decides which rows are uploaded or deleted. Confirmation is read from the
 * joined tblNcWorkMain row, not stored on the image rows.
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

public class tblPivotNcImageArrayList extends
        ArrayList<tblPivotNcImage> {
	public static final String TABLE_NAME = "tblPivotNcImage";

    /**
     * Null when the no-argument constructor is used, and then open() cannot be called.
     */
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;

	public tblPivotNcImageArrayList()
	{
		
	}
	
	public tblPivotNcImageArrayList(Context context)
	{

		this._SQLiteDB =  new QCSQLiteDB(context);
	}	
	
	/**
	 * Adds one object per ResultSet row after the current position. Each object's New is blank, as
	 * tblPivotNcImage.UpdateValuesFromDB sets it.
	 */
	public void UpdateValuesFromDB(ResultSet data) throws SQLException{
		while(data.next()){
			tblPivotNcImage TableObj = new tblPivotNcImage();
			TableObj.UpdateValuesFromDB(data);
			this.add(TableObj);
		}
	}
	/**
	 * Uses QCHelper.ActiveProject.PID and QCHelper.Settings.TabID as the scope, so the result
	 * depends on global state at call time. The aggregate always yields one row, and that row
	 * holds NULL when nothing matches.
	 */
	public int GetImageIdMax(int InspID)
	{
		int ReturnVal = 0;
		
    	String selectQuery = "SELECT MAX(ImageID) AS ImageID FROM " + tblPivotNcImage.TABLE_NAME;    	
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
	 * The InspID column is compared with MainID, the same mapping that insertNewImageDataToSQLite
	 * uses when it stores the row.
	 */
	public int GetImageIdMax(tblNcWorkMain WorkMainObj)
	{
		int ReturnVal = 0;
		
    	String selectQuery = "SELECT MAX(ImageID) AS ImageID FROM " + tblPivotNcImage.TABLE_NAME;    	
    	String WhereStr= " WHERE PrjID="+WorkMainObj.PrjID+" AND InspID="+WorkMainObj.MainID +" And TabID="+ WorkMainObj.TabID ;
    	
    	Cursor cursor = this._SQLiteDatabase.rawQuery(selectQuery + WhereStr, null);
    	cursor.moveToFirst();
    	if (!cursor.isAfterLast()) {			   
    		ReturnVal = cursor.getInt(cursor.getColumnIndex("ImageID"));
    	}
	   
		cursor.close();
		
		return ReturnVal;
		
	}	
	
	public void open() throws SQLException {
		this._SQLiteDatabase = this._SQLiteDB.getWritableDatabase();	
	}
	
	public void close() {
		this._SQLiteDB.close();		
	}
	
	/**
	 * Every element in the list is inserted, including any loaded before this call.
	 */
	public void ExportDBDataToSQLite(ResultSet data) throws SQLException
	{
		UpdateValuesFromDB(data);		
		writeDataToSQLite();		
	}
	
	public void writeDataToSQLite()
	{
		Iterator<tblPivotNcImage> iter = this.iterator();
		while(iter.hasNext()){
			iter.next().insertValues(this._SQLiteDatabase);
		}		
	}

	
	/**
	 * New="Yes" keeps the row out of deleteAllData and makes it visible to the upload queries.
	 */
	public void  insertNewImageDataToSQLite(tblNcWorkMain WorkMainObj, int AuditTrail_ID, int ImageID, String ImageName){
		tblPivotNcImage TblObj = new tblPivotNcImage();
		TblObj.ImageID= ImageID; 
		TblObj.InspID=WorkMainObj.MainID ;
	    TblObj.PrjID= WorkMainObj.PrjID;
	    TblObj.TabID=WorkMainObj.TabID ;
	    TblObj.ImageName=ImageName;
	    TblObj.New="Yes";
	    TblObj.AuditTrail_ID=AuditTrail_ID;
	    
	    TblObj.insertValues(this._SQLiteDatabase);
	}

	// Returns the New flag of the last record with the given image name
 	public String GetNewStatus(String ImageName)
	{
		String selectQuery = "ImageName=?";
		
		Cursor cursor = this._SQLiteDatabase.query( tblPivotNcImage.TABLE_NAME, null, selectQuery, new String[] { String.valueOf(ImageName) }, null, null, null);
	
		cursor.moveToFirst();
		// If no row has this name, the blank object's "" is returned.
		tblPivotNcImage TblImgObj=new tblPivotNcImage();
	 	while (!cursor.isAfterLast()) {			   
			TblImgObj = tblPivotNcImage.cursorToTable(cursor);
	        cursor.moveToNext();
	    }
		cursor.close();
		return TblImgObj.New ;	
	}	
 
	
	/**
	 * Work main rows still waiting for upload, with no Confirmed filter.
	 */
	public void GetNewRecordsAreYes(tblNcWorkMain WorkMainObj) 
	{
		String selectQuery = "PrjID="+WorkMainObj.PrjID+ " AND TabID="+WorkMainObj.TabID+" AND InspID="+WorkMainObj.MainID +" AND New='Yes'";				
		
		Cursor cursor =this._SQLiteDatabase.query( tblPivotNcImage.TABLE_NAME, null, selectQuery, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {   
			this.add(tblPivotNcImage.cursorToTable(cursor));   
			cursor.moveToNext();
		}
		cursor.close();
	}
	/**
	 * Appends every row, so clear the list first if it may already hold data.
	 */
	public void querySelectAll()
	{
		Cursor cursor = this._SQLiteDatabase.query( tblPivotNcImage.TABLE_NAME, null, null, null, null, null, null);
	
		cursor.moveToFirst();

	 	while (!cursor.isAfterLast()) {			   
			this.add(tblPivotNcImage.cursorToTable(cursor));   
	        cursor.moveToNext();
	    }
		cursor.close();
	}

	
	public void querySelectAllNewRecordsAreYes() 
	{
		// Confirmed is taken from the joined work main row S, matched on MainID, TabID and PrjID.
		// An image is therefore returned only when its parent record is confirmed. SELECT * also
		// brings S's columns, and cursorToTable picks the image fields by name.
		String selectQuery = "SELECT * FROM " + tblPivotNcImage.TABLE_NAME +" I  INNER JOIN tblNcWorkMain S ON I.InspID=S.MainID" +
				" And I.TabID=S.TabID AND I.PrjID=S.PrjID WHERE I.New='Yes' AND S.Confirmed='Yes' Order By InternalID";		
		Cursor cursor =this._SQLiteDatabase.rawQuery(selectQuery, null);
	
		cursor.moveToFirst();
	 	while (!cursor.isAfterLast()) {   
			this.add(tblPivotNcImage.cursorToTable(cursor));   
	        cursor.moveToNext();
	    }
		cursor.close();
	}
	
	/**
	 * Parameter names differ from the columns: InspTypeID filters TabID and InspectionID filters
	 * InspID.
	 */
	public int queryGetImageId(int ProjectID, int InspTypeID, int InspectionID) 

	{
		int ReturnVal = 0;
		String selectQuery = " WHERE PrjID="+ProjectID+ " AND TabID="+InspTypeID+" AND InspID="+InspectionID;					
		String selectQueryMax = "SELECT MAX(ImageID) AS ImageID FROM " + tblPivotNcImage.TABLE_NAME ;		
		Cursor cursor =this._SQLiteDatabase.rawQuery(selectQueryMax + selectQuery, null);
		cursor.moveToFirst();
	 	if (!cursor.isAfterLast()) {   
	 		ReturnVal = cursor.getInt(cursor.getColumnIndex("ImageID"));
	    }
		cursor.close();
		return ReturnVal;
		
	}
	/**
	 * Lists the image names for one work main, with no ordering applied.
	 */
	public List<String> queryGetPhotosList(tblNcWorkMain WorkMainObj) {
		List<String> Photos = new ArrayList<String>();

		String selectQuery = "PrjID=" + WorkMainObj.PrjID + " AND InspID="+ WorkMainObj.MainID +" AND TabID="+ WorkMainObj.TabID;

		Cursor cursor = this._SQLiteDatabase.query(tblPivotNcImage.TABLE_NAME, null, selectQuery, null, null, null, null);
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
		// Clears only rows whose New is 'N' or empty, leaving pending 'Yes' rows and any NULL
		// ones.
		this._SQLiteDatabase.delete(tblPivotNcImage.TABLE_NAME, "(New='N' OR New='')", null);
	}
	
	public void DeleteRecs(String WhereSql)
	{
			// WhereSql is passed straight to SQLite, and null removes all rows.
			this._SQLiteDatabase.delete(tblPivotNcImage.TABLE_NAME, WhereSql, null);
	}
	
	public void MarkAsUploaded(long InternalID)
	{
		ContentValues updateQuery = new ContentValues();
 		updateQuery.put("New", "N");
		String WhereQuery ="InternalID="+InternalID;
		this._SQLiteDatabase.update(tblPivotNcImage.TABLE_NAME, updateQuery,  WhereQuery, null);
	}
	/**
	 * Flags every row with this ImageName, not only the record passed in.
	 */
	public void MarkAsUploaded(tblPivotNcImage TblImgRec)
	{
		ContentValues updateQuery = new ContentValues();
 		updateQuery.put("New", "N");
		String WhereQuery ="ImageName=?" ;
		this._SQLiteDatabase.update(tblPivotNcImage.TABLE_NAME, updateQuery,  WhereQuery, new String[] { String.valueOf(TblImgRec.ImageName) });
	}
	
 }
