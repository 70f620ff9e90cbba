package com.garbemex;

import static com.garbemex.QCTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.garbemex.activities.Graphoptions;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** What the dashboard tests share: the manager's Graphoptions, and reading and tapping its charts. */
final class QCDashboardSupport {

    private QCDashboardSupport() {
    }

    static Activity graphoptions() throws Exception {
        Activity options = login(firstStart(), "manager", "manager123", "Green Towers");
        assertTrue(options instanceof Graphoptions);
        return options;
    }

    /**
     * Graphoptions after the manager has, as a new tablet needs before a report can find a tower,
     * gone Home, set the tablet ID, downloaded the project on the Sync tab and opened the Dashboard.
     */
    static Activity graphoptionsAfterSync(String tabletId) throws Exception {
        Activity tasks = open(graphoptions(), "Home");
        downloadProject(currentTab(setTabletId(tasks, tabletId)), "Green Towers");
        return open(tasks, "Dashboard");
    }

    static BarChart chart(Activity a, int id) {
        BarChart chart = a.findViewById(id);
        waitFor(() -> chart.getBarData() != null, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return chart;
    }

    /** The x label of entry j, the index the app's label list and its rows share. */
    static String label(BarChart chart, int j) {
        return chart.getXAxis().getValueFormatter().getFormattedValue(j, chart.getXAxis());
    }

    /** Per x label: its stack values, or its bars' values data set after data set. */
    static String values(BarChart chart) {
        Map<String, List<Float>> out = new TreeMap<>();
        for (IBarDataSet set : chart.getBarData().getDataSets()) {
            for (int j = 0; j < set.getEntries().size(); j++) {
                BarEntry e = set.getEntries().get(j);
                List<Float> v = out.computeIfAbsent(label(chart, j), k -> new ArrayList<>());
                for (float y : e.isStacked() ? e.getYVals() : new float[] {e.getY()}) {
                    v.add(y);
                }
            }
        }
        return out.toString();
    }

    /** Fails unless each centred label j, drawn at x = j + 0.5, lies between its group's first and last bar. */
    static void assertBarsUnderTheirLabels(BarChart chart) {
        List<IBarDataSet> sets = chart.getBarData().getDataSets();
        for (int j = 0; j < sets.get(0).getEntries().size(); j++) {
            float first = sets.get(0).getEntries().get(j).getX();
            float last = sets.get(sets.size() - 1).getEntries().get(j).getX();
            assertTrue(label(chart, j) + " at x " + (j + 0.5f) + ", its bars from " + first + " to " + last,
                    first < j + 0.5f && j + 0.5f < last);
        }
    }

    /** Taps segment k of the stacked bar, or bar k of the group, so labelled; returns the screen started. */
    static Activity tap(Activity a, BarChart chart, String label, int k) throws Exception {
        return tap(a, chart, label, k, 0f);
    }

    /** As tap, with the finger released dx pixels to the right of where it went down. */
    static Activity tap(Activity a, BarChart chart, String label, int k, float dx) throws Exception {
        List<IBarDataSet> sets = chart.getBarData().getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (int j = 0; j < sets.get(s).getEntries().size(); j++) {
                BarEntry e = sets.get(s).getEntries().get(j);
                if (!label(chart, j).equals(label) || (!e.isStacked() && s != k)) {
                    continue;
                }
                float below = 0f;
                for (int i = 0; e.isStacked() && i < k; i++) {
                    below += e.getYVals()[i];
                }
                float value = e.isStacked() ? e.getYVals()[k] : e.getY();
                return touch(a, chart, e.getX(), below + value / 2f, dx);
            }
        }
        throw new AssertionError("no bar " + label);
    }

    /** Presses at value (x, y), through the stand-in's mapping, and releases dx pixels to the right. */
    static Activity touch(Activity a, BarChart chart, float x, float y, float dx) throws Exception {
        float min = chart.getXAxis().getAxisMinimum(); // every chart here sets both ends
        float max = chart.getXAxis().getAxisMaximum();
        float h = chart.getHeight() - 130f;
        float px = 60f + (x - min) / (max - min) * (chart.getWidth() - 80f);
        float py = 20f + h - y / (chart.getBarData().getYMax() * 1.1f) * h;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px + dx, py, 0));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 20000);
        return startNext(a);
    }

    /** Picks item i as a user does (Robolectric's setSelection(int) would report the pick twice). */
    static void pick(Activity a, int spinnerId, int i) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(i, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks item first, then item second while the first pick's list is still loading. */
    static void pickTwiceWhileLoading(Activity report, int spinnerId, int first, int second) throws InterruptedException {
        holdAsyncTasks();
        pick(report, spinnerId, first);
        pick(report, spinnerId, second);
        runHeldTasks();
    }

    static int cards(Activity report, int listId, int expected) {
        LinearLayout list = report.findViewById(listId);
        waitFor(() -> list.getChildCount() >= expected, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildCount();
    }

    /** The slices the pie chart holds, "label=value ...", once its download has set them. */
    static String slices(Activity a, int id) throws Exception {
        PieChart chart = a.findViewById(id);
        Field data = PieChart.class.getDeclaredField("data");
        data.setAccessible(true);
        waitFor(() -> {
            try {
                return data.get(chart) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 20000);
        StringBuilder out = new StringBuilder();
        for (PieEntry e : ((PieData) data.get(chart)).getDataSet().getEntries()) {
            out.append(e.getLabel()).append('=').append((int) e.getY()).append(' ');
        }
        return out.toString().trim();
    }
}
