/*
 * Holds a list of work permits and runs the local SQLite operations on tblWorkPermits. Build it
 * with a Context and call open first. Most filters read shared state in QCHelper: the active
 * project, tab settings, active user and selected level IDs. The upload cycle runs on the
 * NewRec/Modified flags: GetPendingToUploaded finds rows to send, MarkAsUploaded resets them to
 * 'N', deleteAllData removes only synced rows and DeleteRecord removes only never-uploaded rows.
 */
package com.garbemex.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbemex.classes.QCHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class tblWorkPermitsArrayList extends ArrayList<tblWorkPermits> {
    public static final String TABLE_NAME = "tblWorkPermits";
    /**
     * Set only by the Context constructor; open, close and every database method depend on it.
     */
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Null until open; after that it is used by every query, insert, update and delete.
     */
    private SQLiteDatabase _SQLiteDatabase = null;

    public tblWorkPermitsArrayList(){
		
	}
	
	public tblWorkPermitsArrayList(Context context){
		 _SQLiteDB = new QCSQLiteDB(context);
	}

    /**
     * Adds obj to the list and inserts a row for it. The new InternalID is not copied back to obj.
     */
    public void AddWork(tblWorkPermits obj)
    {
        add(obj);
        obj.insertValues(_SQLiteDatabase);
    }

    /**
     * Writes through tblWorkPermits.updateValues and leaves the in-memory list unchanged.
     */
    public void UpdateWork(tblWorkPermits obj) throws  SQLException
    {
        obj.updateValues(_SQLiteDatabase);
    }

	public void UpdateValuesFromDB(ResultSet rs) throws SQLException {
		while (rs.next()) {
            tblWorkPermits RS = new tblWorkPermits();

			RS.UpdateValuesFromDB(rs);

			this.add(RS);
		}
	}

    /**
     * Returns the highest PrmtID for the active project and tab. MAX produces one row even when no
     * permit matches, so the branch below runs whenever the query succeeds.
     */
    public int GetInspectionIdMax()
    {
        String queryStr = " WHERE PrjID=" + QCHelper.ActiveProject.PID + " AND TabID=" + QCHelper.Settings.TabID;

        int InsID = 0;

        Cursor cursor = _SQLiteDatabase.rawQuery("SELECT MAX(PrmtID) AS mPrmtID FROM " + tblWorkPermits.TABLE_NAME + "" + queryStr, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            InsID = cursor.getInt(cursor.getColumnIndex("mPrmtID"));
        }
        cursor.close();

        return InsID;
    }

	 public void open() throws SQLException{
		//open database in reading/writing mode
	    _SQLiteDatabase  = _SQLiteDB.getWritableDatabase();
	 }
	
	public void close(){
	    _SQLiteDB.close();
	}

	 /**
	  * Reads the ResultSet into the list, then inserts every element the list holds, including
	  * elements added earlier.
	  */
	 public void ExportDBDataToSQLite(ResultSet rs) throws SQLException {
		UpdateValuesFromDB(rs);
			
	    writeAllDataToSQLite();
	 }
	 
	 public void writeAllDataToSQLite(){
		for (tblWorkPermits on : this) {
			on.insertValues(_SQLiteDatabase);
		}
	 }

    /**
     * Looks up a permit by its local key InternalID. When no row matches it returns a new blank
     * permit (isExiting false, InternalID 0) instead of null, so callers can test isExiting.
     */
    public tblWorkPermits QueryGetPermitDetails(int InsID)
    {
        String strCriteria = "InternalID=" + InsID;
        Cursor cursor = _SQLiteDatabase.query(tblWorkPermits.TABLE_NAME, null, strCriteria, null, null, null, null);
        cursor.moveToFirst();
        tblWorkPermits RS = new tblWorkPermits();
        while (!cursor.isAfterLast()) {
            RS = tblWorkPermits.cursorToTable(cursor);
            RS.isExiting = true;
            cursor.moveToNext();
        }
        cursor.close();

        return RS;

    }

    /**
     * Matches WPChecklistID to wpItem.GroupID, MainID to wpItem.MainID and PrjID to the active
     * project. If several rows match, the last one read is returned; if none match, a blank permit
     * with isExiting false is returned.
     */
    public tblWorkPermits GetWorkPermit(tblHsWpList wpItem)
    {
        String prjCon =  " AND PrjID=" + QCHelper.ActiveProject.PID + " AND MainID=" + wpItem.MainID;

        String strCriteria = "WPChecklistID=" + wpItem.GroupID + prjCon;
        Cursor cursor = _SQLiteDatabase.query(tblWorkPermits.TABLE_NAME, null, strCriteria, null, null, null, null);
        cursor.moveToFirst();
        tblWorkPermits RS = new tblWorkPermits();
        while (!cursor.isAfterLast()) {
            RS = tblWorkPermits.cursorToTable(cursor);
            RS.isExiting = true;
            cursor.moveToNext();
        }
        cursor.close();

        return RS;
    }

    /**
     * fitlerCondition is appended raw, so it must start with its own " AND …". When no level is
     * selected only the project is used before fitlerCondition.
     */
    public void QuerySelectAll4SelectedLocation(String fitlerCondition)
    {
        String strCriteria = "PrjID=" + QCHelper.ActiveProject.PID;

        String levelCon = getWhereConditionWithSelectedLevels();
        if (levelCon.length() > 0)
            strCriteria = strCriteria + (levelCon.startsWith(" AND") ? "" : " AND") + levelCon;

        strCriteria = strCriteria + fitlerCondition;

        // Sorts by ChkdDate parsed by datetime(), newest first.
        String strOrderBy = "datetime(ChkdDate) DESC";

        Cursor cursor = _SQLiteDatabase.query(tblWorkPermits.TABLE_NAME, null, strCriteria, null, null, null, strOrderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblWorkPermits on = tblWorkPermits.cursorToTable(cursor);
            on.isExiting = true;
            add(on);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }


    /**
     * fitlerCondition is the entire WHERE clause, so an empty or null string selects every permit.
     * Rows are not marked isExiting.
     */
    public void QueryGetPendingForAction(String fitlerCondition)
    {
        String strCriteria = fitlerCondition;
        String strOrderBy = "datetime(ChkdDate) DESC";

        Cursor cursor = _SQLiteDatabase.query(tblWorkPermits.TABLE_NAME, null, strCriteria, null, null, null, strOrderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblWorkPermits on = tblWorkPermits.cursorToTable(cursor);
            add(on);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }


    /**
     * Counts distinct Level3ID values in tblDefects, not in the work permit table.
     * additionalCondition follows WHERE directly, so it must be a complete condition.
     */
    public int GetFlatsCount(String additionalCondition)
     {
         String QRY = "SELECT COUNT(Distinct Level3ID) As Flats FROM tblDefects WHERE " + additionalCondition;

         int Flats=0;

         Cursor cursor = _SQLiteDatabase.rawQuery(QRY, null);
         cursor.moveToFirst();
         while (!cursor.isAfterLast()) {
             Flats = cursor.getInt(cursor.getColumnIndex("Flats"));

             cursor.moveToNext();
         }
         cursor.close();

         return Flats;

     }

    /**
     * Requires exact equality on all six level IDs, zeros included, so only permits at exactly the
     * selected depth match. For example, PID 12 and level1ID 4 with the rest 0 gives PrjID=12 AND
     * Level1ID=4 AND Level2ID=0 … AND Level6ID=0.
     */
    public void querySelectAll(){
        String strCriteria = "PrjID=" + QCHelper.ActiveProject.PID + " AND";

        strCriteria = strCriteria  + getWhereConditionWithLevelIdsNew();

        // Sub Contractor users see only permits whose ContractorID equals their CompanyID.
        // ActiveUser.AccessRights must be non-null here.
        if(QCHelper.ActiveUser.AccessRights.equals("Sub Contractor"))
            strCriteria += " AND ContractorID=" + QCHelper.ActiveUser.CompanyID;


        String strOrderBy = "datetime(ChkdDate) DESC";

            Cursor cursor = _SQLiteDatabase.query(tblWorkPermits.TABLE_NAME, null, strCriteria, null, null, null, strOrderBy);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tblWorkPermits on = tblWorkPermits.cursorToTable(cursor);
                on.isExiting = true;
                add(on);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();

     }

    /**
     * Only Level1 starts without AND. If level1ID is 0 but a deeper level is set, the result
     * begins with "AND".
     */
    public String getWhereConditionWithSelectedLevels(){
        String whereCon = "";
        if(QCHelper.level1ID > 0)
            whereCon = " Level1ID=" + QCHelper.level1ID;

        if(QCHelper.Level2ID > 0)
            whereCon = whereCon + " AND Level2ID=" + QCHelper.Level2ID;

        if(QCHelper.Level3ID > 0)
            whereCon = whereCon + " AND Level3ID=" + QCHelper.Level3ID;

        if(QCHelper.Level4ID > 0)
            whereCon = whereCon + " AND Level4ID=" + QCHelper.Level4ID;

        if(QCHelper.Level5ID > 0)
            whereCon = whereCon + " AND Level5ID=" + QCHelper.Level5ID;

        if(QCHelper.Level6ID > 0)
            whereCon = whereCon + " AND Level6ID=" + QCHelper.Level6ID;

        return  whereCon;

    }


    /**
     * Unlike getWhereConditionWithSelectedLevels, this emits every level, even 0, and starts with
     * a space but no AND.
     */
    private static String getWhereConditionWithLevelIdsNew(){
        return " Level1ID=" + QCHelper.level1ID+ " AND Level2ID=" + QCHelper.Level2ID + " AND Level3ID=" + QCHelper.Level3ID + " AND Level4ID=" + QCHelper.Level4ID + " AND Level5ID=" + QCHelper.Level5ID + " AND Level6ID=" + QCHelper.Level6ID;
    }

    public void GetPendingToUploaded()
    {
        // A row qualifies when NewRec is 'Yes' or Modified is 'Yes' or 'Y'; these are the rows
        // MarkAsUploaded later resets.
        String strCriteria = "(NewRec='Yes' OR Modified='Yes' OR Modified='Y')";
        Cursor cursor = _SQLiteDatabase.query(tblWorkPermits.TABLE_NAME, null, strCriteria, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblWorkPermits on = tblWorkPermits.cursorToTable(cursor);
            add(on);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }

    public void querySelectAllModifiedsAreYes(){
        String strCriteria = "Modified='Yes' OR Modified='Y'";
        Cursor cursor = _SQLiteDatabase.query(tblWorkPermits.TABLE_NAME, null, strCriteria, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblWorkPermits on = tblWorkPermits.cursorToTable(cursor);
            add(on);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

    }

    public void querySelectAllNewRecordsAreYes(){
        String strCriteria = "NewRec='Yes'";
        Cursor cursor = _SQLiteDatabase.query(tblWorkPermits.TABLE_NAME, null, strCriteria, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblWorkPermits on = tblWorkPermits.cursorToTable(cursor);
            add(on);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }

    public tblWorkPermits querySelectForItemIDAndLevelIds()
    {
       return tblWorkPermits.querySelectForItemIDAndLevelIds(_SQLiteDatabase);
    }

    public  void deleteAllData(){

        // Keeps every row still flagged for upload. Only rows with both flags 'N' (after
        // MarkAsUploaded) or both '' (from UpdateValuesFromDB) are removed, so a mixed pair such
        // as Modified 'N' with NewRec '' stays.
        _SQLiteDatabase.delete(tblWorkPermits.TABLE_NAME, "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')", null);
    }


    /**
     * Deletes a row only if it was never uploaded (NewRec 'Yes'). Returns the number of rows
     * removed, which is 0 when the row is missing or already synced.
     */
    public int DeleteRecord(int InsID)
    {
        String whereCon = "InternalID="+InsID+" AND NewRec='Yes'";
        int resDelete = _SQLiteDatabase.delete(tblWorkPermits.TABLE_NAME, whereCon, null);
        return resDelete;
    }


    /**
     * Setting both flags to 'N' takes the row out of the pending queries and makes it eligible for
     * deleteAllData.
     */
    public void MarkAsUploaded(int InsID)
    {
        ContentValues values = new ContentValues();
        values.put("Modified", "N");
        values.put("NewRec", "N");

        String whereCondition = "InternalID=" + InsID;
        _SQLiteDatabase.update(tblWorkPermits.TABLE_NAME , values, whereCondition, null);
    }
	  
}
