/*
 * Keeps a working list of project snag image rows and moves them between a JDBC result set, this
 * list and the local SQLite table tblPivotSnagImage. A caller builds the list with a Context,
 * calls open() to get the writable database that every query and write here uses, and calls
 * close() at the end. Rows from a server result set are loaded into the list and then inserted one
 * by one. The New column carries the upload state: locally captured images are inserted with 'Y',
 * MarkAsUploaded turns them to 'N', and deleteAllData removes only 'N' or empty rows, so pending
 * images survive a data refresh.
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
import java.util.List;

public class tblPivotSnagImageArrayList extends ArrayList<tblPivotSnagImage> {
    public static final String TABLE_NAME = "tblPivotSnagImage";
    /**
     * Set only by the Context constructor, and open() and close() both dereference it, so a list
     * made with the no-argument constructor can hold rows but cannot reach the database.
     */
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Stays null until open() runs. Every query, insert, update and delete below uses it, so
     * open() must come before any of them.
     */
    private SQLiteDatabase _SQLiteDatabase = null;

    public tblPivotSnagImageArrayList() {

    }

    /**
     * Finds the highest ImageID for one defect and tab in the project held by
     * QCHelper.ActiveProject. For example, PID 5, DfctID 12 and TabId 3 give the filter " WHERE
     * PrjID=5 AND DfctID=12 And TabID =3".
     */
    public int GetImageIdMax(int DfctID, int TabId) {
        String whereCondition = " WHERE PrjID=" + QCHelper.ActiveProject.PID + " AND DfctID=" + DfctID + " And TabID =" + TabId;

        String sql = "SELECT MAX(ImageID) AS ImageID FROM tblPivotSnagImage" + whereCondition;

        Cursor cursor = _SQLiteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int max = 0;
        // A MAX aggregate returns exactly one row even when no rows match, so this loop reads that
        // row once and the break ends it. The starting 0 is kept only if the cursor is empty.
        while (!cursor.isAfterLast()) {
            max = cursor.getInt(cursor.getColumnIndex("ImageID"));
            break;
        }
        cursor.close();
        return max;
    }

    public tblPivotSnagImageArrayList(Context context) {
        this._SQLiteDB = new QCSQLiteDB(context);
    }

    public void open() throws SQLException {
        this._SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }

    public void close() {
        _SQLiteDB.close();
    }

    /**
     * Appends to whatever the list already holds before inserting, so rows loaded by an earlier
     * call are inserted again.
     */
    public void ExportDBDataToSQLite(ResultSet resultSet) throws SQLException {
        this.UpdateValuesFromDB(resultSet);
        this.writeDataToSQLite();
    }

    /**
     * Clears the list first, so only the rows from this result set are inserted.
     */
    public void ExportDBDataToSQLite_Online(ResultSet resultSet) throws SQLException {
        this.UpdateValuesFromDB_Online(resultSet);
        this.writeDataToSQLite();
    }

    /**
     * Any exception while reading stops the loop and is rethrown as an SQLException, so the export
     * caller does not write the rows read before the failure.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        try {
            while (resultSet.next()) {
                tblPivotSnagImage pivotSnagImage = new tblPivotSnagImage();
                pivotSnagImage.UpdateValuesFromDB(resultSet);
                this.add(pivotSnagImage);
            }
        } catch (Exception err) {
            err.printStackTrace();
            throw new SQLException(err);
        }
    }

    public void UpdateValuesFromDB_Online(ResultSet resultSet) throws SQLException {
        try {
            this.clear();
            while (resultSet.next()) {
                tblPivotSnagImage pivotSnagImage = new tblPivotSnagImage();
                pivotSnagImage.UpdateValuesFromDB(resultSet);
                this.add(pivotSnagImage);
            }
        } catch (Exception err) {
            err.printStackTrace();
            throw new SQLException(err);
        }
    }

    /**
     * Inserts every row currently in the list and checks nothing for duplicates, so calling it
     * twice inserts each row twice.
     */
    public void writeDataToSQLite() {
        for (tblPivotSnagImage row : this) {
            row.insertValues(_SQLiteDatabase);
        }
    }

    /**
     * Builds a row for an image captured on the device, marks it New = 'Y' so it is picked up as
     * pending, and stores maxInternalID as its AuditTrail_ID. Any exception while building or
     * inserting is caught and ignored, so the method returns normally either way.
     */
    public void insertNewImageDataToSQLite(tblDefects Def, int maxInternalID, int _imageID, String filename) {
        try {
            tblPivotSnagImage row = new tblPivotSnagImage();
            row.ImageID = _imageID;
            row.DfctID = Def.DfctID;
            row.PrjID = Def.PrjID;
            row.TabID = Def.TabID;
            row.ImageName = filename;
            row.New = "Y";
            row.AuditTrail_ID = maxInternalID;
            row.insertValues(_SQLiteDatabase);
        } catch (Exception err) {

        }
    }

    /**
     * The image name is bound as a query argument. When several rows share the name, the last one
     * read decides the result. When none match, the result is the New field of a freshly
     * constructed tblPivotSnagImage.
     */
    public String GetNewStatus(String imageName) {
        String whereCondition = "ImageName=?";

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
                whereCondition, new String[]{String.valueOf(imageName)}, null, null, null);

        cursor.moveToFirst();

        tblPivotSnagImage row = new tblPivotSnagImage();

        while (!cursor.isAfterLast()) {
            row = tblPivotSnagImage.cursorToTable(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return row.New;
    }

    /**
     * Adds every table row to the list without clearing it first, so a second call holds each row
     * twice.
     */
    public void querySelectAll() {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
                null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblPivotSnagImage row = tblPivotSnagImage.cursorToTable(cursor);
            this.add(row);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Loads the rows still flagged 'Y', the images not yet marked uploaded by MarkAsUploaded.
     */
    public void querySelectAllNewRecordsAreYes() {
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, "New='Y'", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblPivotSnagImage row = tblPivotSnagImage.cursorToTable(cursor);
            this.add(row);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Same query as GetImageIdMax, but the project id comes from the caller instead of
     * QCHelper.ActiveProject.
     */
    public int queryGetImageId(int PrjId, int TabId, int DfctId) {

        String whereCondition = "PrjID=" + PrjId + " AND TabID=" + TabId + " AND DfctID=" + DfctId;

        String sql = "SELECT MAX(ImageID) AS ImageID FROM tblPivotSnagImage WHERE " + whereCondition;
        Cursor cursor = _SQLiteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        int max = 0;
        while (!cursor.isAfterLast()) {
            max = cursor.getInt(cursor.getColumnIndex("ImageID"));
            break;
        }
        cursor.close();
        return max;
    }

    /**
     * Collects the ImageName of every row for the defect's project, defect and tab. With no ORDER
     * BY the order is whatever SQLite returns, and no match gives an empty list.
     */
    public List<String> queryGetPhotosList(tblDefects def) {
        List<String> list = new ArrayList<String>();
        String whereCondition = "PrjID=" + def.PrjID + " AND DfctID=" + def.DfctID + " AND TabID=" + def.TabID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
                whereCondition, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String imageName = cursor.getString(cursor.getColumnIndex("ImageName"));
            list.add(imageName);
            cursor.moveToNext();
        }
        cursor.close();
        return list;

    }

    /**
     * Returns "" when the defect has no images.
     */
    public String queryGetPhotoName(tblDefects def) {
        String name = "";
        String whereCondition = "PrjID=" + def.PrjID + " AND DfctID=" + def.DfctID + " AND TabID=" + def.TabID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null,
                whereCondition, null, null, null, "ImageID");

        cursor.moveToFirst();

        // Ordered by ImageID, so the last row wins
        while (!cursor.isAfterLast()) {
            name = cursor.getString(cursor.getColumnIndex("ImageName"));
            cursor.moveToNext();
        }
        cursor.close();

        return name;
    }

    /**
     * Rows flagged 'Y' are kept, and so are rows whose New is NULL, because a comparison with NULL
     * is never true.
     */
    public void deleteAllData() {
        _SQLiteDatabase.delete(TABLE_NAME, "(New='N' OR New='')", null);
    }

    /**
     * Removes every image row for the defect's project, defect and tab, whatever its New flag.
     * Returns the number of rows deleted.
     */
    public int DeleteRecord(tblDefects def) {
        int returnVal = 0;
        String whereClause = "DfctID=" + def.DfctID + " AND PrjID=" + def.PrjID + " AND TabID=" + def.TabID;
        returnVal = _SQLiteDatabase.delete(TABLE_NAME, whereClause, null);
        return returnVal;
    }

    /**
     * Setting New to 'N' takes the row out of querySelectAllNewRecordsAreYes and lets
     * deleteAllData remove it later.
     */
    public void MarkAsUploaded(long InternalID) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("New", "N");
        String whereCondition = "InternalID" + "=" + InternalID;

        _SQLiteDatabase.update(TABLE_NAME, contentValues, whereCondition, null);
    }

}
