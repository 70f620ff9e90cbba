/*
 * Holds checklist items in a list and moves them between a JDBC ResultSet, the local
 * tblChkListItem table and memory. The Context constructor creates the database helper, open must
 * run before any insert, query or delete, and close comes last. The no-argument constructor leaves
 * no helper. Every loading method appends to the list rather than replacing its contents.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblChkListItemArrayList extends ArrayList<tblChkListItem>{

	public static final String TABLE_NAME = "tblChkListItem";
	private QCSQLiteDB _SQLiteDB = null;
	//Android SQLite Database
	private SQLiteDatabase _SQLiteDatabase = null;
	//Global Variables
	private String[] _AllColumns = {"PrimaryKey",
	                 "ItemID",
	                 "GroupID",
	                 "ItemName"
	                }; 
	///Constructor
	public tblChkListItemArrayList(){}
	
	public tblChkListItemArrayList(Context sContext){
		_SQLiteDB = new QCSQLiteDB(sContext);
	}
	
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException{
	
		while(rs.next()){
			tblChkListItem tbCheckListItem = new tblChkListItem();
			tbCheckListItem.UpdateValuesFromDB(rs);
			this.add(tbCheckListItem);							
		}
	
	}
	
	/**
	 * Opening sets _SQLiteDatabase, which starts null, and every insert, query and delete below
	 * uses it.
	 */
	public void open() throws SQLException{	
		_SQLiteDatabase = _SQLiteDB.getWritableDatabase();		
	}
	
	public void close(){
		_SQLiteDB.close();
	}
    
    /**
     * Every element is then inserted, including any already in the list before this call, so
     * calling it twice on one list inserts the earlier rows again.
     */
    public void ExportDBDataToSQLite(ResultSet rsItem) throws SQLException{
    	UpdateValuesFromDB(rsItem);
		//Write the data to the new db
		writeDataToSQLite();
    }

    
    public void writeDataToSQLite(){  
    	// writes all the values
    	for (tblChkListItem tbCheckListItem : this) { // The simplification to a "for loop"
    		tbCheckListItem.insertValues(_SQLiteDatabase);
    		
    	}
	}
    
    public tblChkListItem GetSingleRec(int sItemID){
        String selection = "ItemID="+sItemID;
		Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,  // The table to query
        		null,    // The columns to return           
			    selection,	// The WHERE clause
                null, 							// The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                null                 // The sort order
                );
        cursor.moveToFirst();
        tblChkListItem tbClkListItem = new tblChkListItem();
        // With several matching rows the last one wins. With none, a default item with ItemID 0
        // and an empty name is returned.
        while (!cursor.isAfterLast()) {
        	tbClkListItem = tblChkListItem.cursorToTable(cursor);
        	cursor.moveToNext(); //Moves to next row		
	}
		 cursor.close();
		 return tbClkListItem;
    }
    
    public void querySelectAll(){
       	Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,_AllColumns, null, null,null, null, null);		
    	cursor.moveToFirst();
    	while (!cursor.isAfterLast()) {
	    	this.add(tblChkListItem.cursorToTable(cursor));
	    	cursor.moveToNext();
    	}
    cursor.close();
    }

    public void getChkListItems(Context sContext,int sGroupID) throws  SQLException {
    	
    	// Only items whose GroupID equals sGroupID are appended; for example, GroupID 4 builds the
    	// clause GroupID=4.
    	Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,_AllColumns,"GroupID="+sGroupID, null, null, null, null);
    	cursor.moveToFirst();
       	while (!cursor.isAfterLast()) {
       		tblChkListItem ChkListItem = tblChkListItem.cursorToTable(cursor);
    	this.add(ChkListItem);
    	cursor.moveToNext();
    	}
       	cursor.close();
       	
    }
    
    
	/**
	 * Only the table is emptied; elements already held in this list stay.
	 */
	public void deleteAllData(){
		
		_SQLiteDatabase.delete(TABLE_NAME,  null, null);
		
	}
    
}
