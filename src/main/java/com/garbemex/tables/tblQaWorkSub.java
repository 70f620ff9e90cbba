/*
 * Maps one row of the local SQLite table tblQaWorkSub in the same way as the main table class.
 * Data comes in from a JDBC ResultSet or an Android Cursor and goes out through ContentValues for
 * insert and update. The class is Serializable, so a whole record can be written out with Java
 * serialization. The single-row lookup takes its six level ids from static fields on QCHelper.
 * Unlike the main table class, cursorToTable catches any exception during mapping and returns a
 * partly filled object instead of throwing.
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
 * The field names match the column names used in the schema, getContentValues and cursorToTable.
 * Confirmed defaults to "No" here, while the main table class defaults it to "".
 */
public class tblQaWorkSub implements java.io.Serializable {
    public static final String TABLE_NAME="tblQaWorkSub";
    public int InternalID=0;
    public int MainID=0;
    public int InspID=0;
    public int PrjID=0;
    public int TabID=0;
    public String ChkdDate=null;
    public int ChkdBy=0;
    public int GroupID=0;
    public int ItemID=0;
    public String CurrentStatus ="";
    public String Status_Cont="";
    public String Status_Client="";
    public String Modified="";
    public String NewRec="";
    public String Confirmed="No";
    /**
     * This is an in-memory flag that is not a column. Only querySelectForItemIDAndLevelIds sets it
     * to true, and it is never stored.
     */
    public boolean isExiting=false;
    public String Specification="";
    public String Description="";
    public int Cycle=0;

    /**
     * Reads one positioned JDBC row by column name, where SQL NULL gives 0 for ints and null for
     * strings. The flags are then reset the same way as in the main table class, so a loaded
     * record starts with Modified and NewRec empty and Confirmed "No".
     */
    public void UpdateValuesFromDB(ResultSet firstRow) throws SQLException {
        InternalID = firstRow.getInt("InternalID" );
        MainID = firstRow.getInt("MainID");
        InspID = firstRow.getInt("InspID");
        PrjID = firstRow.getInt("PrjID");
        TabID = firstRow.getInt("TabID");
        this.Cycle=firstRow.getInt("Cycle");
        ChkdBy = firstRow.getInt("ChkdBy");
        ChkdDate = firstRow.getString("ChkdDate");
        GroupID = firstRow.getInt("GroupID");
        ItemID =firstRow.getInt("ItemID");
        Specification = firstRow.getString("Specification");
        Description =firstRow.getString("Description");
        CurrentStatus = firstRow.getString("CurrentStatus");
        Status_Cont = firstRow.getString("Status_Cont");
        Status_Client = firstRow.getString("Status_Client");

        Modified = "";
        NewRec = "";
        Confirmed = "No";
    }
    /**
     * Runs the CREATE statement that QCHelper builds from these 18 columns. Any column added here
     * must also be added to getContentValues and cursorToTable, because both use names.
     */
    public static void createTableIfDoesNotExist(SQLiteDatabase db) {
        ArrayList<QCDBColumn> columnArrayList = new ArrayList<>();
        columnArrayList.add(new QCDBColumn("InternalID","INTEGER PRIMARY KEY AUTOINCREMENT"));
        columnArrayList.add(new QCDBColumn("MainID","INTEGER"));
        columnArrayList.add(new QCDBColumn("InspID","INTEGER"));
        columnArrayList.add(new QCDBColumn("PrjID","INTEGER"));
        columnArrayList.add(new QCDBColumn("TabID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Cycle","INTEGER"));
        columnArrayList.add(new QCDBColumn("ChkdBy","INTEGER"));
        columnArrayList.add(new QCDBColumn("ChkdDate","TEXT"));
        columnArrayList.add(new QCDBColumn("GroupID","INTEGER"));
        columnArrayList.add(new QCDBColumn("ItemID","INTEGER"));
        columnArrayList.add(new QCDBColumn("Specification","TEXT"));
        columnArrayList.add(new QCDBColumn("Description","TEXT"));
        columnArrayList.add(new QCDBColumn("CurrentStatus","TEXT"));
        columnArrayList.add(new QCDBColumn("Status_Cont","TEXT"));
        columnArrayList.add(new QCDBColumn("Status_Client","TEXT"));
        columnArrayList.add(new QCDBColumn("Modified","TEXT"));
        columnArrayList.add(new QCDBColumn("NewRec","TEXT"));
        columnArrayList.add(new QCDBColumn("Confirmed","TEXT"));
        db.execSQL(QCHelper.getCreateTableQuery(TABLE_NAME,columnArrayList));
    }

    public void insertValues(SQLiteDatabase db) {
        ContentValues contentValues = getContentValues();
        db.insert(TABLE_NAME, null, contentValues);
    }

    public void updateValues(SQLiteDatabase db) {
        String whereCondition = getWhereCondition();
        ContentValues contentValues = getContentValues();
        db.update(TABLE_NAME, contentValues, whereCondition,null);
    }

    /**
     * Returns the first matching row with isExiting set to true. If no row matches it returns
     * null. The cursor is closed on both paths.
     */
    public static tblQaWorkSub querySelectForItemIDAndLevelIds(SQLiteDatabase db, int itemID) {
        String whereCondition = getWhereConditionWithItemIDandLevelIds(itemID);
        Cursor cursor = db.query(TABLE_NAME, null, whereCondition, null, null, null, null);
        tblQaWorkSub item = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            item = cursorToTable(cursor);
            item.isExiting=true;
        }
        cursor.close();
        return item;
    }
    /**
     * With no local key, the row is matched on four ids, for example "MainID=4 And InspID=9 And
     * TabID=2 And PrjID=1". Once InternalID is set, the key alone is used, for example
     * "InternalID=15".
     */
    private String getWhereCondition() {
        String whereCondition = "";
        if(this.InternalID==0){
            whereCondition = "MainID=" + this.MainID + " And InspID="+this.InspID +" And TabID="+this.TabID  +" And PrjID="+this.PrjID+"";
        }else{
            whereCondition = "InternalID=" + this.InternalID + "";
        }
        return whereCondition;
    }
    /**
     * Builds the filter from itemID and the static level ids on QCHelper at call time. Those ids
     * must be set before this is called.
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
     * Leaves out InternalID so that SQLite assigns it on insert and keeps it unchanged on update.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("MainID",this.MainID);
        contentValues.put("InspID",this.InspID);
        contentValues.put("PrjID",this.PrjID);
        contentValues.put("TabID",this.TabID);
        contentValues.put("Cycle",this.Cycle);
        contentValues.put("ChkdBy",this.ChkdBy);
        contentValues.put("ChkdDate",this.ChkdDate);
        contentValues.put("GroupID",this.GroupID);
        contentValues.put("ItemID",this.ItemID);
        contentValues.put("Specification",this.Specification);
        contentValues.put("Description",this.Description);
        contentValues.put("CurrentStatus",this.CurrentStatus);
        contentValues.put("Status_Cont",this.Status_Cont);
        contentValues.put("Status_Client",this.Status_Client);
        contentValues.put("Modified",this.Modified);
        contentValues.put("NewRec",this.NewRec);
        contentValues.put("Confirmed",this.Confirmed);
        return contentValues;
    }
    public static tblQaWorkSub cursorToTable(Cursor cursor) {
        tblQaWorkSub tblItem = new tblQaWorkSub();
        // If any column lookup or read throws, the fields already read keep their values and the
        // rest keep their defaults. The stack trace is printed, and the partly filled object is
        // still returned.
        try{
            tblItem.InternalID = cursor.getInt(cursor.getColumnIndex("InternalID" ));
            tblItem.MainID = cursor.getInt(cursor.getColumnIndex("MainID"));
            tblItem.InspID = cursor.getInt(cursor.getColumnIndex("InspID"));
            tblItem.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
            tblItem.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
            tblItem.Cycle=cursor.getInt(cursor.getColumnIndex("Cycle"));
            tblItem.ChkdBy = cursor.getInt(cursor.getColumnIndex("ChkdBy"));
            tblItem.ChkdDate = cursor.getString(cursor.getColumnIndex("ChkdDate"));
            tblItem.GroupID = cursor.getInt(cursor.getColumnIndex("GroupID"));
            tblItem.ItemID = cursor.getInt(cursor.getColumnIndex("ItemID"));
            tblItem.Specification = cursor.getString(cursor.getColumnIndex("Specification"));
            tblItem.Description = cursor.getString(cursor.getColumnIndex("Description"));
            tblItem.CurrentStatus = cursor.getString(cursor.getColumnIndex("CurrentStatus"));
            tblItem.Status_Cont = cursor.getString(cursor.getColumnIndex("Status_Cont"));
            tblItem.Status_Client = cursor.getString(cursor.getColumnIndex("Status_Client"));
            tblItem.Modified = cursor.getString(cursor.getColumnIndex("Modified"));
            tblItem.NewRec = cursor.getString(cursor.getColumnIndex("NewRec"));
            tblItem.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));

        }catch (Exception e){
            e.printStackTrace();
        }
        return tblItem;
    }
}
