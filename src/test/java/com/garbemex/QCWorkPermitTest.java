/*
 * Robolectric tests for work permits, driven from the task menu against a central database server
 * started fresh for each test. Tests seed the server by SQL with closed HSE inspections, permits
 * and workers from tablet 9, then log in with tablet 5 and download the project. They either open
 * Work Permits for a location or use the WP pending button, and check the permit cards on the
 * Report tab. From a card they open the workers screen, where workers are added, updated and
 * deleted and permits issued, extended or closed, and check the result in both the server (query)
 * and the local SQLite database (local). The card and list helpers reach views by child position,
 * so they follow the screens' layout exactly.
 */
package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbemex.activities.QCWorkPermitAct;
import com.garbemex.activities.QCWorkerListAct;
import com.garbemex.activities.QCWorkersAct;
import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import centralserver.CentralServer;

import static centralserver.CentralServer.query;

/** Work permits (list, issue, extend, close and workers) from the task menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class QCWorkPermitTest {

    @Before
    public void startCentralServer() {
        // A fresh server per test; each test seeds its own inspections and permits before logging
        // in, so the download picks them up.
        CentralServer.start();
    }

    /** A closed HSE inspection of category Work Permit (group 3 Hot Work, 4 Work at Height), raised by the contractor. */
    private static void closedWpInspection(int mainId, int group, int level1, int level2, int level3) {
        // Tablet 9, status Closed, contractor 175, RaisedBy 3. The checked date's day digit is 9
        // minus MainID, so MainID 1 gets day 08 and MainID 4 day 05, which puts lower MainIDs
        // first. Group 0 becomes category 1, group 1 (a safety inspection); any other group goes
        // in category 2 under that group.
        CentralServer.execute("INSERT INTO tblHsWorkMain (MainID, PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID,"
                + " Level5ID, Level6ID, Location1, RaisedBy, ChkdBy, ChkdDate, CategoryID, GroupID, Contractor, Status,"
                + " NextActionBy) VALUES (?, 1, 9, ?, ?, ?, 0, 0, 0, 'Bay 3', 3, 2, ?, ?, ?, 175, 'Closed', 'M')", mainId, level1, level2, level3,
                "2024-05-0" + (9 - mainId) + " 10:00:00", group == 0 ? 1 : 2, group == 0 ? 1 : group); // newest first
    }

    private static void permit(int mainId, int group, String status, String extReq) {
        // The permit's WPChecklistID is the inspection's group and its MainID links it to that
        // inspection. status and extReq may be null; ContractorID 3 and a fixed expiry are used.
        CentralServer.execute("INSERT INTO tblWorkPermits (PrjID, TabID, Level1ID, Level2ID, Level3ID, Level4ID, Level5ID,"
                + " Level6ID, ContractorID, WPChecklistID, MainID, Status, ExpDate, ExtReq, RaisedBy, ChkdBy)"
                + " VALUES (1, 9, 1, 1, 1, 0, 0, 0, 3, ?, ?, ?, '10/05/2024', ?, 2, 2)", group, mainId, status, extReq);
    }

    /** Counts rows in the app's project database. */
    private static int local(String where) {
        // Reads project 1's database where the app stores it on external storage; the argument
        // follows FROM unchanged.
        File file = new File(Environment.getExternalStorageDirectory(), "QCopM3M/ProjectFiles/Database/Project_Id_1/QCop.db");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Login, tablet ID 5, the full download on the Sync tab; returns the task menu. */
    private Activity downloaded(String user, String password) throws Exception {
        Activity tasks = login(firstStart(), user, password, "Green Towers");
        // Tablet 5 sets apart the rows this device creates from the tablet-9 seeds, as a query on
        // TabID = 5 relies on.
        Activity tabBar = setTabletId(tasks, "5");
        downloadProject(currentTab(tabBar), "Green Towers");
        // Finishing the download's tab bar leaves the task menu as the activity the caller drives
        // next.
        tabBar.finish();
        return tasks;
    }

    /** Work Permits, location Tower A / Floor 1 / Flat A-101, Next; returns the Report tab once its cards are built. */
    private QCWorkPermitAct permitsAtFlat(Activity tasks, int cards) throws Exception {
        click(tasks, "Work Permits");
        Activity tabBar = startNext(tasks);
        atFlatA101(currentTab(tabBar));
        TabHost tabs = tabBar.findViewById(android.R.id.tabhost);
        // Tab index 2 is the Report tab; the app moves there on its own after the location is
        // chosen.
        waitFor(() -> tabs.getCurrentTab() == 2, 20000);
        return reportTab(tabBar, cards);
    }

    private QCWorkPermitAct reportTab(Activity tabBar, int cards) throws Exception {
        QCWorkPermitAct list = (QCWorkPermitAct) currentTab(tabBar);
        // Waits for exactly the given number of cards, so a list built twice or with a card
        // skipped fails here.
        waitFor(() -> ((ViewGroup) list.findViewById(R.id.LL_Rpt_HsWpListMain)).getChildCount() == cards, 20000);
        return list;
    }

    /** Texts of a permit card: reference, status, card button. */
    private static String[] card(Activity list, int index) {
        // The card's first child holds the reference at position 0 and the status at position 1.
        // In these tests a reference pairs tablet 9 with the inspection's MainID, e.g. "9/1".
        ViewGroup top = (ViewGroup) ((ViewGroup) ((ViewGroup) list.findViewById(R.id.LL_Rpt_HsWpListMain)).getChildAt(index)).getChildAt(0);
        return new String[] {((TextView) top.getChildAt(0)).getText().toString(), ((TextView) top.getChildAt(1)).getText().toString(),
                button(list, index).getText().toString()};
    }

    private static Button button(Activity list, int index) {
        ViewGroup card = (ViewGroup) ((ViewGroup) list.findViewById(R.id.LL_Rpt_HsWpListMain)).getChildAt(index);
        // The action button sits at child 3, then 2, then 0 of the card; its text is Issue, Extend
        // or View.
        return (Button) ((ViewGroup) ((ViewGroup) card.getChildAt(3)).getChildAt(2)).getChildAt(0);
    }

    /** Presses the card's button; returns the workers screen it opens. */
    private QCWorkersAct open(Activity list, int index) throws Exception {
        button(list, index).performClick();
        // The cast fails if any screen other than the workers screen starts.
        return (QCWorkersAct) startNext(list);
    }

    @Test
    public void permitListForTheLocationWithStatusesOpensTheWorkersScreen() throws Exception {
        closedWpInspection(1, 3, 1, 1, 1);
        closedWpInspection(2, 4, 1, 1, 1);
        // Excluded from the list, as is the Tower B inspection, which lies outside Flat A-101, so
        // only two cards are expected.
        closedWpInspection(3, 0, 1, 1, 1); // a safety inspection: no permit follows it
        closedWpInspection(4, 3, 2, 3, 4); // Tower B
        permit(2, 4, "ExtRequested", "Y");
        Activity list = permitsAtFlat(downloaded("checker", "checker123"), 2);
        screenshot(list, "i11-permit-list");
        assertEquals(2, local("tblHsWpList"));
        // MainID 1 has the later date and comes first. Without a permit the card shows an empty
        // status and Issue; with an extension request it shows Extend.
        assertArrayEquals(new String[] {"9/1", "", "Issue"}, card(list, 0));
        assertArrayEquals(new String[] {"9/2", "ExtRequested", "Extend"}, card(list, 1));

        assertNotNull(open(list, 0));
        // Opening a card stores its inspection in QCHelper.tblHsWp for the workers screen.
        assertEquals(1, QCHelper.tblHsWp.MainID);
    }

    /**
     * The sync menu's WP entry (downloads the user's permits), then the WP pending button once it
     * counts the given permits; returns the permit list it opens.
     */
    private QCWorkPermitAct wpPending(Activity tasks, int permits) throws Exception {
        tasks.findViewById(R.id.btnSyncTask).performClick();
        // Runs the main looper so the sync menu dialog is showing before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) latestDialog()).getListView();
        // Position 4 is WP in the menu order QA, HS, SG, NC, WP.
        menu.performItemClick(menu.getChildAt(4), 4, menu.getAdapter().getItemId(4)); // "WP"
        Button pending = tasks.findViewById(R.id.btnTaskWpPending);
        // The pending button's text becomes the permit count once the WP download finishes.
        waitFor(() -> pending.getText().toString().equals(String.valueOf(permits)), 20000);

        pending.performClick();
        waitFor(() -> shadowOf(tasks).peekNextStartedActivity() != null, 20000);
        Activity tabBar = startNext(tasks);
        // The permit list reads TaskSelected, so this value decides that it shows pending permits.
        assertEquals("Wp_Pending", QCHelper.TaskSelected);
        return reportTab(tabBar, permits);
    }

    /** The message of the dialog on screen, or null when none is showing. */
    private static String shownMessage() {
        Dialog dialog = latestDialog();
        // Casting works for progress and date dialogs too, as both extend AlertDialog; "Please
        // wait.." is read this way.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
    }

    /** A worker on the central server, sent by tablet 9 with the given WorkerID. */
    private static void worker(int workerId, int permitId) {
        // Fixed worker details. PrmtID ties the worker to the permit whose id matches.
        CentralServer.execute("INSERT INTO tblWorkers (WorkerID, PrmtID, PrjID, TabID, WorkerName, Trade, Gender, Age, Skilled, PPE)"
                + " VALUES (?, ?, 1, 9, 'Ravi Kumar', 'Welder', 'M', '31', 'N', 'Y')", workerId, permitId);
    }

    /** Taps the worker's row on the workers screen, which shows it for editing. */
    private static void pickWorker(Activity workers, int index) {
        ((ViewGroup) ((ViewGroup) workers.findViewById(R.id.LL_WP_ListMain)).getChildAt(index)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wpPendingListsTheContractorsOpenPermitsReadOnly() throws Exception {
        closedWpInspection(1, 3, 1, 1, 1);
        closedWpInspection(2, 4, 1, 1, 1);
        permit(1, 3, "New", null);
        Activity list = wpPending(downloaded("contractor", "contractor123"), 1);
        screenshot(list, "i11-wp-pending");
        assertArrayEquals(new String[] {"9/1", "New", "View"}, card(list, 0));
        QCWorkersAct workers = open(list, 0);
        assertFalse(workers.findViewById(R.id.btnWpAdd).isEnabled()); // a contractor views, the checker issues
        assertFalse(workers.findViewById(R.id.btnWpClose).isEnabled());
    }

    /** Picks a date in the permit's date picker and presses OK; returns it as dd/MM/yyyy. */
    private static String pickDate(Activity workers, int inDays) {
        // The picker is clicked only after the clock moves; the day is then computed from the
        // current time plus inDays, e.g. 7 gives the date a week ahead as dd/MM/yyyy.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 1000); // the picker's minimum is now
        workers.findViewById(R.id.btnWpSetDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, inDays);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it passes unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
    }

    @Test
    public void issuePermitWithWorkerRefusingMissingFieldsThenUpdateAndDeleteTheWorker() throws Exception {
        closedWpInspection(1, 3, 1, 1, 1);
        QCWorkersAct workers = open(permitsAtFlat(downloaded("checker", "checker123"), 1), 0);
        assertFalse(workers.findViewById(R.id.btnWpUpdate).isEnabled()); // until a worker is picked
        click(workers, "Add");
        // Add checks the name before anything else and sends nothing.
        assertEquals("Please enter a Name.", ShadowToast.getTextOfLatestToast());
        ((EditText) workers.findViewById(R.id.lbl_Worker)).setText("Ravi Kumar");
        ((EditText) workers.findViewById(R.id.lbl_Age)).setText("31");
        select(workers.findViewById(R.id.cmbWpTrade), "Welder");
        ((RadioButton) workers.findViewById(R.id.radioButton4)).setChecked(true); // not skilled, PPE provided
        click(workers, "Add");
        assertEquals("Please enter Date.", ShadowToast.getTextOfLatestToast()); // a new permit needs its expiry
        // Without an expiry date no permit is created on the server.
        assertTrue(query("SELECT * FROM tblWorkPermits").isEmpty());
        String expiry = pickDate(workers, 7);
        click(workers, "Add");
        // The worker row appears only after the permit and the worker are saved.
        waitFor(() -> ((ViewGroup) workers.findViewById(R.id.LL_WP_ListMain)).getChildCount() == 1, 20000);
        assertEquals("Added Successfully", ShadowToast.getTextOfLatestToast());
        screenshot(workers, "i11-permit-issued");

        Map<String, Object> permit = query("SELECT * FROM tblWorkPermits").get(0);
        // Status New with the picked expiry, linked to MainID 1. WPChecklistID 3 comes from group
        // 3, ContractorID 3 from the inspection's raiser, RaisedBy 2 is the checker, and Level3ID
        // 1 is the flat.
        assertEquals(Arrays.asList("New", expiry, 1, 3, 3, 2, 1), Arrays.asList(permit.get("Status"), permit.get("ExpDate"),
                permit.get("MainID"), permit.get("WPChecklistID"), permit.get("ContractorID"), permit.get("RaisedBy"), permit.get("Level3ID")));
        Map<String, Object> worker = query("SELECT * FROM tblWorkers").get(0);
        assertEquals(permit.get("PrmtID"), worker.get("PrmtID"));
        // No gender was chosen, so the stored "M" is the form's default. The radio button set here
        // gives Skilled N and PPE Y.
        assertEquals(Arrays.asList("Ravi Kumar", "31", "M", "Welder", "N", "Y"), Arrays.asList(worker.get("WorkerName"),
                worker.get("Age"), worker.get("Gender"), worker.get("Trade"), worker.get("Skilled"), worker.get("PPE")));
        assertEquals(1, local("tblWorkPermits WHERE Status='New' AND ExpDate='" + expiry + "' AND PrmtID=" + permit.get("PrmtID")));
        // Locally the skill column is Skill, while the server names it Skilled.
        assertEquals(1, local("tblWorkers WHERE WorkerName='Ravi Kumar' AND Skill='N' AND PPE='Y'"));

        pickWorker(workers, 0);
        assertEquals("Ravi Kumar", ((EditText) workers.findViewById(R.id.lbl_Worker)).getText().toString());
        assertTrue(((RadioButton) workers.findViewById(R.id.radioButton4)).isChecked()); // Skilled: No
        assertTrue(((RadioButton) workers.findViewById(R.id.radioButton6)).isChecked()); // PPE: Yes
        ((EditText) workers.findViewById(R.id.lbl_Age)).setText("32");
        click(workers, "Update");
        // The update goes to the server and the local database separately, so each is awaited on
        // its own.
        waitFor(() -> "32".equals(query("SELECT Age FROM tblWorkers").get(0).get("Age")), 20000);
        waitFor(() -> local("tblWorkers WHERE Age='32'") == 1, 20000);
        // Updating a worker adds an audit-trail row for the permit with its status unchanged.
        assertEquals(1, local("tblWorkPermitsAuditTrail WHERE Status='New'"));

        click(workers, "Worker List");
        QCWorkerListAct workerList = (QCWorkerListAct) startNext(workers);
        ViewGroup grid = workerList.findViewById(R.id.tblWP1);
        // Two children: a header row and the one worker; column 2 holds the name and column 1
        // selects the row.
        assertEquals(2, grid.getChildCount());
        assertEquals("Ravi Kumar", ((TextView) ((ViewGroup) grid.getChildAt(1)).getChildAt(2)).getText().toString());
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        screenshot(workerList, "i11-worker-list");
        click(workerList, "Delete");
        // Deleting removes the worker from the grid, the server and the local database.
        waitFor(() -> grid.getChildCount() == 1, 20000);
        assertTrue(query("SELECT * FROM tblWorkers").isEmpty());
        assertEquals(0, local("tblWorkers"));
    }

    @Test
    public void extendARequestedPermitThenCloseIt() throws Exception {
        closedWpInspection(2, 4, 1, 1, 1);
        permit(2, 4, "ExtRequested", "Y");
        worker(1, 1);
        QCWorkPermitAct list = permitsAtFlat(downloaded("checker", "checker123"), 1);
        QCWorkersAct workers = open(list, 0);
        String expiry = pickDate(workers, 10);
        // A picked date makes this button extend the permit instead of closing it, and the expiry
        // becomes the picked date.
        click(workers, "Close Permit"); // with a new date picked, it extends the permit
        assertEquals("Extended Successfully", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "Extended".equals(query("SELECT Status FROM tblWorkPermits").get(0).get("Status")), 20000);
        assertEquals(expiry, query("SELECT ExpDate FROM tblWorkPermits").get(0).get("ExpDate"));
        waitFor(() -> local("tblWorkPermits WHERE Status='Extended' AND ExpDate='" + expiry + "'") == 1, 20000);
        // The list is rebuilt from QCHelper.QCTabBarAct with the new status, and the button reads
        // View.
        assertArrayEquals(new String[] {"9/2", "Extended", "View"}, card(reportTab(QCHelper.QCTabBarAct, 1), 0));

        workers = open(list, 0);
        // Once extended, no further date can be picked, so the same button now closes the permit.
        assertFalse(workers.findViewById(R.id.btnWpSetDate).isEnabled());
        click(workers, "Close Permit");
        waitFor(() -> "Closed".equals(query("SELECT Status FROM tblWorkPermits").get(0).get("Status")), 20000);
        // Closing keeps the extended expiry.
        assertEquals(expiry, query("SELECT ExpDate FROM tblWorkPermits").get(0).get("ExpDate"));
        waitFor(() -> local("tblWorkPermits WHERE Status='Closed'") == 1, 20000);
        click(workers, "Worker List"); // its raiser picks a worker of the closed permit: no edit or delete
        QCWorkerListAct workerList = (QCWorkerListAct) startNext(workers);
        ((ViewGroup) ((ViewGroup) workerList.findViewById(R.id.tblWP1)).getChildAt(1)).getChildAt(1).performClick();
        screenshot(workerList, "i11-closed-permit-worker");
        assertFalse("a closed permit's worker can be deleted", workerList.findViewById(R.id.btnWpDelete1).isEnabled());
        list = reportTab(QCHelper.QCTabBarAct, 1);
        screenshot(list, "i11-permit-closed");
        assertEquals("Closed", card(list, 0)[1]);
        // A closed permit's card hides its button.
        assertEquals(View.GONE, button(list, 0).getVisibility());
    }

    @Test
    public void anotherTabletsPermitAndWorkerChangeOnTheServerAndANewPermitGetsItsOwnIds() throws Exception {
        closedWpInspection(1, 3, 1, 1, 1);
        closedWpInspection(2, 4, 1, 1, 1);
        permit(2, 4, "ExtRequested", "Y"); // from tablet 9, with ids above the ones the server gives next
        // Moving the seeded permit to id 100 keeps the ids the server gives this tablet's new
        // permit from colliding with it.
        CentralServer.execute("UPDATE tblWorkPermits SET PrmtID = 100");
        worker(100, 100);
        QCWorkPermitAct list = permitsAtFlat(downloaded("checker", "checker123"), 2);
        // Index 1 is inspection 2, the one with the seeded permit, since inspection 1 sorts first.
        QCWorkersAct workers = open(list, 1);
        pickWorker(workers, 0);
        ((EditText) workers.findViewById(R.id.lbl_Age)).setText("32");
        click(workers, "Update");
        waitFor(() -> local("tblWorkers WHERE Age='32'") == 1, 20000);
        assertEquals("32", query("SELECT Age FROM tblWorkers").get(0).get("Age"));
        assertEquals(1, local("tblWorkPermitsAuditTrail WHERE Status='ExtRequested'")); // the permit keeps its status

        click(workers, "Close Permit"); // no new date can be picked once a worker was picked: it closes
        waitFor(() -> local("tblWorkPermits WHERE Status='Closed'") == 1, 20000);
        // The close reaches the server row that was renumbered to 100.
        assertEquals("Closed", query("SELECT Status FROM tblWorkPermits WHERE PrmtID = 100").get(0).get("Status"));

        workers = open(list, 0); // the other inspection: issue its permit with a worker
        ((EditText) workers.findViewById(R.id.lbl_Worker)).setText("Anil Das");
        ((EditText) workers.findViewById(R.id.lbl_Age)).setText("40");
        select(workers.findViewById(R.id.cmbWpTrade), "Fitter");
        pickDate(workers, 7);
        click(workers, "Add");
        waitFor(() -> "Added Successfully".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The workers screen shows only this permit's worker, not the tablet-9 worker of the other
        // permit.
        assertEquals(1, ((ViewGroup) workers.findViewById(R.id.LL_WP_ListMain)).getChildCount()); // only its own worker
        Map<String, Object> issued = query("SELECT * FROM tblWorkers WHERE TabID = 5").get(0);
        // The new worker on the server points to the permit this tablet created, and the local
        // rows carry the same ids.
        assertEquals(query("SELECT PrmtID FROM tblWorkPermits WHERE TabID = 5").get(0).get("PrmtID"), issued.get("PrmtID"));
        assertEquals(1, local("tblWorkPermits WHERE PrmtID=" + issued.get("PrmtID") + " AND MainID=1"));
        assertEquals(1, local("tblWorkers WHERE WorkerName='Anil Das' AND WorkerID=" + issued.get("WorkerID")));
    }

    @Test
    public void wpPendingListsThePermitsAssignedToAMaker() throws Exception {
        closedWpInspection(1, 3, 1, 1, 1);
        permit(1, 3, "New", null);
        // User 1 is the seeded maker; setting it as contractor makes the maker's pending list
        // include the permit.
        CentralServer.execute("UPDATE tblWorkPermits SET ContractorID = 1"); // the seed's maker
        Activity list = wpPending(downloaded("maker", "maker123"), 1);
        assertArrayEquals(new String[] {"9/1", "New", "View"}, card(list, 0));
    }

    @Test
    public void workerTheServerFailsToDeleteStaysInTheWorkerListWithAnError() throws Exception {
        closedWpInspection(2, 4, 1, 1, 1);
        permit(2, 4, "ExtRequested", "Y");
        worker(1, 1);
        QCWorkersAct workers = open(permitsAtFlat(downloaded("checker", "checker123"), 1), 0);
        click(workers, "Worker List");
        QCWorkerListAct workerList = (QCWorkerListAct) startNext(workers);
        ViewGroup grid = workerList.findViewById(R.id.tblWP1);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        // A trigger that raises on every delete from tblWorkers, so the server refuses the delete.
        CentralServer.execute("CREATE FUNCTION refuse_delete() RETURNS trigger LANGUAGE plpgsql AS $$"
                + " BEGIN RAISE EXCEPTION 'delete refused'; END $$");
        CentralServer.execute("CREATE TRIGGER refuse_delete BEFORE DELETE ON tblWorkers EXECUTE FUNCTION refuse_delete()");
        try {
            click(workerList, "Delete");
            // Waits for either an error dialog or a local delete, so a delete that wrongly goes
            // through fails at once rather than timing out.
            waitFor(() -> shownMessage() != null || local("tblWorkers") == 0, 20000);
            assertEquals(1, local("tblWorkers"));
            assertEquals("Some unexpected error.", shownMessage());
            assertEquals(2, grid.getChildCount());
        } finally {
            // CASCADE also drops the trigger that depends on the function.
            CentralServer.execute("DROP FUNCTION refuse_delete() CASCADE");
        }
    }

    @Test
    public void permitListWithNoLevelPickedShowsTheProjectsInspections() throws Exception {
        closedWpInspection(1, 3, 1, 1, 1);
        closedWpInspection(4, 3, 2, 3, 4); // Tower B
        Activity tasks = downloaded("checker", "checker123");
        click(tasks, "Work Permits");
        Activity tabBar = startNext(tasks);
        click(currentTab(tabBar), "Next");
        // Pressing Next with no level picked shows "Please wait.." during the load; the test waits
        // for it to go.
        waitFor(() -> !"Please wait..".equals(shownMessage()), 20000);
        assertNull(shownMessage());
        TabHost tabs = tabBar.findViewById(android.R.id.tabhost);
        waitFor(() -> tabs.getCurrentTab() == 2, 20000);
        QCWorkPermitAct list = reportTab(tabBar, 2);
        assertEquals("9/1", card(list, 0)[0]);
        // Every closed permit inspection of the project is listed, Tower B included, lower MainID
        // first.
        assertEquals("9/4", card(list, 1)[0]);
    }

    @Test
    public void permitListWithNoInspectionsAtTheLocationSaysSo() throws Exception {
        Activity tasks = downloaded("checker", "checker123");
        click(tasks, "Work Permits");
        Activity tabBar = startNext(tasks);
        atFlatA101(currentTab(tabBar));
        waitFor(() -> ((TabHost) tabBar.findViewById(android.R.id.tabhost)).getCurrentTab() == 2, 20000);
        reportTab(tabBar, 0);
        // An empty location leaves zero cards and shows a toast.
        assertEquals("No Record Found !!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permitListSkipsAPermitWithoutStatusAndResumedBeforeItsLoadListsEachPermitOnce() throws Exception {
        closedWpInspection(1, 3, 1, 1, 1);
        // Its inspection gets no card. The inspection below has no permit, so it is listed with an
        // empty status.
        permit(1, 3, null, null); // a permit with no status: its card cannot be built
        closedWpInspection(2, 4, 1, 1, 1);
        Activity tasks = downloaded("checker", "checker123");
        click(tasks, "Work Permits");
        Activity tabBar = startNext(tasks);
        atFlatA101(currentTab(tabBar));
        waitFor(() -> ((TabHost) tabBar.findViewById(android.R.id.tabhost)).getCurrentTab() == 2, 20000);
        // Holds the list's background load, so it has not run when the activity pauses and
        // resumes.
        holdAsyncTasks();
        // Zero cards is met at once while the load waits.
        QCWorkPermitAct list = reportTab(tabBar, 0); // its load waits
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list); // the user leaves and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        runHeldTasks();
        // After the held tasks run there is exactly one card, so the resume did not add the
        // permits a second time.
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.LL_Rpt_HsWpListMain)).getChildCount());
        assertEquals("9/2", card(list, 0)[0]);
    }
}
