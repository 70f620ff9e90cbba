/*
 * Represents one list record and moves it between a JDBC ResultSet, a local SQLite table and a
 * Cursor. UpdateValuesFromDB fills the object from a remote row and resets the local flags.
 * insertValues and updateValues write it through getContentValues, and cursorToTable reads it
 * back. getWhereCondition picks the row to update: by InternalID when it is set, otherwise by
 * MainID, PrjID and TabID together. isExiting and ChkListItemName live only in memory, because no
 * mapping here reads or writes them.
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

public class tblHsWpList
{	
	public static final String TABLE_NAME = "tblHsWpList" ;
	
	/**
	 * Autoincrement key of the local table. It stays 0 until set from a ResultSet or Cursor, and 0
	 * makes getWhereCondition fall back to MainID, PrjID and TabID.
	 */
	public int InternalID = 0 ;  
	public int MainID     = 0 ;  
	public int PrjID      = 0 ;  
	public int TabID	  = 0 ;	  
	public int Level1ID   = 0 ;  
	public int Level2ID   = 0 ;  
	public int Level3ID   = 0 ;  
	public int Level4ID   = 0 ;  
	public int Level5ID   = 0 ;  
	public int Level6ID	  = 0 ;  
	public String Location1 = "" ; 
	public int RaisedBy   = 0 ;  
	public int ChkdBy     = 0 ;  
	/**
	 * Null date fields are written to the table as SQL NULL.
	 */
	public String OrigDate= null  ; // Default / Set this date  
	public String ChkdDate= null  ; // Default / Set this date  
	public String ExpDate = null  ; 
	public String CloseDate = null ; 
	public int CategoryID= 0 ;  
	public int GroupID	= 0;	// Category Group  
	public String Notes = "" ;  
	public int Contractor= 0 ;  
	public String Status= "" ;  
	public int IntimatedTo = 0 ; 
	public String Modified = "" ; // [ Yes | No ] 
	public String NewRec = "" ; // [ Yes | Blank ] 
	public String Confirmed = "" ; // [ Yes | No ]    
	public String Uploaded = "" ; // [ N ]
	
	// Additional Field
	public String NextActionBy = "";	
	
	// Properties 
	public boolean isExiting = false; 
	/**
	 * Like isExiting, this is not a table column and no mapping reads it, so it is lost on every
	 * save and reload.
	 */
	public String ChkListItemName = "" ;   
		
	/**
	 * Fills the fields from rs's current row, which the caller must position. Uploaded is not read
	 * and keeps its value, while InternalID is taken from the remote row.
	 */
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException  
	{
		InternalID	= rs.getInt("InternalID");
		MainID		= rs.getInt("MainID"); //Current value    
		PrjID		= rs.getInt("PrjID");
		TabID		= rs.getInt("TabID");  
		Level1ID	= rs.getInt("Level1ID");  
		Level2ID	= rs.getInt("Level2ID");  
		Level3ID	= rs.getInt("Level3ID");  
		Level4ID	= rs.getInt("Level4ID");  
		Level5ID	= rs.getInt("Level5ID");  
		Level6ID	= rs.getInt("Level6ID");  
		Location1	= rs.getString("Location1") ;  
		RaisedBy	= rs.getInt("RaisedBy");  
		ChkdBy		= rs.getInt("ChkdBy");  
		OrigDate	= rs.getString("OrigDate") ;
		ChkdDate	= rs.getString("ChkdDate"); 
		ExpDate		= rs.getString("ExpDate") ; 
		CloseDate	= rs.getString("CloseDate");  
		CategoryID	= rs.getInt("CategoryID");  
		GroupID	= rs.getInt("GroupID");  
		Notes		= rs.getString("Notes") ;  
		Contractor	= rs.getInt("Contractor");  
		Status		= rs.getString("Status");  
		IntimatedTo = rs.getInt("IntimatedTo");  
		
		// Additional Field
		NextActionBy= rs.getString("NextActionBy") ;  
		// The three local flags are reset rather than read, so a row loaded this way starts with
		// Confirmed 'No' and a blank NewRec.
		Modified 	= "" ; // Default value
		NewRec 		= "" ; // Default value
		Confirmed 	= "No" ; // Default value
	}
	
	/**
	 * Runs the statement QCHelper.getCreateTableQuery builds from this list. The columns match
	 * getContentValues plus the InternalID key, so a new field has to be added here, in
	 * getContentValues and in cursorToTable.
	 */
	public static void CreateTableIfDoesNotExist(SQLiteDatabase db)
	{
		ArrayList<QCDBColumn> dbColumns = new ArrayList<QCDBColumn>();
		dbColumns.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
		dbColumns.add(new QCDBColumn("MainID", "INTEGER"));
		dbColumns.add(new QCDBColumn("PrjID", "INTEGER"));
		dbColumns.add(new QCDBColumn("TabID", "INTEGER"));
		
		dbColumns.add(new QCDBColumn("Level1ID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Level2ID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Level3ID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Level4ID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Level5ID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Level6ID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Location1", "TEXT"));
			
		dbColumns.add(new QCDBColumn("RaisedBy", "INTEGER"));
		dbColumns.add(new QCDBColumn("ChkdBy", "INTEGER"));
		dbColumns.add(new QCDBColumn("OrigDate", "TEXT"));
		dbColumns.add(new QCDBColumn("ChkdDate", "TEXT"));
		dbColumns.add(new QCDBColumn("ExpDate", "TEXT"));
		dbColumns.add(new QCDBColumn("CloseDate", "TEXT"));
		dbColumns.add(new QCDBColumn("CategoryID", "INTEGER"));
		dbColumns.add(new QCDBColumn("GroupID", "INTEGER"));
		dbColumns.add(new QCDBColumn("Notes", "TEXT"));
		
		dbColumns.add(new QCDBColumn("Contractor", "INTEGER"));
		dbColumns.add(new QCDBColumn("Status", "TEXT"));
		dbColumns.add(new QCDBColumn("IntimatedTo", "INTEGER"));
		dbColumns.add(new QCDBColumn("Modified", "TEXT"));
		dbColumns.add(new QCDBColumn("NewRec", "TEXT"));
		dbColumns.add(new QCDBColumn("Confirmed", "TEXT"));
		dbColumns.add(new QCDBColumn("Uploaded", "TEXT"));
		dbColumns.add(new QCDBColumn("NextActionBy", "TEXT"));
		
		db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, dbColumns));		
	}

	public void insertValues(SQLiteDatabase db)
	{
		// InternalID is not in the values, so SQLite assigns a fresh key and this object's
		// InternalID is not changed to match it.
		db.insert(TABLE_NAME, null, getContentValues());
	}
	
	public void updateValues(SQLiteDatabase db)
	{  
		// Overwrites every column of the matching rows. When InternalID is 0, the fallback clause
		// can match more than one row.
		db.update(TABLE_NAME, getContentValues() , getWhereCondition(), null) ;
	}
	
	/**
	 * Example: with InternalID 0, MainID 12, PrjID 3 and TabID 4, the clause is MainID=12 And
	 * PrjID=3 And TabID=4. With InternalID 25, it is InternalID=25.
	 */
	private String getWhereCondition()
	{
		String where = (this.InternalID == 0) ? "MainID=" + this.MainID + " And PrjID=" + this.PrjID + " And TabID=" + this.TabID : "InternalID=" + this.InternalID ;		 
		return where ;
	}
		 
	/**
	 * Holds every stored column except InternalID. A null String field, such as a date left at its
	 * default, is stored as NULL.
	 */
	public ContentValues getContentValues()
	{
		ContentValues cValues = new ContentValues();	 
		cValues.put("MainID", MainID);  
		cValues.put("PrjID", PrjID);  
		cValues.put("TabID", TabID);  
  
		cValues.put("Level1ID", Level1ID);  
		cValues.put("Level2ID", Level2ID);  
		cValues.put("Level3ID", Level3ID);  
		cValues.put("Level4ID", Level4ID);  
		cValues.put("Level5ID", Level5ID);  
		cValues.put("Level6ID", Level6ID);  
		cValues.put("Location1", Location1); 
		  
		cValues.put("RaisedBy", RaisedBy);  
		cValues.put("ChkdBy", ChkdBy);  
		cValues.put("OrigDate", OrigDate);  
		cValues.put("ChkdDate", ChkdDate);   
		cValues.put("ExpDate", ExpDate);  	 
		cValues.put("CloseDate", CloseDate);   
		cValues.put("CategoryID", CategoryID); 
		cValues.put("GroupID", GroupID);  
		cValues.put("Notes", Notes);  
		  
		cValues.put("Contractor", Contractor);  
		cValues.put("Status", Status);  
		cValues.put("IntimatedTo", IntimatedTo);   
		cValues.put("Modified", Modified);  
		cValues.put("NewRec", NewRec);  
		cValues.put("Confirmed", Confirmed);  
		cValues.put("Uploaded", Uploaded);
		cValues.put("NextActionBy", NextActionBy);
		
		return cValues;
	}
	
	/**
	 * Reads the cursor's current row, which must be positioned and must contain every column named
	 * here, because getColumnIndex returns -1 for a missing one.
	 */
	public static tblHsWpList cursorToTable(Cursor cursor)
	{
		tblHsWpList tblHsWp = new tblHsWpList();	 
		tblHsWp.InternalID 	= cursor.getInt(cursor.getColumnIndex("InternalID"));  
		tblHsWp.MainID 		= cursor.getInt(cursor.getColumnIndex("MainID"));  
		tblHsWp.PrjID 		= cursor.getInt(cursor.getColumnIndex("PrjID"));   
		tblHsWp.TabID 		= cursor.getInt(cursor.getColumnIndex("TabID"));  
		
		tblHsWp.Level1ID 	= cursor.getInt(cursor.getColumnIndex("Level1ID"));  
		tblHsWp.Level2ID 	= cursor.getInt(cursor.getColumnIndex("Level2ID"));  
		tblHsWp.Level3ID 	= cursor.getInt(cursor.getColumnIndex("Level3ID"));   
		tblHsWp.Level4ID 	= cursor.getInt(cursor.getColumnIndex("Level4ID"));   
		tblHsWp.Level5ID 	= cursor.getInt(cursor.getColumnIndex("Level5ID"));   
		tblHsWp.Level6ID 	= cursor.getInt(cursor.getColumnIndex("Level6ID"));
		
		tblHsWp.Location1 	= cursor.getString(cursor.getColumnIndex("Location1")); 
		tblHsWp.RaisedBy 	= cursor.getInt(cursor.getColumnIndex("RaisedBy"));  
		tblHsWp.ChkdBy 		= cursor.getInt(cursor.getColumnIndex("ChkdBy"));   
		tblHsWp.OrigDate 	= cursor.getString(cursor.getColumnIndex("OrigDate")); 
		tblHsWp.ChkdDate 	= cursor.getString(cursor.getColumnIndex("ChkdDate")); 
		tblHsWp.ExpDate 	= cursor.getString(cursor.getColumnIndex("ExpDate"));   
		tblHsWp.CloseDate 	= cursor.getString(cursor.getColumnIndex("CloseDate"));   
		
		tblHsWp.CategoryID 	= cursor.getInt(cursor.getColumnIndex("CategoryID")); 
		tblHsWp.GroupID 	= cursor.getInt(cursor.getColumnIndex("GroupID")); 
		tblHsWp.Notes 		= cursor.getString(cursor.getColumnIndex("Notes"));    
		tblHsWp.Contractor 	= cursor.getInt(cursor.getColumnIndex("Contractor")); 
		tblHsWp.Status 		= cursor.getString(cursor.getColumnIndex("Status"));   
		tblHsWp.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));    
			
		tblHsWp.Modified 	= cursor.getString(cursor.getColumnIndex("Modified"));   
		tblHsWp.NewRec 		= cursor.getString(cursor.getColumnIndex("NewRec"));   
		tblHsWp.Confirmed 	= cursor.getString(cursor.getColumnIndex("Confirmed")); 
		tblHsWp.Uploaded 	= cursor.getString(cursor.getColumnIndex("Uploaded")); 
		tblHsWp.NextActionBy 	= cursor.getString(cursor.getColumnIndex("NextActionBy")); 
		
		return tblHsWp;
	}  
		
	
}
