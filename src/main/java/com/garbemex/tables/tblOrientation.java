/*
 * Maps the single Orientation text column of the tblOrientation SQLite table: it reads the value
 * from a JDBC ResultSet row or a Cursor row and inserts it through ContentValues, with
 * createTableIfDoesNotExist defining the one-column table.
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

public class tblOrientation {
	
public static final String TABLE_NAME = "tblOrientation";
	
	public String Orientation = "";
			

	public tblOrientation(){}
	
	public tblOrientation(int mProjID, String mOrientation){
		this.Orientation = mOrientation;
	}
	
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
		this.Orientation = rs.getString("Orientation");
	}

	public static void createTableIfDoesNotExist(SQLiteDatabase db) {
		String TableName = TABLE_NAME;
        ArrayList<QCDBColumn> columns = new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn("Orientation", "TEXT"));
			
        String lsQuery = QCHelper.getCreateTableQuery(TableName, columns);
        db.execSQL(lsQuery);
	}
	
	public void insertValues(SQLiteDatabase mDB)
    {
        mDB.insert(TABLE_NAME, null, getContentValues());
    }
	
	public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("Orientation", Orientation);
       
        return values;
    }
	
	public static tblOrientation cursorToTable(Cursor cursor) {
		tblOrientation table = new tblOrientation();
			
		// The lookup is by name, so this works with any query that returns the Orientation column,
		// whether all columns or only that one are selected.
		table.Orientation = cursor.getString(cursor.getColumnIndex("Orientation"));
		
		return table;
	}
}
