/*
 * Shows the inspection audit trail of the work item held in QCHelper.tblQaMain as a vertical list
 * of bordered cards. onCreate loads every trail record from the project database into ptblArray.
 * If none exist, it shows a toast and closes. Otherwise ExecDisplayAsync builds one card per
 * record and publishes it, so AddSingleRow appends it on the UI thread, and Done hides the loading
 * panel at the end. Building a card calls three lookup helpers, and each one first reassigns the
 * shared QCHelper.PathFileDbQCop to the master or project path before opening its table. Every
 * table open must therefore follow its own path assignment.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblChkListGroup;
import com.garbemex.tables.tblChkListGroupArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblQaWorkMain;
import com.garbemex.tables.tblQaWorkMainAuditTrail;
import com.garbemex.tables.tblQaWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.sql.SQLException;

public class QCAuditMainAct extends Activity {

    /**
     * Spinner overlay that stays visible until the last card has been added, or until the
     * empty-result early exit.
     */
    RelativeLayout LoadingPanel;
    /**
     * The activity itself, kept so the inner task can take an application context for the views it
     * creates.
     */
    private Activity _activity;
    /**
     * Filled once by PrepareAndExecute before the task starts. The task then only iterates it.
     */
    private tblQaWorkMainAuditTrailArrayList ptblArray;

    /**
     * Number of loaded trail records. A value of zero triggers the early exit instead of starting
     * the task.
     */
    private int TotRecs = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audittrail_main);

        _activity = this;

        this.LoadingPanel = (RelativeLayout) findViewById(R.id.QaAuditMainloadingPanel);


        this.PrepareAndExecute();
    }



    /**
     * Loads the trail and either closes the screen or starts the card builder. The project path is
     * assigned first because the audit trail table is read from the project database. If any
     * exception occurs, the stack trace is printed and the loading panel stays visible, because
     * neither the task nor finish is reached.
     */
    private void PrepareAndExecute(){

        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

        try {

            tblQaWorkMain tblWorkMain;

            tblWorkMain = QCHelper.tblQaMain;


            this.ptblArray = new tblQaWorkMainAuditTrailArrayList(this);
            this.ptblArray.open();
            // Fills the list with the trail rows that belong to the current work item. The list
            // keeps its records after close(), which is why size() and the later iteration still
            // work.
            this.ptblArray.GetAuditTrails(tblWorkMain);
            this.ptblArray.close();

            this.TotRecs = this.ptblArray.size();

            if (this.TotRecs==0)
            {

                this.LoadingPanel.setVisibility(View.GONE);

                Toast t1 = Toast.makeText(this, "No Inspection Trail found", Toast.LENGTH_LONG);
                t1.show();

                // The panel is hidden and the toast is shown before finish(), so the user sees why
                // the screen closed immediately. The return keeps the task from starting.
                this.finish();
                return;
            }
            new QCAuditMainAct.ExecDisplayAsync().execute(true, true, true);

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Appends one finished card to the list container. The container is looked up again on every
     * call. If adding fails, the exception message is shown as a short toast and the remaining
     * cards are still added.
     */
    private void AddSingleRow(LinearLayout ll){

        LinearLayout llRows = (LinearLayout) findViewById(R.id.LL_QaAuditM_ListMain);

        try {
            llRows.addView(ll);
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Builds the cards off the UI thread and passes each one through publishProgress, so it is
     * attached as soon as it is ready rather than all at the end. The Integer result only signals
     * completion.
     */
    public class ExecDisplayAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

        @Override
        protected Integer doInBackground(Boolean... parameter) {
            LinearLayout.LayoutParams llParams;

            // Each record is wrapped in its own try, so a failure in one record, including in any
            // lookup helper, is logged and only that card is skipped.
            for (final tblQaWorkMainAuditTrail p: ptblArray) {

                try {

                    // Outer card: a vertical stack of four horizontal rows with 20-pixel side and
                    // top margins, a blue border drawable and the record itself stored as its tag.
                    LinearLayout llRow = new LinearLayout(_activity.getApplicationContext());
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llParams.leftMargin = 20;
                    llParams.rightMargin = 20;
                    llParams.topMargin = 20;


                    llRow.setLayoutParams(llParams);

                    llRow.setOrientation(LinearLayout.VERTICAL);
                    llRow.setBackgroundColor(Color.WHITE);
                    llRow.setTag(p);
                    llRow.setPadding(10, 5, 10, 5);

                    llRow.setBackground(getResources().getDrawable(R.drawable.border_blue));


                    llRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    //
                    //************* Row 1 *************
                    //

                    LinearLayout llRow1 = new LinearLayout(_activity.getApplicationContext());
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llRow1.setLayoutParams(llParams);
                    llRow1.setOrientation(LinearLayout.HORIZONTAL);

                    TextView tv1 = new TextView(_activity.getApplicationContext());
                    // tv1, tv2 and tv3 all have weight 1, so the free width is split equally among
                    // the ID, status and date columns. tv3 is right-aligned to sit at the card's
                    // right edge.
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    tv1.setLayoutParams(llParams);
                    tv1.setTypeface(tv1.getTypeface(), Typeface.BOLD);
                    tv1.setTextColor(Color.BLUE);

                    TextView tv2 = new TextView(_activity.getApplicationContext());
                    tv2.setId(2);
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    tv2.setLayoutParams(llParams);


                    TextView tv3 = new TextView(_activity.getApplicationContext());
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    tv3.setGravity(Gravity.RIGHT);
                    tv3.setLayoutParams(llParams);
                    tv3.setTextColor(Color.BLACK);

                    //
                    //************* Row 2 *************
                    //
                    LinearLayout llRow2 = new LinearLayout(_activity.getApplicationContext());
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llRow2.setLayoutParams(llParams);
                    llRow2.setOrientation(LinearLayout.HORIZONTAL);
                    llRow2.setPadding(0, 5, 0, 5);

                    TextView tvDtls = new TextView(_activity.getApplicationContext());
                    // Fills the second row with the checklist group name in medium text.
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    tvDtls.setLayoutParams(llParams);
                    tvDtls.setTextAppearance(_activity.getApplicationContext(), android.R.style.TextAppearance_Medium);
                    tvDtls.setTextColor(Color.BLACK);

                    //
                    //************* Row 3 *************
                    //
                    LinearLayout llRow3 = new LinearLayout(_activity.getApplicationContext());
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llRow3.setLayoutParams(llParams);
                    llRow3.setOrientation(LinearLayout.HORIZONTAL);
                    llRow3.setPadding(0, 5, 0, 5);

                    TextView tvUpdatedBy = new TextView(_activity.getApplicationContext());
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    tvUpdatedBy.setLayoutParams(llParams);
                    tvUpdatedBy.setTextColor(Color.BLACK);



                    //
                    //************* Row 4 *************
                    //
                    LinearLayout llRow4 = new LinearLayout(_activity.getApplicationContext());
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llRow4.setLayoutParams(llParams);
                    llRow4.setOrientation(LinearLayout.HORIZONTAL);
                    llRow4.setPadding(0, 5, 0, 5);

                    TextView tvLoc = new TextView(_activity.getApplicationContext());
                    llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    tvLoc.setLayoutParams(llParams);
                    tvLoc.setTextColor(Color.BLACK);




                    // The first column shows the record as "TabID/MainID", for example "4/118".
                    tv1.setText(String.valueOf(p.TabID) + "/" + String.valueOf(p.MainID));

                    // The status text picks the colour: green for Closed, blue for New, magenta
                    // for Re-Open, and black for Completed or any other value. A null Status
                    // throws here and drops this card through the per-record catch.
                    String s = p.Status;
                    tv2.setText(s);
                    if (s.equals("Closed")) {
                        tv2.setTextColor(Color.GREEN);
                    }
                    else
                    if (s.equals("New")) {
                        tv2.setTextColor(Color.BLUE);
                    }
                    else
                    if (s.equals("Re-Open")) {
                        tv2.setTextColor(Color.MAGENTA);
                    }
                    else
                    if (s.equals("Completed")) {
                        tv2.setTextColor(Color.BLACK);
                    } else {
                        tv2.setTextColor(Color.BLACK);
                    }


                    tv3.setText(p.ChkdDate);

                    // The group name comes from the master database. This call switches the shared
                    // path away from the project database.
                    String str = FormInspectionDetails(p.GroupID);
                    tvDtls.setText(str);

                    // Falls back to "Updated by: " with no name when no user row matches ChkdBy.
                    tvUpdatedBy.setText("Updated by: " + FindLastUpdatedBy(p.ChkdBy));

                    // Returns the location path built from up to six level names, for example
                    // "Tower A->Floor 3" when only Level1ID and Level2ID are set.
                    str = MakeLocation(p.Level1ID, p.Level2ID, p.Level3ID, p.Level4ID, p.Level5ID, p.Level6ID);
                    tvLoc.setText(str);


                    // The four rows are attached to the card in display order, and each row is
                    // then given its text views. The card is published only after it is complete.
                    llRow.addView(llRow1);
                    llRow.addView(llRow2);
                    llRow.addView(llRow3);
                    llRow.addView(llRow4);


                    llRow1.addView(tv1);
                    llRow1.addView(tv2);
                    llRow1.addView(tv3);
                    llRow2.addView(tvDtls);
                    llRow3.addView(tvUpdatedBy);
                    llRow4.addView(tvLoc);

                    publishProgress(llRow);

                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            return 1;
        }


        @Override
        protected void onProgressUpdate(LinearLayout... ll) {

            // Receives the cards one at a time from publishProgress and attaches only the first
            // element of the varargs.
            AddSingleRow(ll[0]);

        }


        @Override
        protected void onPostExecute(Integer i) {
            // Runs on the UI thread after the last card was published, so the loading panel is
            // hidden only once the list is complete.
            Done();
        }

    }

    /**
     * Looks up the checklist group name for a GroupID in the master database. An SQLException from
     * open() is only logged, and the lookup is still attempted.
     */
    private String FormInspectionDetails(int GroupID){
        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

        tblChkListGroupArrayList ptblArray = new tblChkListGroupArrayList(this);
        try {
            ptblArray.open();
        }catch (SQLException e){
            e.printStackTrace();
        }

        tblChkListGroup tbl;
        tbl = ptblArray.GetSingleRec(GroupID);
        ptblArray.close();


        return tbl.GroupName;
    }


    /**
     * Builds "FirstName LastName" for a user ID from the master database. If several rows are
     * loaded, the last one wins. If none are loaded, or opening fails, the empty string is
     * returned.
     */
    private String FindLastUpdatedBy(int UserID){

        QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

        String sFullName = "";

        tblUsersArrayList ptblArray = new tblUsersArrayList(this);
        try {
            ptblArray.open();
            ptblArray.GetUserDetails(UserID);
            ptblArray.close();

            for (tblUsers p : ptblArray){
                sFullName = p.FirstName + " " + p.LastName;
            }


        } catch (SQLException ex){
            ex.printStackTrace();
        }

        return sFullName;
    }


    /**
     * Builds a location path by looking up, in the project database, the name of each level whose
     * ID is positive, in order from level 1 to level 6. Each lookup uses a filter such as "
     * Level3ID=42". Level 1 is appended without a prefix and the others with "->". If Level1ID is
     * 0 but Level2ID is 5, the result therefore starts with "->". An SQLException at any level is
     * silently swallowed, so only that level's name is left out.
     */
    private String MakeLocation(long Level1ID, long Level2ID, long Level3ID, long Level4ID, long Level5ID, long Level6ID){
        QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

        String sLevelName = "";
        String sFilterExpression;

        if (Level1ID > 0){
            sFilterExpression = " Level1ID=" + Level1ID;

            tblLevel1ArrayList ptblArray1 = new tblLevel1ArrayList(this);

            try {
                ptblArray1.open();
                sLevelName = sLevelName + ptblArray1.GetLevelName(sFilterExpression);

                ptblArray1.close();
            } catch (SQLException e) {}
        }

        if (Level2ID > 0){
            sFilterExpression = " Level2ID=" + Level2ID;

            tblLevel2ArrayList ptblArray2 = new tblLevel2ArrayList(this);

            try {
                ptblArray2.open();
                sLevelName = sLevelName + "->" + ptblArray2.GetLevelName(sFilterExpression);

                ptblArray2.close();
            } catch (SQLException e) {}
        }

        if (Level3ID > 0){
            sFilterExpression = " Level3ID=" + Level3ID;

            tblLevel3ArrayList ptblArray3 = new tblLevel3ArrayList(this);

            try {
                ptblArray3.open();
                sLevelName = sLevelName + "->" + ptblArray3.GetLevelName(sFilterExpression);

                ptblArray3.close();
            } catch (SQLException e) {}
        }

        if (Level4ID > 0){
            sFilterExpression = " Level4ID=" + Level4ID;

            tblLevel4ArrayList ptblArray4 = new tblLevel4ArrayList(this);

            try {
                ptblArray4.open();
                sLevelName = sLevelName + "->" + ptblArray4.GetLevelName(sFilterExpression);

                ptblArray4.close();
            } catch (SQLException e) {}
        }

        if (Level5ID > 0){
            sFilterExpression = " Level5ID=" + Level5ID;

            tblLevel5ArrayList ptblArray5 = new tblLevel5ArrayList(this);

            try {
                ptblArray5.open();
                sLevelName = sLevelName + "->" + ptblArray5.GetLevelName(sFilterExpression);

                ptblArray5.close();
            } catch (SQLException e) {}
        }

        if (Level6ID > 0){
            sFilterExpression = " Level6ID=" + Level6ID;

            tblLevel6ArrayList ptblArray6 = new tblLevel6ArrayList(this);

            try {
                ptblArray6.open();
                sLevelName = sLevelName + "->" + ptblArray6.GetLevelName(sFilterExpression);

                ptblArray6.close();
            } catch (SQLException e) {}
        }


        return sLevelName;
    }


    /**
     * Called only from onPostExecute, so the panel disappears after all cards are attached.
     */
    private void Done() {

        this.LoadingPanel.setVisibility(View.GONE);

    }


    /**
     * Closes the screen and returns to whatever activity started it.
     */
    public void btnGoBack_click(View v)
    {
        finish();
    }




}
