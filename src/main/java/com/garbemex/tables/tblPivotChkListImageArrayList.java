/*
 * Wraps a list of tblPivotChkListImage rows together with a handle on the local SQLite database,
 * and runs the reads, inserts, updates and deletes the app performs on that table. A caller builds
 * it with a Context, calls open to obtain a writable database, runs the methods it needs, then
 * calls close. Server rows come in through ExportDBDataToSQLite. Photos taken on the device are
 * added with New set to "Yes", later marked Confirmed, listed for upload and marked "N", and
 * deleteAllData then clears every row whose New is "N" or "". The query methods that fill the list
 * append to it rather than replace its contents.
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

public class tblPivotChkListImageArrayList extends ArrayList<tblPivotChkListImage> {

    public static final String TABLE_NAME = "tblPivotChkListImage";
    /**
     * Null when the no-argument constructor is used, in which case open and close cannot run; that
     * form only holds rows in memory.
     */
    private QCSQLiteDB _SQLiteDB = null;
    /**
     * Set only by open, and every database method reads it, so open must run first.
     */
    private SQLiteDatabase _SQLiteDatabase = null;

    public tblPivotChkListImageArrayList(){

    }

    public tblPivotChkListImageArrayList(Context context) {
        _SQLiteDB = new QCSQLiteDB(context);
    }

    /**
     * Appends one new object per remaining row and leaves the ResultSet at its end; rows already
     * in the list are kept.
     */
    public void UpdateValuesFromDB(ResultSet resultSet) throws SQLException {
        while(resultSet.next()){
            tblPivotChkListImage tbl_pivot_chk_list_image = new tblPivotChkListImage();
            tbl_pivot_chk_list_image.UpdateValuesFromDB(resultSet);
            add(tbl_pivot_chk_list_image);
        }
    }

    /**
     * Returns the highest ImageID for the given inspection, using the active project and tab from
     * QCHelper's shared settings. The aggregate yields one row, so the loop reads it once, and the
     * result stays 0 only if the cursor has no row. A caller adding an image would use this value
     * plus one.
     */
    public int GetImageIdMax(int inspId ){
        String whereCondition = " WHERE PrjID=" + QCHelper.ActiveProject.PID + " AND InspID=" + inspId + " And TabID=" + QCHelper.Settings.TabID ;
        SQLiteDatabase db = _SQLiteDatabase;
        String sQuery = " SELECT MAX(ImageID) AS ImageID FROM " + TABLE_NAME + whereCondition ;
        Cursor cursor = db.rawQuery( sQuery, null);
        cursor.moveToFirst();
        int ImageIDMax = 0;
        while (!cursor.isAfterLast()) {
            ImageIDMax = cursor.getInt(cursor.getColumnIndex("ImageID"));
            cursor.moveToNext();
        }
        cursor.close();

        return ImageIDMax ;
    }

    /**
     * Computes the same maximum as above, but takes project, inspection and tab from the given
     * work record instead of from shared settings.
     */
    public int GetImageIdMax(tblQaWorkSub tbl_qa_work_sub){

        String whereCondition = " WHERE PrjID=" + tbl_qa_work_sub.PrjID + " AND InspID=" + tbl_qa_work_sub.InspID + " And TabID=" + tbl_qa_work_sub.TabID ;
        SQLiteDatabase db = _SQLiteDatabase;
        String sQuery = " SELECT MAX(ImageID) AS ImageID FROM " + TABLE_NAME + whereCondition ;
        Cursor cursor = db.rawQuery( sQuery, null);
        cursor.moveToFirst();
        int ImageIDMax = 0;
        while (!cursor.isAfterLast()) {
            ImageIDMax = cursor.getInt(cursor.getColumnIndex("ImageID"));
            cursor.moveToNext();
        }
        cursor.close();

        return ImageIDMax ;
    }

    /**
     * Returns the highest ImageSubID among rows that share the given record's project, inspection,
     * tab and ImageID, that is, among the sub-images of one image.
     */
    public int GetImageSubIdMax(tblPivotChkListImage tbl_pivot_chk_list_image){

        String whereCondition = " WHERE PrjID=" + tbl_pivot_chk_list_image.PrjID + " AND InspID=" + tbl_pivot_chk_list_image.InspID + " And TabID=" + tbl_pivot_chk_list_image.TabID + " And ImageID=" + tbl_pivot_chk_list_image.ImageID ;
        SQLiteDatabase db = _SQLiteDatabase;
        String sQuery = " SELECT MAX(ImageSubID) AS ImageSubID FROM " + TABLE_NAME + whereCondition ;

        Cursor cursor = db.rawQuery( sQuery, null);
        cursor.moveToFirst();
        int ImageSubIDMax = 0;
        while (!cursor.isAfterLast()) {
            ImageSubIDMax = cursor.getInt(cursor.getColumnIndex("ImageSubID"));
            cursor.moveToNext();
        }
        cursor.close();

        return ImageSubIDMax ;
    }


    public void open()  throws SQLException {
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
    }

    public void close(){
        _SQLiteDB.close();
    }

    /**
     * Appends the server rows to this list, then inserts every element of the list, so rows
     * already held before the call are inserted as well.
     */
    public void ExportDBDataToSQLite(ResultSet resultSet) throws SQLException {

        UpdateValuesFromDB(resultSet);

        writeDataToSQLite();
    }

    public void writeDataToSQLite(){
        for (tblPivotChkListImage tbl_pivot_chk_list_image: this) {
            tbl_pivot_chk_list_image.insertValues(_SQLiteDatabase);
        }
    }

    /**
     * Writes one row for a new photo. ImageSubID stays 0, Cycle is one past the work record's
     * cycle (2 gives 3), New is "Yes" and Confirmed keeps "No".
     */
    public void insertNewImageDataToSQLite(tblQaWorkSub tbl_qa_work_sub, int AuditTrail_ID, int ImageID, String image_name){
        tblPivotChkListImage pivotChkListImage = new tblPivotChkListImage();
        pivotChkListImage.ImageID = ImageID;
        pivotChkListImage.InspID = tbl_qa_work_sub.InspID;
        pivotChkListImage.PrjID = tbl_qa_work_sub.PrjID;
        pivotChkListImage.TabID = tbl_qa_work_sub.TabID;
        pivotChkListImage.Cycle = tbl_qa_work_sub.Cycle + 1;
        pivotChkListImage.ImageName = image_name;
        pivotChkListImage.New = "Yes";
        pivotChkListImage.AuditTrail_ID = AuditTrail_ID;

        pivotChkListImage.insertValues(_SQLiteDatabase);
    }
    /**
     * Finds the row with this image name, copies it, and inserts the copy as the next sub-image of
     * the same ImageID. If several rows match, the last one read is used; if none match, a blank
     * record of zeros is used.
     */
    public tblPivotChkListImage insertNewImageSubDataToSQLite(String imageName){

        String selection = "ImageName=?";
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, selection, new String[]{String.valueOf(imageName)}, null, null, null);
        cursor.moveToFirst();
        tblPivotChkListImage tbl_pivot_chk_list_image = new tblPivotChkListImage();
        while (!cursor.isAfterLast()) {
            tbl_pivot_chk_list_image = tblPivotChkListImage.cursorToTable(cursor);
            cursor.moveToNext();
        }
        cursor.close();

        // Example: project 12, tab 3, inspection 45 and ImageID 7, with sub-images up to 2, gives
        // ImageSubID 3 and the name "12_3_45_7_3_QA.jpg".
        int ImageSubIDMax = GetImageSubIdMax(tbl_pivot_chk_list_image) + 1;
        String newImageName = String.format("%d_%d_%d_%d_%d_QA.jpg", tbl_pivot_chk_list_image.PrjID, tbl_pivot_chk_list_image.TabID, tbl_pivot_chk_list_image.InspID, tbl_pivot_chk_list_image.ImageID, ImageSubIDMax );
        tbl_pivot_chk_list_image.ImageName = newImageName;
        tbl_pivot_chk_list_image.ImageSubID = ImageSubIDMax;
        tbl_pivot_chk_list_image.New = "Yes";

        // getContentValues leaves out InternalID, so this adds a new row, and the returned object
        // still carries the InternalID of the row it was copied from.
        tbl_pivot_chk_list_image.insertValues(_SQLiteDatabase);

        return tbl_pivot_chk_list_image;
    }

    /**
     * Returns the New value of the last row that matches the name, or "" when no row matches,
     * because the blank record is read in that case.
     */
    public String GetNewStatus(String imageName){
        String New = "";

        String selection = "ImageName=?";
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, selection, new String[]{String.valueOf(imageName)}, null, null, null);
        cursor.moveToFirst();
        tblPivotChkListImage tbl_Result = new tblPivotChkListImage();
        while (!cursor.isAfterLast()) {
            tbl_Result = tblPivotChkListImage.cursorToTable(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        New = tbl_Result.New;

        return New;

    }
    public void querySelectAll(){

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblPivotChkListImage tbl_pivot_chk_list_image = tblPivotChkListImage.cursorToTable(cursor);
            add(tbl_pivot_chk_list_image);
            cursor.moveToNext();
        }
        cursor.close();
    }
    /**
     * Returns rows in insertion order and requires both New and Confirmed to be "Yes", so
     * unconfirmed photos are left out. Any error is printed and swallowed, leaving the list filled
     * only up to the point of failure.
     */
    public void querySelectAllNewRecordsAreYes(){
        try{
            String query = "SELECT * FROM " + TABLE_NAME + " " +
                    "WHERE New='Yes' AND Confirmed='Yes' " +
                    "Order By InternalID";
            Cursor cursor = _SQLiteDatabase.rawQuery(query, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tblPivotChkListImage tbl_pivot_chk_list_image = tblPivotChkListImage.cursorToTable(cursor);
                add(tbl_pivot_chk_list_image);
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Unlike the method above, this does not check Confirmed; it only requires New to be "Yes" for
     * the work record's project, tab and inspection.
     */
    public void GetNewRecordsAreYes(tblQaWorkSub tableQAWorkSub){
        String selection = "PrjID=" + tableQAWorkSub.PrjID + " AND TabID=" + tableQAWorkSub.TabID + " AND InspID=" + tableQAWorkSub.InspID + " AND New='Yes'";
        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, selection, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tblPivotChkListImage tbl_pivot_chk_list_image = tblPivotChkListImage.cursorToTable(cursor);
            add(tbl_pivot_chk_list_image);
            cursor.moveToNext();
        }
        cursor.close();
    }
    /**
     * Gives the same result as GetImageIdMax with a work record, but takes the three keys as
     * separate arguments.
     */
    public int queryGetImageId(int projID, int tabID, int inspID){

        String whereCondition = " WHERE PrjID=" + projID + " AND TabID=" + tabID + " AND InspID=" + inspID;
        SQLiteDatabase db = _SQLiteDatabase;
        String sQuery = " SELECT MAX(ImageID) AS ImageID FROM " + TABLE_NAME + whereCondition ;
        Cursor cursor = db.rawQuery( sQuery, null);
        cursor.moveToFirst();
        int ImageIDMax = 0;
        while (!cursor.isAfterLast()) {
            ImageIDMax = cursor.getInt(cursor.getColumnIndex("ImageID"));
            cursor.moveToNext();
        }
        cursor.close();

        return ImageIDMax ;
    }

    /**
     * Returns names only and does not filter on New, so both downloaded and local photos appear.
     */
    public List<String> queryGetPhotosList(tblQaWorkSub tableQAWorkSub){

        List<String> resultImageNames = new ArrayList<String>();

        String selection = "PrjID=" + tableQAWorkSub.PrjID + " AND InspID=" + tableQAWorkSub.InspID + " AND TabID=" + tableQAWorkSub.TabID;

        Cursor cursor = _SQLiteDatabase.query(TABLE_NAME, null, selection, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String imageName = cursor.getString(cursor.getColumnIndex("ImageName"));
            resultImageNames.add(imageName);
            cursor.moveToNext();
        }
        cursor.close();

        return resultImageNames;
    }

    public void deleteAllData(){

        //Removing all the images except for the ones that are tagged as New
        String whereCondition = "(New='N' OR New='')";
        _SQLiteDatabase.delete(TABLE_NAME,whereCondition, null);
    }

    /**
     * The condition is passed as raw SQL, and null deletes every row, as SQLiteDatabase.delete
     * does.
     */
    public void DeleteRecs(String whereCondition){
        _SQLiteDatabase.delete(TABLE_NAME,whereCondition, null);
    }
    /**
     * Setting New to "N" lets deleteAllData remove the row later.
     */
    public void MarkAsUploaded(long InternalID){
        ContentValues cv = new ContentValues();
        cv.put("New","N");

        String whereCondition = "InternalID=" + InternalID;
        _SQLiteDatabase.update(TABLE_NAME, cv, whereCondition, null);
    }
    /**
     * Matches by name rather than by InternalID, so every row that shares the name is updated.
     */
    public void MarkAsUploaded(tblPivotChkListImage tbl_pivot_chk_list_image){
        ContentValues cv = new ContentValues();
        cv.put("New","N");

        String whereCondition = "ImageName=?";
        _SQLiteDatabase.update(TABLE_NAME, cv, whereCondition, new String[]{String.valueOf(tbl_pivot_chk_list_image.ImageName)});
    }
    /**
     * Confirms all rows of the record's project, inspection and tab at once, not just this one
     * record.
     */
    public void MarkAsConfirmed(tblPivotChkListImage tbl_pivot_chk_list_image){
        ContentValues cv = new ContentValues();
        cv.put("Confirmed","Yes");

        String whereCondition = "PrjID=" + tbl_pivot_chk_list_image.PrjID + " AND InspID=" + tbl_pivot_chk_list_image.InspID + " AND TabID=" + tbl_pivot_chk_list_image.TabID;
        _SQLiteDatabase.update(TABLE_NAME, cv, whereCondition, null);
    }
}
