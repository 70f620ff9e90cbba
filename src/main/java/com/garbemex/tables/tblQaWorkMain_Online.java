/*
 * Maps one row of the local SQLite table tblQaWorkMain_Online to public fields and copies them
 * back and forth. A row can come in from a JDBC ResultSet through UpdateValuesFromDB or from an
 * Android Cursor through cursorToTable. It is stored through insertValues or updateValues, and
 * both write the column set that getContentValues builds. CreateTableIfDoesNotExist must run
 * before any of these touch the database. The single-row lookup filters on six level ids. It reads
 * them from static fields on QCHelper, so they have to be set before the lookup is called.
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

/**
 * Each instance holds one row in memory, and its field names match the column names used in the
 * schema, getContentValues and cursorToTable. Fields that are not set keep the defaults declared
 * here: 0 for ints and "" for most strings.
 */
public class tblQaWorkMain_Online {
    public static final String TABLE_NAME="tblQaWorkMain_Online";
    public int InternalID=0;
    public int MainID=0;
    public int PrjID=0;
    public int TabID=0;
    public int Level1ID=0;
    public int Level2ID=0;
    public int Level3ID=0;
    public int Level4ID=0;
    public int Level5ID=0;
    public int Level6ID=0;
    public String Location1="";
    public int RaisedBy=0;
    public int ChkdBy=0;
    /**
     * The four date fields start as null rather than "". A record that was never given a date
     * therefore stores SQL NULL in these TEXT columns.
     */
    public String OrigDate=null;
    public String ChkdDate=null;
    public String ExpDate=null;
    public String CloseDate=null;
    public int CategoryID=0;
    public int GroupID=0;
    public String Notes="";
    public int Contractor=0;
    public String Status="";
    public String DwgNo="";
    public String WI_Spec="";
    public int IntimatedTo=0;
    public String Modified="";
    public String NewRec="";
    public String Confirmed="";
    public String Uploaded="";
    public String NextActionBy="";
    /**
     * This is only an in-memory flag that is not a column. It is never written by getContentValues
     * or read by cursorToTable. Only QuerySelectForItemIDAndLevelIds sets it to true, on the
     * record it returns.
     */
    public boolean isExiting=false;
    /**
     * This field is not part of the schema and not in getContentValues, so this class never saves
     * it.
     */
    public String ChkListItemName="";
    public int Cycle=0;

    /**
     * Copies one JDBC row by column name, so the ResultSet must already be positioned on a row.
     * Under JDBC, a SQL NULL in an int column gives 0 and in a text column gives null. Uploaded,
     * isExiting and ChkListItemName are not read here and keep whatever values they had.
     */
    public void UpdateValuesFromDB(ResultSet firstRow) throws SQLException {
        InternalID = firstRow.getInt("InternalID" );
        MainID = firstRow.getInt("MainID");
        PrjID = firstRow.getInt("PrjID");
        TabID = firstRow.getInt("TabID");
        this.Cycle=firstRow.getInt("Cycle");
        Level1ID = firstRow.getInt("Level1ID");
        Level2ID = firstRow.getInt("Level2ID");
        Level3ID = firstRow.getInt("Level3ID");
        Level4ID = firstRow.getInt("Level4ID");
        Level5ID = firstRow.getInt("Level5ID");
        Level6ID = firstRow.getInt("Level6ID");
        Location1 = firstRow.getString("Location1");
        RaisedBy = firstRow.getInt("RaisedBy");
        ChkdBy = firstRow.getInt("ChkdBy");
        OrigDate = firstRow.getString("OrigDate");
        ChkdDate = firstRow.getString("ChkdDate");
        ExpDate = firstRow.getString("ExpDate");
        CloseDate = firstRow.getString("CloseDate");
        CategoryID = firstRow.getInt("CategoryID");
        GroupID = firstRow.getInt("GroupID");
        Notes = firstRow.getString("Notes");
        Contractor = firstRow.getInt("Contractor");
        Status = firstRow.getString("Status");
        DwgNo = firstRow.getString("DwgNo");
        WI_Spec = firstRow.getString("WI_Spec");
        IntimatedTo = firstRow.getInt("IntimatedTo");
        NextActionBy=firstRow.getString("NextActionBy");
        // The three status flags are reset and not copied from the row. A record loaded this way
        // therefore always starts with Modified and NewRec empty and Confirmed set to "No".
        Modified = "";
        NewRec = "";
        Confirmed = "No";
    }

    /**
     * Describes all 31 columns and hands them to QCHelper.getCreateTableQuery, then runs the SQL
     * it returns. Column names here must stay in step with getContentValues and cursorToTable,
     * because those look columns up by name.
     */
    public static void CreateTableIfDoesNotExist(SQLiteDatabase db) {
        ArrayList<QCDBColumn> columnArrayList = new ArrayList<>();
        // With AUTOINCREMENT, SQLite assigns increasing keys starting at 1. That is why
        // getWhereCondition can treat 0 as "no local key yet".
        columnArrayList.add(new QCDBColumn("InternalID","INTEGER PRIMARY KEY AUTOINCREMENT"));
        columnArrayList.add(new QCDBColumn("MainID","INTEGER"));
        columnArrayList.add(new QCDBColumn("PrjID","INTEGER"));
        columnArrayList.add(new QCDBColumn("TabID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Cycle","INTEGER"));
        columnArrayList.add(new QCDBColumn("Level1ID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Level2ID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Level3ID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Level4ID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Level5ID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Level6ID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Location1","TEXT"));
        columnArrayList.add(new QCDBColumn("RaisedBy","INTEGER"));
        columnArrayList.add(new QCDBColumn("ChkdBy","INTEGER"));
        columnArrayList.add(new QCDBColumn("OrigDate","TEXT"));
        columnArrayList.add(new QCDBColumn("ChkdDate","TEXT"));
        columnArrayList.add(new QCDBColumn("ExpDate","TEXT"));
        columnArrayList.add(new QCDBColumn("CloseDate","TEXT"));
        columnArrayList.add(new QCDBColumn("CategoryID","INTEGER"));
        columnArrayList.add(new QCDBColumn("GroupID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Notes","TEXT"));
        columnArrayList.add(new QCDBColumn("Contractor","INTEGER"));
        columnArrayList.add(new QCDBColumn("Status","TEXT"));
        columnArrayList.add(new QCDBColumn("DwgNo","TEXT"));
        columnArrayList.add(new QCDBColumn("WI_Spec","TEXT"));
        columnArrayList.add(new QCDBColumn("IntimatedTo","INTEGER"));
        columnArrayList.add(new QCDBColumn("Modified","TEXT"));
        columnArrayList.add(new QCDBColumn("NewRec","TEXT"));
        columnArrayList.add(new QCDBColumn("Confirmed","TEXT"));
        columnArrayList.add(new QCDBColumn("Uploaded","TEXT"));
        columnArrayList.add(new QCDBColumn("NextActionBy","TEXT"));
        db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME,columnArrayList));
    }

    /**
     * InternalID is not in the ContentValues, so SQLite picks the key. The value in the InternalID
     * field is not changed by the insert.
     */
    public void insertValues(SQLiteDatabase db) {
        ContentValues contentValues = getContentValues();
        db.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Overwrites every column in getContentValues on the rows picked by getWhereCondition. Without
     * a local key that filter can match more than one row, and each match gets the same values.
     */
    public void updateValues(SQLiteDatabase db) {
        String whereCondition = getWhereCondition();
        ContentValues contentValues = getContentValues();
        db.update(TABLE_NAME, contentValues, whereCondition,null);
    }

    /**
     * Returns the first matching row as a new object with isExiting set to true. If nothing
     * matches it returns null, so callers must check for null before using the result.
     */
    public static tblQaWorkMain_Online QuerySelectForItemIDAndLevelIds(SQLiteDatabase db, int itemID) {
        String whereCondition = getWhereConditionWithItemIDandLevelIds(itemID);
        // A null column list means all columns are returned. cursorToTable needs that, because it
        // reads every column by name.
        Cursor cursor = db.query(TABLE_NAME, null, whereCondition, null, null, null, null);
        tblQaWorkMain_Online item = null;
        cursor.moveToFirst();
        // On an empty result, moveToFirst fails and the cursor stays past the end. This check then
        // skips the mapping, and item stays null.
        if (!cursor.isAfterLast()) {
            item = cursorToTable(cursor);
            item.isExiting=true;
        }
        // The cursor is closed on both paths before returning, because the mapped object no longer
        // needs it.
        cursor.close();
        return item;
    }
    /**
     * Picks the row either by its local key or by the three server-side ids. For example,
     * InternalID 0, MainID 12, PrjID 3 and TabID 5 give "MainID=12 And PrjID=3 And TabID=5".
     * InternalID 7 gives just "InternalID=7".
     */
    private String getWhereCondition() {
        String whereCondition = "";
        if(this.InternalID==0){
            whereCondition = "MainID=" + this.MainID + " And PrjID="+this.PrjID +" And TabID="+this.TabID + "";
        }else{
            whereCondition = "InternalID=" + this.InternalID + "";
        }
        return whereCondition;
    }
    /**
     * Builds the filter from the itemID argument plus the six static level ids on QCHelper, read
     * at call time. It is static and uses no instance fields, so two calls with the same itemID
     * can match different rows if QCHelper's values changed in between.
     */
    private static String getWhereConditionWithItemIDandLevelIds(int itemID) {
        String whereCondition = "";
        whereCondition = "" +
                "ItemID=" + itemID + "" +
                " AND " +
                "Level1ID=" + (long)QCHelper.level1ID + "" +
                " AND " +
                "Level2ID=" + (long)QCHelper.Level2ID + "" +
                " AND " +
                "Level3ID=" + (long)QCHelper.Level3ID + "" +
                " AND " +
                "Level4ID=" + (long)QCHelper.Level4ID + "" +
                " AND " +
                "Level5ID=" + (long)QCHelper.Level5ID + "" +
                " AND " +
                "Level6ID=" + (long)QCHelper.Level6ID + "" +
                "";
        return whereCondition;
    }

    /**
     * Holds every column except InternalID, so the same map works for insert, where SQLite assigns
     * the key, and for update, where the key stays unchanged.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("MainID",this.MainID);
        contentValues.put("PrjID",this.PrjID);
        contentValues.put("TabID",this.TabID);
        contentValues.put("Cycle",this.Cycle);
        contentValues.put("Level1ID",this.Level1ID);
        contentValues.put("Level2ID",this.Level2ID);
        contentValues.put("Level3ID",this.Level3ID);
        contentValues.put("Level4ID",this.Level4ID);
        contentValues.put("Level5ID",this.Level5ID);
        contentValues.put("Level6ID",this.Level6ID);
        contentValues.put("Location1",this.Location1);
        contentValues.put("RaisedBy",this.RaisedBy);
        contentValues.put("ChkdBy",this.ChkdBy);
        contentValues.put("OrigDate",this.OrigDate);
        contentValues.put("ChkdDate",this.ChkdDate);
        contentValues.put("ExpDate",this.ExpDate);
        contentValues.put("CloseDate",this.CloseDate);
        contentValues.put("CategoryID",this.CategoryID);
        contentValues.put("GroupID",this.GroupID);
        contentValues.put("Notes",this.Notes);
        contentValues.put("Contractor",this.Contractor);
        contentValues.put("Status",this.Status);
        contentValues.put("DwgNo",this.DwgNo);
        contentValues.put("WI_Spec",this.WI_Spec);
        contentValues.put("IntimatedTo",this.IntimatedTo);
        contentValues.put("Modified",this.Modified);
        contentValues.put("NewRec",this.NewRec);
        contentValues.put("Confirmed",this.Confirmed);
        contentValues.put("Uploaded",this.Uploaded);
        contentValues.put("NextActionBy",this.NextActionBy);
        return contentValues;
    }

    /**
     * Builds a new object from the row the cursor is on now. Each value is found with
     * getColumnIndex, so the order of columns in the query does not matter. isExiting keeps its
     * default of false, and the caller decides whether to set it.
     */
    public static tblQaWorkMain_Online cursorToTable(Cursor cursor) {
        tblQaWorkMain_Online tblItem = new tblQaWorkMain_Online();
        tblItem.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID" ));
        tblItem.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
        tblItem.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        tblItem.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
        tblItem.Cycle=cursor.getInt(cursor.getColumnIndex("Cycle"));
        tblItem.Level1ID = cursor.getInt(cursor.getColumnIndex("Level1ID"));
        tblItem.Level2ID = cursor.getInt(cursor.getColumnIndex("Level2ID"));
        tblItem.Level3ID = cursor.getInt(cursor.getColumnIndex("Level3ID"));
        tblItem.Level4ID = cursor.getInt(cursor.getColumnIndex("Level4ID"));
        tblItem.Level5ID = cursor.getInt(cursor.getColumnIndex("Level5ID"));
        tblItem.Level6ID = cursor.getInt(cursor.getColumnIndex("Level6ID"));
        tblItem.Location1 = cursor.getString(cursor.getColumnIndex("Location1"));
        tblItem.RaisedBy = cursor.getInt(cursor.getColumnIndex("RaisedBy"));
        tblItem.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
        tblItem.OrigDate = cursor.getString(cursor.getColumnIndex("OrigDate"));
        tblItem.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
        tblItem.ExpDate = cursor.getString(cursor.getColumnIndex("ExpDate"));
        tblItem.CloseDate = cursor.getString(cursor.getColumnIndex("CloseDate"));
        tblItem.CategoryID = cursor.getInt(cursor.getColumnIndex("CategoryID"));
        tblItem.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
        tblItem.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
        tblItem.Contractor = cursor.getInt(cursor.getColumnIndex("Contractor"));
        tblItem.Status = cursor.getString(cursor.getColumnIndex("Status"));
        tblItem.DwgNo = cursor.getString(cursor.getColumnIndex("DwgNo"));
        tblItem.WI_Spec = cursor.getString(cursor.getColumnIndex("WI_Spec"));
        tblItem.IntimatedTo = cursor.getInt(cursor.getColumnIndex("IntimatedTo"));
        tblItem.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
        tblItem.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
        tblItem.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));
        tblItem.Uploaded = cursor.getString(cursor.getColumnIndex("Uploaded"));
        tblItem.NextActionBy = cursor.getString(cursor.getColumnIndex("NextActionBy"));
        return tblItem;
    }

}
