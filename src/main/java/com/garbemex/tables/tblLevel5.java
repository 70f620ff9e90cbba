/*
 * Represents one level-5 row and converts it between a JDBC ResultSet, ContentValues for SQLite
 * inserts and a Cursor for reads. Only level5ID, level4ID and level5Name reach or come from the
 * table. The table schema declared in createTableIfDoesNotExist has exactly those columns plus an
 * autoincrement PrimaryKey.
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

public class tblLevel5 {
    public static final String TABLE_NAME = "tblLevel5";

    // class variables
    public long level5ID = 0;
    public long level4ID = 0;
    public long level3ID = 0;
    /**
     * level3ID, level5Code, level5DwgPath, level1ID and level2ID are never stored or loaded by
     * this class.
     */
    public String level5Code = "";
    public String level5Name = "";
    public String level5DwgPath="";
    public long level1ID = 0;
    public long level2ID = 0;

    public tblLevel5() {
    }

    /**
     * Every field not passed here keeps its default.
     */
    public tblLevel5(long id, long level4id, String name){
        this.level5ID = id;
        this.level4ID = level4id;
        this.level5Name = name;
    }
    @Override
    public String toString() {
        return level5Name;
    }

    public void UpdateValuesFromDB(ResultSet rsLevel5Table) throws SQLException
    {
        // Reads by column name. A SQL NULL in level5Name comes back from getString as null and is
        // kept as null.
        this.level5ID = rsLevel5Table.getLong("level5ID");
        this.level4ID = rsLevel5Table.getLong("level4ID");
        this.level5Name = rsLevel5Table.getString("level5Name");
    }

    public static void createTableIfDoesNotExist(SQLiteDatabase db) {
        ArrayList<QCDBColumn> columns=new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        // Under SQLite's affinity rules LONG gives NUMERIC affinity, which still holds these
        // whole-number IDs as integers.
        columns.add(new QCDBColumn("level5ID", "LONG"));
        columns.add(new QCDBColumn("level4ID", "LONG"));
        columns.add(new QCDBColumn("level5Name", "TEXT"));

        String createTableSql=QCHelper.getCreateTableQuery(TABLE_NAME,columns);

        db.execSQL(createTableSql);
    }

    public void  insertValues(SQLiteDatabase sqLiteDatabase){
        // PrimaryKey is not in the values, so SQLite generates it.
        sqLiteDatabase.insert(TABLE_NAME, null, getContentValues());
    }

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("level5ID", level5ID);
        values.put("level4ID", level4ID);
        values.put("level5Name", level5Name);
        return values;
    }

    /**
     * The cursor must include level5ID, level4ID and level5Name. Each index is looked up by name,
     * so column order is irrelevant.
     */
    public static tblLevel5 cursorToTable(Cursor cursor) {
        tblLevel5 level5 = new tblLevel5();
        level5.level5ID = cursor.getLong(cursor.getColumnIndex("level5ID"));
        level5.level4ID = cursor.getLong(cursor.getColumnIndex("level4ID"));
        level5.level5Name = cursor.getString(cursor.getColumnIndex("level5Name"));
        return level5;
    }
}
