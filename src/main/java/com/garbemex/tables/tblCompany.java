/*
 * Holds one company record (numeric ID, code, name) and moves it between three forms: a JDBC
 * ResultSet row, a local SQLite row built from ContentValues, and an Android Cursor row. The
 * SQLite table adds its own autoincrement PrimaryKey, separate from compID, which none of these
 * methods writes or reads, and string conversion yields only the name.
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

public class tblCompany {
    public static final String TABLE_NAME = "tblCompany";

    public long compID = 0;
    public String compCode = "";
    public String compName = "";

    public tblCompany() {
    }
    public tblCompany(long compID, String compCode, String compName) {
        this.compID = compID;
        this.compCode = compCode;
        this.compName = compName;
    }

    public String toString() {
        return this.compName;
    }

    /**
     * Reads only the row rs is currently on; the caller positions it, as tblCompanyArrayList does
     * inside its next() loop, and the column labels must match these names exactly.
     */
    public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
        compID = rs.getLong("compID");
        compCode = rs.getString("compCode");
        compName = rs.getString("compName");
    }

    public static void createTableIfDoesNotExist(SQLiteDatabase database) {
        ArrayList<QCDBColumn> arrColumns = new ArrayList<QCDBColumn>();

        arrColumns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        arrColumns.add(new QCDBColumn("compID", "INTEGER"));
        arrColumns.add(new QCDBColumn("compCode", "TEXT"));
        arrColumns.add(new QCDBColumn("compName", "TEXT"));

        String sqlStatement = QCHelper.getCreateTableQuery(TABLE_NAME, arrColumns);
        database.execSQL(sqlStatement);
    }

    /**
     * Inserts a new row on every call with no check on compID, so writing the same company twice
     * yields two rows.
     */
    public void insertValues(SQLiteDatabase database) {
        ContentValues values = getContentValues();
        database.insert(TABLE_NAME, null, values);
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("compID", compID);
        values.put("compCode", compCode);
        values.put("compName", compName);

        return values;
    }
    /**
     * Looks each column up by name, so the cursor must include compID, compCode and compName; it
     * reads the current position and never moves the cursor.
     */
    public static tblCompany cursorToTable(Cursor cursor) {
        tblCompany t = new tblCompany();
        t.compID = cursor.getInt(cursor.getColumnIndex("compID"));
        t.compCode = cursor.getString(cursor.getColumnIndex("compCode"));
        t.compName = cursor.getString(cursor.getColumnIndex("compName"));
        return t;
    }

}
