/*
 * Maps one row of the local tblPivotChkListImage SQLite table to a plain object with one public
 * field per column. Rows arrive either from a JDBC ResultSet through UpdateValuesFromDB or from an
 * Android Cursor through cursorToTable. They leave through getContentValues, which insertValues
 * passes to SQLiteDatabase.insert. The column list in createTableIfDoesNotExist, the keys in
 * getContentValues and the names in cursorToTable must stay in step, because each looks columns up
 * by the same string.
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

public class tblPivotChkListImage {

    public static final String TABLE_NAME = "tblPivotChkListImage";
    /**
     * The database assigns this on insert, and it is only read back through cursorToTable or
     * UpdateValuesFromDB, so setting it has no effect on what insertValues writes.
     */
    public long InternalID = 0L;
    public int ImageID = 0;
    public int ImageSubID = 0;
    public int InspID = 0;
    public int PrjID = 0;
    public int ChkID = 0;
    public int TabID = 0;
    public int Cycle = 0;
    public String ImageName = "";
    /**
     * Holds "Yes" for rows created on the device, "N" once the list class marks them uploaded, and
     * "" for rows copied from the server; the list class filters and deletes rows on these values.
     */
    public String New = "";
    public int AuditTrail_ID = 0;
    /**
     * Stays "No" until the list class marks every row of the same project, inspection and tab as
     * "Yes".
     */
    public String Confirmed = "No";

    /**
     * Builds the column list and has QCHelper produce the CREATE statement from it; InternalID is
     * the auto-increment primary key, so each insert adds a new row even when all other values
     * repeat.
     */
    public static void createTableIfDoesNotExist(SQLiteDatabase sqLiteDatabase) {
        ArrayList<QCDBColumn> columnList = new ArrayList<QCDBColumn>();

        columnList.add(new QCDBColumn("InternalID", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        columnList.add(new QCDBColumn("ImageID", "INTEGER"));
        columnList.add(new QCDBColumn("ImageSubID", "INTEGER"));
        columnList.add(new QCDBColumn("InspID", "INTEGER"));
        columnList.add(new QCDBColumn("PrjID", "INTEGER"));
        columnList.add(new QCDBColumn("ChkID", "INTEGER"));
        columnList.add(new QCDBColumn("TabID", "INTEGER"));
        columnList.add(new QCDBColumn("Cycle", "INTEGER"));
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

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        //NOT adding the InternalID since it is an Auto Increment member
        contentValues.put("ImageID", ImageID);
        contentValues.put("ImageSubID", ImageSubID);
        contentValues.put("InspID", InspID);
        contentValues.put("PrjID", PrjID);
        contentValues.put("ChkID", ChkID);
        contentValues.put("TabID", TabID);
        contentValues.put("Cycle", Cycle);
        contentValues.put("ImageName", ImageName);
        contentValues.put("New", New);
        contentValues.put("AuditTrail_ID", AuditTrail_ID);
        contentValues.put("Confirmed", Confirmed);

        return contentValues;
    }

    /**
     * Reads a server row by column name and forces New to "" so that downloaded rows can be told
     * apart from ones made on the device. Confirmed is not read, so it keeps whatever the object
     * held, and a fresh object keeps "No". InternalID is read as an int and widened to long.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        InternalID = resultSet.getInt("InternalID");
        ImageID = resultSet.getInt("ImageID");
        ImageSubID = resultSet.getInt("ImageSubID");
        InspID = resultSet.getInt("InspID");
        PrjID = resultSet.getInt("PrjID");
        ChkID = resultSet.getInt("ChkID");
        TabID = resultSet.getInt("TabID");
        Cycle = resultSet.getInt("Cycle");
        ImageName = resultSet.getString("ImageName");
        New = "";
        AuditTrail_ID = resultSet.getInt("AuditTrail_ID");
    }

    /**
     * Fetches each field by looking up its column index by name, so the cursor must include every
     * column listed here (a query with a null projection does) and must already sit on a row.
     */
    public static tblPivotChkListImage cursorToTable(Cursor cursor) {

        tblPivotChkListImage tbl_pivot_chk_list_image = new tblPivotChkListImage();

        tbl_pivot_chk_list_image.InternalID = cursor.getLong(cursor.getColumnIndex("InternalID"));
        tbl_pivot_chk_list_image.ImageID = cursor.getInt(cursor.getColumnIndex("ImageID"));
        tbl_pivot_chk_list_image.ImageSubID = cursor.getInt(cursor.getColumnIndex("ImageSubID"));
        tbl_pivot_chk_list_image.InspID = cursor.getInt(cursor.getColumnIndex("InspID"));
        tbl_pivot_chk_list_image.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));
        tbl_pivot_chk_list_image.ChkID = cursor.getInt(cursor.getColumnIndex("ChkID"));
        tbl_pivot_chk_list_image.TabID = cursor.getInt(cursor.getColumnIndex("TabID"));
        tbl_pivot_chk_list_image.Cycle = cursor.getInt(cursor.getColumnIndex("Cycle"));
        tbl_pivot_chk_list_image.ImageName = cursor.getString(cursor.getColumnIndex("ImageName"));
        tbl_pivot_chk_list_image.New = cursor.getString(cursor.getColumnIndex("New"));
        tbl_pivot_chk_list_image.AuditTrail_ID = cursor.getInt(cursor.getColumnIndex("AuditTrail_ID"));
        tbl_pivot_chk_list_image.Confirmed = cursor.getString(cursor.getColumnIndex("Confirmed"));

        return tbl_pivot_chk_list_image;
    }
}
