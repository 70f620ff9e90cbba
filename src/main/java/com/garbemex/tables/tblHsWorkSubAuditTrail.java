/*
 * Holds one audit-trail row for a checklist sub-item: it copies a tblHsWorkSub record, stamps it
 * with an Audit_ID and stores it in its own SQLite table. Rows come in three ways: the copying
 * constructor, UpdateValuesFromDB from a JDBC ResultSet, and cursorToTable or cursorToTableForPrev
 * from a local Cursor. They go out through insertValues or insertValuesForPrev. Each ...ForPrev
 * method is its plain twin without the Cycle column, so a row written or read by one of them never
 * carries Cycle. NewRec is the flag the list class filters on: 'Yes' for rows made by the copying
 * constructor, blank for rows loaded from a ResultSet.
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

public class tblHsWorkSubAuditTrail extends tblHsWorkSub 
{
	/**
	 * Same text as the list class's own TABLE_NAME; both must name the table created below.
	 */
	public static final String TABLE_NAME = "tblHsWorkSubAuditTrail" ;
	
	/**
	 * Not the row key, which is InternalID; it is stored as a plain INTEGER column and grouped on
	 * by updateNewRecordsToBlank and the list's MAX queries.
	 */
	public int Audit_ID = 0 ; 
		
	/**
	 * Used by the cursor mappers and the list's ResultSet loader, which fill every field
	 * themselves.
	 */
	public tblHsWorkSubAuditTrail(){		
	}

	/**
	 * db must already be open, because the Audit_ID is read from it through
	 * QCHelper.GetNextAuditId_HsSub before the other fields are copied. InternalID is copied as
	 * well but never written, since getContentValues leaves it out and SQLite assigns the key on
	 * insert.
	 */
	public tblHsWorkSubAuditTrail(tblHsWorkSub hsWorkSub, SQLiteDatabase db) throws SQLException 
	{
		InternalID = hsWorkSub.InternalID;
		 
		// Get the new Audit_ID 
		Audit_ID	= QCHelper.GetNextAuditId_HsSub(db) ;
		
	    MainID  	= hsWorkSub.MainID ;   
	    InspID 		= hsWorkSub.InspID ;    
	    PrjID	 	= hsWorkSub.PrjID ;  
	    TabID 		= hsWorkSub.TabID ;  
	    Cycle  		= hsWorkSub.Cycle ;   
	    ChkdBy 		= hsWorkSub.ChkdBy ;
	    ChkdDate 	= hsWorkSub.ChkdDate ;  	    
	     
	    GroupID 		= hsWorkSub.GroupID	;	// Checklist Group 		1st column 
	    ItemID 			= hsWorkSub.ItemID ;		// Checklist Item 		1st column
	    Specification 	= hsWorkSub.Specification; // Specification 		Header / Column Item
	    Description 	= hsWorkSub.Description;  	   // Description  
	    
	    CurrentStatus 	= hsWorkSub.CurrentStatus;
	    Status_Cont 	= hsWorkSub.Status_Cont ;
	    Status_Client 	= hsWorkSub.Status_Client ;
	    // Modified starts blank and NewRec 'Yes', so the row matches the list's NewRec='Yes'
	    // queries until MarkAsUploaded or updateNewRecordsToBlank changes that flag.
	    Modified  		= "" ;
	    NewRec			= "Yes" ; // Let us treat all new records as New Record
	}
	
	@Override
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException  
	{					
		// Reads the current row of rs; the caller must move it there first, as the list class does
		// with rs.next(). A column label missing from the result makes the JDBC getter throw
		// SQLException.
		Audit_ID	= rs.getInt("Audit_ID");
		
		InternalID 	= rs.getInt("InternalID") ; 
	    MainID		= rs.getInt("MainID"); // Mobile
	    InspID		= rs.getInt("InspID"); // Mobile
	    PrjID		= rs.getInt("PrjID") ;
	    
	    TabID 		= rs.getInt("TabID") ; 
	    Cycle 		= rs.getInt("Cycle") ; 
	    ChkdBy	 	= rs.getInt("ChkdBy") ; 
	    ChkdDate	= rs.getString("ChkdDate") ; 
	    GroupID 	= rs.getInt("GroupID") ; 
	    ItemID 		= rs.getInt("ItemID") ; 
	    
	    Specification = rs.getString("Specification") ; 
	    Description = rs.getString("Description") ;  
	    CurrentStatus = rs.getString("CurrentStatus") ;  
	    Status_Cont = rs.getString("Status_Cont") ; 
	    Status_Client = rs.getString("Status_Client") ; 	    
	    // Both flags are cleared, so rows loaded here and then inserted never match the
	    // NewRec='Yes' queries.
	    Modified	= "";
	    NewRec		= "";
	}
	
	/**
	 * Runs the statement QCHelper.getCreateTableQuery builds from this column list. InternalID is
	 * the autoincrement key, which is why no insert path in this class supplies it.
	 */
	public static void createTableIfDoesNotExist(SQLiteDatabase db)
	{	
		ArrayList<QCDBColumn> dbColumns = new ArrayList<QCDBColumn>();
		dbColumns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
	
		dbColumns.add(new QCDBColumn("Audit_ID", "INTEGER")); // Mobile.
		dbColumns.add(new QCDBColumn("MainID", "INTEGER")); // Mobile. 
		dbColumns.add(new QCDBColumn("InspID", "INTEGER")); // Mobile. 
		dbColumns.add(new QCDBColumn("PrjID", "INTEGER"));
		
		dbColumns.add(new QCDBColumn("TabID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Cycle", "INTEGER"));
		dbColumns.add(new QCDBColumn("ChkdBy", "INTEGER")); // Mobile. 
		dbColumns.add(new QCDBColumn("ChkdDate", "TEXT")); // Mobile. 
		
		dbColumns.add(new QCDBColumn("GroupID", "INTEGER"));
		dbColumns.add(new QCDBColumn("ItemID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Specification", "TEXT"));
		dbColumns.add(new QCDBColumn("Description", "TEXT")); 
		dbColumns.add(new QCDBColumn("CurrentStatus", "TEXT"));
		
		dbColumns.add(new QCDBColumn("Status_Cont", "TEXT"));
		dbColumns.add(new QCDBColumn("Status_Client", "TEXT"));
		dbColumns.add(new QCDBColumn("Modified", "TEXT"));
		dbColumns.add(new QCDBColumn("NewRec", "TEXT"));
				
		db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, dbColumns));		
	}

	@Override
	public void insertValues(SQLiteDatabase db)
	{	
		// InternalID is left to SQLite, so calling this twice on one object stores two rows.
		db.insert(TABLE_NAME, null, getContentValues());
	}
	
	public void insertValuesForPrev(SQLiteDatabase db)
	{	
		// Writes through getContentValuesForPrev, so the Cycle column is left to its default.
		db.insert(TABLE_NAME, null, getContentValuesForPrev());
	}

	/**
	 * Clears NewRec on every row whose Audit_ID equals intAuditId, not only this object's row, and
	 * uses no field of this object. Example: intAuditId 7 gives the where clause Audit_ID=7.
	 */
	public void updateNewRecordsToBlank(SQLiteDatabase db, int intAuditId)
	{		
		ContentValues cValues = new ContentValues();
	    cValues.put("NewRec", "");
	    String where = "Audit_ID=" + intAuditId;
	    db.update(TABLE_NAME, cValues, where, null);	    		
	}
	
	@Override
	public ContentValues getContentValues()
	{
		ContentValues cValues = new ContentValues();	
		cValues.put("Audit_ID", Audit_ID);
	    cValues.put("MainID", MainID);   
	    cValues.put("InspID", InspID);   
	    cValues.put("PrjID", PrjID);   
	    cValues.put("TabID", TabID);   
	    cValues.put("Cycle", Cycle);   
	    cValues.put("ChkdBy", ChkdBy);  
	    cValues.put("ChkdDate", ChkdDate);  
	    
	    cValues.put("GroupID", GroupID);   	// 1st column
	    cValues.put("ItemID", ItemID);   	// 1st column 
	    cValues.put("Specification", Specification);   // Header / Column Item
	    cValues.put("Description", Description);   

	    cValues.put("CurrentStatus", CurrentStatus);
	    cValues.put("Status_Cont", Status_Cont);
	    cValues.put("Status_Client", Status_Client);
	    cValues.put("Modified", Modified);
	    cValues.put("NewRec", NewRec);	    
	    return cValues;
	}
	
	/**
	 * Identical to getContentValues except that Cycle is not put.
	 */
	public ContentValues getContentValuesForPrev()
	{
		ContentValues cValues = new ContentValues();	
		cValues.put("Audit_ID", Audit_ID);
	    cValues.put("MainID", MainID);   
	    cValues.put("InspID", InspID);   
	    cValues.put("PrjID", PrjID);   
	    cValues.put("TabID", TabID);  
	    cValues.put("ChkdBy", ChkdBy);  
	    cValues.put("ChkdDate", ChkdDate);  
	    
	    cValues.put("GroupID", GroupID);   	// 1st column
	    cValues.put("ItemID", ItemID);   	// 1st column 
	    cValues.put("Specification", Specification);   // Header / Column Item
	    cValues.put("Description", Description);   

	    cValues.put("CurrentStatus", CurrentStatus);
	    cValues.put("Status_Cont", Status_Cont);
	    cValues.put("Status_Client", Status_Client);
	    cValues.put("Modified", Modified);
	    cValues.put("NewRec", NewRec);	    
	    return cValues;
	}

	/**
	 * Builds an object from the cursor's current row, which the caller must have positioned. Every
	 * column named here, Cycle included, must be in the query, because getColumnIndex returns -1
	 * for a missing one.
	 */
	public static tblHsWorkSubAuditTrail cursorToTable(Cursor cursor)
	{
		tblHsWorkSubAuditTrail tbl = new tblHsWorkSubAuditTrail();	 
		tbl.InternalID 		= cursor.getInt(cursor.getColumnIndex("InternalID"));  
		tbl.Audit_ID 		= cursor.getInt(cursor.getColumnIndex("Audit_ID"));   
		tbl.MainID 			= cursor.getInt(cursor.getColumnIndex("MainID"));   
	    tbl.InspID 			= cursor.getInt(cursor.getColumnIndex("InspID"));   
	    tbl.PrjID 			= cursor.getInt(cursor.getColumnIndex("PrjID"));    
	    tbl.TabID 			= cursor.getInt(cursor.getColumnIndex("TabID"));    
	    tbl.Cycle 			= cursor.getInt(cursor.getColumnIndex("Cycle"));   
	    tbl.ChkdBy 			= cursor.getInt(cursor.getColumnIndex("ChkdBy"));   
	    tbl.ChkdDate		= cursor.getString(cursor.getColumnIndex("ChkdDate"));
	    
	    tbl.GroupID 		= cursor.getInt(cursor.getColumnIndex("GroupID"));    
	    tbl.ItemID 			= cursor.getInt(cursor.getColumnIndex("ItemID"));  
	    tbl.Specification 	= cursor.getString(cursor.getColumnIndex("Specification"));  
	    tbl.Description 	= cursor.getString(cursor.getColumnIndex("Description"));  
	    
	    tbl.CurrentStatus 	= cursor.getString(cursor.getColumnIndex("CurrentStatus"));  	    
	    tbl.Status_Cont 	= cursor.getString(cursor.getColumnIndex("Status_Cont"));  
	    tbl.Status_Client	= cursor.getString(cursor.getColumnIndex("Status_Client")); 	    
	    tbl.Modified 		= cursor.getString(cursor.getColumnIndex("Modified")); 
	    tbl.NewRec 			= cursor.getString(cursor.getColumnIndex("NewRec")); 
	  			
		return tbl;
	}
	
	/**
	 * Same mapping as cursorToTable without Cycle, so the query need not select it and Cycle keeps
	 * whatever the no-argument constructor leaves.
	 */
	public static tblHsWorkSubAuditTrail cursorToTableForPrev(Cursor cursor)
	{
		tblHsWorkSubAuditTrail tbl = new tblHsWorkSubAuditTrail();	 
		tbl.InternalID 		= cursor.getInt(cursor.getColumnIndex("InternalID"));  
		tbl.Audit_ID 		= cursor.getInt(cursor.getColumnIndex("Audit_ID"));   
		tbl.MainID 			= cursor.getInt(cursor.getColumnIndex("MainID"));   
	    tbl.InspID 			= cursor.getInt(cursor.getColumnIndex("InspID"));   
	    tbl.PrjID 			= cursor.getInt(cursor.getColumnIndex("PrjID"));    
	    tbl.TabID 			= cursor.getInt(cursor.getColumnIndex("TabID"));    
	  
	    tbl.ChkdBy 			= cursor.getInt(cursor.getColumnIndex("ChkdBy"));   
	    tbl.ChkdDate		= cursor.getString(cursor.getColumnIndex("ChkdDate"));
	    
	    tbl.GroupID 		= cursor.getInt(cursor.getColumnIndex("GroupID"));    
	    tbl.ItemID 			= cursor.getInt(cursor.getColumnIndex("ItemID"));  
	    tbl.Specification 	= cursor.getString(cursor.getColumnIndex("Specification"));  
	    tbl.Description 	= cursor.getString(cursor.getColumnIndex("Description"));  
	    
	    tbl.CurrentStatus 	= cursor.getString(cursor.getColumnIndex("CurrentStatus"));  	    
	    tbl.Status_Cont 	= cursor.getString(cursor.getColumnIndex("Status_Cont"));  
	    tbl.Status_Client	= cursor.getString(cursor.getColumnIndex("Status_Client")); 	    
	    tbl.Modified 		= cursor.getString(cursor.getColumnIndex("Modified")); 
	    tbl.NewRec 			= cursor.getString(cursor.getColumnIndex("NewRec")); 
	  			
		return tbl;
	}
	 
}
