package com.garbemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests and the start run share: the host's permission, waiting on the app's tasks, screens as PNGs. */
public final class QCTestSupport {

    static {
        // no test reaches the file server's fixed address, even one that starts no file server
        System.setProperty("qcop.fileserver", System.getenv().getOrDefault("QCOP_FILESERVER_HOST", "127.0.0.1"));
    }

    private QCTestSupport() {
    }

    private static Map<Field, Object> initialState;

    /**
     * QCHelper keeps the app's process state in statics, which outlive a test in Robolectric's
     * sandbox: put them back as a new process has them.
     */
    public static void freshProcess() throws IllegalAccessException {
        if (initialState == null) {
            initialState = new LinkedHashMap<>();
            for (Field f : QCHelper.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    initialState.put(f, f.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> e : initialState.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    /** A new install started from the launcher with storage granted; returns the login screen. */
    public static Activity firstStart() throws Exception {
        freshProcess();
        grantPermissions();
        Activity initial = launch();
        waitFor(() -> shadowOf(initial).peekNextStartedActivity() != null, 30000);
        Activity login = startNext(initial);
        while (shadowOf(initial).getNextStartedActivity() != null) {
            // the first start asks for the login screen twice
        }
        return login;
    }

    /** Fills the login screen and presses Login; returns the screen that login opens, or null. */
    public static Activity login(Activity login, String user, String password, String project) throws Exception {
        ((TextView) login.findViewById(R.id.txtUserName)).setText(user);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        select(login.findViewById(R.id.cmbProject), project);
        click(login, "Login");
        return startNext(login);
    }

    /** Picks the spinner item whose text is the given one. */
    public static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (String.valueOf(spinner.getAdapter().getItem(i)).equals(text)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Picks the spinner item as Android reports it: once, after layout (Robolectric's
     * setSelection(int) calls the listener itself and then again after layout).
     */
    public static void selectOnce(Spinner spinner, String text) {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            select(spinner, text);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Presses the button that shows the given text. */
    public static void click(Activity activity, String text) {
        Button button = findButton(activity.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text) && view.isShown()) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the task menu's "Set TabID" dialog; returns the tab bar it opens, or null. */
    public static Activity setTabletId(Activity tasks, String tabletId) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(tabletId);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return startNext(tasks);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Starts the activity of the tab bar's current tab, as Android's LocalActivityManager would
     * (Robolectric's TabHost records the tabs but starts none).
     */
    public static Activity currentTab(Activity tabBar) throws Exception {
        TabHost host = tabBar.findViewById(android.R.id.tabhost);
        Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        return start(content);
    }

    /** On the Location tab: Tower A, Floor 1, Flat A-101 (of the seeded project), Next. */
    public static void atFlatA101(Activity location) {
        select(location.findViewById(R.id.cmbLevel1), "Tower A");
        select(location.findViewById(R.id.cmbLevel2), "Floor 1");
        select(location.findViewById(R.id.cmbLevel3), "Flat A-101");
        click(location, "Next");
    }

    /** Presses a button and starts the screen it asks for, dropping stale starts first. */
    public static Activity open(Activity from, String button) throws Exception {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // drop stale starts
        }
        click(from, button);
        return startNext(from);
    }

    /**
     * On the Sync tab: Connect to Server, picks the project, Download; waits until the download has
     * ended with success and, as a first download does, refreshed the task menu (SyncMod "ALL" -> "").
     */
    public static void downloadProject(Activity sync, String project) {
        click(sync, "Connect to Server");
        select(sync.findViewById(R.id.cmbProjectDownload), project);
        click(sync, "Download");
        waitFor(() -> QCHelper.SyncMod.isEmpty() && latestDialog() instanceof ProgressDialog && !latestDialog().isShowing()
                && "Download Success!!".equals(String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage())), 120000);
    }

    /** The dialog shown last, or null. */
    public static Dialog latestDialog() {
        return ShadowAlertDialog.getLatestDialog();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the launcher activity as Android does: the manifest's MAIN/LAUNCHER intent. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as Android would start it. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the next activity that the given one asked for; null when it asked for none. */
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /**
     * The camera the screen asked for, while the tablet turns in the camera app: the screen goes
     * to the background and is recreated as Android does (state saved, through a Parcel as the
     * system keeps it, instance destroyed, a new one made from its intent and that state); then the
     * camera writes a JPEG where it was asked and RESULT_OK reaches the new screen.
     */
    public static void cameraAcrossRecreation(Activity screen) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivity();
        if (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            throw new AssertionError("no camera asked for: " + camera);
        }
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        Bundle state = new Bundle();
        host.callActivityOnPause(screen);
        host.callActivityOnStop(screen);
        host.callActivityOnSaveInstanceState(screen, state);
        host.callActivityOnDestroy(screen);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        state = parcel.readBundle(screen.getClassLoader());
        parcel.recycle();
        Activity recreated = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(state).get();

        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = recreated.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the app's background tasks go on. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static final List<Runnable> heldTasks = new ArrayList<>();

    /** AsyncTasks started from now on wait for {@link #runHeldTasks()}, as a slow list load does. */
    public static void holdAsyncTasks() {
        heldTasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
    }

    /** Runs the held tasks one after another on a background thread, then lets their results in. */
    public static void runHeldTasks() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : new ArrayList<>(heldTasks)) {
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
        heldTasks.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves what the activity shows as target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        int width = view.getWidth() > 0 ? view.getWidth() : 800;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing()) {
            // a dialog has a window of its own: draw it over the screen, centred
            View dialogView = dialog.getWindow().getDecorView();
            dialogView.measure(View.MeasureSpec.makeMeasureSpec(width * 9 / 10, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
            canvas.drawColor(0x80000000);
            canvas.translate((width - dialogView.getMeasuredWidth()) / 2f, (height - dialogView.getMeasuredHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
