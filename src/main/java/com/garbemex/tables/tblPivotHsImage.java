/*
 * Maps one row of the local tblPivotHsImage table to an object with public fields for the image's
 * ids, file name, audit link and status flags. Data follows the same paths as the checklist image
 * row: in from a ResultSet through UpdateValuesFromDB or from a Cursor through cursorToTable, and
 * out through getContentValues to insertValues. The column names in createTableIfDoesNotExist,
 * getContentValues and cursorToTable must match, because each refers to columns by string.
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

public class tblPivotHsImage {

    public static final String TABLE_NAME = "tblPivotHsImage";
    /**
     * SQLite assigns this as the auto-increment key; it is only read back and is never written on
     * insert.
     */
    public long InternalID = 0L;
    public int ImageID = 0;
    public int InspID = 0;
    public int PrjID = 0;
    public int TabID = 0;
    public String ImageName = "";
    /**
     * Empty for rows loaded from the server, because UpdateValuesFromDB resets it.
     */
    public String New = "";
    public int AuditTrail_ID = 0;
    /**
     * Not read by UpdateValuesFromDB, so a fresh object filled from the server keeps "No".
     */
    public String Confirmed = "No";

    /**
     * Unlike the checklist image table, this table has no sub-image number or cycle column.
     */
    public static void createTableIfDoesNotExist(SQLiteDatabase sqLiteDatabase) {
        ArrayList<QCDBColumn> columnList = new ArrayList<QCDBColumn>();

        columnList.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columnList.add(new QCDBColumn("ImageID", "INTEGER"));
        columnList.add(new QCDBColumn("InspID", "INTEGER"));
        columnList.add(new QCDBColumn("PrjID", "INTEGER"));
        columnList.add(new QCDBColumn("TabID", "INTEGER"));
        columnList.add(new QCDBColumn("ImageName", "STRING"));
        columnList.add(new QCDBColumn("New", "STRING"));
        columnList.add(new QCDBColumn("AuditTrail_ID", "INTEGER"));
        columnList.add(new QCDBColumn("Confirmed", "STRING"));

        String createTable = QCHelper.getCreateTableQuery(TABLE_NAME, columnList);
        sqLiteDatabase.execSQL(createTable);
    }

    public void insertValues(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.insert(TABLE_NAME, null, getContentValues());
    }
    public void UpdateRecordAsEdited(SQLiteDatabase sqLiteDatabase, long id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Edited", "Yes");

        sqLiteDatabase.update(TABLE_NAME, contentValues, "InternalID=" + id, null);
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        //NOT adding the InternalID since it is an Auto Increment member
        contentValues.put("ImageID", ImageID);
        contentValues.put("InspID", InspID);
        contentValues.put("PrjID", PrjID);
        contentValues.put("TabID", TabID);
        contentValues.put("ImageName", ImageName);
        contentValues.put("New", New);
        contentValues.put("AuditTrail_ID", AuditTrail_ID);
        contentValues.put("Confirmed", Confirmed);

        return contentValues;
    }

    /**
     * Reads InternalID as an int and widens it to long, and reads the remaining columns by their
     * local names.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        InternalID = resultSet.getInt("InternalID");
        ImageID = resultSet.getInt("ImageID");
        InspID = resultSet.getInt("InspID");
        PrjID = resultSet.getInt("PrjID");
        TabID = resultSet.getInt("TabID");
        ImageName = resultSet.getString("ImageName");
        New = "";
        AuditTrail_ID = resultSet.getInt("AuditTrail_ID");
    }

    /**
     * Looks up each column index by name, so the cursor needs all nine columns and a current row.
     */
    public static tblPivotHsImage cursorToTable(Cursor cursor) {

        tblPivotHsImage tbl_pivot_chk_list_image = new tblPivotHsImage();

        tbl_pivot_chk_list_image.InternalID = cursor.getLong(cursor.getColumnIndex("InternalID"));
        tbl_pivot_chk_list_image.ImageID = cursor.getInt(cursor.getColumnIndex("ImageID"));
        tbl_pivot_chk_list_image.InspID = cursor.getInt(cursor.getColumnIndex("InspID"));
        tbl_pivot_chk_list_image.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        tbl_pivot_chk_list_image.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
        tbl_pivot_chk_list_image.ImageName = cursor.getString(cursor.getColumnIndex("ImageName"));
        tbl_pivot_chk_list_image.New = cursor.getString(cursor.getColumnIndex("New"));
        tbl_pivot_chk_list_image.AuditTrail_ID = cursor.getInt(cursor.getColumnIndex("AuditTrail_ID"));
        tbl_pivot_chk_list_image.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));

        return tbl_pivot_chk_list_image;
    }
}
