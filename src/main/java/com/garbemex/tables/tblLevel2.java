/*
 * Holds one second-level tree node, with its own ID, the ID of its level-1 parent and a name, plus
 * its list of level-3 children and a display path and index set during the tree walk. Only the two
 * IDs and the name are read from a JDBC ResultSet, written to the SQLite table and read back from
 * a Cursor.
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

public class tblLevel2 {
	

	public static final String TABLE_NAME = "tblLevel2";
	
	public long level2ID=0;
	public long level1ID=0;
	public String level2Code="";
	public String level2Name="";
	public String level2Description="";
	public String nodePathWithName="";	
	/**
	 * Starts at 1, while tblLevel1 starts at 0 and tblLevel3 at 2.
	 */
	public int index=1;
	public tblLevel3ArrayList Level3ArrayList=null;
	
	public tblLevel2()
	{
		this.Level3ArrayList = new tblLevel3ArrayList();
	}
	
	/**
	 * aPID is stored as level1ID, and Level3ArrayList stays null here, unlike in the no-argument
	 * constructor.
	 */
	public tblLevel2(long aLevel2ID, long aPID, String aLevel2Name)
	{
		this.level2ID=aLevel2ID;
		this.level1ID=aPID;
		this.level2Name=aLevel2Name;
	}
	
	@Override
	public String toString()
	{
		return this.level2Name;
	}
	
public void UpdateValuesFromDB(ResultSet aResult) throws SQLException
{
	this.level2ID = aResult.getLong("level2ID");
	this.level1ID = aResult.getLong("level1ID");
	this.level2Name = aResult.getString("level2Name");
	
}

public static void createTableIfDoesNotExist(SQLiteDatabase database)
{
	ArrayList<QCDBColumn> listColumns = new ArrayList<QCDBColumn>();
	listColumns.add(new QCDBColumn("PrimaryKey", "INTEGER PRIMARY KEY AUTOINCREMENT"));
	// level2ID is not a key, so the same node inserted twice gives two rows with different
	// PrimaryKey values.
	listColumns.add(new QCDBColumn("level2ID", "LONG"));
	listColumns.add(new QCDBColumn("level1ID", "LONG"));
	listColumns.add(new QCDBColumn("level2Name", "TEXT"));
	
	database.execSQL(QCHelper.getCreateTableQuery(tblLevel2.TABLE_NAME, listColumns));
}

public void insertValues(SQLiteDatabase aSQLiteDB)
{
	aSQLiteDB.insert(tblLevel2.TABLE_NAME, null, getContentValues());
}

public ContentValues getContentValues()
{
	ContentValues sValues = new ContentValues();
	sValues.put("level2ID", this.level2ID);
	sValues.put("level1ID", this.level1ID);
	sValues.put("level2Name", this.level2Name);
	
	return sValues;
}

public static tblLevel2 cursorToTable(Cursor cursor) {
	// Built with the no-argument constructor, so the node gets an empty Level3ArrayList ready for
	// the tree walk.
	tblLevel2 sTable = new tblLevel2();
	sTable.level2ID = cursor.getLong(cursor.getColumnIndex("level2ID"));
	sTable.level1ID = cursor.getLong(cursor.getColumnIndex("level1ID"));
	sTable.level2Name = cursor.getString(cursor.getColumnIndex("level2Name"));
    return sTable;
}

}
