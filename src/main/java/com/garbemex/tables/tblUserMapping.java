/*
 * Represents one user-to-project mapping, with a text value for each of seven access areas. It
 * converts the mapping between a JDBC ResultSet, Android ContentValues and a Cursor, always using
 * the same nine column names. createTableIfDoesNotExist declares two INTEGER columns and seven
 * TEXT columns through QCHelper. insertValues writes every field through getContentValues.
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

public class tblUserMapping {
    public static final String TABLE_NAME = "tblUserMapping";
    /**
     * The column is named "UID" while the field is uid; UpdateValuesFromDB also reads "UID".
     */
    private static final String COLUMN_uid = "UID";
    private static final String COLUMN_PrjID = "PrjID";
    private static final String COLUMN_PrjAccess = "PrjAccess";
    private static final String COLUMN_QaAccess = "QaAccess";
    private static final String COLUMN_HseAccess = "HseAccess";
    private static final String COLUMN_SnagAccess = "SnagAccess";
    private static final String COLUMN_ObsAccess = "ObsAccess";
    private static final String COLUMN_WpAccess = "WpAccess";
    private static final String COLUMN_MatAccess = "MatAccess";
    /**
     * Defaults are 0 and empty strings until a constructor, UpdateValuesFromDB or cursorToTable
     * assigns them.
     */
    public int uid = 0;
    public int PrjID = 0;
    public String PrjAccess = "";
    public String QaAccess = "";
    public String HseAccess = "";
    public String SnagAccess = "";
    public String ObsAccess = "";
    public String WpAccess = "";
    public String MatAccess = "";

    public tblUserMapping() {}
    /**
     * Sets all nine fields in the same order as the column list.
     */
    public tblUserMapping(int uid, int PrjID, String PrjAccess, String QaAccess, String HseAccess, String SnagAccess, String ObsAccess, String WpAccess, String MatAccess) {
        this.uid = uid;
        this.PrjID = PrjID;
        this.PrjAccess = PrjAccess;
        this.QaAccess = QaAccess;
        this.HseAccess = HseAccess;
        this.SnagAccess = SnagAccess;
        this.ObsAccess = ObsAccess;
        this.WpAccess = WpAccess;
        this.MatAccess = MatAccess;
    }
    /**
     * Each getter needs its column in the ResultSet, otherwise it throws SQLException; a SQL NULL
     * text value becomes null here.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        this.uid = resultSet.getInt("UID");
        this.PrjID = resultSet.getInt("PrjID");
        this.PrjAccess = resultSet.getString("PrjAccess");
        this.QaAccess = resultSet.getString("QaAccess");
        this.HseAccess = resultSet.getString("HseAccess");
        this.SnagAccess = resultSet.getString("SnagAccess");
        this.ObsAccess = resultSet.getString("ObsAccess");
        this.WpAccess = resultSet.getString("WpAccess");
        this.MatAccess = resultSet.getString("MatAccess");
    }
    /**
     * None of the nine columns is declared as a key here, so the same UID and PrjID pair can be
     * inserted more than once.
     */
    public static void createTableIfDoesNotExist(SQLiteDatabase sqLiteDatabase) {

        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn(COLUMN_uid,"INTEGER"));
        columns.add(new QCDBColumn(COLUMN_PrjID,"INTEGER"));
        columns.add(new QCDBColumn(COLUMN_PrjAccess,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_QaAccess,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_HseAccess,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_SnagAccess,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_ObsAccess,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_WpAccess,"TEXT"));
        columns.add(new QCDBColumn(COLUMN_MatAccess,"TEXT"));

        sqLiteDatabase.execSQL( QCHelper.getCreateTableQuery(TABLE_NAME, columns) );
    }
    public void insertValues(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.insert(TABLE_NAME,null, getContentValues() );
    }
    /**
     * Puts all nine fields, including nulls, so each insert sets every column.
     */
    public ContentValues getContentValues () {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_uid, uid);
        contentValues.put(COLUMN_PrjID, PrjID);
        contentValues.put(COLUMN_PrjAccess, PrjAccess);
        contentValues.put(COLUMN_QaAccess, QaAccess);
        contentValues.put(COLUMN_HseAccess, HseAccess);
        contentValues.put(COLUMN_SnagAccess, SnagAccess);
        contentValues.put(COLUMN_ObsAccess, ObsAccess);
        contentValues.put(COLUMN_WpAccess, WpAccess);
        contentValues.put(COLUMN_MatAccess, MatAccess);
        return contentValues;
    }
    /**
     * If any read throws, the stack trace is printed, fields read before the failure keep their
     * values and the rest stay at defaults. For example, a failure on QaAccess leaves uid, PrjID
     * and PrjAccess set and the rest empty. The object is returned in every case.
     */
    public static tblUserMapping cursorToTable(Cursor cursor) {
        tblUserMapping obj = new tblUserMapping();
        try {
            obj.uid = cursor.getInt(cursor.getColumnIndex(COLUMN_uid));
            obj.PrjID = cursor.getInt(cursor.getColumnIndex(COLUMN_PrjID));
            obj.PrjAccess = cursor.getString(cursor.getColumnIndex(COLUMN_PrjAccess));
            obj.QaAccess = cursor.getString(cursor.getColumnIndex(COLUMN_QaAccess));
            obj.HseAccess = cursor.getString(cursor.getColumnIndex(COLUMN_HseAccess));
            obj.SnagAccess = cursor.getString(cursor.getColumnIndex(COLUMN_SnagAccess));
            obj.ObsAccess = cursor.getString(cursor.getColumnIndex(COLUMN_ObsAccess));
            obj.WpAccess = cursor.getString(cursor.getColumnIndex(COLUMN_WpAccess));
            obj.MatAccess = cursor.getString(cursor.getColumnIndex(COLUMN_MatAccess));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }
}
