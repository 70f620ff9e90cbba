/*
 * Represents one level-6 row and converts it between a JDBC ResultSet, ContentValues for SQLite
 * inserts and a Cursor for reads. Only level6ID, level5ID and level6Name are persisted or loaded.
 * The schema in createTableIfDoesNotExist declares exactly those columns plus an autoincrement
 * PrimaryKey.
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

public class tblLevel6 {
    public static final String TABLE_NAME = "tblLevel6";

    public long level6ID = 0;
    public long level5ID = 0;
    /**
     * level4ID, level3ID, level1ID, level2ID, level6Code and level6Desc are never read from or
     * written to the table by this class.
     */
    public long level4ID = 0;
    public long level3ID = 0;
    public long level1ID = 0;
    public long level2ID = 0;
    public String level6Code = "";
    public String level6Name = "";
    public String level6Desc = "";

    public tblLevel6() {
    }

    /**
     * Every field not passed here keeps its default.
     */
    public tblLevel6(long id, long level5id, String name){
        this.level6ID = id;
        this.level5ID = level5id;
        this.level6Name = name;
    }

    @Override
    public String toString() {
        return level6Name;
    }

    public void UpdateValuesFromDB(ResultSet rsLevel6Table) throws SQLException
    {
        // Reads by column name. A SQL NULL name comes back from getString as null and is kept as
        // null.
        this.level6ID = rsLevel6Table.getLong("level6ID");
        this.level5ID = rsLevel6Table.getLong("level5ID");
        this.level6Name = rsLevel6Table.getString("level6Name");
    }

    public static void createTableIfDoesNotExist(SQLiteDatabase db) {
        ArrayList<QCDBColumn> columns=new ArrayList<QCDBColumn>();
        columns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        // LONG gets NUMERIC affinity under SQLite's rules, which still stores these whole-number
        // IDs as integers.
        columns.add(new QCDBColumn("level6ID", "LONG"));
        columns.add(new QCDBColumn("level5ID", "LONG"));
        columns.add(new QCDBColumn("level6Name", "TEXT"));

        String createTableSql=QCHelper.getCreateTableQuery(TABLE_NAME,columns);

        db.execSQL(createTableSql);
    }

    public void  insertValues(SQLiteDatabase sqLiteDatabase){
        // PrimaryKey is left out, so SQLite assigns it on insert.
        sqLiteDatabase.insert(TABLE_NAME, null, getContentValues());
    }

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("level6ID", level6ID);
        values.put("level5ID", level5ID);
        values.put("level6Name", level6Name);
        return values;
    }

    /**
     * The cursor must carry level6ID, level5ID and level6Name. Each index is looked up by name, so
     * column order does not matter.
     */
    public static tblLevel6 cursorToTable(Cursor cursor) {
        tblLevel6 level6 = new tblLevel6();
        level6.level6ID = cursor.getLong(cursor.getColumnIndex("level6ID"));
        level6.level5ID = cursor.getLong(cursor.getColumnIndex("level5ID"));
        level6.level6Name = cursor.getString(cursor.getColumnIndex("level6Name"));
        return level6;
    }
}
