package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Holds categories in memory and wraps access to their SQLite table; open must be called before
 * any query or write.
 */
public class tblChkListCategoryArrayList extends ArrayList<tblChkListCategory>{

	/**
	 * This must match tblChkListCategory.TABLE_NAME.
	 */
	public static final String TABLE_NAME = "tblChkListCategory";
	private QCSQLiteDB _SQLiteDB = null;
	//Android SQLite Database
	private SQLiteDatabase _SQLiteDatabase = null;
	//Global Variables
	private String[] _AllColumns = {"PrimaryKey",
									"CategoryID",
									"CategoryName"};
	
	//Constructor
	public tblChkListCategoryArrayList(){}

	/**
	 * The no-argument constructor leaves _SQLiteDB null, so open and close would throw on such an
	 * instance.
	 */
	public tblChkListCategoryArrayList(Context sContext){
		_SQLiteDB = new QCSQLiteDB(sContext);
	}
	
	/**
	 * Appends to the rows already in the list, so calling it twice gives duplicates.
	 */
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException{
	
		while(rs.next()){
			tblChkListCategory tbCategory = new tblChkListCategory();
			tbCategory.UpdateValuesFromDB(rs);
			this.add(tbCategory);
		}
	}
	
	public void open() throws SQLException{	
		_SQLiteDatabase = _SQLiteDB.getWritableDatabase();
	}
	    
	 public void close(){
		_SQLiteDB.close();
	}
    
    /**
     * Appends, then inserts the whole list, including any rows loaded earlier.
     */
    public void ExportDBDataToSQLite(ResultSet rsCategory) throws SQLException{
    	UpdateValuesFromDB(rsCategory);
		//Write the data to the new db
		writeDataToSQLite();
    }

    
    /**
     * Each row is inserted separately with no transaction around them, and rows are never checked
     * for existing duplicates.
     */
    public void writeDataToSQLite(){  // writes all the values
    	for (tblChkListCategory tbCheckListCategory : this) { // The simplification to a "for loop"
    		tbCheckListCategory.insertValues(_SQLiteDatabase);
    	}
	}
    
    
    ////Query Database
    public boolean isAnyDataAvailable_selectQuery(){ // Check if there exists any data 
    	boolean bFlag = false;
    	
    	 Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,
                 _AllColumns, 
                 null, 
                 null,                     
                 null, 
                 null, 
				 null);
         // getCount does not depend on the cursor position, so only the count matters here.
         cursor.moveToFirst();
         int nRows = cursor.getCount();
         if(nRows > 0)  bFlag = true;
         // make sure to close the cursor
         cursor.close();
         return bFlag;
    }
    
    /**
     * The ID is joined straight into the WHERE text, which is fine only because it is an int.
     */
    public tblChkListCategory GetSingleRec(int sCategoryID){
        String selection = "CategoryID="+sCategoryID;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,  // The table to query
        		null,    // The columns to return           
			    selection,	// The WHERE clause
                null, 							// The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null                 // The sort order
                );
        // When several rows share the ID the last one wins, and when there is no match a blank
        // category with ID 0 is returned.
        cursor.moveToFirst();
        tblChkListCategory tbClkListCategory = new tblChkListCategory();
        while (!cursor.isAfterLast()) {
        	tbClkListCategory = tblChkListCategory.cursorToTable(cursor);
        	cursor.moveToNext(); //Moves to next row		
	}
		 cursor.close();
		 return tbClkListCategory;
    }
    
    /**
     * Adds to the current list contents instead of replacing them.
     */
    public void querySelectAll(){
    	Cursor cursor =  _SQLiteDatabase.query(
        		TABLE_NAME,  // The table to query
                null,            		  // The columns to return
                null,                  		  // The WHERE clause
                null,                     	  // The values for the WHERE clause
                null,                     	  // don't group the rows
                null,					  // don't filter by row groups
                null               // sort order
                );
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
    	  this.add(tblChkListCategory.cursorToTable(cursor));
    	  cursor.moveToNext(); //Moves to next row		
    	}
    	cursor.close();
    }
	
	public ArrayList<String> queryGetAllCategoryNamesList(){  //Get only the category names
		ArrayList<String> categoryList = new ArrayList<String>();
		Cursor cursor =  _SQLiteDatabase.query(
				TABLE_NAME,  // The table to query
				new String[] {"CategoryName"},            		  // The columns to return
				null,                  		  // The WHERE clause
            	null,                     	  // The values for the WHERE clause
            	null,                     	  // don't group the rows
            	null,					  // don't filter by row groups
            	null               // sort order
            	);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			categoryList.add(cursor.getString(cursor.getColumnIndex("CategoryName")));
			cursor.moveToNext(); //Moves to next row		
	}
		 cursor.close();
		 return categoryList;
	}
	
	public void deleteAllData(){
		_SQLiteDatabase.delete(TABLE_NAME,  null, null);
		
	}	
	
	public boolean isAnyDataAvailable(){

		boolean bFlag = false;
		Cursor cursor;
		// COUNT always returns exactly one row, so the loop runs once and then breaks.
		cursor = _SQLiteDatabase.rawQuery("SELECT COUNT(CategoryID) AS nGroupIDs FROM " + tblChkListCategory.TABLE_NAME ,null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if(cursor.getLong(cursor.getColumnIndex("nGroupIDs")) > 0) bFlag = true;
			break;
		}
		cursor.close();

		return bFlag;
	}

}
