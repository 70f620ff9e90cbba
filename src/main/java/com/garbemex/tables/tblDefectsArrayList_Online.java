/*
 * Holds defect rows in memory and reads and writes the local SQLite table tblDefects_Online. Call
 * open() before any query, insert, update or delete, because every one of them goes through
 * _SQLiteDatabase, which stays null until then. The query methods append matching rows to this
 * list and never clear it, so repeated queries on one instance add up. Rows read from a JDBC
 * ResultSet are buffered by UpdateValuesFromDB and then stored by writeAllDataToSQLite. Filters
 * are SQL text built by concatenation from QCHelper's static project, level and user state.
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

public class tblDefectsArrayList_Online extends ArrayList<tblDefects_Online> {
    public final static String TABLE_NAME = "tblDefects_Online";
    /**
     * Handle returned by open(); null until open() runs.
     */
    private SQLiteDatabase _SQLiteDatabase = null;
    private QCSQLiteDB _SQLiteDB = null;

    public tblDefectsArrayList_Online() {
    }

    public tblDefectsArrayList_Online(Context context)
    {
        _SQLiteDB = new QCSQLiteDB(context);
    }

    /**
     * The object joins the list before the insert. Its InternalID is not updated with the row id
     * SQLite assigns.
     */
    public void AddWork(final tblDefects_Online worh) throws SQLException {
        this.add(worh);
        worh.insertValues(_SQLiteDatabase);
    }

    /**
     * Only the database row changes; the list is left as it is. The row is matched by InternalID,
     * or by the composite key when InternalID is 0.
     */
    public void UpdateWork(final tblDefects_Online worh) throws SQLException {
        worh.updateValues(_SQLiteDatabase);
    }

    /**
     * Reads from the ResultSet's current position to its end and appends one new object per row.
     * The NewRec and Modified flags of each object are blank.
     */
    public void UpdateValuesFromDB(ResultSet rst) throws SQLException {
        while (rst.next()) {
            tblDefects_Online defects = new tblDefects_Online();
            defects.UpdateValuesFromDB(rst);
            this.add(defects);
        }
    }

    public int GetDfctIDMax() {
        // An aggregate with no GROUP BY returns exactly one row. Its value is NULL when the active
        // project and TabID have no rows.
        String sqlQuery = "SELECT MAX(DfctID) AS mDfctID FROM " + TABLE_NAME + " WHERE PrjID=" + QCHelper.ActiveProject.PID + " AND TabID=" + QCHelper.Settings.TabID;
        int rV = 0;
        Cursor cursor = this._SQLiteDatabase.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            rV = cursor.getInt(cursor.getColumnIndex("mDfctID"));
        }
        cursor.close();
        return rV;
    }

    public void open() throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }

    public void close() {
        _SQLiteDB.close();
    }

    /**
     * writeAllDataToSQLite inserts every item in the list, not only the rows just read, so items
     * already in the list are inserted as well.
     */
    public void ExportDBDataToSQLite(ResultSet dbResultSet) throws SQLException {
        UpdateValuesFromDB(dbResultSet);
        // Now write all data to SQLITE DB now
        writeAllDataToSQLite();
    }

    public void writeAllDataToSQLite() {
        // getContentValues omits InternalID, so each insert gets a fresh local key. Rows from
        // UpdateValuesFromDB carry blank flags, which is the form that deleteAllData's second
        // branch removes.
        for (tblDefects_Online item : this) {
            item.insertValues(_SQLiteDatabase);
        }
    }

    public tblDefects_Online QueryGetSnagDetails(final int DefectInternalID){
        // When no row matches, the caller gets this blank object with isExiting false. InternalID
        // is the primary key, so the loop keeps at most one row.
        tblDefects_Online rV = new tblDefects_Online();
        String condition = "InternalID=" + DefectInternalID;
        Cursor cursor = this._SQLiteDatabase.query(tblDefects_Online.TABLE_NAME, null, condition,null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            rV = tblDefects_Online.cursorToTable(cursor);
            rV.isExiting = true;
            cursor.moveToNext();
        }
        cursor.close();
        return rV;
    }

    /**
     * The caller's text is appended with no separator, so conditionAddition must start with its
     * own " AND ...". If no level is selected only the project test precedes it.
     */
    public void QuerySelectAll4SelectedLocation(final String conditionAddition) {
        String levels = getWhereConditionWithSelectedLevels();
        // Example: PID 7, level1ID 5, Level2ID 0, Level3ID 9 gives levels " Level1ID=5 AND
        // Level3ID=9" and the condition "PrjID=7 AND Level1ID=5 AND Level3ID=9".
        String condition = "PrjID=" + QCHelper.ActiveProject.PID + (levels.isEmpty() ? "" : " AND" + levels);
        condition += conditionAddition;
        // datetime() turns ChkdDate into a sortable value, newest first. Values it cannot parse
        // become NULL, and SQLite sorts NULL last in descending order.
        Cursor cursor = this._SQLiteDatabase.query(tblDefects_Online.TABLE_NAME, null, condition,null, null, null, "datetime(ChkdDate) DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefects_Online defects = tblDefects_Online.cursorToTable(cursor);
            defects.isExiting = true;
            this.add(defects);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void QueryGetPendingForAction(final String condition){
        // condition is used as the whole WHERE body with nothing added. Rows loaded here keep
        // isExiting false.
        Cursor cursor = this._SQLiteDatabase.query(tblDefects_Online.TABLE_NAME, null, condition, null, null, null, "datetime(ChkdDate) DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefects_Online work = tblDefects_Online.cursorToTable(cursor);
            this.add(work);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * This counts distinct Level3ID values in tblDefects_Online; condition must be a complete WHERE
     * body.
     */
    public int GetFlatsCount(String condition) {
        // COUNT always yields one row and skips NULL Level3ID values, so an empty match returns 0.
        String sqlQuery = "SELECT COUNT(Distinct Level3ID) As Flats FROM " + TABLE_NAME + " WHERE " + condition;
        int rV = 0;
        Cursor cursor = _SQLiteDatabase.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            rV = cursor.getInt(cursor.getColumnIndex("Flats"));
        }
        cursor.close();
        return rV;
    }

    public void querySelectAll() {
        // Unlike getWhereConditionWithSelectedLevels, zero levels are also tested. With level1ID 5
        // and the rest 0, only rows whose Level2ID through Level6ID are all 0 match, not rows
        // beneath level 5.
        String condition = "PrjID=" + QCHelper.ActiveProject.PID + " AND" + getWhereConditionWithLevelIdsNew();
        // A "Sub Contractor" user sees only rows whose Contractor equals their CompanyID.
        if (QCHelper.ActiveUser.AccessRights.equals("Sub Contractor"))
            condition += " AND Contractor=" + QCHelper.ActiveUser.CompanyID;
        Cursor cursor = this._SQLiteDatabase.query(tblDefects_Online.TABLE_NAME, null,condition, null, null, null, "datetime(ChkdDate) DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefects_Online defects = tblDefects_Online.cursorToTable(cursor);
            defects.isExiting = true;
            this.add(defects);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void querySelectAll(final String whereClause) {
        // whereClause is appended directly, so it must begin with its own " AND". An empty string
        // filters by project alone.
        String condition = " PrjID=" + QCHelper.ActiveProject.PID + whereClause;
        Cursor cursor = this._SQLiteDatabase.query(tblDefects_Online.TABLE_NAME, null,condition, null, null, null,"datetime(ChkdDate) DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefects_Online defects = tblDefects_Online.cursorToTable(cursor);
            defects.isExiting = true;
            this.add(defects);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public String getWhereConditionWithSelectedLevels() {
        // Only levels greater than zero are added. The result starts with a space, or is empty
        // when no level is set.
        String condition = "";
        if (QCHelper.level1ID > 0)
            condition += " Level1ID=" + QCHelper.level1ID;
        if (QCHelper.Level2ID > 0)
            condition += " AND Level2ID=" + QCHelper.Level2ID;
        if (QCHelper.Level3ID > 0)
            condition += " AND Level3ID=" + QCHelper.Level3ID;
        if (QCHelper.Level4ID > 0)
            condition += " AND Level4ID=" + QCHelper.Level4ID;
        if (QCHelper.Level5ID > 0)
            condition += " AND Level5ID=" + QCHelper.Level5ID;
        if (QCHelper.Level6ID > 0)
            condition += " AND Level6ID=" + QCHelper.Level6ID;
        return condition;
    }

    private static String getWhereConditionWithLevelIdsNew() {
        long level1 = QCHelper.level1ID;
        long level2 = QCHelper.Level2ID;
        long level3 = QCHelper.Level3ID;
        long level4 = QCHelper.Level4ID;
        long level5 = QCHelper.Level5ID;
        long level6 = QCHelper.Level6ID;

        // Every level is emitted, including zeros, so the match is exact at every depth.
        return " Level1ID=" + level1 + " AND Level2ID=" + level2 + " AND Level3ID=" + level3 + " AND Level4ID=" + level4 + " AND Level5ID=" + level5 + " AND Level6ID=" + level6;
    }

    public void GetPendingToUploaded(){
        // Selects rows waiting for upload: locally created ('Yes') or edited ('Yes' or 'Y').
        String condition = "(NewRec='Yes' OR Modified='Yes' OR Modified='Y')";
        Cursor cursor = this._SQLiteDatabase.query(tblDefects_Online.TABLE_NAME, null,condition, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefects_Online works = tblDefects_Online.cursorToTable(cursor);
            this.add(works);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void querySelectAllModifiedsAreYes(){
        String condition = "Modified='Yes' OR Modified='Y'";
        Cursor cursor = this._SQLiteDatabase.query(tblDefects_Online.TABLE_NAME, null,condition, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefects_Online work = tblDefects_Online.cursorToTable(cursor);
            this.add(work);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public void querySelectAllNewRecordsAreYes(){
        String condition = "NewRec='Yes'";
        Cursor cursor = this._SQLiteDatabase.query(tblDefects_Online.TABLE_NAME, null,condition, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblDefects_Online work = tblDefects_Online.cursorToTable(cursor);
            this.add(work);
            cursor.moveToNext();
        }
        cursor.close();
    }

    public tblDefects_Online querySelectForItemIDAndLevelIds(){
        // Matches using QCHelper.SelectedLevelObject and returns null when no row matches. The
        // list is not changed.
        return tblDefects_Online.querySelectForItemIDAndLevelIds(_SQLiteDatabase);
    }

    public void deleteAllData() {
        // Only rows without pending local changes are removed
        String condition = "(Modified='N' And NewRec='N') OR (Modified='' And NewRec='')";
        this._SQLiteDatabase.delete(tblDefects_Online.TABLE_NAME, condition, null);
    }

    public int DeleteRecord(int InternalID) {
        // Removes the row only while NewRec is 'Yes'. The return value is the number of rows
        // deleted, which is 0 for a downloaded row.
        String condition = "InternalID="+InternalID + " AND NewRec='Yes'";
        return this._SQLiteDatabase.delete(tblDefects_Online.TABLE_NAME, condition, null);
    }

    /**
     * Setting both flags to 'N' takes the row out of GetPendingToUploaded and makes
     * deleteAllData's first branch remove it. List entries are not updated.
     */
    public void MarkAsUploaded(int InternalID) {
        ContentValues values = new ContentValues();
        values.put("Modified", "N");
        values.put("NewRec", "N");
        String condition = "InternalID=" + InternalID;
        _SQLiteDatabase.update(tblDefects_Online.TABLE_NAME, values, condition, null);
    }
}
