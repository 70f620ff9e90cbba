/*
 * Represents one level-4 row and converts it between a JDBC ResultSet, Android ContentValues for
 * inserts and an Android Cursor for reads. Only level4ID, level3ID and level4Name are stored or
 * loaded. The other fields live in memory only. createTableIfDoesNotExist defines the columns that
 * getContentValues and cursorToTable rely on.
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

public class tblLevel4 {
    public static final String TABLE_NAME = "tblLevel4";

    // class variables
    public long level4ID = 0;
    public long level3ID = 0;
    /**
     * level4Code, level4DwgPath, nodePathWithName, index, level1ID and level2ID are never read
     * from or written to the database by this class.
     */
    public String level4Code = "";
    public String level4Name = "";
    public String level4DwgPath="";
    public String nodePathWithName = "";
    //used to keep trace of node hierarchy ex level1Name->level2Name->level3Name
    public int index = 3;
    public long level1ID = 0;
    public long level2ID = 0;

    public tblLevel4() {
    }

    /**
     * Every field not passed here keeps its default.
     */
    public tblLevel4(long id, long level3id, String name){
        this.level4ID = id;
        this.level3ID = level3id;
        this.level4Name = name;
    }

    @Override
    public String toString() {
        return level4Name;
    }

    /**
     * Reads the current row by column name. A SQL NULL name comes back from getString as null and
     * is kept as null.
     */
    public void UpdateValuesFromDB(ResultSet rsLevel4Table) throws SQLException
    {
        this.level4ID = rsLevel4Table.getLong("level4ID");
        this.level3ID = rsLevel4Table.getLong("level3ID");
        this.level4Name = rsLevel4Table.getString("level4Name");
    }

    public static void createTableIfDoesNotExist(SQLiteDatabase db) {
        ArrayList<QCDBColumn> columns=new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        // LONG is not a SQLite type name, but under SQLite's type-affinity rules it gets NUMERIC
        // affinity, which still stores these whole-number IDs as integers.
        columns.add(new QCDBColumn("level4ID", "LONG"));
        columns.add(new QCDBColumn("level3ID", "LONG"));
        columns.add(new QCDBColumn("level4Name", "TEXT"));

        String createTableSql=QCHelper.getCreateTableQuery(TABLE_NAME,columns);

        db.execSQL(createTableSql);
    }

    public void  insertValues(SQLiteDatabase sqLiteDatabase){
        // PrimaryKey is absent from the values, so SQLite assigns it on each insert.
        sqLiteDatabase.insert(TABLE_NAME, null, getContentValues());
    }

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("level4ID", level4ID);
        values.put("level3ID", level3ID);
        values.put("level4Name", level4Name);
        return values;
    }

    /**
     * The cursor must contain level4ID, level3ID and level4Name. Their position in the cursor does
     * not matter, because each index is looked up by name.
     */
    public static tblLevel4 cursorToTable(Cursor cursor) {
        tblLevel4 level4 = new tblLevel4();
        level4.level4ID = cursor.getLong(cursor.getColumnIndex("level4ID"));
        level4.level3ID = cursor.getLong(cursor.getColumnIndex("level3ID"));
        level4.level4Name = cursor.getString(cursor.getColumnIndex("level4Name"));
        return level4;
    }
}
