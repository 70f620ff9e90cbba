/*
 * Login screen that loads settings and cached users, fills the user autocomplete and project
 * spinner, and restores remembered credentials from local SQLite. If a saved login name exists, it
 * logs in automatically. A manual login checks the selection, password, active status and project
 * mapping. It then saves or deletes the remembered settings, stores the chosen user, company,
 * project, mapping and max IDs in QCHelper static fields, prepares paths and tables, and routes by
 * role. A sync button runs an AsyncTask that copies the users and user-mapping tables from SQL
 * Server over JDBC into SQLite and then refreshes the list. CheckRemember sets the Saved fields
 * and WasRemember, and btnOK_click later reads them to decide whether settings are rewritten or
 * deleted.
 */
package com.garbemex.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.QCSettings;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.QCSQLiteDB;
import com.garbemex.tables.tblCompany;
import com.garbemex.tables.tblLevel1;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLocalMaxIDs;
import com.garbemex.tables.tblProject;
import com.garbemex.tables.tblSettingsLocal;
import com.garbemex.tables.tblUserMapping;
import com.garbemex.tables.tblUserMappingArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class QCLoginAct extends Activity {

    /**
     * Local SQLite helper created in onCreate; CheckRemember and btnOK_click both open writable
     * databases through it.
     */
    private QCSQLiteDB _SQLiteDB = null;
    private SQLiteDatabase _SQLiteDatabase = null;
    /**
     * Set only when CheckRemember finds a non-empty saved login name; btnOK_click then deletes the
     * saved settings if the Remember box has been unchecked.
     */
    private boolean WasRemember = false;

    /**
     * Remembered credentials from tblSettingsLocal. They stay empty when nothing was saved, so any
     * entered value differs from them and gets saved.
     */
    String SavedUsrName= "";
    String SavedPwd= "";
    String SavedProj= "";

    /**
     * Filled from QCHelper.ActiveUser in navigateToInspectionDialog; the routing test there reads
     * six of these eight flags.
     */
    boolean

            isUserMngmnt,
            isContractor,
            isConsultant,
            isQuality,
            isCRM,
            isOpHead,
            isMaker,
            isProjHead;

    // Progress Dialog
    private ProgressDialog _ProgressDialog;
    /**
     * Shared with UsrAsyncTask: _ProgMsg is written on the background thread and shown by
     * ShowCustomProgress on each progress update.
     */
    private Activity _activity;
    private String _ProgMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qclogin);

        // Order matters: the helper must exist before CheckRemember uses it, and users must be
        // loaded before Initialize, because AddUsers reads QCHelper.AllUsersArrayList.
        try
        {
            _SQLiteDB = new QCSQLiteDB(getApplicationContext());

            this.CheckCameraPermission();

            QCSettings.LoadDataFromXml();

            QCHelper.LoadUsersData(getApplicationContext());

            Initialize();
        }
        catch (Exception e)
        {
            // A failure at any step lands here with one generic message, and the remaining steps
            // are skipped.
            QCHelper.ShowInformationMessage(getApplicationContext(),"There is some error");
        }
    }

    /**
     * Camera and fine location are requested separately, both with request code 1. Each is
     * requested only when not granted and no rationale is due; when a rationale should be shown,
     * nothing is requested.
     */
    private void CheckCameraPermission()
    {
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA))
            {
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},1);
            }
        }

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION))
            {
            }
            else
            {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
            }
        }


    }

    /**
     * Only request code 1 is handled. The granted and denied branches change no state, so the
     * result does not affect the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 1:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length> 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }

        }
    }



    /**
     * CheckRemember must come after AddProjects, because it looks for the saved project name among
     * the spinner items.
     */
    public void Initialize()
    {
        AddUsers();

        Spinner spinner = (Spinner) findViewById(R.id.cmbProject);
        QCHelper.AddProjects(spinner, QCLoginAct.this);


        TextView txtAppVer = (TextView) findViewById(R.id.txtAppVer);

        try
        {
            // The version name comes from the installed package info; on NameNotFoundException the
            // label keeps its layout text.
            txtAppVer.setText("App. Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }


        CheckRemember();
    }



    /**
     * Reads tblLevel1 rows. With no rows, every login name is offered; otherwise only users whose
     * PAssigned equals the first row's pid or is 0. Example: pid 7 and users with PAssigned "7",
     * "0" and "3" gives the first two.
     */
    private void AddUsers()
    {
        tblLevel1ArrayList objList = new tblLevel1ArrayList(QCLoginAct.this);

        try
        {
            objList.open();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        objList.querySelectAll();
        objList.close();


        AutoCompleteTextView spinner = (AutoCompleteTextView) findViewById(R.id.txtUserName);
        List<String> users = new ArrayList<String>();

        if (objList.isEmpty())
        {
            for (tblUsers obj : QCHelper.AllUsersArrayList)
            {
                users.add(obj.LoginName);
            }
        }
        else
        {
            tblLevel1 levelobj = objList.get(0);

            for (tblUsers obj : QCHelper.AllUsersArrayList)
            {
                // PAssigned is stored as a string; a non-numeric value throws
                // NumberFormatException, which propagates out of AddUsers.
                int PAssigned = Integer.parseInt(obj.PAssigned);

                if (PAssigned == levelobj.pid || PAssigned == 0)
                {
                    users.add(obj.LoginName);
                }
            }
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String> (this,android.R.layout.simple_spinner_item, users);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner

        spinner.setThreshold(1);
        // With the threshold of 1 set above, suggestions appear after one typed character. After a
        // sync this adapter is replaced with a fresh list.
        spinner.setAdapter(dataAdapter);
    }


    /**
     * Check Remember
     */
    private void CheckRemember()
    {
        // Any exception here, including one from AutoLogin, is only printed, and the screen stays
        // open for manual login.
        try
        {
            QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

            _SQLiteDatabase = _SQLiteDB.getWritableDatabase();
            tblSettingsLocal objList = new tblSettingsLocal();
            // querySelectAll returns the single settings object; an empty LoginName means nothing
            // was remembered.
            objList = objList.querySelectAll(_SQLiteDatabase);

            SavedUsrName = objList.LoginName;
            SavedPwd = objList.Password;
            SavedProj = objList.Project;

            if (SavedUsrName.length() > 0)
            {
                WasRemember = true;

                Spinner spinner = (Spinner) findViewById(R.id.cmbProject);

                // Linear search comparing each item's toString with the saved name; if there is no
                // match, the current selection is kept.
                for (int i =0; i < spinner.getCount(); i++)
                {
                    if (spinner.getItemAtPosition(i).toString().equals(SavedProj))
                    {
                        spinner.setSelection(i);
                        break;
                    }
                }

                AutoCompleteTextView spinner2 = (AutoCompleteTextView) findViewById(R.id.txtUserName);
                spinner2.setText(SavedUsrName);

                EditText password = (EditText) findViewById(R.id.txtPassword);
                password.setText(SavedPwd);

                CheckBox chkRemember = (CheckBox) findViewById(R.id.chkRemember);
                chkRemember.setChecked(true);

                // AutoLogin works from the Saved fields, not from the controls filled just above.
                AutoLogin();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Checks run in this order: project placeholder, user placeholder, password, Active status,
     * mapping present, then PrjAccess equal to "Y". Only when all pass is session state set and
     * navigation started.
     */
    public void btnOK_click(View view)
    {
        AutoCompleteTextView spinner2 = (AutoCompleteTextView) findViewById(R.id.txtUserName);
        EditText password = (EditText) findViewById(R.id.txtPassword);

        Spinner cmbProjects = (Spinner) findViewById(R.id.cmbProject);


        final String UserName = spinner2.getText().toString();
        final String Password = password.getText().toString();
        final String ProjName = cmbProjects.getSelectedItem().toString();

        // "Select" is the placeholder item, so choosing no project stops here before any lookup.
        if (ProjName.equals("Select"))
        {
            Toast.makeText(getApplicationContext(), "Please select Project!", Toast.LENGTH_SHORT).show();
            return;
        }

        final tblUsers obj = QCHelper.getUserFromLoginName(UserName);
        final tblProject obj2 = QCHelper.getProjectFromName(ProjName);
        final tblCompany obj3 = QCHelper.getCompanyFromUser(obj);

        // A null result means no mapping exists for this user and project; that case is reported
        // further down.
        final tblUserMapping obj4 = QCHelper.GetProjectMapping(this, obj.uid, obj2.PID);

        final tblLocalMaxIDs maxIDs = QCHelper.GetMaxIDs(this);

        switch (UserName)
        {
            case "Select":
                Toast.makeText(getApplicationContext(), "Please select User name!", Toast.LENGTH_SHORT).show();
                break;

            default:

                if (! obj.Password.equals(Password))
                {
                    Toast.makeText(getApplicationContext(), "Invalid password!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (! obj.Active.equals("Active"))
                    {
                        Toast.makeText(getApplicationContext(), "LoginName: '" + obj.LoginName + "' is not active. Please contact Administrator!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if (obj4 == null)
                        {
                            Toast.makeText(getApplicationContext(), "Project '" + obj2.ProjectName + "' is not assigned to the login name: '" + obj.LoginName + "'", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (obj4.PrjAccess.equals("Y"))
                            {
                                CheckBox checkBox = (CheckBox) findViewById(R.id.chkRemember);

                                if (checkBox.isChecked())
                                {
                                    // Settings are rewritten only when the name, password or
                                    // project differs from the remembered values, so an unchanged
                                    // login skips the write.
                                    if (!SavedUsrName.equals(UserName) || !SavedPwd.equals(Password) || !SavedProj.equals(ProjName))
                                    {
                                        try
                                        {
                                            _SQLiteDatabase = _SQLiteDB.getWritableDatabase();

                                            // Insert Local Settings, if User has checked Remember Me
                                            new tblSettingsLocal(UserName, Password, ProjName).insertValues(_SQLiteDatabase);

                                            _SQLiteDatabase.close();
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else
                                {
                                    // WasRemember limits deletion to the case where settings were
                                    // loaded at startup.
                                    if (WasRemember)
                                    {
                                        try
                                        {
                                            _SQLiteDatabase = _SQLiteDB.getWritableDatabase();

                                            // Delete Local Settings, if User has not checked Remember Me
                                            new tblSettingsLocal().deleteAllData(_SQLiteDatabase);

                                            _SQLiteDatabase.close();
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }


                                // Session state goes into QCHelper statics before the project
                                // loads below, all of which use obj2.PID.
                                QCHelper.ActiveUser = obj;
                                QCHelper.ActiveCompany= obj3;
                                QCHelper.ActiveProject = obj2;
                                QCHelper.ActiveMapping = obj4;
                                QCHelper.SelectedLevelObject = null;

                                //Save max id path to static variable
                                QCHelper.tblMaxIDs = maxIDs;

                                // Same sequence as in AutoLogin: checkers, contractors, photo
                                // path, per-project database path, then table creation. Keep the
                                // two in step.
                                QCHelper.LoadCheckers(this, obj2.PID);

                                QCHelper.LoadContractors(this, obj2.PID);

                                QCHelper.CreatePathPhotos();

                                QCHelper.CreateDbPath(obj2.PID);

                                QCHelper.createAllTablesIfNotCreated(this, obj2.PID);

                                navigateToInspectionDialog();
                            }
                            else
                            {
                                Toast.makeText(getApplicationContext(), "Project '" + obj2.ProjectName + "' is not assigned to the login name: '" + obj.LoginName + "'", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        }
    }

    /**
     * If any of management, CRM, op head, project head, consultant or quality is true, opens
     * Graphoptions; otherwise opens QCSelectTasksAct. Example: a user with only IsMaker true goes
     * to QCSelectTasksAct. finish removes the login screen from the back stack.
     */
    public void navigateToInspectionDialog()
    {

        isUserMngmnt = QCHelper.ActiveUser.IsManagement();
        isContractor = QCHelper.ActiveUser.IsSubContractor();
        isConsultant = QCHelper.ActiveUser.IsConsultant();
        isQuality = QCHelper.ActiveUser.IsQuality();
        isCRM = QCHelper.ActiveUser.IsCRM();
        isMaker = QCHelper.ActiveUser.IsMaker();
        isOpHead = QCHelper.ActiveUser.IsOpHead();
        isProjHead = QCHelper.ActiveUser.IsProjectHead();

        Intent intent;

        if (isUserMngmnt || isCRM || isOpHead || isProjHead || isConsultant || isQuality) {
            //Open Graph Options

            intent = new Intent(QCLoginAct.this,Graphoptions.class);
            startActivity(intent);
            finish();

            return;
        }

        intent = new Intent(QCLoginAct.this,QCSelectTasksAct.class);

        startActivity(intent);

        finish();


    }

    /**
     * Closes the login screen without changing any saved settings.
     */
    public void btnCancel_click(View view)
    {
        finish();
    }





//Auto Login
    private void AutoLogin() {

        // Repeats the success branch of btnOK_click for the remembered user and project. It runs
        // none of that method's password, status or mapping checks.
        final tblUsers obj = QCHelper.getUserFromLoginName(SavedUsrName);
        final tblProject obj2 = QCHelper.getProjectFromName(SavedProj);
        final tblCompany obj3 = QCHelper.getCompanyFromUser(obj);
        final tblUserMapping obj4 = QCHelper.GetProjectMapping(this, obj.uid,obj2.PID);

        final tblLocalMaxIDs maxIDs = QCHelper.GetMaxIDs(this);

        QCHelper.ActiveUser = obj;
        QCHelper.ActiveCompany = obj3;
        QCHelper.ActiveProject = obj2;
        QCHelper.ActiveMapping = obj4;
        QCHelper.SelectedLevelObject = null;

        //Save max id path to static variable
        QCHelper.tblMaxIDs = maxIDs;


        QCHelper.LoadCheckers(this, obj2.PID);

        QCHelper.LoadContractors(this, obj2.PID);

        QCHelper.CreatePathPhotos();

        QCHelper.CreateDbPath(obj2.PID);

        QCHelper.createAllTablesIfNotCreated(this, obj2.PID);


        navigateToInspectionDialog();


    }






    /**
     * Shows a non-cancelable horizontal progress dialog scaled 0 to 100, which UsrAsyncTask drives
     * and dismisses.
     */
    public void btnSyncUsr_click(View view) {
        _activity = this;
        _ProgressDialog = new ProgressDialog(_activity);
        _ProgressDialog.setTitle("QCop");
        _ProgMsg = "Please wait!";
        _ProgressDialog.setMessage("Please wait!");

        _ProgressDialog.setIndeterminate(false);
        _ProgressDialog.setMax(100);
        _ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _ProgressDialog.setCancelable(false);
        _ProgressDialog.show();

        UsrAsyncTask obj = new UsrAsyncTask();

        obj.execute(true,true,true);

    }



    /**
     * Runs on the UI thread through onProgressUpdate. It sets the bar value and the latest
     * _ProgMsg, and only prints exceptions.
     */
    private void ShowCustomProgress(int _incr){
        try{
            _ProgressDialog.setProgress(_incr);
            _ProgressDialog.setMessage(_ProgMsg);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * doInBackground returns 0 when the connection fails, 2 when the copy fails and 1 on success;
     * onPostExecute branches on these codes.
     */
    public class UsrAsyncTask extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
     protected Integer doInBackground(Boolean... bool) {
        Connection con;


           try
            {
                // Loads the jTDS driver class by name so that DriverManager can open the SQL
                // Server connection string; any failure gives 0 and the no-internet message.
                Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();

                con =  DriverManager.getConnection(QCHelper.GetSQLServerConnectionString());
            }
            catch (Exception exc)
            {
                return 0;
            }


            try
            {
                Statement st = con.createStatement();

                QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

                _ProgMsg = "Please wait..";
                publishProgress(5);

                // The users table is copied first and the mapping table second, with progress at
                // 5, 20, 50 and 100.
                ResultSet ProjectResultSet = st.executeQuery("SELECT * FROM tblUsers");

                publishProgress(20);


                tblUsersArrayList UsersArrayList =
                        new tblUsersArrayList(_activity.getApplicationContext());

                UsersArrayList.open();
                // Delete-then-export replaces the local table completely with the server rows.
                UsersArrayList.deleteAllData();
                UsersArrayList.ExportDBDataToSQLite(ProjectResultSet);
                UsersArrayList.close();


                publishProgress(50);

                ResultSet FillResultSet = st.executeQuery("SELECT * FROM tblUserMapping");

                tblUserMappingArrayList FillModuleArrayList =
                        new tblUserMappingArrayList(_activity.getApplicationContext());

                FillModuleArrayList.open();
                FillModuleArrayList.deleteAllData();
                FillModuleArrayList.ExportDBDataToSQLite(FillResultSet);
                FillModuleArrayList.close();


                con.close();

                publishProgress(100);
                // On success the dialog is dismissed here; onPostExecute dismisses it only for
                // codes 0 and 2.
                _ProgressDialog.dismiss();

            }
            catch (Exception exc) {

                // A failure after connecting, during either query or copy, returns 2.
                return 2;

            }



            return 1;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Only the first published value is used as the bar position.
            int incr_ = progress[0];

            ShowCustomProgress(incr_);

        }




        @Override
        protected void onPostExecute(Integer result) {
            // Codes 0 and 2 dismiss the dialog and show a message; code 1 reloads users into
            // QCHelper and refills the autocomplete via AddUsers.
            if (result == 0) {
                _ProgressDialog.dismiss();
                QCHelper.ShowNoInternetMessage(_activity);
                return;
            }
            if (result == 2) {
                _ProgressDialog.dismiss();
                QCHelper.ShowInformationMessage(_activity, "There is some error");
                return;
            }
            try {
                QCHelper.LoadUsersData(getApplicationContext());
                AddUsers();
            } catch (Exception e) {
                QCHelper.ShowInformationMessage(_activity, "There is some error");
            }
        }
    }
}
