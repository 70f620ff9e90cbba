/*
 * Maps one work permit between a server JDBC row, Android ContentValues and a SQLite Cursor.
 * createTableIfDoesNotExist defines the local schema, insertValues and updateValues write through
 * getContentValues, and cursorToTable reads a stored row back. An update targets the local
 * InternalID when it is known and otherwise the PrmtID, TabID and six level IDs. The static lookup
 * builds its filter from the shared QCHelper.SelectedLevelObject, so its result depends on what
 * level is currently selected.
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
import java.util.List;

public class tblWorkPermits {
    /**
     * Local key assigned by AUTOINCREMENT. It stays 0 for objects built from a ResultSet or by
     * hand, and in that case updateValues falls back to the PrmtID/TabID/level key.
     */
    public int InternalID = 0;
    public int PrmtID = 0;
    public int PrjID = 0;
    public int TabID = 0;
    /**
     * Level1ID to Level6ID locate the permit; 0 means a level is not set, which is how the level
     * lookup below fills the unused levels.
     */
    public long Level1ID = 0;
    public long Level2ID = 0;
    public long Level3ID = 0;
    public long Level4ID = 0;
    public long Level5ID = 0;
    public long Level6ID = 0;
    public int ContractorID = 0;
    public int WPChecklistID = 0;
    public int MainID = 0;
    public String Status = "";
    public String OrigDate = null;
    public String ChkdDate = null;
    public String ExpDate = null;
    public String ReqDate = null;
    public String ExtReq = null;
    public int RaisedBy = 0;
    public int ChkdBy = 0;
    /**
     * NewRec and Modified act as sync flags: the list class treats NewRec 'Yes' or Modified
     * 'Yes'/'Y' as pending upload, and 'N' or '' as already synced.
     */
    public String NewRec = "";
    public String Modified = "";
    /**
     * Set true only by the query helpers when the object came from a stored row; cursorToTable
     * alone leaves it false.
     */
    public boolean isExiting = false;
    public String Uploaded = "";
    public String NextActionBy="";

	public static final String TABLE_NAME = "tblWorkPermits";


	/**
	 * Copies the server columns of the current ResultSet row. InternalID and NextActionBy are not
	 * read, and NewRec/Modified are reset to "" so the row counts as synced, which lets
	 * deleteAllData in the list class remove it later.
	 */
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException
	{
		PrmtID = rs.getInt("PrmtID");
        PrjID = rs.getInt("PrjID");
        TabID = rs.getInt("TabID");
        Level1ID = rs.getLong("Level1ID");
        Level2ID = rs.getLong("Level2ID");
        Level3ID = rs.getLong("Level3ID");
        Level4ID = rs.getLong("Level4ID");
        Level5ID = rs.getLong("Level5ID");
        Level6ID = rs.getLong("Level6ID");
        ContractorID = rs.getInt("ContractorID");
        WPChecklistID = rs.getInt("WPChecklistID");
        MainID = rs.getInt("MainID");
        Status = rs.getString("Status");
        OrigDate = rs.getString("OrigDate");
        ChkdDate = rs.getString("ChkdDate");
        ExpDate = rs.getString("ExpDate");
        ReqDate = rs.getString("ReqDate");
        ExtReq = rs.getString("ExtReq");
        RaisedBy = rs.getInt("RaisedBy");
        ChkdBy = rs.getInt("ChkdBy");
		NewRec = "";
        Modified = "";
	}

	/**
	 * The order of this column list sets the table layout; QCHelper.getCreateTableQuery turns the
	 * name/type pairs into the SQL that execSQL runs.
	 */
	public static void createTableIfDoesNotExist(SQLiteDatabase database){
		  // Defining table name, number and name of columns  
	    ArrayList<QCDBColumn> createTableDBColumnsList = new ArrayList<QCDBColumn>();
	    createTableDBColumnsList.add( new QCDBColumn("InternalID","INTEGER PRIMARY KEY AUTOINCREMENT") );
        createTableDBColumnsList.add( new QCDBColumn("PrmtID","INTEGER") );
        createTableDBColumnsList.add( new QCDBColumn("PrjID","INTEGER") );
        createTableDBColumnsList.add( new QCDBColumn("TabID","INTEGER") );
        createTableDBColumnsList.add( new QCDBColumn("Level1ID","LONG") );
        createTableDBColumnsList.add( new QCDBColumn("Level2ID","LONG") );
        createTableDBColumnsList.add( new QCDBColumn("Level3ID","LONG") );
        createTableDBColumnsList.add( new QCDBColumn("Level4ID","LONG") );
        createTableDBColumnsList.add( new QCDBColumn("Level5ID","LONG") );
        createTableDBColumnsList.add( new QCDBColumn("Level6ID","LONG") );
        createTableDBColumnsList.add( new QCDBColumn("ContractorID","INTEGER") );
        createTableDBColumnsList.add( new QCDBColumn("WPChecklistID","INTEGER") );
        createTableDBColumnsList.add( new QCDBColumn("MainID","INTEGER") );
        createTableDBColumnsList.add( new QCDBColumn("Status","TEXT") );
        createTableDBColumnsList.add( new QCDBColumn("OrigDate","TEXT") );
        createTableDBColumnsList.add( new QCDBColumn("ChkdDate","TEXT") );
        createTableDBColumnsList.add( new QCDBColumn("ExpDate","TEXT") );
        createTableDBColumnsList.add( new QCDBColumn("ReqDate","TEXT") );
        createTableDBColumnsList.add( new QCDBColumn("ExtReq","TEXT") );
        createTableDBColumnsList.add( new QCDBColumn("RaisedBy","INTEGER") );
        createTableDBColumnsList.add( new QCDBColumn("ChkdBy","INTEGER") );
        createTableDBColumnsList.add( new QCDBColumn("ChkdUser","TEXT") );
		createTableDBColumnsList.add( new QCDBColumn("NewRec","TEXT") );
        createTableDBColumnsList.add( new QCDBColumn("Modified","TEXT") );
        createTableDBColumnsList.add( new QCDBColumn("NextActionBy","TEXT") );

	    // create table sql query
	    String CREATE_TABLE = QCHelper.getCreateTableQuery(TABLE_NAME,createTableDBColumnsList);
	    database.execSQL(CREATE_TABLE);
	 }

    /**
     * getContentValues leaves out InternalID, so SQLite assigns a new key. The row id that insert
     * returns is not stored back into this object.
     */
    public void insertValues(SQLiteDatabase database){
        ContentValues values = getContentValues();
        database.insert(tblWorkPermits.TABLE_NAME, null, values);
    }

    /**
     * Overwrites every column from getContentValues on the rows picked by getWhereCondition. With
     * InternalID 0 this can touch several rows if they share the same PrmtID, TabID and levels.
     */
    public void updateValues(SQLiteDatabase database){
        ContentValues values = getContentValues();
        database.update(tblWorkPermits.TABLE_NAME , values, getWhereCondition(), null);
    }

    /**
     * Returns the first row matching the currently selected level, with the deeper levels at 0,
     * marked isExiting; returns null when nothing matches. The database must already be open.
     */
    public static tblWorkPermits querySelectForItemIDAndLevelIds(SQLiteDatabase database)
    {
        String strWhereCondition = getWhereConditionWithItemIDandLevelIds();
        tblWorkPermits RS = null;
        Cursor cursor = database.query(tblWorkPermits.TABLE_NAME, null, strWhereCondition, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            RS = tblWorkPermits.cursorToTable(cursor);
            RS.isExiting = true;
        }
        // Make sure to close the cursor
        cursor.close();

        return  RS;
    }

    /**
     * With InternalID 0, PrmtID 5, TabID 2, Level1ID 3 and the other levels 0 this gives PrmtID=5
     * AND TabID=2 AND Level1ID=3 AND Level2ID=0 … AND Level6ID=0. Any nonzero InternalID gives
     * just InternalID=n.
     */
    private  String getWhereCondition(){
        if(InternalID == 0)
            return "PrmtID=" + PrmtID + " AND TabID=" + TabID + " AND Level1ID=" + Level1ID + " AND Level2ID=" + Level2ID + " AND Level3ID=" + Level3ID + " AND Level4ID=" + Level4ID + " AND Level5ID=" + Level5ID + " AND Level6ID=" + Level6ID;
        else
            return "InternalID=" + InternalID;
    }

    private static String getWhereConditionWithItemIDandLevelIds(){
        // Reads the shared selection. Each branch copies only the IDs up to its own level, so
        // deeper levels stay 0, and a null or unmatched object gives all zeros.
        Object obj = QCHelper.SelectedLevelObject;
        long l1 = 0,l2=0,l3=0,l4=0;
        if(obj instanceof tblLevel1){
            l1 = ((tblLevel1) obj).level1ID;
        }
        else if(obj instanceof  tblLevel2){
            l1 = ((tblLevel2) obj).level1ID;
            l2 = ((tblLevel2) obj).level2ID;
        }
        else if(obj instanceof  tblLevel3){
            l1 = ((tblLevel3) obj).level1ID;
            l2 = ((tblLevel3) obj).level2ID;
            l3 = ((tblLevel3) obj).level3ID;
        }
        else if(obj instanceof  tblLevel4){
            l1 = ((tblLevel4) obj).level1ID;
            l2 = ((tblLevel4) obj).level2ID;
            l3 = ((tblLevel4) obj).level3ID;
            l4 = ((tblLevel4) obj).level4ID;
        }

        // Example: a tblLevel2 with level1ID 7 and level2ID 3 yields Level1ID=7 AND Level2ID=3 AND
        // Level3ID=0 AND Level4ID=0 AND Level5ID=0 AND Level6ID=0. Levels 5 and 6 must be 0 in
        // every case.
        return " Level1ID=" + l1 + " AND Level2ID=" + l2 + " AND Level3ID=" + l3 + " AND Level4ID=" + l4 + " AND Level5ID=0 AND Level6ID=0";
    }

	/**
	 * Keys match the column names declared in createTableIfDoesNotExist, and null date strings are
	 * stored as SQL NULL. InternalID is left out so the same values serve both insert and update.
	 */
	public ContentValues getContentValues(){
		 ContentValues values = new ContentValues();

         try {
             values.put("PrmtID", PrmtID);
             values.put("PrjID", PrjID);
             values.put("TabID", TabID);
             values.put("Level1ID", Level1ID);
             values.put("Level2ID", Level2ID);
             values.put("Level3ID", Level3ID);
             values.put("Level4ID", Level4ID);
             values.put("Level5ID", Level5ID);
             values.put("Level6ID", Level6ID);
             values.put("ContractorID", ContractorID);
             values.put("WPChecklistID", WPChecklistID);
             values.put("MainID", MainID);
             values.put("Status", Status);
             values.put("OrigDate", OrigDate);
             values.put("ChkdDate", ChkdDate);
             values.put("ExpDate", ExpDate);
             values.put("ReqDate", ReqDate);
             values.put("ExtReq", ExtReq);
             values.put("RaisedBy", RaisedBy);
             values.put("ChkdBy", ChkdBy);
             values.put("NewRec", NewRec);
             values.put("Modified", Modified);
             values.put("NextActionBy", NextActionBy);

         }
         catch (Exception e){
             e.printStackTrace();
         }

        return values;
	}

	/**
	 * Reads each column by name, so the cursor must carry every listed column, as the queries with
	 * a null projection do. isExiting stays false for the caller to set.
	 */
	public static tblWorkPermits cursorToTable(Cursor cursor){
		tblWorkPermits RS =  new tblWorkPermits();

		RS.InternalID =  cursor.getInt(cursor.getColumnIndex("InternalID"));
        RS.PrmtID =  cursor.getInt(cursor.getColumnIndex("PrmtID"));
        RS.PrjID =  cursor.getInt(cursor.getColumnIndex("PrjID"));
        RS.TabID =  cursor.getInt(cursor.getColumnIndex("TabID"));
        RS.Level1ID =  cursor.getLong(cursor.getColumnIndex("Level1ID"));
        RS.Level2ID =  cursor.getLong(cursor.getColumnIndex("Level2ID"));
        RS.Level3ID =  cursor.getLong(cursor.getColumnIndex("Level3ID"));
        RS.Level4ID =  cursor.getLong(cursor.getColumnIndex("Level4ID"));
        RS.Level5ID =  cursor.getLong(cursor.getColumnIndex("Level5ID"));
        RS.Level6ID =  cursor.getLong(cursor.getColumnIndex("Level6ID"));
        RS.ContractorID =  cursor.getInt(cursor.getColumnIndex("ContractorID"));
        RS.WPChecklistID =  cursor.getInt(cursor.getColumnIndex("WPChecklistID"));
        RS.MainID =  cursor.getInt(cursor.getColumnIndex("MainID"));
        RS.Status =  cursor.getString(cursor.getColumnIndex("Status"));
        RS.OrigDate =  cursor.getString(cursor.getColumnIndex("OrigDate"));
        RS.ChkdDate =  cursor.getString(cursor.getColumnIndex("ChkdDate"));
        RS.ExpDate =  cursor.getString(cursor.getColumnIndex("ExpDate"));
        RS.ReqDate =  cursor.getString(cursor.getColumnIndex("ReqDate"));
        RS.ExtReq =  cursor.getString(cursor.getColumnIndex("ExtReq"));
        RS.RaisedBy =  cursor.getInt(cursor.getColumnIndex("RaisedBy"));
        RS.ChkdBy =  cursor.getInt(cursor.getColumnIndex("ChkdBy"));
        RS.NewRec =  cursor.getString(cursor.getColumnIndex("NewRec"));
        RS.Modified=  cursor.getString(cursor.getColumnIndex("Modified"));
        RS.NextActionBy=  cursor.getString(cursor.getColumnIndex("NextActionBy"));

		return RS;
	}
}
