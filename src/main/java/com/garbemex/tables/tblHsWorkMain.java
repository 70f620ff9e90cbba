/*
 * Maps one row of the tblHsWorkMain SQLite table to an object with public fields, and moves those
 * fields between the object and three forms: a JDBC ResultSet, an Android Cursor and the
 * ContentValues used to insert or update. CreateTableIfDoesNotExist builds the schema from a
 * column list that it hands to QCHelper.getCreateTableQuery. getContentValues feeds insertValues
 * and updateValues, and cursorToTable does the reverse for QuerySelectForItemIDAndLevelIds and for
 * the list class tblHsWorkMainArrayList. Which row an update hits depends on getWhereCondition,
 * while the item lookup filters on level IDs held in static QCHelper fields.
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

public class tblHsWorkMain 
{
	public static final String TABLE_NAME="tblHsWorkMain";
	
	/**
	 * A value of 0 means no local row id is known, and getWhereCondition then matches on MainID,
	 * PrjID and TabID instead. getContentValues never writes this field, so SQLite's AUTOINCREMENT
	 * assigns it on insert.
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
	public String Location1 = "";
	public int RaisedBy = 0;
	public int ChkdBy = 0;
	/**
	 * The date fields start as null, unlike the other text fields, which start as "". An unset
	 * date is therefore stored as SQL NULL.
	 */
	public String OrigDate = null;
	public String ChkdDate = null;
	public String ExpDate = null;
	public String CloseDate = null;
	
	public int CategoryID = 0;
	public int GroupID = 0;
	public String Notes = "";
	
	public int Contractor = 0;
	public String Status = "";
	public int IntimatedTo = 0;
	
	/**
	 * Flag columns. The list class selects pending rows with 'Yes' in NewRec or Modified plus
	 * Confirmed='Yes', and MarkAsUploaded resets them to 'N', 'N' and 'No'.
	 */
	public String Modified = "";
	public String NewRec = "";
	public String Confirmed = "";
	public String Uploaded = "";
	public String NextActionBy = "";
	
	//the following is not table record. Just used for checking for existing record for some validations
	public boolean isExiting = false;
	/**
	 * Like isExiting, this field is in neither the schema nor getContentValues, so it is never
	 * stored.
	 */
	public String ChkListItemName = "";
	
	/**
	 * Read by cursorToTable but not by CursorToTableForPrevVersion, which leaves it at 0.
	 */
	public int Cycle = 0;
	
	//constructor
	public tblHsWorkMain()
	{
		
	}
	
	/**
	 * Reads the ResultSet's current row, so the caller must already have moved to it with next().
	 * A missing column raises SQLException. Uploaded is not read and keeps its default "".
	 */
	public void UpdateValuesFromDB(ResultSet resultSet)throws SQLException
	{
		InternalID = resultSet.getInt("InternalID");
		MainID = resultSet.getInt("MainID");
		PrjID = resultSet.getInt("PrjID");
		TabID = resultSet.getInt("TabID");
		Cycle = resultSet.getInt("Cycle");
		Level1ID = resultSet.getInt("Level1ID");
		Level2ID = resultSet.getInt("Level2ID");
		Level3ID = resultSet.getInt("Level3ID");
		Level4ID = resultSet.getInt("Level4ID");
		Level5ID = resultSet.getInt("Level5ID");
		Level6ID = resultSet.getInt("Level6ID");
		Location1 = resultSet.getString("Location1");
		RaisedBy = resultSet.getInt("RaisedBy");
		ChkdBy = resultSet.getInt("ChkdBy");
		OrigDate = resultSet.getString("OrigDate");
		ChkdDate = resultSet.getString("ChkdDate");
		ExpDate = resultSet.getString("ExpDate");
		CloseDate = resultSet.getString("CloseDate");
		
		CategoryID = resultSet.getInt("CategoryID");
		GroupID = resultSet.getInt("GroupID");
		Notes = resultSet.getString("Notes");
		
		Contractor = resultSet.getInt("Contractor");
		Status = resultSet.getString("Status");
		IntimatedTo = resultSet.getInt("IntimatedTo");
		NextActionBy = resultSet.getString("NextActionBy");
		
		// Clears the NewRec and Modified flags and sets Confirmed to "No". A row taken from the
		// ResultSet therefore matches none of the list class's pending-upload filters, which
		// require Confirmed='Yes'.
		Modified = "";
		NewRec = "";
		Confirmed = "No";
	}
	
	public static void CreateTableIfDoesNotExist(SQLiteDatabase db)
	{
		ArrayList<QCDBColumn> arrColumn = new ArrayList<>();
		// The only AUTOINCREMENT key. Every other column is a plain INTEGER or TEXT with no
		// constraint.
		arrColumn.add(new QCDBColumn("InternalID","INTEGER PRIMARY KEY AUTOINCREMENT"));
		arrColumn.add(new QCDBColumn("MainID","INTEGER"));
		arrColumn.add(new QCDBColumn("PrjID","INTEGER"));
		arrColumn.add(new QCDBColumn("TabID","INTEGER"));
		arrColumn.add(new QCDBColumn("Cycle","INTEGER"));
		arrColumn.add(new QCDBColumn("Level1ID","INTEGER"));
		arrColumn.add(new QCDBColumn("Level2ID","INTEGER"));
		arrColumn.add(new QCDBColumn("Level3ID","INTEGER"));
		arrColumn.add(new QCDBColumn("Level4ID","INTEGER"));
		arrColumn.add(new QCDBColumn("Level5ID","INTEGER"));
		arrColumn.add(new QCDBColumn("Level6ID","INTEGER"));
		arrColumn.add(new QCDBColumn("Location1","TEXT"));
		arrColumn.add(new QCDBColumn("RaisedBy","INTEGER"));
		arrColumn.add(new QCDBColumn("ChkdBy","INTEGER"));
		arrColumn.add(new QCDBColumn("OrigDate","TEXT"));
		arrColumn.add(new QCDBColumn("ChkdDate","TEXT"));
		arrColumn.add(new QCDBColumn("ExpDate","TEXT"));
		arrColumn.add(new QCDBColumn("CloseDate","TEXT"));
		arrColumn.add(new QCDBColumn("CategoryID","INTEGER"));
		arrColumn.add(new QCDBColumn("GroupID","INTEGER"));
		arrColumn.add(new QCDBColumn("Notes","TEXT"));
		arrColumn.add(new QCDBColumn("Contractor","INTEGER"));
		arrColumn.add(new QCDBColumn("Status","TEXT"));
		arrColumn.add(new QCDBColumn("IntimatedTo","INTEGER"));
		arrColumn.add(new QCDBColumn("Modified","TEXT"));
		arrColumn.add(new QCDBColumn("NewRec","TEXT"));
		arrColumn.add(new QCDBColumn("Confirmed","TEXT"));
		arrColumn.add(new QCDBColumn("Uploaded","TEXT"));
		arrColumn.add(new QCDBColumn("NextActionBy","TEXT"));
		
		db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME, arrColumn));
	}
	
	public void insertValues(SQLiteDatabase db)
	{
		// The row id returned by insert is discarded, so this object's InternalID keeps its old
		// value, usually 0.
		db.insert(TABLE_NAME, null, getContentValues());
	}
	
	public void updateValues(SQLiteDatabase db)
	{
		// The values are embedded in the WHERE string, so no bind arguments are passed. Every row
		// that matches the condition is overwritten.
		db.update(TABLE_NAME, getContentValues(), getWhereCondition(), null);
	}
	
	public static tblHsWorkMain QuerySelectForItemIDAndLevelIds(SQLiteDatabase db, int ItemID)
	{
		// Selects all columns. The filter combines ItemID with the six level IDs currently set in
		// QCHelper.
		Cursor cursor = db.query(TABLE_NAME, null, getWhereConditionWithItemIDandLevelIds(ItemID), null, null, null, null);
		cursor.moveToFirst();
		tblHsWorkMain rcd = null;
	    // Returns null when nothing matches. When several rows match, only the first is used, and
	    // it is flagged isExiting.
	    if (!cursor.isAfterLast()) 
	    {
	    	rcd = cursorToTable(cursor);
	    	rcd.isExiting = true;
	    }
	    cursor.close();
	    
	    return rcd;
	}
	
	/**
	 * Example: with InternalID=0, MainID=5, PrjID=2 and TabID=1, the result is "MainID=5 And
	 * PrjID=2 And TabID=1", which may match more than one row. With InternalID=12 it is
	 * "InternalID=12".
	 */
	private String getWhereCondition()
	{
		if(InternalID==0)
			return "MainID="+MainID + " And PrjID="+PrjID+ " And TabID="+TabID;
		else
			return "InternalID="+InternalID;
	}
	
	/**
	 * All six levels are always included, even when they are 0. Example: ItemID=4 with only
	 * level1ID=7 set gives "ItemID=4 AND Level1ID=7 AND Level2ID=0 AND ... AND Level6ID=0". The
	 * list class, by contrast, adds only levels above 0.
	 */
	private static String getWhereConditionWithItemIDandLevelIds(int ItemID)
	{
		return "ItemID="+ItemID+" AND Level1ID="+QCHelper.level1ID+" AND Level2ID="+QCHelper.Level2ID
				+" AND Level3ID="+QCHelper.Level3ID+" AND Level4ID="+QCHelper.Level4ID+" AND Level5ID="
				+QCHelper.Level5ID+" AND Level6ID="+QCHelper.Level6ID;
	}
	
	/**
	 * InternalID is left out. The same map can then serve an insert, where SQLite assigns the key,
	 * and an update, where the key is kept.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("MainID", MainID);
		values.put("PrjID", PrjID);
		values.put("TabID", TabID);
		values.put("Cycle", Cycle);
		values.put("Level1ID", Level1ID);
		values.put("Level2ID", Level2ID);
		values.put("Level3ID", Level3ID);
		values.put("Level4ID", Level4ID);
		values.put("Level5ID", Level5ID);
		values.put("Level6ID", Level6ID);
		values.put("Location1", Location1);
		values.put("RaisedBy", RaisedBy);
		values.put("ChkdBy", ChkdBy);
		values.put("OrigDate", OrigDate);
		values.put("ChkdDate", ChkdDate);
		values.put("ExpDate", ExpDate);
		values.put("CloseDate", CloseDate);
		values.put("CategoryID", CategoryID);
		values.put("GroupID", GroupID);
		values.put("Notes", Notes);
		values.put("Contractor", Contractor);
		values.put("Status", Status);
		values.put("IntimatedTo", IntimatedTo);
		
		values.put("Modified", Modified);
		values.put("NewRec", NewRec);
		values.put("Confirmed", Confirmed);
		values.put("Uploaded", Uploaded);
		values.put("NextActionBy", NextActionBy);
		
		return values;
	}
	
	/**
	 * Reads the cursor's current row without moving it. Each column is looked up by name, so the
	 * cursor must include every column read here.
	 */
	public static tblHsWorkMain cursorToTable(Cursor cursor) 
	{
		tblHsWorkMain rcd = new tblHsWorkMain();
		rcd.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		rcd.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
		rcd.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		rcd.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		rcd.Cycle = cursor.getInt(cursor.getColumnIndex("Cycle"));
		rcd.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
		rcd.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
		rcd.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
		rcd.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
		rcd.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
		rcd.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
		rcd.Location1 = cursor.getString(cursor.getColumnIndex("Location1"));
		rcd.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
		rcd.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
		rcd.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
		rcd.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		rcd.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
		rcd.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
		rcd.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
		rcd.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		rcd.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
		rcd.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
		rcd.Status = cursor.getString(cursor.getColumnIndex("Status"));
		rcd.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
		
		rcd.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
		rcd.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
		rcd.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
		rcd.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
		rcd.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
		    
		return rcd;
	}
	
	/**
	 * Same mapping as cursorToTable except that Cycle is not read. The cursor therefore needs no
	 * Cycle column, and the result always has Cycle=0.
	 */
	public static tblHsWorkMain CursorToTableForPrevVersion(Cursor cursor) 
	{
		tblHsWorkMain rcd = new tblHsWorkMain();
		rcd.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID"));
		rcd.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
		rcd.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
		rcd.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
		rcd.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
		rcd.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
		rcd.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
		rcd.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
		rcd.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
		rcd.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
		rcd.Location1 = cursor.getString(cursor.getColumnIndex("Location1"));
		rcd.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
		rcd.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
		rcd.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
		rcd.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
		rcd.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
		rcd.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
		rcd.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
		rcd.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
		rcd.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
		rcd.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
		rcd.Status = cursor.getString(cursor.getColumnIndex("Status"));
		rcd.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
		
		rcd.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
		rcd.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
		rcd.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
		rcd.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
		rcd.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
		    
		return rcd;
	}
}
