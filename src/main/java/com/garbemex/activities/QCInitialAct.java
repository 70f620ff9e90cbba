/*
 * Runs at app start. Once storage permission is granted, it either downloads all data on a first
 * install, or, when the master database file exists, checks that the required tables have rows and
 * compares the stored app version with the installed one. On a version change, the
 * GetTblUpdationList task fetches the server's tblUpdationList rows for the new version.
 * CheckForTableUpdates then walks each listed table group over each project database, either
 * uploading pending rows to SQL Server through the UploadData task or dropping and recreating the
 * group. Upload_Done restarts that walk, so uploads run one at a time. The new version is saved
 * and login opened only when nothing has set FoundErrors.
 */
package com.garbemex.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCConnectionDetector;
import com.garbemex.classes.QCDownloadData;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.QCSQLiteDB;
import com.garbemex.tables.tblAppSettings;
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
import com.garbemex.tables.tblProject;
import com.garbemex.tables.tblProjectsArrayList;
import com.garbemex.tables.tblQaWorkMain;
import com.garbemex.tables.tblQaWorkMainArrayList;
import com.garbemex.tables.tblQaWorkMainAuditTrail;
import com.garbemex.tables.tblQaWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblUpdationList;
import com.garbemex.tables.tblUpdationListArrayList;
import com.garbemex.tables.tblUserMappingArrayList;
import com.garbemex.tables.tblUsersArrayList;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Fields below are shared between main-thread callbacks and the two AsyncTasks. FoundErrors in
 * particular is written inside doInBackground by the upload methods and read afterwards in the
 * onPostExecute handlers.
 */
public class QCInitialAct extends Activity {

    /**
     * Helper and handle are reassigned by IsNewVersionUpdateTbls, UpdateLocalVersion and
     * DeleteTable. Delete runs its SQL on whichever handle was opened last, so DeleteTable opens a
     * fresh one before any Delete call.
     */
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    /**
     * Created only in IsNewVersionUpdateTbls. Download_Done, UploadData and Upload_Done reuse this
     * same dialog, so they rely on the version-change path having created it first.
     */
    private ProgressDialog _ProgressDialog;
    /**
     * Used as the dialog context and by the background tasks, which build table lists from it
     * while running off the main thread.
     */
    private Activity _activity;
    /**
     * versionName of the installed package, set in IsNewVersionUpdateTbls. It filters both the
     * server and the local tblUpdationList queries, and it is the value UpdateLocalVersion stores.
     */
    private String AppVersion = "";
    /**
     * VerNo read from tblAppSettings. The upload methods check it against three listed version
     * strings; QA and HS also accept an empty value, NC and Snag do not.
     */
    private String LocalVersion = "";
    /**
     * Set by any failed drop, query or upload row. Nothing in this class clears it, so once true
     * it blocks saving the version and opening login for the rest of this activity's life.
     */
    private Boolean FoundErrors = false;
    /**
     * False while an upload started by CheckForTableUpdates is outstanding, so Download_Done does
     * not save the version or navigate before Upload_Done has run.
     */
    private boolean Uploaded = true;
    /**
     * Loop variable for the project currently examined in CheckForTableUpdates.
     */
    private int PrjID = 0;
    /**
     * Project whose database is being uploaded; Upload_Done recreates that group's tables for this
     * ID.
     */
    private int Pid = 0;
    /**
     * Group name (QA, HS, NC or Snag) of the upload in progress, read back by Upload_Done because
     * the task result carries only a code.
     */
    private String tableName = "";

    /**
     * Stores the asset manager on QCHelper, then starts the permission check that gates all
     * further work. An exception is only printed, leaving the activity on its layout with nothing
     * more happening.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qcinitial);
        _activity = this;
        try {
            QCHelper.AssetManager = getAssets();
            CheckWritePermission();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With write permission already held, folders are prepared and startup continues at once.
     * Otherwise the system request is made, and onRequestPermissionsResult repeats these same
     * steps once the user grants it.
     */
    private void CheckWritePermission() {
        if (checkPermission()) {
            // Runs before the startup check, which reads QCHelper.PathFileDbQCop to decide between
            // first install and normal start.
            QCHelper.UpdateAllPathsAndCreateFolders();
            try {
                IsFirstInstallDownloadAllFilesOrLoadAllInitialData();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            requestPermission(); // Code for permission
        }
    }

    // Function to check and request permission
    protected boolean checkPermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked; everything else the app stores, and the hard
        // reset, works under external storage.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When Android reports that a rationale should be shown (the user has denied before), only a
     * toast appears and no request is made. Startup then waits until the permission is granted in
     * settings and onCreate runs again. Otherwise, on API 23 or higher, the runtime request is
     * sent. Below 23 the permission is granted at install, so checkPermission is already true and
     * this is not reached.
     */
    protected void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Request code 100 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 is handled. A denial, or an empty result from a cancelled request, leaves
        // the activity idle with no further prompt.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same two steps, in the same order, as the granted branch of
                    // CheckWritePermission.
                    QCHelper.UpdateAllPathsAndCreateFolders();
                    try {
                        IsFirstInstallDownloadAllFilesOrLoadAllInitialData();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Chooses between normal start and first install by whether the database file at
     * QCHelper.PathFileDbQCop exists. With the file present, tables are ensured, required data is
     * checked and then the version is compared, all in that order on the main thread. Without it,
     * a connection check decides between starting the full download and showing the retry dialog;
     * QCHelper.IsDebug skips that check.
     */
    private void IsFirstInstallDownloadAllFilesOrLoadAllInitialData() throws Exception {
        File file = new File(QCHelper.PathFileDbQCop);
        if (file.exists()) {
            try {
                // ID 0 is passed here and in the first-install branch, while CheckForTableUpdates
                // and Upload_Done pass a project ID after dropping a group.
                QCHelper.createAllTablesIfNotCreated(getApplicationContext(), 0);
                // If this starts a download, IsNewVersionUpdateTbls still runs right after it on
                // this thread.
                CheckAndDownloadReqrdData();
                IsNewVersionUpdateTbls();
            }catch (Exception ex) {
                ex.printStackTrace();
                // Any failure in the three steps ends startup here with a message. Unlike the
                // no-internet path, no retry button is offered.
                QCHelper.ShowInformationMessage(getApplicationContext(), "There is some error");
            }
        } else { // file not exists - first time install
            QCConnectionDetector qcConnectdet = new QCConnectionDetector(QCInitialAct.this);
            boolean connectinstatus;
            // In debug builds the connectivity test is bypassed and the download is attempted
            // regardless.
            if (QCHelper.IsDebug) {
                connectinstatus = true;
            } else {
                connectinstatus = qcConnectdet.isConnectedToInternet();
            }
            if (connectinstatus) {
                QCHelper.createAllTablesIfNotCreated(getApplicationContext(), 0);
                // Lifting StrictMode's thread policy on the current (main) thread stops it
                // flagging network or disk work done on this thread, such as work by the download
                // started next.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
                new QCDownloadData(QCInitialAct.this, true)
                        .startDownloadFromInitialAct();
            } else {
                // Without a connection nothing is created; the dialog's Try again button re-enters
                // this method from the top.
                ShowNoInternetMessage();
            }
        }

    }

    /**
     * finish() removes this activity from the back stack, so pressing Back on the login screen
     * does not return here.
     */
    public void navigateToLoginAct() {
        startActivity(new Intent(QCInitialAct.this, QCLoginAct.class));
        finish();
    }

    /**
     * Touching outside cannot dismiss the dialog. Try again reruns the whole startup check,
     * including the debug bypass and the database-file test. Cancel only closes the dialog and
     * leaves startup stopped.
     */
    private void ShowNoInternetMessage() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                QCInitialAct.this);
        alertDialog.setTitle("No Internet");
        alertDialog
                .setMessage("No Wi-Fi or Internet connected! Please check and try again");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Try again",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Both exception kinds are only printed, so a failed retry leaves
                            // nothing on screen.
                            IsFirstInstallDownloadAllFilesOrLoadAllInitialData();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qcinitial, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Loads user mappings, users and projects in turn, and starts a full download when any of the
     * three comes back empty. Each list is opened, filled and closed before the next one is
     * loaded. An exception from any step skips the remaining loads and the size check, and is only
     * printed.
     */
    private void CheckAndDownloadReqrdData() {
            try {
                tblUserMappingArrayList objUserMapppingList = new tblUserMappingArrayList(this);
                objUserMapppingList.open();
                objUserMapppingList.querySelectAll();
                objUserMapppingList.close();

                tblUsersArrayList objUsersList = new tblUsersArrayList(this);
                objUsersList.open();
                objUsersList.querySelectAll();
                objUsersList.close();

                tblProjectsArrayList objPrjList = new tblProjectsArrayList(this);
                objPrjList.open();
                objPrjList.querySelectAll();
                objPrjList.close();

                // Example: 5 projects, 0 users and 12 mappings still trigger the download, because
                // one list is empty.
                if (objPrjList.size() == 0 || objUsersList.size() == 0 || objUserMapppingList.size() == 0) {
                    new QCDownloadData(this, true).startDownloadFromInitialAct();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
    }

    /**
     * Compares VerNo from tblAppSettings with the package versionName. Equal strings go straight
     * to login. Any difference, including an empty stored VerNo, shows the spinner and starts
     * GetTblUpdationList; its result later arrives in Download_Done on the main thread.
     */
    private void IsNewVersionUpdateTbls() {

        _SQLiteDB = new QCSQLiteDB(this.getApplicationContext());
        // The writable handle is kept in the fields; DeleteTable and UpdateLocalVersion later
        // replace it with handles of their own.
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
        tblAppSettings objSettings = new tblAppSettings().querySelectAll(_SQLiteDatabase);

        try {
            // Kept in the field so the upload methods can check it later against their accepted
            // version strings.
            LocalVersion = objSettings.VerNo;
            AppVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // Exact string comparison, so any difference in characters, including spaces or the
            // number of dot-separated parts, counts as a new version.
            if (LocalVersion.equals(AppVersion)) {
                navigateToLoginAct();
            } else {
                // The dialog stays open across GetTblUpdationList and is shown again for any
                // upload that follows. setCancelable(true) lets Back hide it, but the running task
                // is not cancelled.
                _ProgressDialog = new ProgressDialog(_activity);
                _ProgressDialog.setMessage("Please wait..");
                _ProgressDialog.setIndeterminate(false);
                _ProgressDialog.setMax(100);
                _ProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _ProgressDialog.setCancelable(true);
                _ProgressDialog.show();
                // The Boolean argument is not read by doInBackground.
                new GetTblUpdationList().execute(true);
            }

        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Result codes come from GetTblUpdationList: -1 when no connection could be opened, 0 when the
     * query failed, 1 otherwise. Only 1 continues to CheckForTableUpdates. If that started no
     * upload (Uploaded still true) and nothing failed, the version is saved and login opens. If an
     * upload was started, this method stops here and Upload_Done finishes the work.
     */
    private void Download_Done(int result) {
        _ProgressDialog.dismiss();
        if (result == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        } else if (result == 0) {
            QCHelper.ShowInformationMessage(_activity,
                    "Some error. Please try again.");
        } else {
            CheckForTableUpdates();
            // Uploaded is false here exactly when CheckForTableUpdates handed off to an upload
            // task, so the save and navigation are left to Upload_Done.
            if (!FoundErrors && Uploaded) {
                UpdateLocalVersion();
                navigateToLoginAct();
            }
        }
    }

    /**
     * Resets the shared database path to PathMasterDbQCop before opening QCSQLiteDB, because
     * CheckForTableUpdates may have left it at a project database file.
     */
    private void UpdateLocalVersion() {
        try {
            QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
            _SQLiteDB = new QCSQLiteDB(getApplicationContext());
            _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
            tblAppSettings objSettings = new tblAppSettings().querySelectAll(_SQLiteDatabase);

            // An empty VerNo is taken to mean there is no settings row yet, so a row is inserted;
            // otherwise the existing row is updated with AppVersion.
            if (objSettings.VerNo.length() == 0) {
                objSettings.VerNo = AppVersion;
                objSettings.insertValues(_SQLiteDatabase);
            } else {
                objSettings.VerNo = AppVersion;
                objSettings.updateValues(_SQLiteDatabase);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads projects and the local tblUpdationList rows for AppVersion, then checks every listed
     * table group against every project whose database file exists. The first group with pending
     * rows starts an asynchronous upload and returns at once. Upload_Done later calls this method
     * again, so the walk restarts from the first group and project rather than resuming. Groups
     * with nothing pending are dropped and recreated for that project.
     */
    private void CheckForTableUpdates() {
        tblProjectsArrayList objPrjList = new tblProjectsArrayList(this);
        try {
            objPrjList.open();
            objPrjList.querySelectAll();
            objPrjList.close();
        } catch (SQLException e) {
            // A failed load still lets the loops below run over whatever rows were read, but
            // FoundErrors then blocks the version save.
            FoundErrors = true;
            e.printStackTrace();
        }

        // Same version filter as the server query in GetTblUpdationList, from whose result this
        // local table was just refilled.
        String where = "VerNo='" + AppVersion + "'";
        tblUpdationListArrayList objList = new tblUpdationListArrayList(this);
        try {
            objList.open();
            objList.querySelectAll(where);
            objList.close();
        } catch (SQLException e) {
            FoundErrors = true;
            e.printStackTrace();
        }

        // Example: updation rows QA and UsrMap, projects 3 and 7, and only project 3 has a
        // database file, holding 2 pending QA rows. The first pass uploads QA for project 3 and
        // returns. Upload_Done then drops and recreates QA for 3 and calls this again. Now the
        // recreated QA tables hold no pending rows, so QA and then UsrMap are dropped and
        // recreated for project 3. Project 7 is skipped each time because its file is missing.
        for (tblUpdationList obj : objList) {
            String tblName = obj.tblName;
            for (tblProject objPrj : objPrjList) {
                PrjID = objPrj.PID;
                // Each project's database lives under PathProjectFiles/Database/Project_Id_<PID>/
                // with the shared DBNAME; projects without that file are skipped.
                final String PathProjectDB = QCHelper.PathProjectFiles + "/Database/Project_Id_" + PrjID + "/" + QCHelper.DBNAME;
                File file = new File(PathProjectDB);
                if (file.exists()) {
                    // The shared QCHelper.PathFileDbQCop is left pointing at this project file
                    // after the loop. UpdateLocalVersion and Upload_Done reset it to the master
                    // path.
                    QCHelper.PathFileDbQCop = PathProjectDB;
                    // Only groups with at least one pending row are uploaded; everything else goes
                    // straight to the drop-and-recreate branch.
                    if (ChkForDataPending(tblName)) {
                        Pid = PrjID;
                        QCHelper.ActiveProject = objPrj;
                        // Cleared before the upload starts so Download_Done, which called this
                        // method, does not save the version or navigate.
                        Uploaded = false;
                        UploadData(tblName, PathProjectDB);
                        // Returning here keeps a single upload task running at a time. No further
                        // groups or projects are checked until Upload_Done calls this method
                        // again.
                        return;
                    }
                    else {
                        // Drop first, then recreate, so the group's tables come back empty for
                        // this project.
                        DeleteTable(tblName);
                        QCHelper.createAllTablesIfNotCreated(getApplicationContext(), PrjID);
                     }
                }
            }
        }
    }

    /**
     * Maps a group name to its pending-row count and reports true for any count above zero. Names
     * outside QA, HS, NC and Snag count as 0, for example UsrMap, which DeleteTable also handles.
     * Such groups are therefore always dropped and recreated rather than uploaded.
     */
    private Boolean ChkForDataPending(String tblName) {
        Boolean RetVal = false;
        int Counter = 0;
        if (tblName.equals("QA")) {
            Counter = GetQaPending();
        } else if (tblName.equals("HS")) {
            Counter = GetHsPending();
        } else if (tblName.equals("NC")) {
            Counter = GetNcPending();
        } else if (tblName.equals("Snag")) {
            Counter = GetSnagPending();
        }
        if (Counter > 0) {
            RetVal = true;
        }
        return RetVal;
    }

    /**
     * Opens a new writable handle into the fields before any Delete call, since Delete uses that
     * handle. Each group drops its main and audit tables, and QA and HS also drop their sub
     * tables. An unknown name drops nothing. IF EXISTS keeps a repeated drop of the same group
     * from failing.
     */
    private void DeleteTable(String tblName) {
        _SQLiteDB = new QCSQLiteDB(getApplicationContext());
        _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
        if (tblName.equals("QA")) {
            Delete("DROP TABLE IF EXISTS tblQaWorkMain");
            Delete("DROP TABLE IF EXISTS tblQaWorkMainAuditTrail");
            Delete("DROP TABLE IF EXISTS tblQaWorkSub");
            Delete("DROP TABLE IF EXISTS tblQaWorkSubAuditTrail");
        } else if (tblName.equals("HS")) {
            Delete("DROP TABLE IF EXISTS tblHsWorkMain");
            Delete("DROP TABLE IF EXISTS tblHsWorkMainAuditTrail");
            Delete("DROP TABLE IF EXISTS tblHsWorkSub");
            Delete("DROP TABLE IF EXISTS tblHsWorkSubAuditTrail");
        } else if (tblName.equals("NC")) {
            Delete("DROP TABLE IF EXISTS tblNcWorkMain");
            Delete("DROP TABLE IF EXISTS tblNcWorkMainAuditTrail");
        } else if (tblName.equals("Snag")) {
            Delete("DROP TABLE IF EXISTS tblDefects");
            Delete("DROP TABLE IF EXISTS tblDefAuditTrail");
        } else if (tblName.equals("UsrMap")) {
            Delete("DROP TABLE IF EXISTS tblUserMapping");
        }
    }

    /**
     * A failed statement sets FoundErrors and shows a toast; the remaining drops in the same group
     * still run.
     */
    private void Delete(String sql) {
        try {
            _SQLiteDatabase.execSQL(sql);
        } catch (Exception e) {
            FoundErrors = true;
            e.printStackTrace();
            Toast.makeText(this, "Some error during table deletion", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the spinner created in IsNewVersionUpdateTbls again. It also records the group name
     * for Upload_Done before the task starts, because the task's result carries only a code.
     */
    private void UploadData(String tblName, final String dbPath) {
        _ProgressDialog.show();
        this.tableName = tblName;
        UploadData obj = new UploadData();
        // The group name and the project database path become params[0] and params[1] of
        // doInBackground.
        obj.execute(tblName, dbPath);
    }

    /**
     * The count is the size of the list after the pending query. If open or the query throws, the
     * exception is printed and the list's size at that point is still returned, so a read failure
     * can look like no pending data.
     */
    private int GetQaPending() {
        int RetVal = 0;
        tblQaWorkMainArrayList objQaMainList = new tblQaWorkMainArrayList(this);
        try {
            objQaMainList.open();
            objQaMainList.GetPendingToUploaded();
            objQaMainList.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        RetVal = RetVal + objQaMainList.size();
        return RetVal;
    }

    /**
     * Unlike the QA and Snag counts, HS uses the ForPrevVersion query, matching the ForPrev
     * selects used in UploadHs.
     */
    private int GetHsPending() {
        int RetVal = 0;
        tblHsWorkMainArrayList objHsMainList = new tblHsWorkMainArrayList(this);
        try {
            objHsMainList.open();
            objHsMainList.GetPendingToUploadedForPrevVersion();
            objHsMainList.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        RetVal = RetVal + objHsMainList.size();
        return RetVal;
    }

    /**
     * NC also uses the ForPrevVersion query, while UploadNC selects its rows with the AreYes
     * queries.
     */
    private int GetNcPending() {
        int RetVal = 0;
        tblNcWorkMainArrayList objNCMainList = new tblNcWorkMainArrayList(this);
        try {
            objNCMainList.open();
            objNCMainList.GetPendingToUploadedForPrevVersion();
            objNCMainList.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        RetVal = RetVal + objNCMainList.size();
        return RetVal;
    }

    /**
     * Snag counts through GetPendingToUploaded, like QA.
     */
    private int GetSnagPending() {
        int RetVal = 0;
        tblDefectsArrayList objSnagList = new tblDefectsArrayList(this);
        try {
            objSnagList.open();
            objSnagList.GetPendingToUploaded();
            objSnagList.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        RetVal = RetVal + objSnagList.size();
        return RetVal;
    }

    /**
     * Background upload for one group of one project. It returns -1 when the jTDS driver could not
     * be loaded or the connection opened. It returns 0 when creating the statement or an upload
     * method threw, and 1 otherwise. Row-level failures inside the upload methods only set
     * FoundErrors, so a result of 1 does not mean every row reached the server.
     */
    public class UploadData extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            String tblName = params[0];
            String dbPath = params[1];
            // Cleared first so the flag reads false if the connection attempt fails.
            QCHelper.IsConnectedToCentralServer = false;
            Connection conn;
            Statement stmt;
            try {
                // Loading the jTDS driver class registers it with DriverManager before the
                // connection string is used.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                conn = DriverManager.getConnection(QCHelper
                        .GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;

            }
            if (conn != null) {
                try {
                    // Set only after getConnection has succeeded.
                    QCHelper.IsConnectedToCentralServer = true;
                    stmt = conn.createStatement();

                    // Only HS reads dbPath. An unknown group name uploads nothing and still
                    // returns 1.
                    if (tblName.equals("QA")) {
                        UploadQA(stmt);
                    } else if (tblName.equals("HS")) {
                        UploadHs(stmt, dbPath);
                    } else if (tblName.equals("NC")) {
                        UploadNC(stmt);
                    } else if (tblName.equals("Snag")) {
                        UploadSnag(stmt);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 0;
                }
            }
            // Also reached with a result of 1 after an upload method returns early on a failed
            // local query; that case is carried only by FoundErrors.
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread, so Upload_Done can dismiss and show dialogs.
            Upload_Done(result);
        }

    }

    /**
     * Handles the upload result on the main thread. On 1 with no errors, the uploaded group is
     * dropped and recreated for Pid, the path goes back to the master file and
     * CheckForTableUpdates restarts, which may start the next upload. If any step set FoundErrors,
     * the hard-reset prompt is shown instead. -1 and 0 only show a message and leave Uploaded
     * false, so the version is not saved.
     */
    private void Upload_Done(int result) {
        _ProgressDialog.dismiss();
        if (result == -1) {
            QCHelper.ShowNoInternetMessage(_activity);
        } else if (result == 0) {
            QCHelper.ShowInformationMessage(_activity,
                    "Some error. Please try again.");
        } else {
            Uploaded = true;
            if (!FoundErrors) {
                // Dropping the group after a successful upload ensures its pending rows are not
                // found again when the walk restarts.
                DeleteTable(tableName);
                QCHelper.createAllTablesIfNotCreated(getApplicationContext(), Pid);
                // Reset before the rescan, which sets the path to each project file it finds.
                QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
                CheckForTableUpdates();
                // Checked again because the rescan may have started another upload (Uploaded
                // false) or set FoundErrors.
                if (!FoundErrors && Uploaded) {
                    UpdateLocalVersion();
                    navigateToLoginAct();
                }
            }
            else {
                ShowConfirmToDelete();
            }
        }
    }

    /**
     * Proceeds only when LocalVersion is empty or one of the three listed version strings. Any
     * other stored version sets FoundErrors without uploading, which leads Upload_Done to the
     * hard-reset prompt. Otherwise three phases run in order: new main rows as INSERT, modified
     * main rows as UPDATE, then new audit rows as INSERT. A failed local query ends the method
     * with FoundErrors set and skips the later phases; a failed row sets FoundErrors and moves on
     * to the next row.
     */
    private void UploadQA(Statement stmt) {
        if (!LocalVersion.isEmpty() && !LocalVersion.equals("2.4.7.9") && !LocalVersion.equals("2.4.8.0") && !LocalVersion.equals("2.4.8.1")) {
            FoundErrors = true;
        } else {

            // QA INSERT
            tblQaWorkMainArrayList objList = new tblQaWorkMainArrayList(_activity.getApplicationContext());
            try {
                objList.open();
                objList.QuerySelectAllNewRecordsAreYes();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblQaWorkMain obj : objList) {

                try {
                    String strSql = "";
                    // INSERT ... SELECT with literal values and no FROM inserts exactly one row.
                    // Text fields go through ReplaceApostrophe, dates go through getDateWithT, and
                    // numeric fields are concatenated bare. NextActionBy is always 'C' and
                    // LastTabAction is the current time.
                    strSql = "INSERT INTO tblQaWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, Location1, RaisedBy,ChkdBy, OrigDate, ChkdDate,CategoryID, GroupID, Notes, Contractor, Status, DwgNo, WI_Spec, IntimatedTo,NextActionBy,LastTabAction,Cycle)";
                    strSql += "SELECT " + obj.MainID + "," + obj.PrjID
                            + "," + obj.TabID + "," + obj.Level1ID + ","
                            + obj.Level2ID + "," + obj.Level3ID + ","
                            + obj.Level4ID + "," + obj.Level5ID + ","
                            + obj.Level6ID + ",'"
                            + ReplaceApostrophe(obj.Location1)
                            + "'," + obj.RaisedBy + "," + obj.ChkdBy
                            + ",'" + getDateWithT(obj.OrigDate) + "','" + getDateWithT(obj.ChkdDate)
                            + "'," + obj.CategoryID + ","
                            + obj.GroupID + ",'"
                            + ReplaceApostrophe(obj.Notes) + "',"
                            + obj.Contractor + ",'" + obj.Status
                            + "','" + ReplaceApostrophe(obj.DwgNo) + "','" + ReplaceApostrophe(obj.WI_Spec) + "',"
                            + obj.IntimatedTo
                            + ", 'C', '" + getDateWithT(QCHelper.GetCurrentDateTime()) + "'," + obj.Cycle;

                    try {
                        // The row is marked uploaded only after the server statement succeeds, so
                        // a failed row stays pending locally; the local audit row is added after
                        // the mark.
                        stmt.execute(strSql);
                        objList.MarkAsUploaded(obj.InternalID);

                        //Audit
                        AddAuditTrail(obj);

                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }

            // Closed before a fresh list is opened for the modified rows.
            objList.close();

            // QA UPDATE
            objList = new tblQaWorkMainArrayList(_activity.getApplicationContext());
            try {
                objList.open();
                objList.QuerySelectAllModifiedsAreYes();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblQaWorkMain obj : objList) {

                try {
                    String strSql = "";
                    // Each SET piece ends in a comma so the optional CloseDate can be appended,
                    // and IntimatedTo comes last without one. MailSent is reset to 'N', and the
                    // server row is matched on PrjID, TabID and MainID.
                    strSql = "UPDATE tblQaWorkMain"
                            + "\nSET ChkdBy="
                            + obj.ChkdBy
                            + ",Cycle="
                            + obj.Cycle
                            + ",ChkdDate='"
                            + getDateWithT(obj.ChkdDate)
                            + "',Notes='"
                            + ReplaceApostrophe(obj.Notes)
                            + "',Contractor="
                            + obj.Contractor
                            + ",Status='"
                            + obj.Status
                            + "',MailSent='N',LastTabAction='" + getDateWithT(QCHelper.GetCurrentDateTime())
                            + "',NextActionBy='" + GetNextActionBy() + "',";
                         // CloseDate is sent only when set locally; otherwise the server's value
                         // is left as it is.
                         if (obj.CloseDate != null) {
                            strSql = strSql + "CloseDate='" + getDateWithT(obj.CloseDate) + "',";
                        }
                        strSql = strSql + "IntimatedTo=" + obj.IntimatedTo
                            + "\n WHERE PrjID=" + obj.PrjID + " AND TabID=" + obj.TabID + " AND MainID=" + obj.MainID;

                    try {
                        stmt.execute(strSql);
                        objList.MarkAsUploaded(obj.InternalID);

                        //Audit
                        AddAuditTrail(obj);

                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objList.close();

            // QA AUDITTRAIL
            tblQaWorkMainAuditTrailArrayList objListAudit = new tblQaWorkMainAuditTrailArrayList(_activity.getApplicationContext());
            try {
                objListAudit.open();
                objListAudit.QuerySelectAllNewRecordsAreYes();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }

            for (tblQaWorkMainAuditTrail obj : objListAudit) {
                try {
                    String strSql = "";
                    strSql = "INSERT INTO tblQaWorkMainAuditTrail (Audit_ID, MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, Location1, RaisedBy, ChkdBy, OrigDate, ChkdDate,CategoryID,GroupID,Notes,Contractor, Status, DwgNo, WI_Spec, IntimatedTo,LastTabAction,Cycle)";
                    strSql += "SELECT " + obj.Audit_ID + ","
                            + obj.MainID + "," + obj.PrjID + ","
                            + obj.TabID + "," + obj.Level1ID
                            + "," + obj.Level2ID + ","
                            + obj.Level3ID + ","
                            + obj.Level4ID + "," + obj.Level5ID
                            + "," + obj.Level6ID + ",'"
                            + ReplaceApostrophe(obj.Location1)
                            + "'," + obj.RaisedBy + ","
                            + obj.ChkdBy + ",'" + getDateWithT(obj.OrigDate)
                            + "','" + getDateWithT(obj.ChkdDate) + "',"
                            + obj.CategoryID + "," + obj.GroupID
                            + ",'"
                            + ReplaceApostrophe(obj.Notes)
                            + "'," + obj.Contractor + ",'"
                            + obj.Status + "','" + ReplaceApostrophe(obj.DwgNo)
                            + "','" + ReplaceApostrophe(obj.WI_Spec) + "',"
                            + obj.IntimatedTo + ",'"
                            + getDateWithT(QCHelper.GetCurrentDateTime())
                            + "'," + obj.Cycle;

                    try {
                        stmt.execute(strSql);
                        objListAudit.MarkAsUploaded(obj.InternalID);
                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objListAudit.close();
        }
    }

    /**
     * Writes a local audit row for the QA record, opening and closing the audit table itself. A
     * failure is printed and does not set FoundErrors.
     */
    public void AddAuditTrail(tblQaWorkMain obj) {
        tblQaWorkMainAuditTrailArrayList objList = new tblQaWorkMainAuditTrailArrayList(_activity);
        try {
            objList.open();
            objList.AddAuditTrial(obj);
            objList.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 'C' when the active user is a subcontractor or a maker, otherwise 'M'. QA and HS
     * updates use this mapping, while NC and Snag use the reversed one.
     */
    private String GetNextActionBy() {
        String NextActionBy = "";
        boolean IsContractor = QCHelper.ActiveUser.IsSubContractor();
        if (IsContractor || QCHelper.ActiveUser.IsMaker()) {
            NextActionBy = "C";
        } else {
            NextActionBy = "M";
        }
        return NextActionBy;
    }

    /**
     * Same version gate as UploadQA, also accepting an empty LocalVersion. The shared path is set
     * to dbPath before any HS list is opened. Six phases run in order: main inserts, main updates,
     * main audit inserts, sub inserts, sub updates and sub audit inserts, each selecting through a
     * ForPrev query. A failed query stops all remaining phases.
     */
    private void UploadHs(Statement stmt,String dbPath) {

        if (!LocalVersion.isEmpty() && !LocalVersion.equals("2.4.7.9") && !LocalVersion.equals("2.4.8.0") && !LocalVersion.equals("2.4.8.1")) {
            FoundErrors = true;
        } else {

            //***** upload to WR
            QCHelper.PathFileDbQCop = dbPath;
            tblHsWorkMainArrayList objList = new tblHsWorkMainArrayList(_activity.getApplicationContext());
            try {
                objList.open();
                objList.QuerySelectAllNewRecordsForPrev();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblHsWorkMain obj : objList) {

                try {
                    String strSql = "";
                    // Same pattern as the QA insert, but without DwgNo, WI_Spec and Cycle.
                    strSql = "INSERT INTO tblHsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, Location1, RaisedBy,ChkdBy, OrigDate, ChkdDate,CategoryID, GroupID, Notes, Contractor, Status, IntimatedTo,NextActionBy,LastTabAction)";
                    strSql += "SELECT " + obj.MainID + "," + obj.PrjID
                            + "," + obj.TabID + "," + obj.Level1ID + ","
                            + obj.Level2ID + "," + obj.Level3ID + ","
                            + obj.Level4ID + "," + obj.Level5ID + ","
                            + obj.Level6ID + ",'"
                            + ReplaceApostrophe(obj.Location1)
                            + "'," + obj.RaisedBy + "," + obj.ChkdBy
                            + ",'" + getDateWithT(obj.OrigDate) + "','" + getDateWithT(obj.ChkdDate)
                            + "'," + obj.CategoryID + ","
                            + obj.GroupID + ",'"
                            + ReplaceApostrophe(obj.Notes) + "',"
                            + obj.Contractor + ",'" + obj.Status + "',"
                            + obj.IntimatedTo
                            + ", 'C', '" + getDateWithT(QCHelper.GetCurrentDateTime()) + "'";

                    try {
                        stmt.execute(strSql);
                        objList.MarkAsUploaded(obj.InternalID);

                        //Audit
                        AddAuditTrail(obj);

                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objList.close();

            //***** upload to WU
            objList = new tblHsWorkMainArrayList(_activity.getApplicationContext());
            try {
                objList.open();
                objList.QuerySelectAllModifiedsForPrev();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblHsWorkMain obj : objList) {

                try {
                    String strSql = "";
                    // No Cycle column here, unlike the QA update.
                    strSql = "UPDATE tblHsWorkMain"
                            + "\nSET ChkdBy="
                            + obj.ChkdBy
                            + ",ChkdDate='"
                            + getDateWithT(obj.ChkdDate)
                            + "',Notes='"
                            + ReplaceApostrophe(obj.Notes)
                            + "',Contractor="
                            + obj.Contractor
                            + ",Status='"
                            + obj.Status
                            + "',MailSent='N',LastTabAction='" + getDateWithT(QCHelper.GetCurrentDateTime())
                            + "',NextActionBy='" + GetNextActionBy() + "',";
                    if (obj.CloseDate != null) {
                        strSql = strSql + "CloseDate='" + getDateWithT(obj.CloseDate) + "',";
                    }
                    strSql = strSql + "IntimatedTo=" + obj.IntimatedTo
                            + "\n WHERE PrjID=" + obj.PrjID + " AND TabID=" + obj.TabID + " AND MainID=" + obj.MainID;

                    try {
                        stmt.execute(strSql);
                        objList.MarkAsUploaded(obj.InternalID);

                        //Audit
                        AddAuditTrail(obj);
                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objList.close();

            //***** Audit Trail
            tblHsWorkMainAuditTrailArrayList objListAudit = new tblHsWorkMainAuditTrailArrayList(_activity.getApplicationContext());
            try {
                objListAudit.open();
                objListAudit.QuerySelectAllNewRecordsForPrev();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblHsWorkMainAuditTrail obj : objListAudit) {

                try {
                    String strSql = "";
                    strSql = "INSERT INTO tblHsWorkMainAuditTrail (Audit_ID, MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, Location1, RaisedBy, ChkdBy, OrigDate, ChkdDate,CategoryID,GroupID,Notes,Contractor, Status, IntimatedTo,LastTabAction) ";
                    strSql += "SELECT " + obj.Audit_ID + ","
                            + obj.MainID + "," + obj.PrjID + ","
                            + obj.TabID + "," + obj.Level1ID
                            + "," + obj.Level2ID + ","
                            + obj.Level3ID + ","
                            + obj.Level4ID + "," + obj.Level5ID
                            + "," + obj.Level6ID + ",'"
                            + ReplaceApostrophe(obj.Location1)
                            + "'," + obj.RaisedBy + ","
                            + obj.ChkdBy + ",'" + getDateWithT(obj.OrigDate)
                            + "','" + getDateWithT(obj.ChkdDate) + "',"
                            + obj.CategoryID + "," + obj.GroupID
                            + ",'"
                            + ReplaceApostrophe(obj.Notes)
                            + "'," + obj.Contractor + ",'"
                            + obj.Status + "'," + obj.IntimatedTo + ",'"
                            + getDateWithT(QCHelper.GetCurrentDateTime()) + "'";

                    try {
                        stmt.execute(strSql);
                        objListAudit.MarkAsUploaded(obj.InternalID);
                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objListAudit.close();

            //***** upload to WR
            tblHsWorkSubArrayList objListSub = new tblHsWorkSubArrayList(_activity.getApplicationContext());
            try {
                objListSub.open();
                objListSub.QuerySelectAllNewRecordsForPrev();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblHsWorkSub obj : objListSub) {

                try {
                    String strSql = "";
                    // Sub rows carry InspID and the item statuses, and have no LastTabAction or
                    // NextActionBy columns.
                    strSql = "INSERT INTO tblHsWorkSub (MainID, InspID, PrjID, TabID, ChkdDate, ChkdBy,GroupID, ItemID, Status_Cont, Status_Client, CurrentStatus,Specification,Description)";
                    strSql += "SELECT " + obj.MainID + "," + obj.InspID + "," + obj.PrjID + "," + obj.TabID
                            + ",'" + getDateWithT(obj.ChkdDate) + "',"
                            + obj.ChkdBy + "," + obj.GroupID
                            + "," + obj.ItemID + ",'" + obj.Status_Cont
                            + "','" + obj.Status_Client + "','" + obj.CurrentStatus
                            + "','" + ReplaceApostrophe(obj.Specification)
                            + "','" + ReplaceApostrophe(obj.Description)
                            + "'";

                    try {
                        stmt.execute(strSql);
                        objListSub.MarkAsUploaded(obj.InternalID);

                        //Audit
                        AddAuditTrail(obj);

                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objListSub.close();

            // ***** upload to WU
            objListSub = new tblHsWorkSubArrayList(_activity.getApplicationContext());
            try {
                objListSub.open();
                objListSub.QuerySelectAllModifiedsForPrev();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblHsWorkSub obj : objListSub) {

                try {
                    String strSql = "";
                    // Sub rows are matched on InspID as well as PrjID, TabID and MainID, so each
                    // inspection item is updated separately.
                    strSql = "UPDATE tblHsWorkSub"
                            + "\nSET ChkdBy=" + obj.ChkdBy
                            + ",ChkdDate='" + getDateWithT(obj.ChkdDate) + "'"
                            + ",Status_Cont='" + obj.Status_Cont + "'"
                            + ",Status_Client='" + obj.Status_Client + "'"
                            + ",CurrentStatus='" + obj.CurrentStatus + "'"
                            + ",Specification='" + ReplaceApostrophe(obj.Specification) + "'"
                            + ",Description='" + ReplaceApostrophe(obj.Description) + "'"
                            + "\nWHERE InspID=" + obj.InspID + " AND PrjID=" + obj.PrjID + " AND TabID=" + obj.TabID + " AND MainID=" + obj.MainID + ";";
                    try {
                        stmt.execute(strSql);
                        objListSub.MarkAsUploaded(obj.InternalID);

                        //Audit
                        AddAuditTrail(obj);


                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objListSub.close();

            // ***** SUB AUDIT Trail
            tblHsWorkSubAuditTrailArrayList objListSubAudit = new tblHsWorkSubAuditTrailArrayList(_activity.getApplicationContext());
            try {
                objListSubAudit.open();
                objListSubAudit.QuerySelectAllNewRecordsForPrev();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblHsWorkSubAuditTrail obj : objListSubAudit) {

                try {
                    String strSql = "";
                    strSql = "INSERT INTO tblHsWorkSubAuditTrail (Audit_ID, MainID, InspID, PrjID, TabID,ChkdDate, ChkdBy,GroupID,ItemID,Status_Cont,Status_Client,CurrentStatus,Specification,Description)";
                    strSql += "SELECT " + obj.Audit_ID + ","
                            + obj.MainID + "," + obj.InspID + ","
                            + obj.PrjID + "," + obj.TabID + ",'"
                            + getDateWithT(obj.ChkdDate) + "',"
                            + obj.ChkdBy + ","
                            + obj.GroupID + ","
                            + obj.ItemID + ",'"
                            + obj.Status_Cont + "','"
                            + obj.Status_Client + "','"
                            + obj.CurrentStatus + "','"
                            + ReplaceApostrophe(obj.Specification) + "','"
                            + ReplaceApostrophe(obj.Description) + "'";

                    try {
                        stmt.execute(strSql);
                        objListSubAudit.MarkAsUploaded(obj.InternalID);
                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objListSubAudit.close();
        }
    }

    /**
     * HS main audit rows go through AddAuditTrialForPrev, unlike the QA and NC overloads.
     */
    public void AddAuditTrail(tblHsWorkMain obj) {
        tblHsWorkMainAuditTrailArrayList objList = new tblHsWorkMainAuditTrailArrayList(_activity);
        try {
            objList.open();
            objList.AddAuditTrialForPrev(obj);
            objList.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload for sub rows; each upload loop picks its overload by the static type of obj.
     */
    public void AddAuditTrail(tblHsWorkSub obj) {
        tblHsWorkSubAuditTrailArrayList objList = new tblHsWorkSubAuditTrailArrayList(_activity);
        try {
            objList.open();
            objList.AddAuditTrialForPrev(obj);
            objList.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The gate differs from QA and HS: an empty LocalVersion is not accepted, so only the three
     * listed version strings proceed. Local NC rows are sent to the server tables tblObsWorkMain
     * and tblObsWorkMainAuditTrail, in three phases like QA.
     */
    private void UploadNC(Statement stmt) {
        if (!LocalVersion.equals("2.4.7.9") && !LocalVersion.equals("2.4.8.0") && !LocalVersion.equals("2.4.8.1")) {
            FoundErrors = true;
        } else {

            // Obs INSERT
            tblNcWorkMainArrayList objList = new tblNcWorkMainArrayList(_activity.getApplicationContext());
            try {
                objList.open();
                objList.QuerySelectAllNewRecordsAreYes();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblNcWorkMain obj : objList) {

                try {
                    String strSql = "";
                    // The observation, root-cause and action texts are escaped, and ExpDate goes
                    // through getDateWithT like the other dates.
                    strSql = "INSERT INTO tblObsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, RaisedBy,ChkdBy, OrigDate, ChkdDate,ExpDate,CategoryID, GroupID, ItemID, Observation, Notes, RootCause, CorrectiveAction, PreventiveAction,Contractor, Status, NcType, IntimatedTo,NextActionBy,LastTabAction) ";
                    strSql += "SELECT " + obj.MainID + "," + obj.PrjID
                            + "," + obj.TabID + "," + obj.Level1ID + ","
                            + obj.Level2ID + "," + obj.Level3ID + ","
                            + obj.Level4ID + "," + obj.Level5ID + ","
                            + obj.Level6ID + "," + obj.RaisedBy + ","
                            + obj.ChkdBy + ",'"
                            + getDateWithT(obj.OrigDate) + "','" + getDateWithT(obj.ChkdDate) + "','"
                            + getDateWithT(obj.ExpDate) + "'," + obj.CategoryID + ","
                            + obj.GroupID + ","
                            + obj.ItemID + ",'"
                            + ReplaceApostrophe(obj.Observation) + "','"
                            + ReplaceApostrophe(obj.Notes) + "','"
                            + ReplaceApostrophe(obj.RootCause) + "','"
                            + ReplaceApostrophe(obj.CorrectiveAction) + "','"
                            + ReplaceApostrophe(obj.PreventiveAction) + "',"
                            + obj.Contractor + ",'"
                            + obj.Status + "','"
                            + obj.NcType + "',"
                            + obj.IntimatedTo
                            + ",'C','" + getDateWithT(QCHelper.GetCurrentDateTime()) + "'";

                    try {
                        stmt.execute(strSql);
                        objList.MarkAsUploaded(obj.InternalID);

                        //Audit
                        AddAuditTrail(obj);

                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objList.close();

            // Obs UPDATE
            objList = new tblNcWorkMainArrayList(_activity.getApplicationContext());
            try {
                objList.open();
                objList.QuerySelectAllModifiedsAreYes();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblNcWorkMain obj : objList) {

                try {
                    String strSql = "";
                    // Unlike the QA and HS updates, this also sends CategoryID, GroupID and
                    // ReAssignedTo, and takes NextActionBy from GetNextActionBy_Obs.
                    strSql = "UPDATE tblObsWorkMain"
                            + "\nSET ChkdBy="
                            + obj.ChkdBy
                            + ",ChkdDate='"
                            + getDateWithT(obj.ChkdDate)
                            + "',CategoryID=" + obj.CategoryID
                            + ",GroupID=" + obj.GroupID
                            + ",Observation='" + ReplaceApostrophe(obj.Observation) + "'"
                            + ",Notes='" + ReplaceApostrophe(obj.Notes.toString()) + "'"
                            + ",RootCause='" + ReplaceApostrophe(obj.RootCause.toString()) + "'"
                            + ",CorrectiveAction='" + ReplaceApostrophe(obj.CorrectiveAction.toString()) + "'"
                            + ",PreventiveAction='" + ReplaceApostrophe(obj.PreventiveAction.toString()) + "'"
                            + ",Status='" + obj.Status + "'"
                            + ",Contractor=" + obj.Contractor
                            + ",MailSent='N',LastTabAction='" + getDateWithT(QCHelper.GetCurrentDateTime())
                            + "',NextActionBy='" + GetNextActionBy_Obs() + "',";
                    if (obj.CloseDate != null) {
                        strSql = strSql + "CloseDate='" + getDateWithT(obj.CloseDate) + "',";
                    }
                    strSql = strSql + "IntimatedTo=" + obj.IntimatedTo
                            + ",ReAssignedTo=" + obj.ReAssignedTo
                            + "\n WHERE PrjID=" + obj.PrjID + " AND TabID=" + obj.TabID + " AND MainID=" + obj.MainID;
                    try {
                        stmt.execute(strSql);
                        objList.MarkAsUploaded(obj.InternalID);

                        //Audit
                        AddAuditTrail(obj);


                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objList.close();

            // Obs Audit Trail
            tblNcWorkMainAuditTrailArrayList objListAudit = new tblNcWorkMainAuditTrailArrayList(_activity.getApplicationContext());
            try {
                objListAudit.open();
                objListAudit.QuerySelectAllNewRecordsAreYes();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }

            for (tblNcWorkMainAuditTrail obj : objListAudit) {
                try {
                    String strSql = "";
                    strSql = "INSERT INTO tblObsWorkMainAuditTrail (Audit_ID, MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, RaisedBy, ChkdBy, OrigDate, ChkdDate,ExpDate,CategoryID,GroupID,ItemID,Observation,Notes,RootCause,CorrectiveAction,PreventiveAction,Contractor, Status, NcType, IntimatedTo,ReAssignedTo,LastTabAction) ";
                    strSql += "SELECT " + obj.Audit_ID + ","
                            + obj.MainID + "," + obj.PrjID + ","
                            + obj.TabID + "," + obj.Level1ID
                            + "," + obj.Level2ID + ","
                            + obj.Level3ID + ","
                            + obj.Level4ID + "," + obj.Level5ID
                            + "," + obj.Level6ID + ","
                            + obj.RaisedBy + ","
                            + obj.ChkdBy + ",'" + getDateWithT(obj.OrigDate)
                            + "','" + getDateWithT(obj.ChkdDate) + "','"
                            + getDateWithT(obj.ExpDate) + "',"
                            + obj.CategoryID + "," + obj.GroupID
                            + "," + obj.ItemID
                            + ",'" + ReplaceApostrophe(obj.Observation) + "','"
                            + ReplaceApostrophe(obj.Notes) + "','"
                            + ReplaceApostrophe(obj.RootCause) + "','"
                            + ReplaceApostrophe(obj.CorrectiveAction) + "','"
                            + ReplaceApostrophe(obj.PreventiveAction) + "',"
                            + obj.Contractor + ",'"
                            + obj.Status + "','" + obj.NcType + "',"
                            + obj.IntimatedTo + ","
                            + obj.ReAssignedTo + ",'"
                            + getDateWithT(QCHelper.GetCurrentDateTime()) + "'";

                    try {
                        stmt.execute(strSql);
                        objListAudit.MarkAsUploaded(obj.InternalID);
                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objListAudit.close();
        }
    }

    public void AddAuditTrail(tblNcWorkMain obj) {
        tblNcWorkMainAuditTrailArrayList objList = new tblNcWorkMainAuditTrailArrayList(_activity);
        try {
            objList.open();
            objList.AddAuditTrial(obj);
            objList.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of GetNextActionBy: 'M' for a subcontractor or maker, otherwise 'C'.
     */
    private String GetNextActionBy_Obs() {
        String NextActionBy = "";
        boolean IsContractor = QCHelper.ActiveUser.IsSubContractor();
        boolean IsMaker = QCHelper.ActiveUser.IsMaker();

        if (IsContractor || IsMaker) {
            NextActionBy = "M";
        } else {
            NextActionBy = "C";
        }
        return NextActionBy;
    }

    /**
     * Same gate as UploadNC, so an empty LocalVersion sets FoundErrors. Defects are matched by
     * DfctID. No local audit rows are added while uploading, so the audit phase sends only rows
     * already pending in tblDefAuditTrail.
     */
    private void UploadSnag(Statement stmt) {
        if (!LocalVersion.equals("2.4.7.9") && !LocalVersion.equals("2.4.8.0") && !LocalVersion.equals("2.4.8.1")) {
            FoundErrors = true;
        } else {

            // Snag INSERT
            tblDefectsArrayList objList = new tblDefectsArrayList(_activity.getApplicationContext());
            try {
                objList.open();
                objList.querySelectAllNewRecordsAreYes();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblDefects obj : objList) {
                try {
                    String strSql = "";
                    // The last two values are IntimatedTo and a fixed 'C' for NextActionBy,
                    // following the column-list order.
                    strSql = "INSERT INTO tblDefects (DfctID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, MainItm, SubItm, Orient, DfctType, Defect, Notes, Status, ExpDate, OrigDate, ChkdUser, ChkdDate,RaisedBy,ChkdBy, UID, Contractor,LastTabAction,IntimatedTo,NextActionBy)";
                    strSql += "SELECT " + obj.DfctID + "," + obj.PrjID + "," + obj.TabID + "," + obj.Level1ID + ","
                            + obj.Level2ID + "," + obj.Level3ID + "," + obj.Level4ID + "," + obj.Level5ID + "," + obj.Level6ID + ",'"
                            + ReplaceApostrophe(obj.MainItm) + "',"
                            + "'" + ReplaceApostrophe(obj.SubItm) + "','" + obj.Orient + "','" + obj.DfctType + "','"
                            + ReplaceApostrophe(obj.Defect) + "','"
                            + ReplaceApostrophe(obj.Notes) + "','" + obj.Status + "','"
                            + getDateWithT(obj.ExpDate) + "','" + getDateWithT(obj.OrigDate) + "','" + obj.ChkdUser
                            + "','" + getDateWithT(obj.ChkdDate) + "'," + obj.RaisedBy + "," + obj.ChkdBy + "," + obj.UID + "," + obj.Contractor
                            + ",'" + getDateWithT(QCHelper.GetCurrentDateTime()) + "'"
                            + "," + obj.IntimatedTo
                            + ",'C'";

                    try {
                        stmt.execute(strSql);
                        objList.MarkAsUploaded(obj.InternalID);
                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objList.close();

            // Snag UPDATE
            objList = new tblDefectsArrayList(_activity.getApplicationContext());
            try {
                objList.open();
                objList.querySelectAllModifiedsAreYes();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblDefects obj : objList) {

                try {
                    String strSql = "";
                    // Besides the status fields, this also sends ExpDate, UID, Orient and
                    // DfctType, and matches on DfctID instead of MainID.
                    strSql = "UPDATE tblDefects"
                            + "\nSET ChkdUser='" + obj.ChkdUser + "'"
                            + ",ChkdDate='" + getDateWithT(obj.ChkdDate) + "'"
                            + ",ExpDate='" + getDateWithT(obj.ExpDate) + "'"
                            + ",Notes='" + ReplaceApostrophe(obj.Notes) + "'"
                            + ",ChkdBy=" + obj.ChkdBy
                            + ",UID=" + obj.UID
                            + ",Contractor=" + obj.Contractor
                            + ",Status='" + obj.Status + "'"
                            + ",MailSent='N'"
                            + ",Orient='" + obj.Orient + "'"
                            + ",DfctType='" + obj.DfctType + "'"
                            + ",NextActionBy='" + GetNextActionBy_Snag() + "'"
                            + ",LastTabAction='" + getDateWithT(QCHelper.GetCurrentDateTime()) + "',";
                    if (obj.CloseDate != null) {
                        strSql = strSql + "CloseDate='" + getDateWithT(obj.CloseDate) + "',";
                    }
                    strSql = strSql + "IntimatedTo=" + obj.IntimatedTo
                            + ",ReAssignedTo=" + obj.ReAssignedTo
                            + "\n WHERE PrjID=" + obj.PrjID + " AND TabID=" + obj.TabID + " AND DfctID=" + obj.DfctID;

                    try {
                        stmt.execute(strSql);
                        objList.MarkAsUploaded(obj.InternalID);
                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objList.close();

            // Snag AUDITTRAIL
            tblDefAuditTrailArrayList objListAudit = new tblDefAuditTrailArrayList(_activity.getApplicationContext());
            try {
                objListAudit.open();
                objListAudit.querySelectAllNewRecordsAreYes();
            } catch (SQLException e1) {
                e1.printStackTrace();
                FoundErrors = true;
                return;
            }
            for (tblDefAuditTrail obj : objListAudit) {

                try {
                    String strSql = "";
                    // Includes the Closed flag, which the main defect insert does not send.
                    strSql = "INSERT INTO tblDefAuditTrail (DfctID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID, Level6ID, MainItm, SubItm, Orient, DfctType, Defect, Notes, Status,ExpDate, OrigDate, Closed, ChkdDate, ChkdUser,RaisedBy,ChkdBy,UID,LastTabAction,IntimatedTo)";
                    strSql += "SELECT " + obj.DfctID + "," + obj.PrjID + "," + obj.TabID + "," + obj.Level1ID + ","
                            + obj.Level2ID + "," + obj.Level3ID + "," + obj.Level4ID + "," + obj.Level5ID + "," + obj.Level6ID + ",'"
                            + ReplaceApostrophe(obj.MainItm) + "',"
                            + "'" + ReplaceApostrophe(obj.SubItm) + "','" + obj.Orient + "','" + obj.DfctType + "','"
                            + ReplaceApostrophe(obj.Defect) + "','"
                            + ReplaceApostrophe(obj.Notes) + "','" + obj.Status + "','"
                            + getDateWithT(obj.ExpDate) + "','" + getDateWithT(obj.OrigDate) + "','" + obj.Closed + "','"
                            + getDateWithT(obj.ChkdDate) + "','" + obj.ChkdUser + "'," + obj.RaisedBy
                            + "," + obj.ChkdBy + "," + obj.UID
                            + ",'" + getDateWithT(QCHelper.GetCurrentDateTime()) + "'," + obj.IntimatedTo;
                    try {
                        stmt.execute(strSql);
                        objListAudit.MarkAsUploaded(obj.InternalID);
                    } catch (Exception e) {
                        FoundErrors = true;
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    FoundErrors = true;
                    ex.printStackTrace();
                }
            }
            objListAudit.close();
        }
    }

    /**
     * Same mapping as GetNextActionBy_Obs.
     */
    private String GetNextActionBy_Snag() {
        String NextActionBy = "";
        boolean IsContractor = QCHelper.ActiveUser.IsSubContractor();
        boolean IsMaker = QCHelper.ActiveUser.IsMaker();

        if (IsContractor || IsMaker) {
            NextActionBy = "M";
        } else {
            NextActionBy = "C";
        }
        return NextActionBy;
    }

    /**
     * Doubles each single quote so text stays inside its quoted SQL literal: O'Neil becomes
     * O''Neil. null passes through unchanged.
     */
    private String ReplaceApostrophe(String value) {
        return value == null ? null : (value.replace("'", "''"));
    }

    /**
     * Replaces every space with T, so a value shaped like yyyy-MM-dd HH:mm:ss becomes
     * yyyy-MM-ddTHH:mm:ss. All spaces are replaced, not just the first.
     */
    private String getDateWithT(String value) {
        return (value.replace(' ', 'T'));
    }

    /**
     * Builds a two-line message view and shows the dialog through runOnUiThread. Only a Confirm
     * button is set. Cancelling leaves the activity where it is, with FoundErrors still true, so
     * no login or version save follows.
     */
    private void ShowConfirmToDelete() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            LinearLayout lyaout = new LinearLayout(_activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            lyaout.setLayoutParams(params);
            lyaout.setOrientation(LinearLayout.VERTICAL);
            final TextView tv1 = new TextView(_activity);
            tv1.setLayoutParams(params);
            tv1.setText("Need to Hardreset the App. Continue ?");
            tv1.setTextSize(14.0f);
            tv1.setGravity(Gravity.CENTER);
            tv1.setTextColor(Color.BLUE);
            tv1.setPadding(10, 20, 10, 10);
            final TextView tvnote = new TextView(_activity);
            tv1.setLayoutParams(params);
            tvnote.setTextSize(12.0f);
            tvnote.setText("(All local data will be erased.)");
            tvnote.setGravity(Gravity.CENTER);
            tvnote.setPadding(10, 10, 10, 0);
            lyaout.addView(tv1);
            lyaout.addView(tvnote);
            builder.setView(lyaout);
            builder.setCancelable(true);


            // Confirm deletes the app folder and exits.
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DoHardReset();
                }
            });
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the whole QCHelper.ProjectName folder under external storage, then finishes the
     * activity and ends the process with System.exit(0). The next launch goes through startup
     * again from onCreate.
     */
    private void DoHardReset() {
        File stFolder = new File(Environment.getExternalStorageDirectory()
                + "/" + QCHelper.ProjectName);

        if (stFolder.exists()) {
            DeleteRecursive(stFolder);
        }
        QCHelper.ShowInformationMessage(_activity, "Please restart the Application again.");
        QCInitialAct.this.finish();
        System.exit(0);
    }

    /**
     * Depth first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. Delete failures are ignored.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Background step for a version change. It connects to SQL Server through jTDS, reads the
     * tblUpdationList rows for AppVersion and replaces the local table's contents with them.
     * Returns -1 if no connection could be made, 0 if creating the statement or running the query
     * failed, otherwise 1. A failure writing the local copy is only printed and still returns 1,
     * after which CheckForTableUpdates works from whatever the local table holds.
     */
    public class GetTblUpdationList extends
            AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            // Cleared first so the flag reads false if the connection attempt fails.
            QCHelper.IsConnectedToCentralServer = false;
            Connection conn;
            Statement stmt;
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
                conn = DriverManager.getConnection(QCHelper
                        .GetSQLServerConnectionString());
            } catch (Exception ex) {
                return -1;

            }
            if (conn != null) {
                try {
                    QCHelper.IsConnectedToCentralServer = true;
                    stmt = conn.createStatement();

                    // Only rows for the installed version are fetched, matching the local filter
                    // in CheckForTableUpdates.
                    String strSql = "Select * From tblUpdationList Where VerNo='" + AppVersion + "'";

                    ResultSet resultSet = stmt.executeQuery(strSql);
                    tblUpdationListArrayList objList = null;
                    try {
                        objList = new tblUpdationListArrayList(_activity.getApplicationContext());
                        objList.open();
                        // Clearing before the export keeps rows from earlier versions out of the
                        // local list.
                        objList.deleteAllData();
                        objList.ExportDBDataToSQLite(resultSet);
                        objList.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return 0;
                }
            }
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread, where Download_Done dismisses the spinner.
            Download_Done(result);
        }
    }

}
