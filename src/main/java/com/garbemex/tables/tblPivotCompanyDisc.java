/*
 * Holds one link between a company, a discipline and a project, stored as a row of the local
 * tblPivotCompanyDisc table. Server rows arrive through UpdateValuesFromDB, are written with
 * insertValues via getContentValues, and are read back with cursorToTable.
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

public class tblPivotCompanyDisc {

    public static final String TABLE_NAME = "tblPivotCompanyDisc";
    public int CompID = 0;
    public int DiscID = 0;
    public int PrjID = 0;

    public tblPivotCompanyDisc(){
    }
    public tblPivotCompanyDisc(int compID, int discID, int prjID){
        CompID = compID;
        DiscID = discID;
        PrjID = prjID;
    }

    /**
     * Declares no key or unique constraint, so the same three values can be stored more than once.
     */
    public static void createTableIfDoesNotExist(SQLiteDatabase sqLiteDatabase) {
        ArrayList<QCDBColumn> columnList = new ArrayList<QCDBColumn>();

        columnList.add(new QCDBColumn("CompID", "INTEGER"));
        columnList.add(new QCDBColumn("DiscID", "INTEGER"));
        columnList.add(new QCDBColumn("PrjID", "INTEGER"));

        String createTable = QCHelper.getCreateTableQuery(TABLE_NAME, columnList);
        sqLiteDatabase.execSQL(createTable);
    }

    public void insertValues(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.insert(TABLE_NAME, null, getContentValues());
    }

    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("CompID", CompID);
        contentValues.put("DiscID", DiscID);
        contentValues.put("PrjID",PrjID);

        return contentValues;
    }

    /**
     * The server's column names differ from the local ones: "compID" fills CompID and "PID" fills
     * PrjID, while DiscID keeps its name.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        CompID = resultSet.getInt("compID");
        DiscID = resultSet.getInt("DiscID");
        PrjID = resultSet.getInt("PID");
    }

    /**
     * The cursor must already sit on a row and must contain all three columns.
     */
    public static tblPivotCompanyDisc cursorToTable(Cursor cursor) {

        tblPivotCompanyDisc tbl_pivot_company_disc= new tblPivotCompanyDisc();

        tbl_pivot_company_disc.CompID = cursor.getInt(cursor.getColumnIndex("CompID"));
        tbl_pivot_company_disc.DiscID = cursor.getInt(cursor.getColumnIndex("DiscID"));
        tbl_pivot_company_disc.PrjID = cursor.getInt(cursor.getColumnIndex("PrjID"));

        return tbl_pivot_company_disc;
    }
}
