/*
 * Copies data from a central SQL Server database over JDBC into local SQLite tables, and fetches
 * missing inspection photos over HTTP, while a horizontal progress dialog shows each step. Each
 * public entry method sets _fromActivityNo and the download flags, then starts the inner
 * AsyncTask. Its doInBackground reads those fields together with static state in QCHelper: the
 * selected project, the active user, SyncMod and the database paths. QCHelper.PathFileDbQCop is
 * set before each group of tables is written, pointing either at the master database path or at
 * the selected project's database file. onPostExecute passes the 0 or 1 result to Done, which
 * reports the failure or moves on to the next screen according to _fromActivityNo.
 */
package com.garbemex.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.garbemex.activities.QCInitialAct;
import com.garbemex.tables.tblChkListCategoryArrayList;
import com.garbemex.tables.tblChkListGroupArrayList;
import com.garbemex.tables.tblChkListItemArrayList;
import com.garbemex.tables.tblCompanyArrayList;
import com.garbemex.tables.tblDefectsArrayList;
import com.garbemex.tables.tblDisciplineArrayList;
import com.garbemex.tables.tblHsWorkMainArrayList;
import com.garbemex.tables.tblHsWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblHsWorkSubArrayList;
import com.garbemex.tables.tblHsWorkSubAuditTrailArrayList;
import com.garbemex.tables.tblHseCategoryArrayList;
import com.garbemex.tables.tblHseGroupArrayList;
import com.garbemex.tables.tblHseItemArrayList;
import com.garbemex.tables.tblItmDfctsArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblLocalMaxIDsArrayList;
import com.garbemex.tables.tblNcWorkMainArrayList;
import com.garbemex.tables.tblNcWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblPivotChkListImage;
import com.garbemex.tables.tblPivotChkListImageArrayList;
import com.garbemex.tables.tblPivotHsImage;
import com.garbemex.tables.tblPivotHsImageArrayList;
import com.garbemex.tables.tblPivotNcImage;
import com.garbemex.tables.tblPivotNcImageArrayList;
import com.garbemex.tables.tblPivotSnagImage;
import com.garbemex.tables.tblPivotSnagImageArrayList;
import com.garbemex.tables.tblProjectsArrayList;
import com.garbemex.tables.tblQaWorkMainArrayList;
import com.garbemex.tables.tblQaWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblQaWorkSubArrayList;
import com.garbemex.tables.tblQaWorkSubAuditTrailArrayList;
import com.garbemex.tables.tblSubItmArrayList;
import com.garbemex.tables.tblUserMappingArrayList;
import com.garbemex.tables.tblUsersArrayList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * An instance is set up for one run. The entry method writes the flags and _fromActivityNo, and
 * the background task then reads them directly as outer-class fields, so they must be set before
 * execute is called.
 */
public class QCDownloadData {
    /**
     * The activity hosts the dialogs and supplies the application context for every table wrapper.
     * When _fromActivityNo is 2, Done also casts it to QCInitialAct, so mode 2 must be started
     * from that activity.
     */
    private Activity _activity;
    /**
     * This stays null when the constructor is given showProgress false. Done checks for null
     * before dismissing, and ShowCustomProgress catches the exception a null dialog would raise.
     */
    private ProgressDialog _ProgressDialog;
    /**
     * Each flag enables one group of tables. The same flags also weight _nFiles:
     * users/projects/company adds 3, checklists add 2 and levels add 4.
     */
    private boolean _isDownloadUsersProjectCompanyInfo=false ,_isDownloadCheckListInfo = false, _isDownloadLevelsInfo=false;
    /**
     * This gates two passes. Before the table downloads it builds the list of photos to fetch;
     * afterwards it downloads the inspection tables and the photos themselves.
     */
    private boolean _isDownloadInspInfo=false;
    /**
     * Done shows the generic no-internet message while this is empty, and the "Sync Incomplete"
     * message otherwise.
     */
    private String _Section = "";
    /**
     * Written on the background thread and read on the UI thread by ShowCustomProgress. The dialog
     * therefore shows whichever message was set last when the queued progress update finally runs.
     */
    private String _ProgMsg;
    /**
     * Filled from QCHelper.ActiveUser.uid, narrowed to int. It is concatenated into the WHERE
     * clauses so that only records the user raised, or was intimated to, are downloaded.
     */
    private int ActiveUsrID = 0;

    /*Constructor*/
    public QCDownloadData(Activity activity,boolean showProgress){
        // Stored before the dialog is built, because the ProgressDialog constructor needs it as
        // its context.
        _activity = activity;
        // The dialog is shown at once, before any download starts, so it is already visible when
        // the first publishProgress arrives.
        if(showProgress) {
            _ProgressDialog = new ProgressDialog(_activity);
            _ProgressDialog.setTitle("QCop");
            _ProgMsg = "";
            _ProgressDialog.setMessage("");
            // Determinate mode with a maximum of 100, because every value passed to
            // publishProgress is treated as a percentage.
            _ProgressDialog.setIndeterminate(false);
            _ProgressDialog.setMax(100);
            _ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the user cannot dismiss it with the back key. It closes only
            // through the explicit dismiss calls.
            _ProgressDialog.setCancelable(false);
            _ProgressDialog.show();
        }
    }

    /*Only checks the connection and refreshes the project list; returns once both are done*/
    public void TryConnectToCentralServer() throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException, InterruptedException, ExecutionException {
        //*Note: _fromActivityNo defines from which activity the download has been started*
        _fromActivityNo=1;
        // Mode 1 only checks the connection and replaces the local project list. doInBackground
        // returns early, before any other flag is read.
        QCDownloadFilesAsyncTask qcDownloadFilesAsyncTask = new QCDownloadFilesAsyncTask();
        // get() blocks the calling thread until doInBackground has returned. On return,
        // QCHelper.IsConnectedToCentralServer and AllProjectsArrayListToDownload already reflect
        // the attempt. Any exception from get() is passed to the caller.
        qcDownloadFilesAsyncTask.execute(false,false, false).get();
    }

    /*Started from QCInitialAct*/
    public void startDownloadFromInitialAct() throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
        //*Note: _fromActivityNo defines from which activity the download has been started*
        _fromActivityNo=2;
        // Mode 2 downloads only users, user mapping, projects and all companies. The other flags
        // keep their initial false values on a new instance.
        _isDownloadUsersProjectCompanyInfo = true;
        QCDownloadFilesAsyncTask qCDownloadFilesAsyncTask = new QCDownloadFilesAsyncTask();
        // Returns without waiting. When the task succeeds, Done calls navigateToLoginAct on the
        // QCInitialAct.
        qCDownloadFilesAsyncTask.execute(true,false, false);
    }

    //Started from Sync
    public void startDownloadFromSync( Boolean isDownloadUsersProjectCompanyInfo, Boolean isDownloadCheckListInfo, Boolean isDownloadLevelInfo, Boolean isDownloadInspInfo ){
        //*Note: _fromActivityNo defines from which activity the download has been started*
        _fromActivityNo=3;
        // The Boolean parameters are auto-unboxed into primitive fields here, so a null argument
        // throws NullPointerException before the task starts.
        this._isDownloadUsersProjectCompanyInfo = isDownloadUsersProjectCompanyInfo;
        this._isDownloadCheckListInfo = isDownloadCheckListInfo;
        this._isDownloadLevelsInfo = isDownloadLevelInfo;
        this._isDownloadInspInfo = isDownloadInspInfo;

        // Mode 3 needs QCHelper.SelectedProjectToDownload.PID greater than 0. Otherwise
        // doInBackground returns 0 before it connects, and Done shows the failure message.
        QCDownloadFilesAsyncTask qcDownloadFilesAsyncTask = new QCDownloadFilesAsyncTask();
        qcDownloadFilesAsyncTask.execute(true,true, true);
    }

    /**
     * Runs on the UI thread with the task result: 0 means failure, anything else success. Only the
     * failure branch dismisses the dialog here, because the success path already dismisses it at
     * the end of doInBackground.
     */
    private void Done(int intResult) {
        if (intResult == 0) {
            if (_ProgressDialog != null) _ProgressDialog.dismiss();

            // The message depends only on whether _Section is empty, not on where the failure
            // happened.
            if(_Section.length()==0) {
                QCHelper.ShowNoInternetMessage(_activity);
            }
            else{
                QCHelper.ShowInformationMessage(_activity, "Internet Failure, Sync Incomplete. Please try again.");
            }
        }
        else {
            // On success, mode 2 opens the login screen. Mode 3 either refreshes notifications or
            // closes the activity. Mode 1 does nothing here, because its caller waits on get() and
            // reads the static state itself.
            if(_fromActivityNo==2){
                ((QCInitialAct)_activity).navigateToLoginAct();
            }
            else if(_fromActivityNo>1){
                // A non-empty SyncMod means a module sync was requested. It is cleared before
                // RefreshNotifications, so the next run starts from an empty mode unless one is
                // set again. Otherwise the hosting activity is closed.
                if(QCHelper.SyncMod.length()>0) {
                    QCHelper.SyncMod =  "";
                    QCHelper.QcSelectTask.RefreshNotifications();
                }
                else{
                    _activity.finish();
                }
            }
        }
    }

    /**
     * Moves the bar to nPer and shows the current _ProgMsg. Any exception, including the one from
     * a null dialog, is printed and ignored, so a progress update never stops the task.
     */
    private void ShowCustomProgress(int nPer) {
        try {
            _ProgressDialog.setProgress(nPer);
            _ProgressDialog.setMessage(_ProgMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Defines where the download was started: 1 connection check, 2 QCInitialAct, 3 Sync*/
    private int _fromActivityNo;
    /**
     * Inner, non-static class, so it reads the outer flags, _ProgMsg and _activity directly. The
     * Integer progress values are percentages; the Integer result is 0 for failure and 1 for
     * success.
     */
    public class QCDownloadFilesAsyncTask extends AsyncTask<Boolean, Integer, Integer> {
        /**
         * Summed in doInBackground as photo count plus group weights plus 1. For example, all four
         * flags with 5 photos queued give 5+3+2+4+2+1 = 17.
         */
        private double _nFiles = 0;
        private int _nthFile = 1;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(Boolean... params) {
            // Reads its behaviour from _fromActivityNo and the outer flags set before execute. Any
            // exception thrown after the connection opens is caught at the end and turned into 0,
            // so tables written before the failure keep their new contents while later ones stay
            // as they were.
            try{
                // Cleared first, so a failed connection or a mode other than 1 leaves it false.
                // Only the mode 1 branch sets it to true.
                QCHelper.IsConnectedToCentralServer=false;
                // In sync mode the project's database path and tables are created before any table
                // is written.
                if(_fromActivityNo==3) {
                    if(QCHelper.SelectedProjectToDownload.PID<=0) return 0;
                    // Prepares the database path; the tables are created in the next line, before
                    // any download writes to them.
                    QCHelper.CreateDbPath();
                    QCHelper.createAllTablesIfNotCreated(_activity,QCHelper.SelectedProjectToDownload.PID);
                }

                Connection con;
                try{
                    // Loads the jTDS driver class by reflection so DriverManager can resolve the
                    // connection string. A missing driver, a bad connection string or an
                    // unreachable server all end here with 0.
                    Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                    con = DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
                } catch (Exception ex) {
                    return 0;
                }

                // The connection check stops after this block and never reaches the progress or
                // download steps below.
                if(_fromActivityNo==1) {
                    if(con!=null) {
                        try {
                            // Set to true before the query runs. If the project query then fails,
                            // the method returns 0 while the flag stays true.
                            QCHelper.IsConnectedToCentralServer = true;
                            Statement stmt = con.createStatement();
                            ResultSet rs = stmt.executeQuery("select * from tblProject");

                            // Stored in QCHelper so the caller of TryConnectToCentralServer can
                            // read it after get() returns. The local table is emptied and then
                            // refilled from the result set, so the list always matches the server
                            // after a successful run.
                            QCHelper.AllProjectsArrayListToDownload = new tblProjectsArrayList(_activity.getApplicationContext());
                            QCHelper.AllProjectsArrayListToDownload.open();QCHelper.AllProjectsArrayListToDownload.deleteAllData();
                            QCHelper.AllProjectsArrayListToDownload.ExportDBDataToSQLite(rs);
                            QCHelper.AllProjectsArrayListToDownload.close();
                        } catch (Exception ex) {
                            return 0;
                        }
                    }
                    // Reached on success, and also when con is null.
                    return 1;
                }

                // 6 percent marks that the connection is open and the download has started.
                publishProgress(6);

                // One Statement serves every query below. Each executeQuery is used only after the
                // previous result set has been passed to its table wrapper.
                Statement stmt = con.createStatement();
                ArrayList<String> listAllImagesDownload;
                listAllImagesDownload = new ArrayList<>();
                // Stays 0 unless inspection data is requested, so the photo loop below has nothing
                // to fetch in that case.
                double dbTotalImages = 0;
                // The photo list is built before the inspection tables are replaced. Each module
                // reads its local image table first and compares it with the server's current
                // list.
                if(_isDownloadInspInfo) {
                    //QA Pic
                    _ProgMsg = "Checking for new QA Photos..";
                    publishProgress(7);
                    // Points the database path at the selected project's database before its local
                    // image tables are read.
                    QCHelper.PathFileDbQCop = QCHelper.PathProjectFiles + "/Database/Project_Id_" + QCHelper.SelectedProjectToDownload.PID + "/" + QCHelper.DBNAME;
                    ActiveUsrID=(int)QCHelper.ActiveUser.uid;
                    int ProjectID = QCHelper.SelectedProjectToDownload.PID;
                    // SyncMod chooses the module: "QA", "HS", "Snag", "Obs" or "ALL". Any other
                    // value skips all four photo sections and leaves the list empty.
                    if(QCHelper.SyncMod.equals("QA") || QCHelper.SyncMod.equals("ALL")) {
                        // The local image rows are read before dbTable replaces the table. This
                        // keeps the names as they were before this sync, so they can be compared
                        // with the server's names.
                        tblPivotChkListImageArrayList localTable = new tblPivotChkListImageArrayList(_activity.getApplicationContext());
                        localTable.open();
                        localTable.querySelectAll();
                        localTable.close();

                        // Limits images to QA inspections of this project whose main record is not
                        // Closed and which the user raised or was intimated to. Images are joined
                        // to sub rows on InspID/TabID/PrjID, and sub rows to main rows on
                        // MainID/TabID/PrjID.
                        ResultSet rs = stmt.executeQuery("SELECT I.InternalID, I.ImageID, I.InspID, I.PrjID, I.ChkID, I.TabID, I.ImageName, I.New, I.AuditTrail_ID, I.ImageSubID, I.Cycle "
                                + " FROM tblPivotChklistImage I  INNER JOIN tblQaWorkSub S ON I.InspID=S.InspID And I.TabID=S.TabID AND I.PrjID=S.PrjID "
                                + "INNER JOIN tblQaWorkMain M ON M.MainID=S.MainID And M.TabID=S.TabID And M.PrjID=S.PrjID "
                                + "WHERE M.PrjID="+ ProjectID+" AND M.Status !='Closed' " +
                                "And (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+")");

                        tblPivotChkListImageArrayList dbTable = new tblPivotChkListImageArrayList(_activity.getApplicationContext());
                        dbTable.open();dbTable.deleteAllData();
                        dbTable.ExportDBDataToSQLite(rs);
                        dbTable.close();

                        // A name is queued when it is new compared with the local rows, or when
                        // its file is missing from the photo folder, and only once across all
                        // modules. Example: local a.jpg and b.jpg, server b.jpg and c.jpg, b.jpg
                        // deleted from disk; the queue gets b.jpg and c.jpg.
                        ArrayList<String> LocalImages = new ArrayList<>();
                        for (tblPivotChkListImage imageObj : localTable)
                            LocalImages.add(imageObj.ImageName);
                        for (tblPivotChkListImage imageObj : dbTable) {
                            if (!LocalImages.contains(imageObj.ImageName) || isImageFileMissing(imageObj.ImageName))
                                if (!listAllImagesDownload.contains(imageObj.ImageName)) listAllImagesDownload.add(imageObj.ImageName);
                        }
                    }

                    //HS Pic
                    _ProgMsg = "Checking for new HS Photos..";
                    publishProgress(8);
                    // Follows the same read-local, replace, compare steps as the QA section, using
                    // the HS image and work tables.
                    if(QCHelper.SyncMod.equals("HS") || QCHelper.SyncMod.equals("ALL")) {
                        tblPivotHsImageArrayList localTable1 = new tblPivotHsImageArrayList(_activity.getApplicationContext());
                        localTable1.open();
                        localTable1.querySelectAll();
                        localTable1.close();

                        ResultSet rs1 = stmt.executeQuery("SELECT I.InternalID, I.ImageID, I.InspID, I.PrjID, I.TabID, I.ImageName, I.New, I.AuditTrail_ID "
                                + " FROM tblPivotHsImage I  INNER JOIN tblHsWorkSub S ON I.InspID=S.InspID And I.TabID=S.TabID AND I.PrjID=S.PrjID "
                                + " INNER JOIN tblHsWorkMain M ON M.MainID=S.MainID And M.TabID=S.TabID And M.PrjID=S.PrjID "
                                + " WHERE M.PrjID="+ProjectID+" AND M.Status !='Closed' " +
                                "And (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+")");

                        tblPivotHsImageArrayList dbTable1 = new tblPivotHsImageArrayList(_activity.getApplicationContext());
                        dbTable1.open(); dbTable1.deleteAllData();
                        dbTable1.ExportDBDataToSQLite(rs1);
                        dbTable1.close();

                        ArrayList<String> LocalImages1 = new ArrayList<>();
                        for (tblPivotHsImage imageObj : localTable1)
                            LocalImages1.add(imageObj.ImageName);
                        for (tblPivotHsImage imageObj : dbTable1) {
                            if (!LocalImages1.contains(imageObj.ImageName) || isImageFileMissing(imageObj.ImageName))
                                if (!listAllImagesDownload.contains(imageObj.ImageName)) listAllImagesDownload.add(imageObj.ImageName);
                        }
                    }

                    //SnagPic
                    _ProgMsg = "Checking for new Snag Photos..";
                    publishProgress(10);
                    if(QCHelper.SyncMod.equals("Snag") || QCHelper.SyncMod.equals("ALL")) {
                        tblPivotSnagImageArrayList localTable2 = new tblPivotSnagImageArrayList(_activity.getApplicationContext());
                        localTable2.open();localTable2.querySelectAll();
                        localTable2.close();

                        ResultSet rs2;
                        // Subcontractors get snag images by their company in the Contractor
                        // column, and other users by RaisedBy or IntimatedTo. Both queries drop
                        // defects whose status is Closed or Conditional.
                        if(QCHelper.ActiveUser.IsSubContractor())rs2 = stmt.executeQuery("SELECT * FROM tblPivotSnagImage I "
                                + "INNER JOIN tblDefects D ON I.DfctID=D.DfctID And I.TabID=D.TabID AND I.PrjID=D.PrjID "
                                + "WHERE I.PrjID="+ProjectID+" AND D.Status Not IN ('Closed','Conditional') And (Contractor="+QCHelper.ActiveUser.CompanyID+")");
                        else rs2 = stmt.executeQuery("SELECT * FROM tblPivotSnagImage I "
                                + "INNER JOIN tblDefects D ON I.DfctID=D.DfctID And I.TabID=D.TabID AND I.PrjID=D.PrjID "
                                + "WHERE I.PrjID="+ProjectID+" AND D.Status Not IN ('Closed','Conditional') And (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+")");

                        tblPivotSnagImageArrayList dbTable2 = new tblPivotSnagImageArrayList(_activity.getApplicationContext());
                        dbTable2.open();dbTable2.deleteAllData();
                        dbTable2.ExportDBDataToSQLite(rs2);
                        dbTable2.close();

                        ArrayList<String> LocalImages2 = new ArrayList<>();
                        for (tblPivotSnagImage imageObj : localTable2)
                            LocalImages2.add(imageObj.ImageName);
                        for (tblPivotSnagImage imageObj : dbTable2) {
                            if (!LocalImages2.contains(imageObj.ImageName) || isImageFileMissing(imageObj.ImageName))
                                if (!listAllImagesDownload.contains(imageObj.ImageName)) listAllImagesDownload.add(imageObj.ImageName);
                        }
                    }

                    //ObsPic
                    publishProgress(13);
                    // Observation images are queried from tblPivotObsImage, joined on InspID to
                    // the MainID of tblObsWorkMain, and stored through the Nc image table wrapper.
                    if(QCHelper.SyncMod.equals("Obs") || QCHelper.SyncMod.equals("ALL")) {
                        tblPivotNcImageArrayList localTable3 = new tblPivotNcImageArrayList(_activity.getApplicationContext());
                        localTable3.open();localTable3.querySelectAll();
                        localTable3.close();

                        ResultSet rs3 = stmt.executeQuery("SELECT * FROM tblPivotObsImage I "
                                + "INNER JOIN tblObsWorkMain D ON I.InspID=D.MainID And I.TabID=D.TabID AND I.PrjID=D.PrjID "
                                + "WHERE I.PrjID="+ProjectID+" AND D.Status !='Closed' And (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+")");

                        tblPivotNcImageArrayList dbTable3 = new tblPivotNcImageArrayList(_activity.getApplicationContext());
                        dbTable3.open();dbTable3.deleteAllData();
                        dbTable3.ExportDBDataToSQLite(rs3);
                        dbTable3.close();

                        ArrayList<String> LocalImages3 = new ArrayList<>();
                        for (tblPivotNcImage imageObj : localTable3)
                            LocalImages3.add(imageObj.ImageName);
                        for (tblPivotNcImage imageObj : dbTable3) {
                            if (!LocalImages3.contains(imageObj.ImageName) || isImageFileMissing(imageObj.ImageName))
                                if (!listAllImagesDownload.contains(imageObj.ImageName)) listAllImagesDownload.add(imageObj.ImageName);
                        }
                    }

                    publishProgress(14);
                    // Taken after all four sections, so it counts each distinct queued name once.
                    dbTotalImages = listAllImagesDownload.size();
                }
                // For example, 5 photos with only the inspection flag set give 5 + 2 + 1 = 8.
                _nFiles = _nFiles + dbTotalImages;

                _nFiles=_nFiles+(_isDownloadUsersProjectCompanyInfo?3:0);
                _nFiles=_nFiles+(_isDownloadCheckListInfo?2:0);
                _nFiles=_nFiles+(_isDownloadLevelsInfo?4:0);
                _nFiles=_nFiles+(_isDownloadInspInfo?2:0);
                _nFiles=_nFiles+1;

                // Reset after _nFiles is computed.
                _nthFile = 0;
                if(_isDownloadUsersProjectCompanyInfo) {
                    // Users, user mapping and projects go to the master database path rather than
                    // a project database.
                    QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
                    _ProgMsg = "Downloading Users..";
                    publishProgress(14);
                    ResultSet rstUsers = stmt.executeQuery("select * from tblUsers");
                    tblUsersArrayList tblUsersArrayList = new tblUsersArrayList(_activity.getApplicationContext());
                    tblUsersArrayList.open();tblUsersArrayList.deleteAllData();
                    tblUsersArrayList.ExportDBDataToSQLite(rstUsers);
                    tblUsersArrayList.close();

                    ResultSet rstUserMapping = stmt.executeQuery("Select * from tblUserMapping");
                    tblUserMappingArrayList tblUserMappingArrayList = new tblUserMappingArrayList(_activity.getApplicationContext());
                    tblUserMappingArrayList.open();tblUserMappingArrayList.deleteAllData();
                    tblUserMappingArrayList.ExportDBDataToSQLite(rstUserMapping);
                    tblUserMappingArrayList.close();

                    _ProgMsg = "Downloading Project..";
                    publishProgress(15);
                    ResultSet rstProjects = stmt.executeQuery("select * from tblProject");
                    tblProjectsArrayList tblProjectsArrayList = new tblProjectsArrayList(_activity.getApplicationContext());
                    tblProjectsArrayList.open();tblProjectsArrayList.deleteAllData();
                    tblProjectsArrayList.ExportDBDataToSQLite(rstProjects);
                    tblProjectsArrayList.close();

                    _ProgMsg = "Downloading Contractors..";
                    publishProgress(16);
                    ResultSet rstCompany;
                    // From QCInitialAct every company is downloaded. From sync, the path switches
                    // to the project database first, and only companies linked to the project
                    // through tblPivotCompanyDisc are kept, so this table lands with the project's
                    // data.
                    if(_fromActivityNo==2) {
                        rstCompany = stmt.executeQuery("select * from tblCompany");
                    }else{
                        QCHelper.PathFileDbQCop = QCHelper.PathProjectFiles + "/Database/Project_Id_" + QCHelper.SelectedProjectToDownload.PID + "/" + QCHelper.DBNAME;
                        rstCompany = stmt.executeQuery("Select * From tblCompany Where CompID IN "
                                + "(Select CompID From tblPivotCompanyDisc Where PID=" + QCHelper.SelectedProjectToDownload.PID + ")");
                    }
                    tblCompanyArrayList tblCompanyArrayList = new tblCompanyArrayList(_activity.getApplicationContext());
                    tblCompanyArrayList.open();tblCompanyArrayList.deleteAllData();
                    tblCompanyArrayList.ExportDBDataToSQLite(rstCompany);
                    tblCompanyArrayList.close();

                    publishProgress(17);
                }

                if(_isDownloadCheckListInfo) {
                    // The checklist, HSE, trade, sub-item and defect libraries are shared by all
                    // projects, so the path returns to the master database.
                    QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
                    _ProgMsg = "Downloading Checklists..";

                    // Every table below follows the same sequence: query, open, deleteAllData,
                    // export, close. If one query fails, the tables before it are already replaced
                    // and the ones after it keep their old rows.
                    ResultSet rstChkListCategory = stmt.executeQuery("SELECT * from tblChkListCategory");
                    tblChkListCategoryArrayList tblChkListCategoryArrayList = new tblChkListCategoryArrayList(_activity.getApplicationContext());
                    tblChkListCategoryArrayList.open();tblChkListCategoryArrayList.deleteAllData();
                    tblChkListCategoryArrayList.ExportDBDataToSQLite(rstChkListCategory);
                    tblChkListCategoryArrayList.close();

                    ResultSet rstHsCategory = stmt.executeQuery("SELECT * from tblHseCategory");
                    tblHseCategoryArrayList tblHseCategoryArrayList = new tblHseCategoryArrayList(_activity.getApplicationContext());
                    tblHseCategoryArrayList.open();tblHseCategoryArrayList.deleteAllData();
                    tblHseCategoryArrayList.ExportDBDataToSQLite(rstHsCategory);
                    tblHseCategoryArrayList.close();

                    publishProgress(18);

                    ResultSet rstChkListGroup = stmt.executeQuery("SELECT * from tblChkListGroup");
                    tblChkListGroupArrayList tblChkListGroupArrayList = new tblChkListGroupArrayList(_activity.getApplicationContext());
                    tblChkListGroupArrayList.open();tblChkListGroupArrayList.deleteAllData();
                    tblChkListGroupArrayList.ExportDBDataToSQLite(rstChkListGroup);
                    tblChkListGroupArrayList.close();

                    ResultSet rstHseGroup = stmt.executeQuery("SELECT * from tblHseGroup");
                    tblHseGroupArrayList tblHseGroupArrayList = new tblHseGroupArrayList(_activity.getApplicationContext());
                    tblHseGroupArrayList.open();tblHseGroupArrayList.deleteAllData();
                    tblHseGroupArrayList.ExportDBDataToSQLite(rstHseGroup);
                    tblHseGroupArrayList.close();

                    publishProgress(19);

                    ResultSet rstChkListItem = stmt.executeQuery("SELECT * from tblChkListItem");
                    tblChkListItemArrayList tblChkListItemArrayList = new tblChkListItemArrayList(_activity.getApplicationContext());
                    tblChkListItemArrayList.open();tblChkListItemArrayList.deleteAllData();
                    tblChkListItemArrayList.ExportDBDataToSQLite(rstChkListItem);
                    tblChkListItemArrayList.close();

                    ResultSet rstHseItem = stmt.executeQuery("SELECT * from tblHseItem");
                    tblHseItemArrayList tblHseItemArrayList = new tblHseItemArrayList(_activity.getApplicationContext());
                    tblHseItemArrayList.open();tblHseItemArrayList.deleteAllData();
                    tblHseItemArrayList.ExportDBDataToSQLite(rstHseItem);
                    tblHseItemArrayList.close();

                    // Both the discipline and sub-item steps show the same message at 19 percent.
                    _ProgMsg = "Downloading Trades..";
                    publishProgress(19);
                    ResultSet rstDiscipline = stmt.executeQuery("SELECT * from tblDiscipline");
                    tblDisciplineArrayList tblDisciplineArrayList = new tblDisciplineArrayList(_activity.getApplicationContext());
                    tblDisciplineArrayList.open();tblDisciplineArrayList.deleteAllData();
                    tblDisciplineArrayList.ExportDBDataToSQLite(rstDiscipline);
                    tblDisciplineArrayList.close();

                    _ProgMsg = "Downloading Trades..";
                    publishProgress(19);
                    ResultSet rstSubItm = stmt.executeQuery("SELECT * from tblSubItm");
                    tblSubItmArrayList tblSubItmArrayList = new tblSubItmArrayList(_activity.getApplicationContext());
                    tblSubItmArrayList.open();tblSubItmArrayList.deleteAllData();
                    tblSubItmArrayList.ExportDBDataToSQLite(rstSubItm);
                    tblSubItmArrayList.close();

                    _ProgMsg = "Downloading Defects Library..";
                    publishProgress(20);
                    ResultSet rstItmDfcts = stmt.executeQuery("SELECT * from tblItmDfcts");
                    tblItmDfctsArrayList tblItmDfctsArrayList = new tblItmDfctsArrayList(_activity.getApplicationContext());
                    tblItmDfctsArrayList.open();tblItmDfctsArrayList.deleteAllData();
                    tblItmDfctsArrayList.ExportDBDataToSQLite(rstItmDfcts);
                    tblItmDfctsArrayList.close();
                }

                if(_isDownloadLevelsInfo) {
                    // The six level tables are filtered by pid and written under the selected
                    // project's database path.
                    QCHelper.PathFileDbQCop = QCHelper.PathProjectFiles + "/Database/Project_Id_" + QCHelper.SelectedProjectToDownload.PID + "/" + QCHelper.DBNAME;
                    _ProgMsg = "Downloading Level1..";
                    publishProgress(22);
                    ResultSet rstLevel1 = stmt.executeQuery("select * from tblLevel1 where pid=" + QCHelper.SelectedProjectToDownload.PID);
                    tblLevel1ArrayList tblLevel1ArrayList = new tblLevel1ArrayList(_activity.getApplicationContext());
                    tblLevel1ArrayList.open();tblLevel1ArrayList.deleteAllData();
                    tblLevel1ArrayList.ExportDBDataToSQLite(rstLevel1);
                    tblLevel1ArrayList.close();

                    _ProgMsg = "Downloading Level2..";
                    publishProgress(23);
                    ResultSet rstLevel2 = stmt.executeQuery("Select * From tblLevel2 where pid=" + QCHelper.SelectedProjectToDownload.PID);
                    tblLevel2ArrayList tblLevel2ArrayList = new tblLevel2ArrayList(_activity.getApplicationContext());
                    tblLevel2ArrayList.open();tblLevel2ArrayList.deleteAllData();
                    tblLevel2ArrayList.ExportDBDataToSQLite(rstLevel2);
                    tblLevel2ArrayList.close();

                    _ProgMsg = "Downloading Level3..";
                    publishProgress(24);
                    ResultSet rstLevel3 = stmt.executeQuery("Select * from tblLevel3 where pid=" + QCHelper.SelectedProjectToDownload.PID);
                    tblLevel3ArrayList tblLevel3ArrayList = new tblLevel3ArrayList(_activity.getApplicationContext());
                    tblLevel3ArrayList.open();tblLevel3ArrayList.deleteAllData();
                    tblLevel3ArrayList.ExportDBDataToSQLite(rstLevel3);
                    tblLevel3ArrayList.close();

                    _ProgMsg = "Downloading Level4..";
                    publishProgress(25);
                    ResultSet rstLevel4 = stmt.executeQuery("Select * from tblLevel4 where pid=" + QCHelper.SelectedProjectToDownload.PID);
                    tblLevel4ArrayList tblLevel4ArrayList = new tblLevel4ArrayList(_activity.getApplicationContext());
                    tblLevel4ArrayList.open();tblLevel4ArrayList.deleteAllData();
                    tblLevel4ArrayList.ExportDBDataToSQLite(rstLevel4);
                    tblLevel4ArrayList.close();

                    _ProgMsg = "Downloading Level5..";
                    publishProgress(26);
                    ResultSet rstLevel5 = stmt.executeQuery("Select * from tblLevel5 where pid=" + QCHelper.SelectedProjectToDownload.PID);
                    tblLevel5ArrayList tblLevel5ArrayList = new tblLevel5ArrayList(_activity.getApplicationContext());
                    tblLevel5ArrayList.open();tblLevel5ArrayList.deleteAllData();
                    tblLevel5ArrayList.ExportDBDataToSQLite(rstLevel5);
                    tblLevel5ArrayList.close();

                    _ProgMsg = "Downloading Level6..";
                    publishProgress(27);
                    ResultSet rstLevel6 = stmt.executeQuery("Select * from tblLevel6 where pid=" + QCHelper.SelectedProjectToDownload.PID);
                    tblLevel6ArrayList tblLevel6ArrayList = new tblLevel6ArrayList(_activity.getApplicationContext());
                    tblLevel6ArrayList.open();tblLevel6ArrayList.deleteAllData();
                    tblLevel6ArrayList.ExportDBDataToSQLite(rstLevel6);
                    tblLevel6ArrayList.close();
                }

                if(_isDownloadInspInfo) {
                    QCHelper.PathFileDbQCop = QCHelper.PathProjectFiles + "/Database/Project_Id_" + QCHelper.SelectedProjectToDownload.PID + "/" + QCHelper.DBNAME;
                    // TB is QCHelper.Settings.TabID. It joins ProjID in every filter of the maxima
                    // query below.
                    int ProjID = QCHelper.SelectedProjectToDownload.PID;int TB=QCHelper.Settings.TabID;
                    // A single-row query with no FROM clause. Each subquery returns the server's
                    // highest ID for one module's table, for this project and TabID, and gives
                    // NULL when no row matches. The row replaces the contents of the local max-ID
                    // table.
                    ResultSet rst = stmt.executeQuery("SELECT "+ProjID+" As PrjID, "+TB+" As TabID, "
                            + "(SELECT Max(MainID) From tblQaWorkMain Where PrjID="+ProjID+" AND TabID="+TB+") As QaMaxID,"
                            + " (SELECT Max(InspID) From tblQaWorkSub Where PrjID="+ProjID+" AND TabID="+TB+") As QaSubMaxID,"
                            + " (SELECT Max(ImageID) From tblPivotChkListImage Where PrjID="+ProjID+" AND TabID="+TB+") As QaImgMaxID, "

                            + "(SELECT Max(MainID) From tblHsWorkMain Where PrjID="+ProjID+" AND TabID="+TB+") As HsMaxID,"
                            + " (SELECT Max(InspID) From tblHsWorkSub Where PrjID="+ProjID+" AND TabID="+TB+") As HsSubMaxID,"
                            + " (SELECT Max(ImageID) From tblPivotHsImage Where PrjID="+ProjID+" AND TabID="+TB+") As HsImgMaxID, "

                            + " (SELECT Max(MainID) From tblObsWorkMain Where PrjID="+ProjID+" AND TabID="+TB+") As NcMaxID,"
                            + " (SELECT Max(ImageID) From tblPivotObsImage Where PrjID="+ProjID+" AND TabID="+TB+") As NcImgMaxID, "

                            + " (SELECT Max(DfctID) From tblDefects Where PrjID="+ProjID+" AND TabID="+TB+") As SnagMaxID"
                            + ", (SELECT Max(ImageID) From tblPivotSnagImage Where PrjID="+ProjID+" AND TabID="+TB+") As SnagImgMaxID ");

                    tblLocalMaxIDsArrayList tblLocalMaxIDsArrayList = new tblLocalMaxIDsArrayList(_activity.getApplicationContext());
                    // This wrapper clears its data with DeleteAllData, spelled with a capital D,
                    // unlike the other wrappers.
                    tblLocalMaxIDsArrayList.open();tblLocalMaxIDsArrayList.DeleteAllData();
                    tblLocalMaxIDsArrayList.ExportDBDataToSQLite(rst);
                    tblLocalMaxIDsArrayList.close();

                    _ProgMsg = "Downloading Inspection info..";
                    publishProgress(30);
                    // Read again from ActiveUser, so this section gets the current user even when
                    // the photo pass was skipped.
                    ActiveUsrID=(int)QCHelper.ActiveUser.uid;
                    // A shared WHERE clause for the main and main audit-trail tables of QA, HS and
                    // Obs. It keeps this project's rows that are not Closed and that the user
                    // raised or was intimated to.
                    String strQuery1 = " WHERE PrjID="+QCHelper.SelectedProjectToDownload.PID+" And Status != 'Closed' " +
                            "And (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+")";
                    if(QCHelper.SyncMod.equals("QA") || QCHelper.SyncMod.equals("ALL")){
                        ResultSet rstQaWorkMain = stmt.executeQuery("SELECT * FROM tblQaWorkMain"+strQuery1);
                        tblQaWorkMainArrayList tblQaWorkMainArrayList = new tblQaWorkMainArrayList(_activity.getApplicationContext());
                        tblQaWorkMainArrayList.open();tblQaWorkMainArrayList.deleteAllData();
                        tblQaWorkMainArrayList.ExportDBDataToSQLite(rstQaWorkMain);
                        tblQaWorkMainArrayList.close();
                        // Each module section reuses the 60, 70, 80 and 90 percent marks. With
                        // "ALL" the bar goes back to 60 at the start of each module.
                        publishProgress(60);

                        tblQaWorkSubArrayList tblTblQaWorkSubArrayList = new tblQaWorkSubArrayList(_activity.getApplicationContext());
                        tblTblQaWorkSubArrayList.open();tblTblQaWorkSubArrayList.deleteAllData();
                        // Records not yet uploaded are kept out of the download
                        tblQaWorkSubArrayList tblQaWorkSubArrayListTemp = new tblQaWorkSubArrayList(_activity.getApplicationContext());
                        tblQaWorkSubArrayListTemp.open();
                        // The returned IDs are spliced as-is into an IN (...) list, so they must
                        // already be a comma-separated SQL list.
                        String stringMainIDs = tblQaWorkSubArrayListTemp.QueryGetMainIDsNotUploaded();
                        String stringTabIDs = tblQaWorkSubArrayListTemp.QueryGetTabIDsNotUploaded();
                        tblQaWorkSubArrayListTemp.close();
                        String StrQaWorkSub;
                        // The exclusion clause is added only when the main-ID string is not empty,
                        // because IN () with an empty list is not valid SQL. In that case every
                        // qualifying sub row is downloaded.
                        if (stringMainIDs.length()>0) {
                            // Sub rows must belong to this project. Their MainID and TabID are
                            // each checked against their own subquery over qualifying main rows.
                            // Rows whose InternalID appears among the local not-uploaded
                            // MainID/TabID sets are excluded.
                            StrQaWorkSub = "SELECT * FROM tblQaWorkSub WHERE PrjID=" + QCHelper.SelectedProjectToDownload.PID + " " +
                                    "AND MainID IN (SELECT MainID FROM tblQaWorkMain WHERE PrjID=" + QCHelper.SelectedProjectToDownload.PID + " " +
                                    "AND Status !='Closed' AND (RaisedBy=" + ActiveUsrID + " OR IntimatedTo=" + ActiveUsrID + ") ) " +
                                    "AND TabID IN (SELECT TabID FROM tblQaWorkMain WHERE PrjID=" + QCHelper.SelectedProjectToDownload.PID + " " +
                                    "AND Status !='Closed' AND (RaisedBy=" + ActiveUsrID + " OR IntimatedTo=" + ActiveUsrID + ") ) " +
                                    "AND InternalID Not IN (Select InternalID From tblQaWorkSub Where PrjID="+QCHelper.SelectedProjectToDownload.PID+" And MainID In ("+stringMainIDs+") And TabID In ("+stringTabIDs+") )";
                        }
                        else {
                            StrQaWorkSub = "SELECT * FROM tblQaWorkSub WHERE PrjID=" + QCHelper.SelectedProjectToDownload.PID + " " +
                                    "AND MainID IN (SELECT MainID FROM tblQaWorkMain WHERE PrjID=" + QCHelper.SelectedProjectToDownload.PID + " " +
                                    "AND Status !='Closed' AND (RaisedBy=" + ActiveUsrID + " OR IntimatedTo=" + ActiveUsrID + ") ) " +
                                    "AND TabID IN (SELECT TabID FROM tblQaWorkMain WHERE PrjID=" + QCHelper.SelectedProjectToDownload.PID + " " +
                                    "AND Status !='Closed' AND (RaisedBy=" + ActiveUsrID + " OR IntimatedTo=" + ActiveUsrID + ") )";
                        }
                        // The sub table was emptied before the not-uploaded IDs were read, and is
                        // filled here from this query.
                        ResultSet rstQaWorkSub = stmt.executeQuery(StrQaWorkSub);
                        tblTblQaWorkSubArrayList.ExportDBDataToSQLite(rstQaWorkSub);
                        tblTblQaWorkSubArrayList.close();
                        publishProgress(70);

                        // Uses the same filter as the main table, so audit rows follow the same
                        // status and user conditions.
                        ResultSet rstQAQaWorkMainAuditTrail = stmt.executeQuery("SELECT * FROM tblQaWorkMainAuditTrail"+strQuery1);
                        tblQaWorkMainAuditTrailArrayList tblQaWorkMainAuditTrailArrayList = new tblQaWorkMainAuditTrailArrayList(_activity.getApplicationContext());
                        tblQaWorkMainAuditTrailArrayList.open();tblQaWorkMainAuditTrailArrayList.deleteAllData();
                        tblQaWorkMainAuditTrailArrayList.ExportDBDataToSQLite(rstQAQaWorkMainAuditTrail);
                        tblQaWorkMainAuditTrailArrayList.close();
                        publishProgress(80);

                        // Sub audit rows are filtered like the sub rows, but without any
                        // not-uploaded exclusion.
                        ResultSet rstQAQaWorkSubAuditTrail = stmt.executeQuery("SELECT * FROM tblQaWorkSubAuditTrail WHERE PrjID="+QCHelper.SelectedProjectToDownload.PID+" " +
                                "AND MainID IN (SELECT MainID FROM tblQaWorkMain WHERE PrjID="+QCHelper.SelectedProjectToDownload.PID+" " +
                                "AND Status !='Closed' AND (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+") ) " +
                                "AND TabID IN (SELECT TabID FROM tblQaWorkMain WHERE PrjID="+QCHelper.SelectedProjectToDownload.PID+" " +
                                "AND Status !='Closed' AND (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+") )");
                        tblQaWorkSubAuditTrailArrayList tblQaWorkSubAuditTrailArrayList = new tblQaWorkSubAuditTrailArrayList(_activity.getApplicationContext());
                        tblQaWorkSubAuditTrailArrayList.open();tblQaWorkSubAuditTrailArrayList.deleteAllData();
                        tblQaWorkSubAuditTrailArrayList.ExportDBDataToSQLite(rstQAQaWorkSubAuditTrail);
                        tblQaWorkSubAuditTrailArrayList.close();
                        publishProgress(90);
                    }

                    // The HS section mirrors the QA one: main, sub with its not-uploaded
                    // exclusion, then the two audit-trail tables.
                    if(QCHelper.SyncMod.equals("HS") || QCHelper.SyncMod.equals("ALL")) {
                        ResultSet rstHsWorkMain = stmt.executeQuery("SELECT * FROM tblHsWorkMain"+strQuery1);
                        tblHsWorkMainArrayList tblHsWorkMainArrayList = new tblHsWorkMainArrayList(_activity.getApplicationContext());
                        tblHsWorkMainArrayList.open();tblHsWorkMainArrayList.deleteAllData();
                        tblHsWorkMainArrayList.ExportDBDataToSQLite(rstHsWorkMain);
                        tblHsWorkMainArrayList.close();
                        publishProgress(60);

                        tblHsWorkSubArrayList tblHsWorkSubArrayList = new tblHsWorkSubArrayList(_activity.getApplicationContext());
                        tblHsWorkSubArrayList.open();tblHsWorkSubArrayList.deleteAllData();
                        // Records not yet uploaded are kept out of the download
                        tblHsWorkSubArrayList tblHsWorkSubArrayListTemp = new tblHsWorkSubArrayList(_activity.getApplicationContext());
                        tblHsWorkSubArrayListTemp.open();
                        String stringHSMainIDs = tblHsWorkSubArrayListTemp.QueryGetMainIDsNotUploaded();
                        String stringHSTabIDs = tblHsWorkSubArrayListTemp.QueryGetTabIDsNotUploaded();
                        tblHsWorkSubArrayListTemp.close();
                        String StrHsWorkSub;
                        // As with QA, the InternalID exclusion is applied only when the HS main-ID
                        // string is not empty.
                        if (stringHSMainIDs.length()>0) {
                            StrHsWorkSub = "SELECT * FROM tblHsWorkSub WHERE PrjID=" + QCHelper.SelectedProjectToDownload.PID + " " +
                                    "AND MainID IN (SELECT MainID FROM tblHsWorkMain WHERE PrjID=" + QCHelper.SelectedProjectToDownload.PID + " " +
                                    "AND Status !='Closed' AND (RaisedBy=" + ActiveUsrID + " OR IntimatedTo=" + ActiveUsrID + ") ) " +
                                    "AND TabID IN (SELECT TabID FROM tblHsWorkMain WHERE PrjID=" + QCHelper.SelectedProjectToDownload.PID + " " +
                                    "AND Status !='Closed' AND (RaisedBy=" + ActiveUsrID + " OR IntimatedTo=" + ActiveUsrID + ") ) " +
                                    "AND InternalID Not IN (Select InternalID From tblHsWorkSub Where PrjID="+QCHelper.SelectedProjectToDownload.PID+" And MainID In ("+stringHSMainIDs+") And TabID In ("+stringHSTabIDs+") )";
                        }
                        else{
                            StrHsWorkSub = "SELECT * FROM tblHsWorkSub WHERE PrjID="+ QCHelper.SelectedProjectToDownload.PID+" " +
                                    "AND MainID IN (SELECT MainID FROM tblHsWorkMain WHERE PrjID="+ QCHelper.SelectedProjectToDownload.PID+" " +
                                    "AND Status !='Closed' AND (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+") ) " +
                                    "AND TabID IN (SELECT TabID FROM tblHsWorkMain WHERE PrjID="+ QCHelper.SelectedProjectToDownload.PID+" " +
                                    "AND Status !='Closed' AND (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+") )";
                        }
                        ResultSet rstHsWorkSub = stmt.executeQuery(StrHsWorkSub);
                        tblHsWorkSubArrayList.ExportDBDataToSQLite(rstHsWorkSub);
                        tblHsWorkSubArrayList.close();
                        publishProgress(70);

                        ResultSet rstHsWorkMAinAuditTrail = stmt.executeQuery("SELECT * FROM tblHsWorkMainAuditTrail"+strQuery1);
                        tblHsWorkMainAuditTrailArrayList tblHsWorkMainAuditTrailArrayList = new tblHsWorkMainAuditTrailArrayList(_activity.getApplicationContext());
                        tblHsWorkMainAuditTrailArrayList.open();tblHsWorkMainAuditTrailArrayList.deleteAllData();
                        tblHsWorkMainAuditTrailArrayList.ExportDBDataToSQLite(rstHsWorkMAinAuditTrail);
                        tblHsWorkMainAuditTrailArrayList.close();
                        publishProgress(80);

                        ResultSet rstHsWorkSubAuditTrail = stmt.executeQuery("SELECT * FROM tblHsWorkSubAuditTrail WHERE PrjID="+QCHelper.SelectedProjectToDownload.PID+" " +
                                "AND MainID IN (SELECT MainID FROM tblHsWorkMain WHERE PrjID="+QCHelper.SelectedProjectToDownload.PID+" " +
                                "AND Status !='Closed' AND (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+") ) " +
                                "AND TabID IN (SELECT TabID FROM tblHsWorkMain WHERE PrjID="+QCHelper.SelectedProjectToDownload.PID+" " +
                                "AND Status !='Closed' AND (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+") )");
                        tblHsWorkSubAuditTrailArrayList tblHsWorkSubAuditTrailArrayList = new tblHsWorkSubAuditTrailArrayList(_activity.getApplicationContext());
                        tblHsWorkSubAuditTrailArrayList.open();tblHsWorkSubAuditTrailArrayList.deleteAllData();
                        tblHsWorkSubAuditTrailArrayList.ExportDBDataToSQLite(rstHsWorkSubAuditTrail);
                        tblHsWorkSubAuditTrailArrayList.close();
                        publishProgress(90);
                    }

                    // Snags have a single defects table and no audit trail here, so progress jumps
                    // straight from 60 to 90.
                    if(QCHelper.SyncMod.equals("Snag") || QCHelper.SyncMod.equals("ALL")) {
                        publishProgress(60);
                        ResultSet rstDefects;
                        // Subcontractors get defects they were intimated to or reassigned to;
                        // other users get defects they raised or were intimated to. Both queries
                        // leave out Closed defects only.
                        if(QCHelper.ActiveUser.IsSubContractor())rstDefects = stmt.executeQuery("SELECT * FROM tblDefects "
                                + "WHERE PrjID="+ProjID+" AND Status != 'Closed' AND (IntimatedTo="+ActiveUsrID+" OR ReAssignedTo="+ActiveUsrID+")");
                        else rstDefects = stmt.executeQuery("SELECT * FROM tblDefects "
                                + "WHERE PrjID="+ProjID+" AND Status != 'Closed' AND (RaisedBy="+ActiveUsrID+" OR IntimatedTo="+ActiveUsrID+")");

                        tblDefectsArrayList tblDefectsArrayList = new tblDefectsArrayList(_activity.getApplicationContext());
                        tblDefectsArrayList.open();tblDefectsArrayList.deleteAllData();
                        tblDefectsArrayList.ExportDBDataToSQLite(rstDefects);
                        tblDefectsArrayList.close();
                        publishProgress(90);
                    }

                    if(QCHelper.SyncMod.equals("Obs") || QCHelper.SyncMod.equals("ALL")) {
                        // Observations are stored through the Nc wrappers. Main rows are cleared
                        // first, then refilled with the not-uploaded exclusion added.
                        tblNcWorkMainArrayList tblNcWorkMainArrayList = new tblNcWorkMainArrayList(_activity.getApplicationContext());
                        tblNcWorkMainArrayList.open();tblNcWorkMainArrayList.deleteAllData();
                        // Records not yet uploaded are kept out of the download
                        tblNcWorkMainArrayList tblNcWorkMainArrayListTemp = new tblNcWorkMainArrayList(_activity.getApplicationContext());
                        tblNcWorkMainArrayListTemp.open();
                        String stringObsMainIDs = tblNcWorkMainArrayListTemp.QueryGetMainIDsNotUploaded();
                        String stringObsTabIDs = tblNcWorkMainArrayListTemp.QueryGetTabIDsNotUploaded();
                        tblNcWorkMainArrayListTemp.close();
                        String StrObsWorkMain;
                        // Same user split as for defects: subcontractors by IntimatedTo or
                        // ReAssignedTo, others by RaisedBy or IntimatedTo.
                        if(QCHelper.ActiveUser.IsSubContractor()) StrObsWorkMain = "SELECT * FROM tblObsWorkMain WHERE PrjID=" + ProjID + " AND Status != 'Closed' AND (IntimatedTo=" + ActiveUsrID + " OR ReAssignedTo=" + ActiveUsrID + ")";
                        else StrObsWorkMain = "SELECT * FROM tblObsWorkMain WHERE PrjID=" + ProjID + " AND Status != 'Closed' AND (RaisedBy=" + ActiveUsrID + " OR IntimatedTo=" + ActiveUsrID + ")";

                        // The exclusion is appended only when the not-uploaded main-ID string is
                        // not empty.
                        if (stringObsMainIDs.length()>0) StrObsWorkMain = StrObsWorkMain+" AND InternalID Not IN (Select InternalID From tblObsWorkMain Where PrjID="+QCHelper.SelectedProjectToDownload.PID+" And MainID In ("+stringObsMainIDs+") And TabID In ("+stringObsTabIDs+") )";
                        ResultSet rstObsWorkMain = stmt.executeQuery(StrObsWorkMain);
                        tblNcWorkMainArrayList.ExportDBDataToSQLite(rstObsWorkMain);
                        tblNcWorkMainArrayList.close();
                        publishProgress(70);

                        // The audit trail uses strQuery1, so it filters on RaisedBy or IntimatedTo
                        // for every user, including subcontractors.
                        ResultSet rstObsWorkMAinAuditTrail = stmt.executeQuery("SELECT * FROM tblObsWorkMainAuditTrail"+strQuery1);
                        tblNcWorkMainAuditTrailArrayList tblObsWorkMainAuditTrailArrayList = new tblNcWorkMainAuditTrailArrayList(_activity.getApplicationContext());
                        tblObsWorkMainAuditTrailArrayList.open();tblObsWorkMainAuditTrailArrayList.deleteAllData();
                        tblObsWorkMainAuditTrailArrayList.ExportDBDataToSQLite(rstObsWorkMAinAuditTrail);
                        tblObsWorkMainAuditTrailArrayList.close();
                        publishProgress(90);
                    }

                    _ProgMsg = "Downloading Pictures..";
                    // The percentage is the share of photos reached, reported before each
                    // download. With 4 photos the bar reads 25, 50, 75, 100. An empty list skips
                    // the loop, so the division by total never runs.
                    int total = listAllImagesDownload.size(),nthCal = 1,nPer;
                    for (String itm : listAllImagesDownload) {
                        nPer=(int)((nthCal/ (double) total)*100);
                        publishProgress(nPer);
                        // A failure inside the transfer is handled in downloadImages. An
                        // IOException from its path check or from closing the streams ends the
                        // whole task with 0.
                        downloadImages(itm);
                        nthCal=nthCal+1;
                    }
                }

                // Closed only on the success path.
                con.close();
                _ProgMsg = "Download Success!!";
                publishProgress(100);
                // Dismissed here on success; on failure Done dismisses it instead.
                _ProgressDialog.dismiss();

                // Mode 1 has already returned earlier, so this line and the final return both give
                // 1.
                if(_fromActivityNo==1) return 1;
            }
            catch (Exception ex){
                // Done shows the failure on the UI thread.
                ex.printStackTrace();
                // Any SQL, IO or other exception after the connection opens ends here with 0.
                return 0;
            }
            return 1;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Only the first value of each publishProgress call is used.
            int nPer=progress[0];
            ShowCustomProgress(nPer);
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after doInBackground, so Done may show dialogs and start
            // activities.
            Done(result);
        }

        /**
         * Fetches one photo from the file server into the project's photo folder, creating the
         * folder if needed. A non-200 response leaves no file. A failed transfer deletes the
         * partial file. Streams and the connection are closed in every case.
         */
        private void downloadImages(String SrcStringPath) throws IOException {
            String strBasePath = QCHelper.PathProjectFiles + "/Photos/Project_Id_"+QCHelper.SelectedProjectToDownload.PID;
            File f = new File(strBasePath);
            if (!f.exists())
                f.mkdirs();

            // The target lives in the same folder isImageFileMissing checks, so a fetched photo is
            // not queued again on the next sync.
            File file = new File(strBasePath+"/"+SrcStringPath);
            // Names whose canonical path falls outside the project folder, for example "../x.jpg",
            // are skipped without a download.
            if (!isInsideFolder(f, file))
                return;
            int total;
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // The URL is built from the file server host, the project id and the raw name. Its
                // folder layout matches the local one by PID.
                URL url = new URL("http://"+QCHelper.GetFileServerHost()+"/QCop.Client/DfctImages/"+QCHelper.SelectedProjectToDownload.PID+"/"+SrcStringPath);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // Any status other than 200 returns before the output file exists, so nothing is
                // written. The finally block still disconnects.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return;
                input = connection.getInputStream();
                output = new FileOutputStream(file);

                // 4 KB buffer; read returns the number of bytes filled, or -1 at end of stream.
                byte data[] = new byte[4096];

                while ((total = input.read(data)) != -1) {
                    output.write(data, 0, total);
                }
                output.flush();
            } catch (Exception e) {
                // Removes a partly written file, so the next sync finds it missing and queues it
                // again.
                file.delete();
            } finally {
                // close itself may throw IOException. That exception propagates out of this method
                // and makes the task return 0.
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
                if (connection != null)
                    connection.disconnect();
            }
        }

        /**
         * Builds the same path downloadImages writes to. True means the file must be fetched again
         * even when the local table already lists it.
         */
        private boolean isImageFileMissing(String imageName) {
            return !new File(QCHelper.PathProjectFiles + "/Photos/Project_Id_" + QCHelper.SelectedProjectToDownload.PID + "/" + imageName).exists();
        }

        /**
         * Compares canonical paths, which resolve ".." segments and symbolic links. The separator
         * appended to the base stops a sibling folder from matching. Example: base /p/Project_Id_1
         * and file /p/Project_Id_12/a.jpg; "/p/Project_Id_1/" is not a prefix of the file's path,
         * so the result is false.
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            // A path equal to the folder itself has no trailing separator, so it is also rejected.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
    }
}
