/*
 * Keeps a list of company, discipline and project links along with a handle on the local database
 * for the tblPivotCompanyDisc table. After open, ExportDBDataToSQLite loads server rows and
 * inserts them. querySelectAll and querySelectCompanies append matching rows to the list, and
 * close releases the helper.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblPivotCompanyDiscArrayList extends ArrayList<tblPivotCompanyDisc> {

    public static final String TABLE_NAME = "tblPivotCompanyDisc";
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Set only by open; every query, insert and delete uses it.
     */
    private SQLiteDatabase _SQLiteDatabase = null;

    /**
     * Serves as the projection for querySelectAll, so it must name every column that cursorToTable
     * reads.
     */
    private String[] _AllColumns = {"CompID", "DiscID", "PrjID" };

    public tblPivotCompanyDiscArrayList(){

    }

    public tblPivotCompanyDiscArrayList(Context context) {
        _SQLiteDB = new QCSQLiteDB(context);
    }

    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        while(resultSet.next()){
            tblPivotCompanyDisc tbl_pivot_company_disc = new tblPivotCompanyDisc();
            tbl_pivot_company_disc.UpdateValuesFromDB(resultSet);
            add(tbl_pivot_company_disc);
        }
    }

    public void open()  throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }

    public void close(){
        _SQLiteDB.close();
    }

    /**
     * Appends the server rows, then inserts every element of the list, including any held from
     * before the call.
     */
    public void ExportDBDataToSQLite(ResultSet resultSet) throws SQLException {

        UpdateValuesFromDB(resultSet);

        writeDataToSQLite();
    }

    public void writeDataToSQLite(){
        for (tblPivotCompanyDisc tbl_pivot_company_disc: this) {
            tbl_pivot_company_disc.insertValues(_SQLiteDatabase);
        }
    }

    public void querySelectAll(){

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, _AllColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblPivotCompanyDisc tbl_pivot_company_disc= tblPivotCompanyDisc.cursorToTable(cursor);
            add(tbl_pivot_company_disc);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Appends the links for one discipline in one project, which gives the companies tied to it;
     * when nothing matches, the list is left unchanged.
     */
    public void querySelectCompanies(int DiscID, int PID){

        String whereCondition = "DiscID=" + DiscID + " AND PrjID=" + PID;
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, whereCondition, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblPivotCompanyDisc tbl_pivot_company_disc= tblPivotCompanyDisc.cursorToTable(cursor);
            add(tbl_pivot_company_disc);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * A null where clause removes every row, so a full reload starts from an empty table.
     */
    public void deleteAllData(){
        _SQLiteDatabase.delete(TABLE_NAME,null, null);
    }
}
