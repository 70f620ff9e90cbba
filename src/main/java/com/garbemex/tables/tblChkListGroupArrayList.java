package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Holds groups in memory and wraps access to their SQLite table; open must be called before use.
 */
public class tblChkListGroupArrayList  extends ArrayList<tblChkListGroup>{

		public static final String TABLE_NAME = "tblChkListGroup";
		private QCSQLiteDB _SQLiteDB;
		//Android SQLite Database
		private SQLiteDatabase _SQLiteDatabase=null; 
		//Global Variables
		private String[] _AllColumns = {"PrimaryKey", 
						                 "GroupID",              		  
						                 "GroupName" 
						                }; 
		
		//Constructor
		public tblChkListGroupArrayList(){}

		public tblChkListGroupArrayList(Context sContext){
			_SQLiteDB = new QCSQLiteDB(sContext);
		}
		
		/**
		 * Appends to the existing contents, so a repeated call duplicates the rows.
		 */
		public void UpdateValuesFromDB(ResultSet rs) throws SQLException{
		
			while(rs.next()){
				tblChkListGroup tbCheckListGroup = new tblChkListGroup();
				tbCheckListGroup.UpdateValuesFromDB(rs);
				this.add(tbCheckListGroup);
			}
		
		}
		
		public void open() throws SQLException{	
			_SQLiteDatabase = _SQLiteDB.getWritableDatabase();
		}
		    
		 public void close(){
			_SQLiteDB.close();
		}
	    
	    public void ExportDBDataToSQLite(ResultSet rsGroups) throws SQLException{
	    	UpdateValuesFromDB(rsGroups);
			//Write the data to the new db
			writeDataToSQLite();
	    }

	    
	    public void writeDataToSQLite(){  // writes all the values
	    	for (tblChkListGroup tbCheckListGroup : this) { // The simplification to a "for loop"
	    		tbCheckListGroup.insertValues(_SQLiteDatabase);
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
					 null );
	         cursor.moveToFirst();
	         int nRows = cursor.getCount();
	         if(nRows > 0)  bFlag = true;
	         // make sure to close the cursor
	         cursor.close();
	         return bFlag;
	    }
	    
	    /**
	     * Returns the last matching row, or a blank group with ID 0 when nothing matches.
	     */
	    public tblChkListGroup GetSingleRec(int sGroupID){
	        String selection = "GroupID="+sGroupID;
			Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,  // The table to query
	        		null,    // The columns to return           
				    selection,	// The WHERE clause
	                null, 							// The values for the WHERE clause
	                null,                     // don't group the rows
	                null,                     // don't filter by row groups
	                null                 // The sort order
	                );
	        cursor.moveToFirst();
	        tblChkListGroup tbClkListGroup = new tblChkListGroup();
	        while (!cursor.isAfterLast()) {
	        	tbClkListGroup = tblChkListGroup.cursorToTable(cursor);
	        	cursor.moveToNext(); //Moves to next row		
		}
			 cursor.close();
			 return tbClkListGroup;
	    }
	    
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
	    	  this.add(tblChkListGroup.cursorToTable(cursor));
	    	  cursor.moveToNext(); //Moves to next row		
	    	}
	    	cursor.close();
	    }

		/**
		 * Appends the groups of one category to the list, so clear the list first to get only that
		 * category.
		 */
		public void GetChklists(int CategoryID) {

			String selection = "CategoryID="+ CategoryID;
			Cursor cursor =  _SQLiteDatabase.query(
					TABLE_NAME,  // The table to query
					null,            		  // The columns to return
					selection,                  		  // The WHERE clause
					null,                     	  // The values for the WHERE clause
					null,                     	  // don't group the rows
					null,					  // don't filter by row groups
					null               // sort order
			);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				this.add(tblChkListGroup.cursorToTable(cursor));
				cursor.moveToNext(); //Moves to next row
			}
			cursor.close();
		}

	public ArrayList<String> queryGetAllGroupNamesList(){  //Get only the group names
		ArrayList<String> groupList = new ArrayList<String>();
		Cursor cursor =  _SQLiteDatabase.query(
				TABLE_NAME,  // The table to query
        		new String[] {"GroupName"},            		  // The columns to return
                null,                  		  // The WHERE clause
                null,                     	  // The values for the WHERE clause
                null,                     	  // don't group the rows
                null,					  // don't filter by row groups
                null               // sort order
                );
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {					
			groupList.add(cursor.getString(cursor.getColumnIndex("GroupName")));
			cursor.moveToNext(); //Moves to next row		
	}
		 cursor.close();
		 return groupList;
	}
	
	public void deleteAllData(){		
			_SQLiteDatabase.delete(TABLE_NAME,  null, null);
			
		}
		
		public boolean isAnyDataAvailable(){

			boolean bFlag = false;
			Cursor cursor;
			// COUNT gives one row, and COUNT(GroupID) skips rows whose GroupID is null.
			cursor = _SQLiteDatabase.rawQuery("SELECT COUNT(GroupID) AS nGroupIDs FROM " + tblChkListGroup.TABLE_NAME ,null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if(cursor.getLong(cursor.getColumnIndex("nGroupIDs")) > 0) bFlag = true;
				break;
			}
		    cursor.close();

			return bFlag;
		}
}
