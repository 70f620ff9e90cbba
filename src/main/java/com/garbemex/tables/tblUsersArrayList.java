/*
 * Holds user rows in a list and moves them between a JDBC ResultSet, the local SQLite tblUsers
 * table and role-based lookups. Build it with a Context and call open before any query, insert or
 * delete; close releases the database helper. ExportDBDataToSQLite reads server rows into the list
 * and then inserts each one through tblUsers.insertValues. The query methods append to the list
 * and no method here clears it, so repeated calls pile up rows.
 */
package com.garbemex.tables;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblUsersArrayList extends ArrayList<tblUsers>  {
    public static final String TABLE_NAME = "tblUsers";
    /**
     * Set only by the Context constructor. With the no-argument constructor, open, close and every
     * query fail, and only UpdateValuesFromDB can be used.
     */
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Null until open is called; every query and delete method uses it directly.
     */
    private SQLiteDatabase _SQLiteDatabase = null;
    /**
     * Projection used by the two all-column queries on tblUsers.
     */
    private String[] _AllColumns = {
			  "PrimaryKey",
			  "uid",
			  "LoginName",
			  "Password",
			  "FirstName",
			  "LastName",
			  "AccessRights",
			  "Designation",
			  "PAssigned",
			  "Active",
			  "CompanyID" };

    public tblUsersArrayList(){
		
	}
	
	public tblUsersArrayList(Context context){
		 _SQLiteDB = new QCSQLiteDB(context);
	}
	
	/**
	 * Advances the JDBC cursor to its end, adding one tblUsers per row, so the ResultSet is
	 * exhausted afterwards and cannot feed a second pass.
	 */
	public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
		while (rs.next()) {
		    tblUsers RS = new tblUsers();

			RS.UpdateValuesFromDB(rs);

			this.add(RS);
		}
	}

	 public void open() throws SQLException{
		//open database in reading/writing mode
	    _SQLiteDatabase  = _SQLiteDB.getWritableDatabase();
	 }
	
	public void close(){
	    _SQLiteDB.close();
	}

	 /**
	  * Requires open first. writeDataToSQLite inserts every element the list holds, including any
	  * added before this call.
	  */
	 public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {
		UpdateValuesFromDB(rs);
			
	    writeDataToSQLite();
	 }
	 
	 public void writeDataToSQLite(){
		for (tblUsers on : this) {
			on.insertValues(_SQLiteDatabase);
		}
	 }
	
	  /**
	   * Fetches every row and column only to read getCount. Returns true for one or more rows.
	   */
	  public boolean isAnyDataAvailable_selectQuery()
	  {
	    Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,  _AllColumns, null, null, null, null, null);
          cursor.moveToFirst();

          int iRecordCount = cursor.getCount();

          cursor.close();

	    return iRecordCount > 0 ? true: false;

	  }

	    public void querySelectAll(){
	        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,  _AllColumns, null, null, null, null, null);
	              cursor.moveToFirst();
	              while (!cursor.isAfterLast()) {
	                    tblUsers on = tblUsers.cursorToTable(cursor);
	                    add(on);
	                    cursor.moveToNext();
	              }
	      // Make sure to close the cursor
	              cursor.close();
	     }

        /**
         * Appends users mapped to project PrjID with PrjAccess 'Y' and role Manager or Checker;
         * for example, PrjID 7 puts UM.PrjID=7 into the join. Exceptions are printed and
         * swallowed, so the list may hold only the rows read before a failure.
         */
        public void GetCheckers(int PrjID)
        {
            try {
                String QRY = "Select u.uid,LoginName,Password,FirstName,LastName,AccessRights,Designation,PAssigned,Active,CompanyID" +
                        " From " + TABLE_NAME + " U" +
                        " INNER JOIN tblUserMapping UM ON UM.UID=U.uid AND UM.PrjID=" + PrjID + " AND UM.PrjAccess='Y'" +
                        " And (U.AccessRights='Manager' OR U.AccessRights='Checker')";
                Cursor cursor = _SQLiteDatabase.rawQuery(QRY, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    tblUsers on = tblUsers.cursorToTable(cursor);
                    add(on);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            }
            catch (Exception e) { e.printStackTrace(); }
        }


        /**
         * Same join as GetCheckers, but it keeps the roles 'Sub Contractor' and 'Maker' instead.
         */
        public void GetContractors(int PrjID)
        {
            try {
                String QRY = "Select u.uid,LoginName,Password,FirstName,LastName,AccessRights,Designation,PAssigned,Active,CompanyID" +
                        " From " + TABLE_NAME + " U" +
                        " INNER JOIN tblUserMapping UM ON UM.UID=U.uid AND UM.PrjID=" + PrjID + " AND UM.PrjAccess='Y'" +
                        " And (U.AccessRights='Sub Contractor' OR U.AccessRights='Maker')";
                Cursor cursor = _SQLiteDatabase.rawQuery(QRY, null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    tblUsers on = tblUsers.cursorToTable(cursor);
                    add(on);
                    cursor.moveToNext();
                }
                // Make sure to close the cursor
                cursor.close();
            }
            catch (Exception e) { e.printStackTrace(); }
        }

        /**
         * Appends the rows whose uid equals UID (SQLite column names ignore case). An absent user
         * leaves the list unchanged.
         */
        public void GetUserDetails(int UID)
        {
            String whereCondition = "UID=" + UID;
            Cursor cursor = _SQLiteDatabase.query(TABLE_NAME,  _AllColumns, whereCondition, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tblUsers on = tblUsers.cursorToTable(cursor);
                add(on);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }
	 
	 /**
	  * COUNT(uid) yields exactly one row counting non-null uid values, so the loop runs once and
	  * the result is true when that count is above zero.
	  */
	 public boolean isAnyDataAvailable()
	  {
		  boolean bRecordAvailable = false;
	       String QRY = "SELECT COUNT(uid) AS nUserIDs FROM " + TABLE_NAME;
			Cursor cursor = _SQLiteDatabase.rawQuery(QRY, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				long userIDs = cursor.getLong(cursor.getColumnIndex("nUserIDs"));
				
				if(userIDs > 0) {
					bRecordAvailable = true;
				}
				cursor.moveToNext();
			}
	     return bRecordAvailable;
	  }
	 
	 /**
	  * Removes every row of tblUsers with no condition; the in-memory list keeps its elements.
	  */
	 public  void deleteAllData(){
		 _SQLiteDatabase.delete(TABLE_NAME, null, null); 
	 }

}
