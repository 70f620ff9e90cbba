/*
 * Pushes data recorded on the device from its SQLite project database to a SQL Server database
 * over JDBC, uploads the matching photos by FTP, and then hands control to a download. A caller
 * constructs the object, which shows a progress dialog at once, and then calls one of two entry
 * points. Both entry points run the same background task and differ only in which download follows
 * a clean run. The task first checks on the server that the active user is still active. It then
 * walks the QA, HS, Snag and Obs modules enabled by QCHelper.SyncMod, inserting new rows, updating
 * modified rows, inserting audit-trail rows and sending photos, and marks each local row uploaded
 * only after the server accepts its statement. The counters, the current section name and an error
 * flag are fields shared by the background task and the completion handler, which turns the task's
 * result code into a message or the next download.
 */
package com.garbemex.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garbemex.tables.QCSQLiteDB;
import com.garbemex.tables.tblDefAuditTrail;
import com.garbemex.tables.tblDefAuditTrailArrayList;
import com.garbemex.tables.tblDefects;
import com.garbemex.tables.tblDefectsArrayList;
import com.garbemex.tables.tblHsWorkMain;
import com.garbemex.tables.tblHsWorkMainArrayList;
import com.garbemex.tables.tblHsWorkMainAuditTrail;
import com.garbemex.tables.tblHsWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblHsWorkSub;
import com.garbemex.tables.tblHsWorkSubArrayList;
import com.garbemex.tables.tblHsWorkSubAuditTrail;
import com.garbemex.tables.tblHsWorkSubAuditTrailArrayList;
import com.garbemex.tables.tblNcWorkMain;
import com.garbemex.tables.tblNcWorkMainArrayList;
import com.garbemex.tables.tblNcWorkMainAuditTrail;
import com.garbemex.tables.tblNcWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblPivotChkListImage;
import com.garbemex.tables.tblPivotChkListImageArrayList;
import com.garbemex.tables.tblPivotHsImage;
import com.garbemex.tables.tblPivotHsImageArrayList;
import com.garbemex.tables.tblPivotNcImage;
import com.garbemex.tables.tblPivotNcImageArrayList;
import com.garbemex.tables.tblPivotSnagImage;
import com.garbemex.tables.tblPivotSnagImageArrayList;
import com.garbemex.tables.tblProject;
import com.garbemex.tables.tblQaWorkMain;
import com.garbemex.tables.tblQaWorkMainArrayList;
import com.garbemex.tables.tblQaWorkMainAuditTrail;
import com.garbemex.tables.tblQaWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblQaWorkSub;
import com.garbemex.tables.tblQaWorkSubArrayList;
import com.garbemex.tables.tblQaWorkSubAuditTrail;
import com.garbemex.tables.tblQaWorkSubAuditTrailArrayList;
import com.garbemex.tables.tblSettingsLocal;
import com.garbemex.tables.tblUsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * One instance drives one upload run. Its counters and flags are written by the background task
 * and read by Done on the UI thread, and nothing resets them between runs, so a second run on the
 * same instance adds its counts to those of the first.
 */
public class QCUploadData {
    /**
     * The activity supplies the context for the local table lists, hosts the progress dialog and
     * the messages, and is handed on to the download class after success.
     */
    private Activity _activity;
    /**
     * Set only by UploadBforeDownload, and read by DownloadWithOptions as the project to download
     * once the upload completes cleanly.
     */
    private tblProject _Prjoject;
    /**
     * _FromDownload decides which download Done starts after a clean run. The other four flags are
     * stored unchanged and passed straight through to startDownloadFromSync.
     */
    private boolean _FromDownload=false, _isDownloadUsersProjectCompanyInfo=false,
            _isDownloadCheckListInfo=false, _isDownloadLevelsInfo=false,_isDownloadInspInfo=false;
    /**
     * Holds the name of the step being uploaded. It stays empty until the first module starts, and
     * Done treats an empty value as a failure that happened before any upload, such as a failed
     * connection, and shows the no-internet message instead of record counts.
     */
    private String _Section = "";
    /**
     * TotalRec is filled once, up front, by FindTotalRecs. TotalUploaded goes up by one for each
     * server statement that succeeds. Done reports their difference as the pending count.
     */
    private int TotalRec = 0, TotalUploaded = 0;
    /**
     * Set by any per-row statement that fails. It turns a run that otherwise reached the end into
     * result 0, so the failure message is shown and no download starts over rows that are still
     * pending.
     */
    private boolean FoundErrors = false;
    /**
     * A horizontal bar from 0 to 100, driven only through ShowCustomProgress.
     */
    private ProgressDialog _ProgressDialog;

    /**
     * Written by the background thread just before publishProgress and read on the UI thread in
     * ShowCustomProgress. The message shown next to a progress value is therefore whatever was
     * written last by the time the update runs.
     */
    private String _ProgMsg;

    /**
     * Builds and shows a horizontal dialog that the user cannot cancel, as soon as the object is
     * created, so construct the object on the UI thread. Follow construction with uploadAllData or
     * UploadBforeDownload, because only the task's end or Done ever dismisses the dialog.
     */
    public QCUploadData(Activity activity) {
        this._activity = activity;
        this._ProgressDialog = new ProgressDialog(this._activity);
        this._ProgressDialog.setTitle("QCop");
        this._ProgMsg = "Uploads are in progress... please wait!";
        this._ProgressDialog.setMessage(this._ProgMsg);
        this._ProgressDialog.setIndeterminate(false);
        this._ProgressDialog.setMax(100);
        this._ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this._ProgressDialog.setCancelable(false);
        this._ProgressDialog.show();
    }

    /**
     * Records the project and the four download options for DownloadWithOptions, then starts the
     * upload. The Boolean arguments are unboxed into boolean fields, so passing a null throws
     * NullPointerException here, before any task starts.
     */
    public void UploadBforeDownload(tblProject prjoject, Boolean isDownloadUsersProjectCompanyInfo,
                                    Boolean isDownloadCheckListInfo, Boolean isDownloadLevelsInfo,
                                    Boolean isDownloadInspInfo) {
        this._FromDownload = true;
        this._Prjoject = prjoject;
        this._isDownloadUsersProjectCompanyInfo = isDownloadUsersProjectCompanyInfo;
        this._isDownloadCheckListInfo = isDownloadCheckListInfo;
        this._isDownloadLevelsInfo = isDownloadLevelsInfo;
        this._isDownloadInspInfo = isDownloadInspInfo;

        // AsyncTask runs doInBackground off the UI thread and then onPostExecute on it. The empty
        // string passed to execute is never read by doInBackground.
        QCUploadFilesAsyncTask task=new QCUploadFilesAsyncTask();
        task.execute("");
    }

    /**
     * Clears _FromDownload so that a clean run is followed by DownloadData, which reloads the
     * active project rather than a chosen one.
     */
    public void uploadAllData() {
        this._FromDownload = false;
        QCUploadFilesAsyncTask task=new QCUploadFilesAsyncTask();
        task.execute("");
    }

    /**
     * A non-static inner class, so it reads and writes the outer instance's fields directly. Its
     * Integer result is 1 for a clean run, 0 for a failed or incomplete one, and -1 for an
     * authorization failure; Done acts on those codes.
     */
    public class QCUploadFilesAsyncTask extends AsyncTask<String, Integer, Integer>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs the whole upload on a worker thread in a fixed order: connect, count pending rows,
         * check the user against the server, then each enabled module in the order QA, HS, Snag,
         * Obs. A failure on one row only sets FoundErrors and moves on to the next row. An
         * exception that escapes a module ends the run at the outer catch, which closes the
         * connection and returns 0.
         */
        @Override
        protected Integer doInBackground(String... params) {
            Connection con = null;
            try {
                // Moves the bar off zero before the driver loads and the connection is attempted,
                // which can take a while.
                publishProgress(2);
                try {
                    // Loads the jTDS JDBC driver by class name so that DriverManager can resolve
                    // the connection string. Any failure here returns 0 while _Section is still
                    // empty, which Done reports as no internet.
                    Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                    con = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
                } catch (Exception e) {
                    return 0;
                }

                try {
                    // One Statement is reused for every query and write in the run, one after
                    // another. Under JDBC, each new execute on it closes any ResultSet it returned
                    // before.
                    Statement stmt = con.createStatement();

                    // The pending rows are counted before any row is marked, so TotalRec reflects
                    // what was pending at the start. FindTotalRecs points the database path at the
                    // project database itself.
                    FindTotalRecs();

                    //Check for Active Status
                    QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
                    // The path switch just above points QCSQLiteDB at the master database for the
                    // local user update. The path is set back to the project database only once
                    // this check passes, and every module below reads the project database.
                    String sql = "SELECT * FROM tblUsers WHERE UID=" + QCHelper.ActiveUser.uid;
                    try {
                        // If the server has no row for the UID, the check passes. Each returned
                        // row is tested. Any exception in this block, including a failed query,
                        // returns -1, so Done shows an authorization failure rather than a network
                        // message.
                        ResultSet rs = stmt.executeQuery(sql);
                        while (rs.next()) {
                            tblUsers obj = new tblUsers();
                            obj.UpdateValuesFromDB(rs);
                            // A status other than exactly "Active" copies the server's user values
                            // into the local user table, deletes all local settings, and ends the
                            // run with -1 before anything is uploaded.
                            if (!obj.Active.equals("Active")) {
                                QCSQLiteDB db = new QCSQLiteDB(_activity.getApplicationContext());
                                SQLiteDatabase sqlDB = db.getWritableDatabase();
                                obj.UpdateUsrValues(sqlDB);
                                tblSettingsLocal tmp = new tblSettingsLocal();
                                tmp.deleteAllData(sqlDB);
                                sqlDB.close();
                                Toast.makeText(_activity, "Authorization failed. Please contact Admin", Toast.LENGTH_SHORT).show();
                                return -1;
                            }
                        }
                    } catch (Exception ex) {
                        return -1;
                    }
                    QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

                    // progress value carried from one section into the next
                    int totalPercent = 5;

                    //QA START
                    if (QCHelper.SyncMod.equals("QA") || QCHelper.SyncMod.equals("ALL")) {
                        // QA runs when the sync mode is "QA" or "ALL". Its steps are: main
                        // inserts, sub inserts, main updates, sub updates, audit-trail inserts,
                        // then photos. Fixed progress points of 5, 20, 30, 40, 60, 80 and 90 are
                        // published between the steps.
                        _ProgMsg = "Uploading QA Inspections..";
                        publishProgress(5);

                        // Done only checks whether _Section is empty, so any non-empty name marks
                        // that the upload got past connecting and the user check.
                        _Section = "tblQaWorkMain";
                        // Start of QA MAIN INSERT
                        tblQaWorkMainArrayList objQaInsp = new tblQaWorkMainArrayList(_activity.getApplicationContext());
                        objQaInsp.open();
                        // Selects the local rows flagged as new. Each is sent as INSERT … SELECT
                        // over literal values, which is a one-row insert built by concatenating
                        // strings. Free text goes through ReplaceApostrophe and date-times go
                        // through getDateWithT.
                        objQaInsp.QuerySelectAllNewRecordsAreYes();
                        for (tblQaWorkMain itm : objQaInsp) {
                            // New main rows are written with NextActionBy 'C' and with
                            // LastTabAction set to the device's current time, not a stored value.
                            // MainID, PrjID and TabID are taken from the local row.
                            sql = "INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, Location1, RaisedBy," +
                                    "ChkdBy, OrigDate, ChkdDate," +
                                    "CategoryID, GroupID, Notes, Contractor, Status, DwgNo, WI_Spec, IntimatedTo," +
                                    "NextActionBy,LastTabAction,Cycle)" +
                                    "SELECT " + itm.MainID + "," + itm.PrjID + "," + itm.TabID + "," +
                                    "" + itm.Level1ID + "," + itm.Level2ID + "," + itm.Level3ID + "," +
                                    "" + itm.Level4ID + "," + itm.Level5ID + "," + itm.Level6ID + "," +
                                    "'" + ReplaceApostrophe(itm.Location1) + "'," + itm.RaisedBy + "," +
                                    "" + itm.ChkdBy + ",'" + getDateWithT(itm.OrigDate) + "','" + getDateWithT(itm.ChkdDate) + "'," +
                                    "" + itm.CategoryID + "," + itm.GroupID + ",'" + ReplaceApostrophe(itm.Notes) + "'," + itm.Contractor + ",'" + (itm.Status) + "','" + ReplaceApostrophe(itm.DwgNo) + "','" + ReplaceApostrophe(itm.WI_Spec) + "'," + itm.IntimatedTo + ", 'C', '" + getDateWithT(QCHelper.GetCurrentDateTime()) + "'," + itm.Cycle;
                            // Local state changes only after the server accepts the row: first
                            // MarkAsUploaded, then a local audit record through AddAuditTrail,
                            // then the count. A rejected row keeps its new flag, sets FoundErrors,
                            // and is offered again on the next sync.
                            try {
                                stmt.execute(sql);
                                objQaInsp.MarkAsUploaded(itm.InternalID);
                                AddAuditTrail(itm);
                                TotalUploaded++;
                            }catch (Exception ex){ FoundErrors = true; }
                        }
                        objQaInsp.close();
                        // End of QA MAIN INSERT
                        _ProgMsg = "Uploading QA Inspections..";
                        publishProgress(20);

                        // Sub rows are inserted only after every main row of this pass has been
                        // sent, so a sub whose main was new in this run reaches the server after
                        // that main.
                        _Section = "tblQaWorkSub";

                        // Start of QA SUB INSERT
                        tblQaWorkSubArrayList objQaSub = new tblQaWorkSubArrayList(_activity.getApplicationContext());
                        objQaSub.open();
                        objQaSub.QuerySelectAllNewRecordsAreYes();
                        for (tblQaWorkSub itm : objQaSub) {
                            // Each sub row carries its MainID, InspID, PrjID and TabID and its
                            // contractor, client and current statuses. The statuses are quoted
                            // without escaping; only Specification and Description are escaped.
                            sql = "INSERT INTO tblQaWorkSub (MainID, InspID, PrjID, TabID, ChkdDate, ChkdBy,GroupID, ItemID, Status_Cont, " +
                                    "Status_Client, CurrentStatus,Specification,Description,Cycle)" +
                                    "SELECT " + itm.MainID + "," + itm.InspID + "," + itm.PrjID + "," +
                                    "" + itm.TabID + ",'" + getDateWithT(itm.ChkdDate) + "'," + itm.ChkdBy + "," +
                                    "" + itm.GroupID + "," + itm.ItemID + ",'" + itm.Status_Cont + "','" + itm.Status_Client + "'," +
                                    "'" + itm.CurrentStatus + "','" + ReplaceApostrophe(itm.Specification) + "','" + ReplaceApostrophe(itm.Description) + "'," + itm.Cycle;
                            try {
                                stmt.execute(sql);
                                objQaSub.MarkAsUploaded(itm.InternalID);
                                AddAuditTrail(itm);
                                TotalUploaded++;
                            }catch (Exception ex) { FoundErrors = true; }
                        }
                        objQaSub.close();
                        // End of QA SUB INSERT
                        _ProgMsg = "Uploading QA Inspections..";
                        publishProgress(30);
                        // Start of QA MAIN UPDATE
                        _Section = "tblQaWorkMain";
                        tblQaWorkMainArrayList objQaInspM = new tblQaWorkMainArrayList(_activity.getApplicationContext());
                        objQaInspM.open();
                        // Rows flagged as modified go through getUpdateSqlForTblQaWorkMain. An
                        // empty result, which the builder returns only when building the statement
                        // threw, skips the row without marking it, so the row stays pending.
                        objQaInspM.QuerySelectAllModifiedsAreYes();
                        for (tblQaWorkMain itm : objQaInspM) {
                            sql = getUpdateSqlForTblQaWorkMain(itm);
                            if (sql == "")
                            {
                                continue;
                            }
                            try
                            {
                                stmt.execute(sql);
                                objQaInspM.MarkAsUploaded(itm.InternalID);
                                AddAuditTrail(itm);
                                TotalUploaded++;
                            }catch (Exception ex) { FoundErrors = true; }
                        }
                        objQaInspM.close();

                        // End of QA MAIN UPDATE
                        _ProgMsg = "Uploading QA Inspections..";
                        publishProgress(40);

                        _Section = "tblQaWorkSub";

                        // Start of QA SUB UPDATE
                        tblQaWorkSubArrayList objQaSubM = new tblQaWorkSubArrayList(_activity.getApplicationContext());
                        objQaSubM.open();
                        objQaSubM.QuerySelectAllModifiedsAreYes();
                        // Sub updates match on InspID, PrjID, TabID and MainID together. An empty
                        // statement from the builder skips the row and leaves it pending, the same
                        // as in the main update loop.
                        for (tblQaWorkSub itm : objQaSubM) {
                            try{
                                sql = getUpdateSqlForTblQaWorSub(itm);
                                if (sql == "")
                                {
                                    continue;
                                }
                                stmt.execute(sql);
                                objQaSubM.MarkAsUploaded(itm.InternalID);
                                AddAuditTrail(itm);
                                TotalUploaded++;
                            }
                            catch (Exception ex) { FoundErrors = true; }
                        }
                        objQaSubM.close();

                        // End of QA SUB UPDATE
                        _ProgMsg = "Uploading QA AuditTrail..";
                        // The audit-trail inserts run after the inserts and updates that call
                        // AddAuditTrail, so any audit rows those calls add locally already exist
                        // when this selection is made. Audit rows are only marked and counted;
                        // they get no further audit record.
                        publishProgress(60);

                        _Section = "AuditTrail";
                        tblQaWorkMainAuditTrailArrayList objQaAuditTrail = new tblQaWorkMainAuditTrailArrayList(_activity.getApplicationContext());
                        objQaAuditTrail.open();
                        objQaAuditTrail.QuerySelectAllNewRecordsAreYes();
                        for (tblQaWorkMainAuditTrail itm : objQaAuditTrail) {
                            // The row's own Audit_ID and MainID are sent together, so each audit
                            // row stays tied to its main. LastTabAction is again the device's
                            // current time, and NextActionBy is not written.
                            sql = "INSERT INTO tblQaWorkMainAuditTrail (Audit_ID, MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, " +
                                    "Level5ID, Level6ID, Location1, RaisedBy, ChkdBy, OrigDate, ChkdDate," +
                                    "CategoryID,GroupID,Notes,Contractor, Status, DwgNo, WI_Spec, IntimatedTo,LastTabAction,Cycle)" +
                                    "SELECT " + itm.Audit_ID + "," + itm.MainID + "," + itm.PrjID + "," + itm.TabID + "," +
                                    "" + itm.Level1ID + "," + itm.Level2ID + "," + itm.Level3ID + "," + itm.Level4ID + "," +
                                    "" + itm.Level5ID + "," + itm.Level6ID + ",'" + ReplaceApostrophe(itm.Location1) + "'," + itm.RaisedBy + "," +
                                    "" + itm.ChkdBy + ",'" + getDateWithT(itm.OrigDate) + "','" + getDateWithT(itm.ChkdDate) + "'," +
                                    "" + itm.CategoryID + "," + itm.GroupID + ",'" + ReplaceApostrophe(itm.Notes) + "'," + itm.Contractor + ",'" + (itm.Status) + "','" + ReplaceApostrophe(itm.DwgNo) + "','" + ReplaceApostrophe(itm.WI_Spec) + "'," + itm.IntimatedTo + ",'" + getDateWithT(QCHelper.GetCurrentDateTime()) + "'," + itm.Cycle;
                            try {
                                stmt.execute(sql);
                                objQaAuditTrail.MarkAsUploaded(itm.InternalID);
                                TotalUploaded++;
                            }catch (Exception ex) {
                                ex.printStackTrace();
                                FoundErrors = true;
                            }
                        }
                        objQaAuditTrail.close();
                        publishProgress(80);

                        tblQaWorkSubAuditTrailArrayList objQaSubAuditTrail = new tblQaWorkSubAuditTrailArrayList(_activity.getApplicationContext());
                        objQaSubAuditTrail.open();
                        objQaSubAuditTrail.QuerySelectAllNewRecordsAreYes();
                        for (tblQaWorkSubAuditTrail itm : objQaSubAuditTrail) {
                            // The sub audit rows carry the same keys and statuses as the sub
                            // inserts, plus their own Audit_ID.
                            sql = "INSERT INTO tblQaWorkSubAuditTrail (Audit_ID, MainID, InspID, PrjID, TabID," +
                                    "ChkdDate, ChkdBy,GroupID,ItemID,Status_Cont,Status_Client,CurrentStatus,Specification,Description,Cycle)" +
                                    "SELECT " + itm.Audit_ID + "," + itm.MainID + "," + itm.InspID + "," + itm.PrjID + "," + itm.TabID + ",'" +
                                    "" + getDateWithT(itm.ChkdDate) + "'," + itm.ChkdBy + "," + itm.GroupID + "," + itm.ItemID + ",'" + itm.Status_Cont + "','" + itm.Status_Client + "','" + itm.CurrentStatus + "','" + ReplaceApostrophe(itm.Specification) + "','" + ReplaceApostrophe(itm.Description) + "'," + itm.Cycle;
                            try {
                                stmt.execute(sql);
                                objQaSubAuditTrail.MarkAsUploaded(itm.InternalID);
                                TotalUploaded++;
                            }catch (Exception ex) {
                                ex.printStackTrace();
                                FoundErrors = true;
                            }
                        }
                        objQaSubAuditTrail.close();

                        _ProgMsg = "Uploading QA Photos...";
                        publishProgress(90);
                        _Section = "Photos";
                        // Each photo is sent in two steps: the image file goes by FTP, and only if
                        // that succeeds is the matching row inserted on the server. MarkAsUploaded
                        // follows the row insert, so a photo whose file went up but whose row was
                        // refused stays pending.
                        tblPivotChkListImageArrayList objQaMainImages = new tblPivotChkListImageArrayList(_activity.getApplicationContext());
                        objQaMainImages.open();
                        objQaMainImages.querySelectAllNewRecordsAreYes();
                        if (objQaMainImages.size() > 0) {
                            // Each photo gets an equal share of 95 by integer division, and the
                            // bar restarts from 0. With 4 photos the step is 23 and the bar ends
                            // at 92. With more than 95 photos the step is 0 and the bar stays at 0
                            // for the whole loop.
                            int progressPer = 95/objQaMainImages.size();
                            totalPercent = 0;

                            final FTPClient _client = new FTPClient();
                            // One FTP session serves all of this module's photos. If login fails,
                            // no file is sent and no row is marked, so every photo stays pending
                            // for the next sync.
                            if(connnectingwithFTPAndUpload(_client)){
                                for(tblPivotChkListImage itm:objQaMainImages) {
                                    totalPercent += progressPer;
                                    publishProgress(totalPercent);
                                    // A missing local file, a failed transfer or any exception
                                    // makes uploadFile return false. The row is then skipped
                                    // without being inserted or marked.
                                    if (uploadFile(_client, itm.ImageName)) {
                                        sql = "INSERT INTO tblPivotChkListImage (ImageID, InspID, PrjID, ChkID, TabID, ImageName, AuditTrail_ID, Cycle)" +
                                                "SELECT " + itm.ImageID + "," + itm.InspID + "," + itm.PrjID + ", 9," + itm.TabID + ",'" + itm.ImageName + "'," +
                                                itm.AuditTrail_ID + "," + itm.Cycle;
                                        try {
                                            stmt.execute(sql);
                                            objQaMainImages.MarkAsUploaded(itm);
                                            TotalUploaded++;
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                            FoundErrors = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no photos, the value carried into the next module is 90. With
                            // photos, it is the last step total, for example 92 after 4 photos.
                            totalPercent = 90;
                        }
                        objQaMainImages.close();
                    }


                    //HS START
                    if (QCHelper.SyncMod.equals("HS") || QCHelper.SyncMod.equals("ALL")) {
                        // HS follows the same sequence as QA over the HS tables, without the DwgNo
                        // and WI_Spec columns. Its first progress value is whatever totalPercent
                        // QA left, or the initial 5 if QA did not run.
                        _ProgMsg = "Uploading HS Inspections..";
                        publishProgress(totalPercent);
                        // Start of HS MAIN INSERT
                        _Section = "tblHsWorkMain";
                        tblHsWorkMainArrayList objQaInsp = new tblHsWorkMainArrayList(_activity.getApplicationContext());
                        objQaInsp.open();
                        objQaInsp.QuerySelectAllNewRecordsAreYes();
                        for (tblHsWorkMain itm : objQaInsp) {
                            sql = "INSERT INTO tblHsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, Location1, RaisedBy," +
                                    "ChkdBy, OrigDate, ChkdDate," +
                                    "CategoryID, GroupID, Notes, Contractor, Status, IntimatedTo," +
                                    "NextActionBy,LastTabAction,Cycle)" +
                                    "SELECT " + itm.MainID + "," + itm.PrjID + "," + itm.TabID + "," +
                                    "" + itm.Level1ID + "," + itm.Level2ID + "," + itm.Level3ID + "," +
                                    "" + itm.Level4ID + "," + itm.Level5ID + "," + itm.Level6ID + "," +
                                    "'" + ReplaceApostrophe(itm.Location1) + "'," + itm.RaisedBy + "," +
                                    "" + itm.ChkdBy + ",'" + getDateWithT(itm.OrigDate) + "','" + getDateWithT(itm.ChkdDate) + "'," +
                                    "" + itm.CategoryID + "," + itm.GroupID + ",'" + ReplaceApostrophe(itm.Notes) + "'," + itm.Contractor + ",'" + (itm.Status) + "'," + itm.IntimatedTo + ", 'C', '" + getDateWithT(QCHelper.GetCurrentDateTime()) + "'," + itm.Cycle;
                            try {
                                stmt.execute(sql);
                                objQaInsp.MarkAsUploaded(itm.InternalID);
                                AddAuditTrail(itm);
                                TotalUploaded++;
                            }catch (Exception ex){
                                ex.printStackTrace();
                                FoundErrors = true;
                            }
                        }
                        objQaInsp.close();
                        // End of HS MAIN INSERT
                        _ProgMsg = "Uploading HS Inspections..";
                        // The fixed progress points start again at 20, wherever the QA photo loop
                        // left the bar.
                        publishProgress(20);

                        // Start of HS SUB INSERT
                        _Section = "tblHsWorkSub";
                        tblHsWorkSubArrayList objQaSub = new tblHsWorkSubArrayList(_activity.getApplicationContext());
                        objQaSub.open();
                        objQaSub.QuerySelectAllNewRecordsAreYes();
                        for (tblHsWorkSub itm : objQaSub) {
                            sql = "INSERT INTO tblHsWorkSub (MainID, InspID, PrjID, TabID, ChkdDate, ChkdBy,GroupID, ItemID, Status_Cont, " +
                                    "Status_Client, CurrentStatus,Specification,Description,Cycle)" +
                                    "SELECT " + itm.MainID + "," + itm.InspID + "," + itm.PrjID + "," +
                                    "" + itm.TabID + ",'" + getDateWithT(itm.ChkdDate) + "'," + itm.ChkdBy + "," +
                                    "" + itm.GroupID + "," + itm.ItemID + ",'" + itm.Status_Cont + "','" + itm.Status_Client + "'," +
                                    "'" + itm.CurrentStatus + "','" + ReplaceApostrophe(itm.Specification) + "','" + ReplaceApostrophe(itm.Description) + "'," + itm.Cycle;
                            try {
                                stmt.execute(sql);
                                objQaSub.MarkAsUploaded(itm.InternalID);
                                AddAuditTrail(itm);
                                TotalUploaded++;
                            }catch (Exception ex) {
                                ex.printStackTrace();
                                FoundErrors = true;
                            }
                        }
                        objQaSub.close();
                        // End of HS SUB INSERT
                        _ProgMsg = "Uploading HS Inspections..";
                        publishProgress(30);
                        // Start of HS MAIN UPDATE
                        _Section = "tblHsWorkMain";
                        tblHsWorkMainArrayList objQaInspM = new tblHsWorkMainArrayList(_activity.getApplicationContext());
                        objQaInspM.open();
                        objQaInspM.QuerySelectAllModifiedsAreYes();
                        // The HS update loops build and run each statement inside one try and
                        // execute it only when it is non-empty. An empty statement leaves the row
                        // pending, as in the QA loops.
                        for (tblHsWorkMain itm : objQaInspM) {
                            try
                            {
                                sql = getUpdateSqlForTblHsWorkMain(itm);
                                if (sql != "")
                                {
                                    stmt.execute(sql);
                                    objQaInspM.MarkAsUploaded(itm.InternalID);
                                    AddAuditTrail(itm);
                                    TotalUploaded++;
                                }
                            }catch (Exception ex) { FoundErrors = true; }
                        }
                        objQaInspM.close();

                        // End of HS MAIN UPDATE
                        _ProgMsg = "Uploading HS Inspections..";
                        publishProgress(40);
                        _Section = "tblHsWorkSub";

                        // Start of HS SUB UPDATE
                        tblHsWorkSubArrayList objQaSubM = new tblHsWorkSubArrayList(_activity.getApplicationContext());
                        objQaSubM.open();
                        objQaSubM.QuerySelectAllModifiedsAreYes();
                        for (tblHsWorkSub itm : objQaSubM) {
                            try
                            {
                                sql = getUpdateSqlForTblHsWorSub(itm);
                                if (sql != "")
                                {
                                    stmt.execute(sql);
                                    objQaSubM.MarkAsUploaded(itm.InternalID);
                                    AddAuditTrail(itm);
                                    TotalUploaded++;
                                }
                            }
                            catch (Exception ex) { FoundErrors = true; }
                        }
                        objQaSubM.close();

                        // End of HS SUB UPDATE
                        _ProgMsg = "Uploading HS AuditTrail..";
                        publishProgress(60);

                        _Section = "AuditTrail";
                        tblHsWorkMainAuditTrailArrayList objQaAuditTrail = new tblHsWorkMainAuditTrailArrayList(_activity.getApplicationContext());
                        objQaAuditTrail.open();
                        objQaAuditTrail.QuerySelectAllNewRecordsAreYes();
                        for (tblHsWorkMainAuditTrail itm : objQaAuditTrail) {
                            // HS main audit rows carry the same keys as the HS main insert, plus
                            // Audit_ID. LastTabAction is the current device time, and no
                            // NextActionBy is written.
                            sql = "INSERT INTO tblHsWorkMainAuditTrail (Audit_ID, MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, " +
                                    "Level5ID, Level6ID, Location1, RaisedBy, ChkdBy, OrigDate, ChkdDate," +
                                    "CategoryID,GroupID,Notes,Contractor, Status, IntimatedTo,LastTabAction,Cycle) " +
                                    "SELECT " + itm.Audit_ID + "," + itm.MainID + "," + itm.PrjID + "," + itm.TabID + "," +
                                    "" + itm.Level1ID + "," + itm.Level2ID + "," + itm.Level3ID + "," + itm.Level4ID + "," +
                                    "" + itm.Level5ID + "," + itm.Level6ID + ",'" + ReplaceApostrophe(itm.Location1) + "'," + itm.RaisedBy + "," +
                                    "" + itm.ChkdBy + ",'" + getDateWithT(itm.OrigDate) + "','" + getDateWithT(itm.ChkdDate) + "'," +
                                    "" + itm.CategoryID + "," + itm.GroupID + ",'" + ReplaceApostrophe(itm.Notes) + "'," + itm.Contractor + ",'" + (itm.Status) + "'," + itm.IntimatedTo + ",'" + getDateWithT(QCHelper.GetCurrentDateTime()) + "'," + itm.Cycle;
                            try {
                                stmt.execute(sql);
                                objQaAuditTrail.MarkAsUploaded(itm.InternalID);
                                TotalUploaded++;
                            }catch (Exception ex) {
                                ex.printStackTrace();
                                FoundErrors = true;
                            }
                        }
                        objQaAuditTrail.close();
                        publishProgress(80);

                        tblHsWorkSubAuditTrailArrayList objQaSubAuditTrail = new tblHsWorkSubAuditTrailArrayList(_activity.getApplicationContext());
                        objQaSubAuditTrail.open();
                        objQaSubAuditTrail.QuerySelectAllNewRecordsAreYes();
                        for (tblHsWorkSubAuditTrail itm : objQaSubAuditTrail) {
                            // HS sub audit rows carry the same keys and statuses as the HS sub
                            // inserts, plus their own Audit_ID.
                            sql = "INSERT INTO tblHsWorkSubAuditTrail (Audit_ID, MainID, InspID, PrjID, TabID," +
                                    "ChkdDate, ChkdBy,GroupID,ItemID,Status_Cont,Status_Client,CurrentStatus,Specification,Description,Cycle)" +
                                    "SELECT " + itm.Audit_ID + "," + itm.MainID + "," + itm.InspID + "," + itm.PrjID + "," + itm.TabID + ",'" +
                                    "" + getDateWithT(itm.ChkdDate) + "'," + itm.ChkdBy + "," + itm.GroupID + "," + itm.ItemID + ",'" + itm.Status_Cont + "','" + itm.Status_Client + "','" + itm.CurrentStatus + "','" + ReplaceApostrophe(itm.Specification) + "','" + ReplaceApostrophe(itm.Description) + "'," + itm.Cycle;
                            try {
                                stmt.execute(sql);
                                objQaSubAuditTrail.MarkAsUploaded(itm.InternalID);
                                TotalUploaded++;
                            }catch (Exception ex) {
                                ex.printStackTrace();
                                FoundErrors = true;
                            }
                        }
                        objQaSubAuditTrail.close();

                        _ProgMsg = "Uploading HS Photos...";
                        publishProgress(90);
                        _Section = "Photos";
                        // HS photo rows go to tblPivotHsImage without ChkID or Cycle. The local
                        // file path and the remote folder come from the same helpers the QA photos
                        // use.
                        tblPivotHsImageArrayList objQaMainImages = new tblPivotHsImageArrayList(_activity.getApplicationContext());
                        objQaMainImages.open();
                        objQaMainImages.querySelectAllNewRecordsAreYes();

                        if (objQaMainImages.size() > 0) {
                            int progressPer = 95/objQaMainImages.size();
                            totalPercent = 0;
                            final FTPClient _client = new FTPClient();
                            if(connnectingwithFTPAndUpload(_client)){
                                for(tblPivotHsImage itm:objQaMainImages) {
                                    totalPercent += progressPer;
                                    publishProgress(totalPercent);
                                    if (uploadFile(_client, itm.ImageName)) {
                                        sql = "INSERT INTO tblPivotHsImage (ImageID, InspID, PrjID, TabID, ImageName, AuditTrail_ID)" +
                                                "SELECT " + itm.ImageID + "," + itm.InspID + "," + itm.PrjID + "," + itm.TabID + ",'" + itm.ImageName + "'," +
                                                itm.AuditTrail_ID;
                                        try {
                                            stmt.execute(sql);
                                            objQaMainImages.MarkAsUploaded(itm);
                                            TotalUploaded++;
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                            FoundErrors = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            totalPercent = 90;
                        }
                        objQaMainImages.close();
                    }



                    //Defect(Snag) START
                    if (QCHelper.SyncMod.equals("Snag") || QCHelper.SyncMod.equals("ALL")) {
                        // Start of Defect INSERT

                        try {
                            // The whole defect insert loop sits inside one try that catches only
                            // SQLException. A failed handover-status query ends the loop and
                            // leaves the remaining new defects pending, while a refused insert is
                            // caught per row inside the loop.
                            tblDefectsArrayList objDefects = new tblDefectsArrayList(_activity.getApplicationContext());
                            objDefects.open();
                            objDefects.querySelectAllNewRecordsAreYes();
                            for (tblDefects itm : objDefects) {
                                // Looks up the handover status for the defect's project and its
                                // third-level location. If several rows come back, the last one
                                // read wins; if none come back, both values stay null.
                                ResultSet rs1 = stmt.executeQuery("SELECT CRMHandover, KeyHandover FROM tblHOStatus Where PrjID="+itm.PrjID+" AND LevelID="+itm.Level3ID);
                                String CRMHandover = null, KeyHandover = null;
                                while (rs1.next()) {
                                    CRMHandover = rs1.getString("CRMHandover");
                                    KeyHandover = rs1.getString("KeyHandover");
                                }
                                // When a status row exists, its two flags and the user's
                                // AccessRights decide the defect's fate. When no row exists, only
                                // AccessRights matters.
                                if(CRMHandover != null)
                                {
                                    // with the keys not handed over, a CRM handover of "Y" is kept only for users and "N" only for non-users
                                    boolean _isDelete = false;
                                    // Trace with KeyHandover "N" and CRMHandover "Y": a "User"
                                    // account uploads the defect, and any other account deletes
                                    // it. With CRMHandover "N" the outcome is reversed.
                                    if (KeyHandover.equals("N")) {
                                        if (CRMHandover.equals("Y") && !QCHelper.ActiveUser.AccessRights.equals("User")) {
                                            _isDelete = true;
                                        } else if (CRMHandover.equals("N") && QCHelper.ActiveUser.AccessRights.equals("User")) {
                                            _isDelete = true;
                                        }
                                    } else {
                                        // Any KeyHandover value other than "N" deletes the defect
                                        // locally, whatever the account type.
                                        _isDelete = true;
                                    }
                                    if(_isDelete){
                                        // A dropped defect is deleted from the local table through
                                        // a separate list instance, so objDefects, the list the
                                        // loop is iterating, keeps its entries. The deleted row is
                                        // neither uploaded nor counted in TotalUploaded.
                                        tblDefectsArrayList objDefects1 = new tblDefectsArrayList(_activity.getApplicationContext());
                                        objDefects1.open();
                                        objDefects1.DeleteRecord(itm.InternalID);
                                        objDefects1.close();
                                        continue;
                                    }
                                    else{
                                        tblDefectsArrayList objDefects1 = new tblDefectsArrayList(_activity.getApplicationContext());
                                        objDefects1.open();
                                        objDefects1.querySelectAllNewRecordsAreYes();
                                        // New defects are written with NextActionBy 'C' and with
                                        // LastTabAction taken from the device clock. No
                                        // AddAuditTrail call is made here; defect audit rows are
                                        // sent in their own step below.
                                        sql = "INSERT INTO tblDefects (DfctID, PrjID, TabID, Level1ID, Level2ID, Level3ID, " +
                                                "Level4ID, Level5ID, Level6ID, MainItm, SubItm, Orient, DfctType, " +
                                                "Defect, Notes, Status, ExpDate, OrigDate, ChkdUser, ChkdDate," +
                                                "RaisedBy,ChkdBy, UID, " +
                                                "Contractor,LastTabAction,IntimatedTo,NextActionBy)" +
                                                "SELECT " + itm.DfctID + "," + itm.PrjID + "," + itm.TabID + "," +
                                                "" + itm.Level1ID + "," + itm.Level2ID + "," + itm.Level3ID + "," +
                                                "" + itm.Level4ID + "," + itm.Level5ID + "," + itm.Level6ID + ",'" + ReplaceApostrophe(itm.MainItm) + "'," +
                                                "'" + ReplaceApostrophe(itm.SubItm) + "','" + itm.Orient + "','" + itm.DfctType + "'," +
                                                "'" + ReplaceApostrophe(itm.Defect) + "','" + ReplaceApostrophe(itm.Notes) + "','" + itm.Status + "','" + getDateWithT(itm.ExpDate) + "','" + getDateWithT(itm.OrigDate) + "'," +
                                                "'" + itm.ChkdUser + "','" + getDateWithT(itm.ChkdDate) + "'," + itm.RaisedBy + "," + itm.ChkdBy + "," + itm.UID + ","+itm.Contractor+",'"+getDateWithT(QCHelper.GetCurrentDateTime())+"',"+ itm.IntimatedTo + ",'C'";
                                        try {
                                            stmt.execute(sql);
                                            objDefects1.MarkAsUploaded(itm.InternalID);
                                            TotalUploaded++;
                                        }catch (SQLException ex){
                                            ex.printStackTrace();
                                            FoundErrors = true;
                                        }
                                    }
                                }
                                else{
                                    // With no handover row, a "User" account's new defect is
                                    // deleted locally, and any other account's new defect is
                                    // uploaded with the same INSERT as in the status-row branch.
                                    if (QCHelper.ActiveUser.AccessRights.equals("User")) {
                                        tblDefectsArrayList objDefects1 = new tblDefectsArrayList(_activity.getApplicationContext());
                                        objDefects1.open();
                                        objDefects1.DeleteRecord(itm.InternalID);
                                        objDefects1.close();
                                        continue;
                                    }
                                    else{
                                        tblDefectsArrayList objDefects1 = new tblDefectsArrayList(_activity.getApplicationContext());
                                        objDefects1.open();
                                        objDefects1.querySelectAllNewRecordsAreYes();
                                        sql = "INSERT INTO tblDefects (DfctID, PrjID, TabID, Level1ID, Level2ID, Level3ID, " +
                                                "Level4ID, Level5ID, Level6ID, MainItm, SubItm, Orient, DfctType, " +
                                                "Defect, Notes, Status, ExpDate, OrigDate, ChkdUser, ChkdDate," +
                                                "RaisedBy,ChkdBy, UID, " +
                                                "Contractor,LastTabAction,IntimatedTo,NextActionBy)" +
                                                "SELECT " + itm.DfctID + "," + itm.PrjID + "," + itm.TabID + "," +
                                                "" + itm.Level1ID + "," + itm.Level2ID + "," + itm.Level3ID + "," +
                                                "" + itm.Level4ID + "," + itm.Level5ID + "," + itm.Level6ID + ",'" + ReplaceApostrophe(itm.MainItm) + "'," +
                                                "'" + ReplaceApostrophe(itm.SubItm) + "','" + itm.Orient + "','" + itm.DfctType + "'," +
                                                "'" + ReplaceApostrophe(itm.Defect) + "','" + ReplaceApostrophe(itm.Notes) + "','" + itm.Status + "','" + getDateWithT(itm.ExpDate) + "','" + getDateWithT(itm.OrigDate) + "'," +
                                                "'" + itm.ChkdUser + "','" + getDateWithT(itm.ChkdDate) + "'," + itm.RaisedBy + "," + itm.ChkdBy + "," + itm.UID + ","+itm.Contractor+",'"+getDateWithT(QCHelper.GetCurrentDateTime())+"',"+ itm.IntimatedTo + ",'C'";
                                        try {
                                            stmt.execute(sql);
                                            objDefects1.MarkAsUploaded(itm.InternalID);
                                            TotalUploaded++;
                                        } catch (SQLException ex) {
                                            ex.printStackTrace();
                                            FoundErrors = true;
                                        }
                                    }
                                }

                            }
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                            FoundErrors = true;
                        }
                        // End of Defect INSERT

                        // Start of Defect UPDATE
                        _Section = "Defects";
                        // Modified defects are updated without adding an audit record.
                        // getUpdateSqlStatementForTblDefects has no catch, and it is called
                        // outside the try, so an exception while building a statement escapes to
                        // the outer handler and ends the run.
                        tblDefectsArrayList objDefectsM = new tblDefectsArrayList(_activity.getApplicationContext());
                        objDefectsM.open();
                        objDefectsM.querySelectAllModifiedsAreYes();
                        for (tblDefects itm : objDefectsM) {
                            sql = getUpdateSqlStatementForTblDefects(itm);
                            if (sql == "")
                            {
                                continue;
                            }
                            try{
                                stmt.execute(sql);
                                objDefectsM.MarkAsUploaded(itm.InternalID);
                                TotalUploaded++;
                            }catch (Exception ex) { FoundErrors = true; }
                        }
                        objDefectsM.close();

                        _ProgMsg = "Uploading Snag AuditTrail..";
                        // From here on the Snag module publishes fixed points of 40, then 50.
                        // These do not build on the value carried over from HS.
                        publishProgress(40);

                        _Section = "AuditTrail";
                        tblDefAuditTrailArrayList objDefectsAuditTrail = new tblDefAuditTrailArrayList(_activity.getApplicationContext());
                        objDefectsAuditTrail.open();
                        objDefectsAuditTrail.querySelectAllNewRecordsAreYes();
                        for (tblDefAuditTrail itm : objDefectsAuditTrail) {
                            // Defect audit rows carry the full defect fields plus Closed, keyed by
                            // DfctID rather than by an audit id. LastTabAction is the current
                            // device time.
                            sql = "INSERT INTO tblDefAuditTrail (DfctID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, MainItm, SubItm, Orient, DfctType, Defect, Notes, Status," +
                                    "ExpDate, OrigDate, Closed, ChkdDate, ChkdUser,RaisedBy,ChkdBy,UID,LastTabAction,IntimatedTo)" +
                                    "SELECT " + itm.DfctID + "," + itm.PrjID + "," + itm.TabID + "," + itm.Level1ID + "," + itm.Level2ID + "," + itm.Level3ID + "," + itm.Level4ID + "," + itm.Level5ID + "," + itm.Level6ID + "," +
                                    "'" + ReplaceApostrophe(itm.MainItm) + "','" + ReplaceApostrophe(itm.SubItm) + "','" + itm.Orient + "','" + itm.DfctType + "','" + ReplaceApostrophe(itm.Defect) + "','" + ReplaceApostrophe(itm.Notes) + "','" + itm.Status + "'," +
                                    "'" + getDateWithT(itm.ExpDate) + "','" + getDateWithT(itm.OrigDate) + "','" + itm.Closed + "','" + getDateWithT(itm.ChkdDate) + "','" + itm.ChkdUser + "'," + itm.RaisedBy + "," + itm.ChkdBy + "," + itm.UID + ",'"+getDateWithT(QCHelper.GetCurrentDateTime())+"',"+itm.IntimatedTo;
                            try {
                                stmt.execute(sql);
                                objDefectsAuditTrail.MarkAsUploaded(itm.InternalID);
                                TotalUploaded++;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                FoundErrors = true;
                            }
                        }
                        objDefectsAuditTrail.close();
                        // If there are no snag photos, 50 is the value that the Obs module shows
                        // first.
                        totalPercent = 50;

                        _ProgMsg = "Uploading Snag Photos...";
                        publishProgress(50);
                        _Section = "Photos";
                        tblPivotSnagImageArrayList objDefectPhotos = new tblPivotSnagImageArrayList(_activity.getApplicationContext());
                        objDefectPhotos.open();
                        objDefectPhotos.querySelectAllNewRecordsAreYes();
                        if (objDefectPhotos.size() > 0) {
                            // Uses the same per-photo share of 95 as the QA photos. For example, 5
                            // photos give a step of 19 and the bar ends at 95.
                            int progressPer = 95/objDefectPhotos.size();
                            totalPercent = 0;
                            final FTPClient _client = new FTPClient();
                            if(connnectingwithFTPAndUpload(_client)){
                                for(tblPivotSnagImage itm:objDefectPhotos) {
                                    totalPercent += progressPer;
                                    publishProgress(totalPercent);
                                    if (uploadFile(_client, itm.ImageName)) {
                                        // Snag photo rows are tied to DfctID and carry no
                                        // audit-trail id.
                                        sql = "INSERT INTO tblPivotSnagImage (ImageID, DfctID, PrjID, TabID, ImageName)" +
                                                "SELECT " + itm.ImageID + "," + itm.DfctID + "," + itm.PrjID + "," + itm.TabID + ",'" + itm.ImageName + "'";
                                        try {
                                            stmt.execute(sql);
                                            objDefectPhotos.MarkAsUploaded(itm.InternalID);
                                            TotalUploaded++;
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                            FoundErrors = true;
                                        }
                                    }
                                }
                            }
                        }
                        objDefectPhotos.close();
                    }





                    //OBS NC-START
                    if (QCHelper.SyncMod.equals("Obs") || QCHelper.SyncMod.equals("ALL")) {
                        // The Obs module reads the local NC tables and writes the server's Obs
                        // tables, and it has no sub level. Optional text columns go through
                        // SqlTextOrNull, so a null value reaches the server as SQL NULL.
                        _ProgMsg = "Uploading NC Inspections..";
                        publishProgress(totalPercent);
                        // Start of NC MAIN INSERT
                        _Section = "tblNcWorkMain";
                        tblNcWorkMainArrayList objQaInsp = new tblNcWorkMainArrayList(_activity.getApplicationContext());
                        objQaInsp.open();
                        objQaInsp.QuerySelectAllNewRecordsAreYes();
                        for (tblNcWorkMain itm : objQaInsp) {
                            // Unlike QA and HS, the main insert also sends ExpDate and MI, with MI
                            // quoted as text. Observation is always quoted, while RootCause and
                            // the two action texts may be NULL.
                            sql = "INSERT INTO tblObsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, RaisedBy," +
                                    "ChkdBy, OrigDate, ChkdDate,ExpDate," +
                                    "CategoryID, GroupID, ItemID, Observation, Notes, RootCause, CorrectiveAction, PreventiveAction," +
                                    "Contractor, Status, NcType, IntimatedTo,NextActionBy,LastTabAction,MI)" +
                                    "SELECT " + itm.MainID + "," + itm.PrjID + "," + itm.TabID + "," +
                                    "" + itm.Level1ID + "," + itm.Level2ID + "," + itm.Level3ID + "," +
                                    "" + itm.Level4ID + "," + itm.Level5ID + "," + itm.Level6ID + "," +
                                    "" + itm.RaisedBy + "," +
                                    "" + itm.ChkdBy + ",'" + getDateWithT(itm.OrigDate) + "','" + getDateWithT(itm.ChkdDate) + "'," +
                                    "'" + getDateWithT(itm.ExpDate) + "'," +

                                    "" + itm.CategoryID + "," + itm.GroupID + "," + itm.ItemID + ",'" + ReplaceApostrophe(itm.Observation) + "',"+
                                    "'" + ReplaceApostrophe(itm.Notes) + "'," + SqlTextOrNull(itm.RootCause) + "," + SqlTextOrNull(itm.CorrectiveAction) + ","+
                                    "" + SqlTextOrNull(itm.PreventiveAction) + "," + itm.Contractor + ",'" + itm.Status + "'," +
                                    "'" + itm.NcType + "'," + itm.IntimatedTo + ",'C','" + getDateWithT(QCHelper.GetCurrentDateTime()) + "','"+itm.MI+"'";
                            try {
                                stmt.execute(sql);
                                objQaInsp.MarkAsUploaded(itm.InternalID);
                                AddAuditTrail(itm);
                                TotalUploaded++;
                            }catch (Exception ex){
                                FoundErrors = true;
                            }
                        }
                        objQaInsp.close();
                        // End of NC MAIN INSERT
                        _ProgMsg = "Uploading NC Inspections..";
                        publishProgress(40);
                        // Start of NC MAIN UPDATE
                        _Section = "tblNcWorkMain";
                        tblNcWorkMainArrayList objObsMainUpdate = new tblNcWorkMainArrayList(_activity.getApplicationContext());
                        objObsMainUpdate.open();
                        objObsMainUpdate.QuerySelectAllModifiedsAreYes();
                        for (tblNcWorkMain itm : objObsMainUpdate) {
                            try
                            {
                                // Modified Obs rows use getUpdateSqlForTblObsWorkMain. An empty
                                // statement skips the row, and a successful update also records a
                                // local audit row through AddAuditTrail.
                                sql = getUpdateSqlForTblObsWorkMain(itm);
                                if (sql == "")
                                {
                                    continue;
                                }
                                stmt.execute(sql);
                                objObsMainUpdate.MarkAsUploaded(itm.InternalID);
                                AddAuditTrail(itm);
                                TotalUploaded++;
                            }catch (Exception ex) { FoundErrors = true; }
                        }
                        objObsMainUpdate.close();

                        // End of NC MAIN UPDATE
                        publishProgress(80);

                        _Section = "AuditTrail";

                        tblNcWorkMainAuditTrailArrayList objQaAuditTrail = new tblNcWorkMainAuditTrailArrayList(_activity.getApplicationContext());
                        objQaAuditTrail.open();
                        objQaAuditTrail.QuerySelectAllNewRecordsAreYes();
                        for (tblNcWorkMainAuditTrail itm : objQaAuditTrail) {
                            // Obs audit rows also send ReAssignedTo. Notes goes through
                            // SqlTextOrNull here, while the main insert always quotes it.
                            sql = "INSERT INTO tblObsWorkMainAuditTrail (Audit_ID, MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, RaisedBy, ChkdBy, " +
                                    "OrigDate, ChkdDate,ExpDate,CategoryID,GroupID,ItemID,Observation,Notes," +
                                    "RootCause,CorrectiveAction,PreventiveAction,Contractor, Status, NcType, IntimatedTo,ReAssignedTo,LastTabAction,MI)" +
                                    "SELECT " + itm.Audit_ID + "," + itm.MainID + "," + itm.PrjID + "," + itm.TabID + "," +
                                    "" + itm.Level1ID + "," + itm.Level2ID + "," + itm.Level3ID + "," + itm.Level4ID + "," +
                                    "" + itm.Level5ID + "," + itm.Level6ID + "," + itm.RaisedBy + "," +
                                    "" + itm.ChkdBy + ",'" + getDateWithT(itm.OrigDate) + "','" + getDateWithT(itm.ChkdDate) + "','" + getDateWithT(itm.ExpDate) + "'," +
                                    "" + itm.CategoryID + "," + itm.GroupID + "," + itm.ItemID + ",'" + ReplaceApostrophe(itm.Observation) + "'," + SqlTextOrNull(itm.Notes) + "," +
                                    "" + SqlTextOrNull(itm.RootCause) + "," + SqlTextOrNull(itm.CorrectiveAction) + "," +
                                    "" + SqlTextOrNull(itm.PreventiveAction) + "," + itm.Contractor + ",'" + itm.Status + "'," +
                                    "'" + itm.NcType + "'," + itm.IntimatedTo + "," + itm.ReAssignedTo + ",'" + getDateWithT(QCHelper.GetCurrentDateTime()) + "','"+itm.MI+"'";
                            try {
                                stmt.execute(sql);
                                objQaAuditTrail.MarkAsUploaded(itm.InternalID);
                                TotalUploaded++;
                            }catch (Exception ex) {
                                ex.printStackTrace();
                                FoundErrors = true;
                            }
                        }
                        objQaAuditTrail.close();

                        _ProgMsg = "Uploading NC Photos...";
                        publishProgress(90);
                        _Section = "Photos";
                        tblPivotNcImageArrayList objNcImages = new tblPivotNcImageArrayList(_activity.getApplicationContext());
                        objNcImages.open();
                        objNcImages.querySelectAllNewRecordsAreYes();
                        // Obs photos use the same FTP steps and progress share as the other
                        // modules, and their rows go to tblPivotObsImage.
                        if (objNcImages.size() > 0) {
                            int progressPer = 95/objNcImages.size();
                            totalPercent = 0;
                            final FTPClient _client = new FTPClient();
                            if(connnectingwithFTPAndUpload(_client)){
                                for(tblPivotNcImage itm:objNcImages) {
                                    totalPercent += progressPer;
                                    publishProgress(totalPercent);
                                    if (uploadFile(_client, itm.ImageName)) {
                                        sql = "INSERT INTO tblPivotObsImage (ImageID, InspID, PrjID, TabID, ImageName, AuditTrail_ID)" +
                                                "SELECT " + itm.ImageID + "," + itm.InspID + "," + itm.PrjID + "," + itm.TabID + ",'" + itm.ImageName + "'," +
                                                itm.AuditTrail_ID;
                                        try {
                                            stmt.execute(sql);
                                            objNcImages.MarkAsUploaded(itm);
                                            TotalUploaded++;
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                            FoundErrors = true;
                                        }
                                    }
                                }
                            }
                        }
                        objNcImages.close();


                    }



                    // Reached only when every enabled module ran without an exception escaping it.
                    // The connection is closed and the dialog dismissed here, before the result is
                    // returned.
                    con.close();
                    _ProgMsg = "Success!!";
                    publishProgress(100);
                    _ProgressDialog.dismiss();
                    // a row the server refused is still pending: report the sync incomplete, and download nothing over it
                    return FoundErrors ? 0 : 1;

                } catch (Exception ex) {
                    // An exception escaping a module lands here. Control then falls through to
                    // close the connection and return 0, and because _Section is no longer empty,
                    // Done shows the counts of what got through.
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return 0;
        }

        /**
         * Runs on the UI thread for each publishProgress call and uses only the first value.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            int total = values[0];
            ShowCustomProgress(total);
        }

        /**
         * Runs on the UI thread with doInBackground's result, so every message and the follow-on
         * download start from the UI thread.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Done(result);
        }

        /**
         * Builds one UPDATE keyed by PrjID, TabID and MainID. A non-null CloseDate selects the
         * closed form, which also writes CloseDate and leaves NextActionBy unchanged; otherwise
         * NextActionBy comes from GetNextActionBy. Both forms reset MailSent to 'N' and stamp
         * LastTabAction with the device time. Any exception while building, such as getDateWithT
         * on a null date, is printed and turns the result into an empty string.
         */
        public String getUpdateSqlForTblQaWorkMain(tblQaWorkMain itm) throws SQLException {
            String sql = "";
            try{
                boolean IsClosed = itm.CloseDate != null;
                if(IsClosed)
                {
                    sql = "UPDATE tblQaWorkMain" +
                            "\nSET Location1='"+ ReplaceApostrophe(itm.Location1) +"',ChkdBy="+ itm.ChkdBy +",Cycle="+itm.Cycle+",ChkdDate='"+ getDateWithT(itm.ChkdDate) +"',CloseDate='"+ getDateWithT(itm.CloseDate) +"'," +
                            "Notes='"+ ReplaceApostrophe(itm.Notes) +"',Contractor="+itm.Contractor+",Status='"+ itm.Status +"',DwgNo='"+ ReplaceApostrophe(itm.DwgNo) +"'," +
                            "WI_Spec='"+ReplaceApostrophe(itm.WI_Spec)+"',MailSent='N'," +
                            "LastTabAction='"+getDateWithT(QCHelper.GetCurrentDateTime())+"',IntimatedTo="+ itm.IntimatedTo +"\n" +
                            "WHERE PrjID="+ itm.PrjID +" AND TabID="+ itm.TabID +" AND MainID="+ itm.MainID +";";
                }
                else
                {
                    sql = "UPDATE tblQaWorkMain" +
                            "\nSET Location1='"+ ReplaceApostrophe(itm.Location1) +"',ChkdBy="+ itm.ChkdBy +",Cycle="+itm.Cycle+",ChkdDate='"+ getDateWithT(itm.ChkdDate) +"'," +
                            "Notes='"+ ReplaceApostrophe(itm.Notes) +"',Contractor="+itm.Contractor+",Status='"+ (itm.Status) +"',DwgNo='"+ ReplaceApostrophe(itm.DwgNo) +"'," +
                            "WI_Spec='"+ReplaceApostrophe(itm.WI_Spec)+"',IntimatedTo="+ itm.IntimatedTo +"," +
                            "MailSent='N'," +
                            "LastTabAction='"+getDateWithT(QCHelper.GetCurrentDateTime())+"',"+
                            "NextActionBy='"+GetNextActionBy()+"' \n" +
                            "WHERE PrjID="+ itm.PrjID +" AND TabID="+ itm.TabID +" AND MainID="+ itm.MainID +";";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                sql="";
            }
            return sql;
        }
        /**
         * Uses the same closed and open forms as the QA builder, without the DwgNo and WI_Spec
         * columns. An exception while building again yields an empty string, which the caller
         * treats as a skip.
         */
        public String getUpdateSqlForTblHsWorkMain(tblHsWorkMain itm) throws SQLException {
            String sql = "";
            try{
                boolean IsClosed = itm.CloseDate != null;
                if(IsClosed)
                {
                    sql = "UPDATE tblHsWorkMain" +
                            "\nSET Location1='"+ ReplaceApostrophe(itm.Location1) +"',ChkdBy="+ itm.ChkdBy +",Cycle="+itm.Cycle+",ChkdDate='"+ getDateWithT(itm.ChkdDate) +"',CloseDate='"+ getDateWithT(itm.CloseDate) +"'," +
                            "Notes='"+ ReplaceApostrophe(itm.Notes) +"',Contractor="+itm.Contractor+",Status='"+ (itm.Status) +"',MailSent='N'," +
                            "LastTabAction='"+getDateWithT(QCHelper.GetCurrentDateTime())+"',IntimatedTo="+ itm.IntimatedTo +"\n" +
                            "WHERE PrjID="+ itm.PrjID +" AND TabID="+ itm.TabID +" AND MainID="+ itm.MainID +";";
                }
                else
                {
                    sql = "UPDATE tblHsWorkMain" +
                            "\nSET Location1='"+ ReplaceApostrophe(itm.Location1) +"',ChkdBy="+ itm.ChkdBy +",Cycle="+itm.Cycle+",ChkdDate='"+ getDateWithT(itm.ChkdDate) +"'," +
                            "Notes='"+ ReplaceApostrophe(itm.Notes) +"',Contractor="+itm.Contractor+",Status='"+ (itm.Status) +"',IntimatedTo="+ itm.IntimatedTo +"," +
                            "MailSent='N'," +
                            "LastTabAction='"+getDateWithT(QCHelper.GetCurrentDateTime())+"',"+
                            "NextActionBy='"+GetNextActionBy()+"' \n" +
                            "WHERE PrjID="+ itm.PrjID +" AND TabID="+ itm.TabID +" AND MainID="+ itm.MainID +";";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                sql="";
            }
            return sql;
        }
        /**
         * The open form also rewrites CategoryID, GroupID and Observation and takes NextActionBy
         * from GetNextActionBy_Obs. The closed form writes CloseDate instead. Both forms send
         * ReAssignedTo, reset MailSent and stamp LastTabAction, and nullable texts go through
         * SqlTextOrNull.
         */
        public String getUpdateSqlForTblObsWorkMain(tblNcWorkMain itm) throws SQLException {
            String sql = "";
            try{
                boolean IsClosed = itm.CloseDate != null;
                if(IsClosed)
                {
                    sql = "UPDATE tblObsWorkMain" +
                            "\nSET ChkdBy="+itm.ChkdBy+",ChkdDate='"+getDateWithT(itm.ChkdDate)+"',CloseDate='"+getDateWithT(itm.CloseDate)+"'," +
                            "Notes="+SqlTextOrNull(itm.Notes)+"," +
                            "RootCause="+ SqlTextOrNull(itm.RootCause) +",CorrectiveAction="+ SqlTextOrNull(itm.CorrectiveAction) +"," +
                            "PreventiveAction="+ SqlTextOrNull(itm.PreventiveAction) +",Status='"+ itm.Status +"'," +
                            "MailSent='N'," +
                            "IntimatedTo="+itm.IntimatedTo+",Contractor="+itm.Contractor+"," +
                            "LastTabAction='"+getDateWithT(QCHelper.GetCurrentDateTime())+"',ReAssignedTo="+itm.ReAssignedTo+"\n" +
                            "WHERE PrjID="+ itm.PrjID +" AND TabID="+ itm.TabID +" AND MainID="+ itm.MainID +";";
                }
                else
                {
                    sql = "UPDATE tblObsWorkMain\n" +
                            "SET ChkdBy="+itm.ChkdBy+",ChkdDate='"+getDateWithT(itm.ChkdDate)+"'," +
                            "CategoryID="+itm.CategoryID+",GroupID="+itm.GroupID+"," +
                            "Observation='"+ ReplaceApostrophe(itm.Observation) +"',Notes="+ SqlTextOrNull(itm.Notes)+",RootCause="+ SqlTextOrNull(itm.RootCause)+"," +
                            "CorrectiveAction="+ SqlTextOrNull(itm.CorrectiveAction)+",PreventiveAction="+ SqlTextOrNull(itm.PreventiveAction)+"," +
                            "Status='"+ itm.Status +"',IntimatedTo="+itm.IntimatedTo+",ReAssignedTo="+itm.ReAssignedTo+"," +
                            "Contractor="+itm.Contractor+",MailSent='N'," +
                            "LastTabAction='"+getDateWithT(QCHelper.GetCurrentDateTime())+"'," +
                            "NextActionBy='"+GetNextActionBy_Obs()+"' \n" +
                            "WHERE PrjID="+ itm.PrjID +" AND TabID="+ itm.TabID +" AND MainID="+ itm.MainID +";";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                sql="";
            }
            return sql;
        }

        /**
         * Returns "M" only for a user who is neither a maker nor a subcontractor, according to
         * ActiveUser's IsMaker and IsSubContractor; otherwise it returns "C". For example, a maker
         * gets "C".
         */
        private String GetNextActionBy()
        {
            String _NActBy = "C";
            boolean isSuperUser_and_ForUnitHead = QCHelper.ActiveUser.IsSubContractor();
            boolean isMaker = QCHelper.ActiveUser.IsMaker();
            if (!isMaker && !isSuperUser_and_ForUnitHead) {
                _NActBy = "M";
            }
            return _NActBy;
        }

        /**
         * Applies the inverse of GetNextActionBy: "M" when the user is a maker or a subcontractor,
         * and "C" when neither. For example, a maker gets "M" here but "C" from GetNextActionBy.
         */
        private String GetNextActionBy_Obs()
        {
            String _NActBy = "C";
            boolean isSuperUser_and_ForUnitHead = QCHelper.ActiveUser.IsSubContractor();
            boolean isMaker = QCHelper.ActiveUser.IsMaker();
            if (isSuperUser_and_ForUnitHead || isMaker) {
                _NActBy = "M";
            }
            return _NActBy;
        }

        /**
         * Uses the same rule as GetNextActionBy_Obs, and is read only by the open form of the
         * defect update.
         */
        private String GetNextActionBy_Snag()
        {
            String _NActBy = "C";
            boolean isSuperUser_and_ForUnitHead = QCHelper.ActiveUser.IsSubContractor();
            boolean isMaker = QCHelper.ActiveUser.IsMaker();
            if (isSuperUser_and_ForUnitHead || isMaker) {
                _NActBy = "M";
            }
            return _NActBy;
        }

        /**
         * Sub updates have no closed form. They match InspID, PrjID, TabID and MainID and rewrite
         * the checker, date, Cycle, the three statuses and the two escaped texts. Any exception
         * while building gives an empty string.
         */
        public String getUpdateSqlForTblQaWorSub(tblQaWorkSub itm) throws SQLException {
            String sql = "";
            try{
                sql = "UPDATE tblQaWorkSub" +
                        "\nSET ChkdBy="+itm.ChkdBy+",Cycle="+itm.Cycle+",ChkdDate='"+ getDateWithT(itm.ChkdDate) +"'," +
                        "Status_Cont='"+ itm.Status_Cont +"',Status_Client='"+ itm.Status_Client +"'," +
                        "CurrentStatus='"+ itm.CurrentStatus +"'," +
                        "Specification='"+ ReplaceApostrophe(itm.Specification) +"',Description='"+ ReplaceApostrophe(itm.Description) +"'" +
                        "\nWHERE InspID="+ itm.InspID +" AND PrjID="+ itm.PrjID +" AND TabID="+ itm.TabID +" AND MainID="+ itm.MainID +";";

            } catch (Exception ex) {
                ex.printStackTrace();
                sql="";
            }
            return sql;
        }

        /**
         * Built the same way as the QA sub update, against tblHsWorkSub.
         */
        public String getUpdateSqlForTblHsWorSub(tblHsWorkSub itm) {
            String sql = "";
            try{
                sql = "UPDATE tblHsWorkSub" +
                        "\nSET ChkdBy="+itm.ChkdBy+",Cycle="+itm.Cycle+",ChkdDate='"+ getDateWithT(itm.ChkdDate) +"'," +
                        "Status_Cont='"+ itm.Status_Cont +"',Status_Client='"+ itm.Status_Client +"',CurrentStatus='"+ itm.CurrentStatus +"'," +
                        "Specification='"+ ReplaceApostrophe(itm.Specification) +"',Description='"+ ReplaceApostrophe(itm.Description) +"'" +
                        "\nWHERE InspID="+ itm.InspID +" AND PrjID="+ itm.PrjID +" AND TabID="+ itm.TabID +" AND MainID="+ itm.MainID +";";
            } catch (Exception ex) {
                ex.printStackTrace();
                sql="";
            }
            return sql;
        }

        /**
         * The closed form writes CloseDate and omits IntimatedTo, ReAssignedTo and NextActionBy;
         * the open form writes those three instead. Both forms are keyed by PrjID, TabID and
         * DfctID. There is no catch here, so an exception while building reaches the caller.
         */
        public String getUpdateSqlStatementForTblDefects(tblDefects itm) throws SQLException {
            String sql = "";
            boolean IsClosed = itm.CloseDate != null;
            if(IsClosed)
            {
                sql = "UPDATE tblDefects" +
                        "\nSET ChkdUser='" + itm.ChkdUser + "',ChkdDate='" + getDateWithT(itm.ChkdDate) + "'," +
                        "CloseDate='"+ getDateWithT(itm.CloseDate) +"',ExpDate='" + getDateWithT(itm.ExpDate) + "'," +
                        "Notes='" + ReplaceApostrophe(itm.Notes) + "'," +
                        "Contractor=" + itm.Contractor + ",ChkdBy=" + itm.ChkdBy + ",UID=" + itm.UID + "," +
                        "Status='" + itm.Status + "',MailSend='N',Orient='" + itm.Orient +
                        "',DfctType='" + itm.DfctType + "'," +
                        "LastTabAction='" + getDateWithT(QCHelper.GetCurrentDateTime()) + "' " +
                        "WHERE PrjID=" + itm.PrjID + " AND TabID=" + itm.TabID + " AND DfctID=" + itm.DfctID + ";";
            }
            else
            {
                sql = "UPDATE tblDefects" +
                        "\nSET ChkdUser='" + itm.ChkdUser + "',ChkdDate='" + getDateWithT(itm.ChkdDate) + "'," +
                        "ExpDate='" + getDateWithT(itm.ExpDate) + "',Notes='" + ReplaceApostrophe(itm.Notes) + "'," +
                        "Contractor=" + itm.Contractor +
                        ",IntimatedTo=" + itm.IntimatedTo +
                        ",ReAssignedTo=" + itm.ReAssignedTo +
                        ",ChkdBy=" + itm.ChkdBy + ",UID=" + itm.UID + "," +
                        "Status='" + itm.Status + "',MailSend='N',Orient='" + itm.Orient + "'," +
                        "DfctType='" + itm.DfctType + "',LastTabAction='" + getDateWithT(QCHelper.GetCurrentDateTime()) + "',"+
                        "NextActionBy='"+GetNextActionBy_Snag()+"' " +
                        "\n WHERE PrjID=" + itm.PrjID + " AND TabID=" + itm.TabID + " AND DfctID=" + itm.DfctID + ";";
            }

            return sql;
        }


        /**
         * Sets a data timeout of 100000 ms, connects to the file-server host on port 28 and logs
         * in. Binary file type and passive mode are set only when the last reply is a positive
         * completion. Binary type keeps the image bytes unchanged in transfer, and passive mode
         * has the client open the data connection. Returns the login result; any network error is
         * printed and gives false.
         */
        public boolean connnectingwithFTPAndUpload(final FTPClient _client) {
            boolean loggedIn = false;
            try {
                _client.setDataTimeout(100000);
                _client.connect(InetAddress.getByName(QCHelper.GetFileServerHost()), 28);
                String username = "FTP_USERNAME";
                String password = "FTP_PASSWORD";
                loggedIn = _client.login(username, password);
                if (FTPReply.isPositiveCompletion(_client.getReplyCode())) {
                    _client.setFileType(FTP.BINARY_FILE_TYPE);
                    _client.enterLocalPassiveMode();
                }
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return loggedIn;
        }

        /**
         * Sends the local photo to the remote path built by getURLstring. Returns false when the
         * local file does not exist, when storeFile reports failure, or when any exception occurs.
         */
        public boolean uploadFile(final FTPClient _client, String imageName) {
            boolean isuploaded = false;
            try {
                File uploadImageFile = getUploadImageFile(imageName);
                if (uploadImageFile.exists()) {
                    String dftURL = getURLstring(imageName);
                    FileInputStream input = new FileInputStream(uploadImageFile);
                    isuploaded = _client.storeFile(dftURL, input);
                    input.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return isuploaded;
        }
        /**
         * Photos from every module go to the same remote folder, with one subfolder per active
         * project id. The image name is used exactly as given.
         */
        private String getURLstring(String imageName) {
            return "/SiteCo/DfctImages/"+QCHelper.ActiveProject.PID+"/"+imageName;

        }

        /**
         * The local file is looked up under the photo folder of the active project, not of the
         * project id stored on the photo row.
         */
        private File getUploadImageFile(String uploadImageName) {
            String filepath = QCHelper.PathProjectFiles+"/Photos/Project_Id_" + QCHelper.ActiveProject.PID +
                    "/" + uploadImageName;
            // Create a new file object
            File imgFile = new File(filepath);
            return imgFile;
        }
    }

    /**
     * Replaces every space with a T, so a value written as date, space, time becomes date, T, time
     * inside the SQL literal. A null argument throws NullPointerException.
     */
    private String getDateWithT(String CurrentDateTime) {
        return CurrentDateTime.replace(' ', 'T');
    }
    /**
     * Doubles each apostrophe so the text can sit inside a single-quoted SQL literal; for example,
     * it's becomes it''s. A null argument passes through as null.
     */
    private String ReplaceApostrophe(String src){
        return src == null ? null : src.replace("'", "''");
    }
    /** The text quoted for SQL, or NULL where it holds none. */
    private String SqlTextOrNull(String src){
        // Turns a null into the unquoted keyword NULL, and escapes and quotes any other text, so
        // it's gives 'it''s'. Quoting ReplaceApostrophe's result directly would turn a null into
        // the letters null, because Java string concatenation renders null that way.
        return src == null ? "NULL" : "'" + ReplaceApostrophe(src) + "'";
    }

    /**
     * Maps the task's result. On 0 it dismisses the dialog and shows the no-internet message if
     * _Section is still empty, or an incomplete message with counts otherwise. On -1 it shows the
     * authorization message. Any other value starts the download chosen by _FromDownload. Example:
     * TotalRec 12 and TotalUploaded 9 give Pending 3.
     */
    private void Done(Integer result) {
        if(result==0)
        {
            _ProgressDialog.dismiss();
            if(_Section.length() == 0) {
                QCHelper.ShowNoInternetMessage(_activity);
            }
            else
            {
                String msg = "Internet Failure, Sync Incomplete. Please try again.\nTotal Records: "+TotalRec+" Uploaded: "+TotalUploaded+" Pending: "+(TotalRec-TotalUploaded)+"";
                QCHelper.ShowInformationMessage(_activity, msg);
            }
        }
        else if(result==-1){
            _ProgressDialog.dismiss();
            QCHelper.ShowInformationMessage(_activity, "Authorization failed. Please contact Admin");
        }
        else {
            // On a clean run doInBackground has already dismissed the dialog, and the download
            // class takes over from here.
            if(_FromDownload)
            {
                DownloadWithOptions();
            }
            else{
                DownloadData();
            }
        }
    }

    /**
     * Sets the bar value and the current _ProgMsg together, so the text always matches the latest
     * step. Any exception from the dialog is printed and ignored.
     */
    private void ShowCustomProgress(int progress) {
        try {
            this._ProgressDialog.setProgress(progress);
            this._ProgressDialog.setMessage(this._ProgMsg);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reloads the active project with only the fourth option set, through a new QCDownloadData
     * built on the same activity.
     */
    private void DownloadData() {
        QCHelper.SelectedProjectToDownload=QCHelper.ActiveProject;
        QCDownloadData downloadData = new QCDownloadData(_activity, true);
        downloadData.startDownloadFromSync(false, false,
                false, true);
    }

    /**
     * Downloads the project stored by UploadBforeDownload, passing the four options as they were
     * given.
     */
    private void DownloadWithOptions() {
        QCHelper.SelectedProjectToDownload =this._Prjoject;
        QCDownloadData downloadData = new QCDownloadData(_activity, true);
        downloadData.startDownloadFromSync(this._isDownloadUsersProjectCompanyInfo, this._isDownloadCheckListInfo,
                this._isDownloadLevelsInfo, this._isDownloadInspInfo);
    }

    /**
     * Adds to TotalRec the size of each pending selection, using the same new and modified queries
     * the upload loops use, for every module the sync mode enables, reading the project database.
     * Example: SyncMod "Snag" with 3 new defects, 2 modified defects and 4 new photos adds 9. Any
     * exception is printed and leaves TotalRec at the sum reached so far.
     */
    private void FindTotalRecs() {
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
        try {
            if (QCHelper.SyncMod.equals("QA") || QCHelper.SyncMod.equals("ALL")) {
                tblQaWorkMainArrayList obj1 = new tblQaWorkMainArrayList(_activity.getApplicationContext());
                obj1.open();
                obj1.QuerySelectAllNewRecordsAreYes();
                obj1.close();
                TotalRec += obj1.size();
                tblQaWorkSubArrayList obj1Sub = new tblQaWorkSubArrayList(_activity.getApplicationContext());
                obj1Sub.open();
                obj1Sub.QuerySelectAllNewRecordsAreYes();
                obj1Sub.close();
                TotalRec += obj1Sub.size();
                tblQaWorkMainArrayList obj2 = new tblQaWorkMainArrayList(_activity.getApplicationContext());
                obj2.open();
                obj2.QuerySelectAllModifiedsAreYes();
                obj2.close();
                TotalRec += obj2.size();
                tblQaWorkSubArrayList obj2Sub = new tblQaWorkSubArrayList(_activity.getApplicationContext());
                obj2Sub.open();
                obj2Sub.QuerySelectAllModifiedsAreYes();
                obj2Sub.close();
                TotalRec += obj2Sub.size();
                tblQaWorkMainAuditTrailArrayList obj3 = new tblQaWorkMainAuditTrailArrayList(_activity.getApplicationContext());
                obj3.open();
                obj3.QuerySelectAllNewRecordsAreYes();
                obj3.close();
                TotalRec += obj3.size();
                tblQaWorkSubAuditTrailArrayList obj3Sub = new tblQaWorkSubAuditTrailArrayList(_activity.getApplicationContext());
                obj3Sub.open();
                obj3Sub.QuerySelectAllNewRecordsAreYes();
                obj3Sub.close();
                TotalRec += obj3Sub.size();
                tblPivotChkListImageArrayList tblQaWorkImages = new tblPivotChkListImageArrayList(_activity.getApplicationContext());
                tblQaWorkImages.open();
                tblQaWorkImages.querySelectAllNewRecordsAreYes();
                tblQaWorkImages.close();
                int tmpTotalRec = tblQaWorkImages.size();
                TotalRec += tmpTotalRec;
            }

            if (QCHelper.SyncMod.equals("HS") || QCHelper.SyncMod.equals("ALL")) {
                tblHsWorkMainArrayList obj1 = new tblHsWorkMainArrayList(_activity.getApplicationContext());
                obj1.open();
                obj1.QuerySelectAllNewRecordsAreYes();
                obj1.close();
                TotalRec += obj1.size();
                tblHsWorkSubArrayList obj1Sub = new tblHsWorkSubArrayList(_activity.getApplicationContext());
                obj1Sub.open();
                obj1Sub.QuerySelectAllNewRecordsAreYes();
                obj1Sub.close();
                TotalRec += obj1Sub.size();
                tblHsWorkMainArrayList obj2 = new tblHsWorkMainArrayList(_activity.getApplicationContext());
                obj2.open();
                obj2.QuerySelectAllModifiedsAreYes();
                obj2.close();
                TotalRec += obj2.size();
                tblHsWorkSubArrayList obj2Sub = new tblHsWorkSubArrayList(_activity.getApplicationContext());
                obj2Sub.open();
                obj2Sub.QuerySelectAllModifiedsAreYes();
                obj2Sub.close();
                TotalRec += obj2Sub.size();
                tblHsWorkMainAuditTrailArrayList obj3 = new tblHsWorkMainAuditTrailArrayList(_activity.getApplicationContext());
                obj3.open();
                obj3.QuerySelectAllNewRecordsAreYes();
                obj3.close();
                TotalRec += obj3.size();
                tblHsWorkSubAuditTrailArrayList obj3Sub = new tblHsWorkSubAuditTrailArrayList(_activity.getApplicationContext());
                obj3Sub.open();
                obj3Sub.QuerySelectAllNewRecordsAreYes();
                obj3Sub.close();
                TotalRec += obj3Sub.size();
                tblPivotHsImageArrayList tblHsWorkImages = new tblPivotHsImageArrayList(_activity.getApplicationContext());
                tblHsWorkImages.open();
                tblHsWorkImages.querySelectAllNewRecordsAreYes();
                tblHsWorkImages.close();
                int tmpTotalRec = tblHsWorkImages.size();
                TotalRec += tmpTotalRec;
            }

            if (QCHelper.SyncMod.equals("Snag") || QCHelper.SyncMod.equals("ALL")) {
                tblDefectsArrayList objDefects = new tblDefectsArrayList(_activity.getApplicationContext());
                objDefects.open();
                objDefects.querySelectAllNewRecordsAreYes();
                objDefects.close();
                TotalRec += objDefects.size();

                tblDefectsArrayList objDefectsM = new tblDefectsArrayList(_activity.getApplicationContext());
                objDefectsM.open();
                objDefectsM.querySelectAllModifiedsAreYes();
                objDefectsM.close();
                TotalRec += objDefectsM.size();

                tblPivotSnagImageArrayList objPivotPhotos = new tblPivotSnagImageArrayList(_activity.getApplicationContext());
                objPivotPhotos.open();
                objPivotPhotos.querySelectAllNewRecordsAreYes();
                objPivotPhotos.close();
                int tmpTotalRec = objPivotPhotos.size();
                TotalRec += tmpTotalRec;
            }

            if (QCHelper.SyncMod.equals("Obs") || QCHelper.SyncMod.equals("ALL")) {
                tblNcWorkMainArrayList obj1 = new tblNcWorkMainArrayList(_activity.getApplicationContext());
                obj1.open();
                obj1.QuerySelectAllNewRecordsAreYes();
                obj1.close();
                TotalRec += obj1.size();

                tblNcWorkMainArrayList obj2 = new tblNcWorkMainArrayList(_activity.getApplicationContext());
                obj2.open();
                obj2.QuerySelectAllModifiedsAreYes();
                obj2.close();
                TotalRec += obj2.size();

                tblPivotNcImageArrayList tblNcWorkImages = new tblPivotNcImageArrayList(_activity.getApplicationContext());
                tblNcWorkImages.open();
                tblNcWorkImages.querySelectAllNewRecordsAreYes();
                tblNcWorkImages.close();
                int tmpTotalRec = tblNcWorkImages.size();
                TotalRec += tmpTotalRec;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the local QA main audit-trail table, records the given row through AddAuditTrial, and
     * closes the table. A SQLException is printed and changes neither the counters nor
     * FoundErrors.
     */
    public void AddAuditTrail(tblQaWorkMain itm) {
        tblQaWorkMainAuditTrailArrayList objAudit = new tblQaWorkMainAuditTrailArrayList(_activity);
        try {
            objAudit.open();
            objAudit.AddAuditTrial(itm);
            objAudit.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does the same as the QA overload, against the local HS main audit-trail table.
     */
    public void AddAuditTrail(tblHsWorkMain itm) {
        tblHsWorkMainAuditTrailArrayList objAudit = new tblHsWorkMainAuditTrailArrayList(_activity);
        try {
            objAudit.open();
            objAudit.AddAuditTrial(itm);
            objAudit.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records an NC main row in the local NC audit-trail table, which the Obs module's audit step
     * later reads.
     */
    public void AddAuditTrail(tblNcWorkMain itm) {
        tblNcWorkMainAuditTrailArrayList objAudit = new tblNcWorkMainAuditTrailArrayList(_activity);
        try {
            objAudit.open();
            objAudit.AddAuditTrial(itm);
            objAudit.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records a QA sub row through addAuditTrial on the sub audit-trail table. A SQLException is
     * printed and ignored.
     */
    public void AddAuditTrail(tblQaWorkSub itm) {
        tblQaWorkSubAuditTrailArrayList objAudit = new tblQaWorkSubAuditTrailArrayList(_activity);
        try {
            objAudit.open();
            objAudit.addAuditTrial(itm);
            objAudit.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records an HS sub row in the local HS sub audit-trail table. A SQLException is printed and
     * ignored.
     */
    public void AddAuditTrail(tblHsWorkSub itm) {
        tblHsWorkSubAuditTrailArrayList objAudit = new tblHsWorkSubAuditTrailArrayList(_activity);
        try {
            objAudit.open();
            objAudit.addAuditTrial(itm);
            objAudit.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }
}
