// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written from the app's call sites
// (QCGraph*.java, MyValueFormatter, MyAxisValueFormatter); not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar chart view. Drawing and tap hit-testing share one mapping over the content rect (see Chart):
 * x runs over [x axis minimum, x axis maximum] (each one unset: data x min - 0.5 / x max + 0.5)
 * across the content width; values run over [0, 1.1 * highest bar top] (1 when there are no bars)
 * up the content height. A bar spans entry x +- barWidth / 2; stack segment k spans the sum of
 * values 0..k-1 to the sum of values 0..k. HorizontalBarChart swaps the two directions (x from
 * top to bottom, values from left to right).
 */
public class BarChart extends Chart {

    /**
     * Holds the axes, the data and the selection listener. onDraw refreshes the mapping and then
     * draws in a fixed order: value grid and labels, base line, bars clipped to the content rect,
     * value labels, x labels, legend and description. A tap runs updateMapping again before
     * hit-testing, so hits use the same geometry that was drawn, with the last-drawn bar winning.
     */
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private BarData data;
    private OnChartValueSelectedListener listener;

    // Stored only; they do not change what is drawn.
    private boolean drawBarShadow;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private boolean fitBars;

    private boolean drawValueAboveBar = true;
    private int maxVisibleValueCount = 100;

    private float downX;
    private float downY;
    private boolean tapCandidate;

    // The mapping in use, refreshed by updateMapping().
    private RectF content = new RectF();
    private float xMin;
    private float xMax;
    private float yTop;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected boolean isHorizontal() {
        return false;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /** Value labels are drawn only while the number of entries is below this. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Never drawn. */
    public YAxis getAxisRight() {
        // The library enables the right axis by default and draws it, while this stub leaves it
        // out whatever is set on it.
        return axisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getBarData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** No animation: the bars are drawn at full height at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /**
     * Moves entry i of every data set into group i: group i starts at fromX + i * groupWidth, then
     * groupSpace / 2, then per data set barSpace / 2, the bar, barSpace / 2. Changes the entries' x.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (data == null) {
            return;
        }
        List<IBarDataSet> sets = data.getDataSets();
        if (sets.size() < 2) {
            throw new RuntimeException("Grouping needs at least two bar data sets");
        }
        float barWidth = data.getBarWidth();
        float groupWidth = data.getGroupWidth(groupSpace, barSpace);
        int groups = 0;
        for (IBarDataSet set : sets) {
            groups = Math.max(groups, set.getEntries().size());
        }
        for (int i = 0; i < groups; i++) {
            float start = fromX + i * groupWidth + groupSpace / 2f;
            for (IBarDataSet set : sets) {
                start += barSpace / 2f;
                List<BarEntry> entries = set.getEntries();
                if (i < entries.size()) {
                    entries.get(i).setX(start + barWidth / 2f);
                }
                start += barWidth + barSpace / 2f;
            }
        }
    }

    // ---- mapping ----

    private void updateMapping() {
        content = getContentRect();
        float dataXMin = data != null ? data.getXMin() : 0f;
        float dataXMax = data != null ? data.getXMax() : 0f;
        // Only the x axis minimum and maximum are read here. Any minimum or maximum set on
        // axisLeft is ignored, and the value range always starts at 0, whereas the library applies
        // YAxis.setAxisMinimum and setAxisMaximum.
        xMin = xAxis.isAxisMinimumSet() ? xAxis.getAxisMinimum() : dataXMin - 0.5f;
        xMax = xAxis.isAxisMaximumSet() ? xAxis.getAxisMaximum() : dataXMax + 0.5f;
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        float yMax = data != null ? data.getYMax() : 0f;
        // Bars with negative values fall below the 0 baseline, outside the range. Unlike the
        // library, which widens the axis to include negatives, this stub does not, so those bars
        // are clipped away in onDraw.
        yTop = yMax > 0f ? yMax * 1.1f : 1f;
    }

    /** Pixel of an x value along the x direction. */
    private float xToPixel(float x) {
        float f = (x - xMin) / (xMax - xMin);
        return isHorizontal() ? content.top + f * content.height() : content.left + f * content.width();
    }

    /** Pixel of a value along the value direction. */
    private float valueToPixel(float v) {
        float f = v / yTop;
        return isHorizontal() ? content.left + f * content.width() : content.bottom - f * content.height();
    }

    private RectF barRect(float x, float halfWidth, float v0, float v1) {
        float a = xToPixel(x - halfWidth);
        float b = xToPixel(x + halfWidth);
        float p0 = valueToPixel(Math.min(v0, v1));
        float p1 = valueToPixel(Math.max(v0, v1));
        if (isHorizontal()) {
            return new RectF(p0, a, p1, b);
        }
        return new RectF(a, p1, b, p0);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        updateMapping();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        boolean horizontal = isHorizontal();
        float textSize = 10f * density;
        float gap = 4f * density;
        paint.setTypeface(null);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1f);

        // value axis: grid lines and labels from 0
        if (axisLeft.isEnabled()) {
            float step = niceStep(yTop, axisLeft.getGranularity(), 8);
            IAxisValueFormatter f = axisLeft.getValueFormatter();
            for (int i = 0; i < 1000 && i * step <= yTop; i++) {
                float v = i * step;
                float p = valueToPixel(v);
                String label = f.getFormattedValue(v, axisLeft);
                paint.setColor(Color.LTGRAY);
                if (horizontal) {
                    canvas.drawLine(p, content.top, p, content.bottom, paint);
                    paint.setColor(Color.BLACK);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, p, content.bottom + textSize + gap, paint);
                } else {
                    canvas.drawLine(content.left, p, content.right, p, paint);
                    paint.setColor(Color.BLACK);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, content.left - gap, p + textSize / 3f, paint);
                }
            }
        }
        paint.setColor(Color.BLACK);
        if (horizontal) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        } else {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }

        // bars
        List<IBarDataSet> sets = data.getDataSets();
        float half = data.getBarWidth() / 2f;
        canvas.save();
        canvas.clipRect(content);
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : sets) {
            List<BarEntry> entries = set.getEntries();
            for (int j = 0; j < entries.size(); j++) {
                BarEntry e = entries.get(j);
                if (e.isStacked()) {
                    float cum = 0f;
                    float[] vals = e.getYVals();
                    for (int k = 0; k < vals.length; k++) {
                        paint.setColor(set.getColor(k));
                        canvas.drawRect(barRect(e.getX(), half, cum, cum + vals[k]), paint);
                        cum += vals[k];
                    }
                } else {
                    paint.setColor(set.getColor(j));
                    canvas.drawRect(barRect(e.getX(), half, 0f, e.getY()), paint);
                }
            }
        }

        // value labels
        if (data.getEntryCount() < maxVisibleValueCount) {
            IValueFormatter f = data.getValueFormatter();
            paint.setColor(Color.DKGRAY);
            for (int s = 0; s < sets.size(); s++) {
                List<BarEntry> entries = sets.get(s).getEntries();
                for (BarEntry e : entries) {
                    if (e.isStacked()) {
                        float cum = 0f;
                        for (float v : e.getYVals()) {
                            RectF r = barRect(e.getX(), half, cum, cum + v);
                            cum += v;
                            if (v == 0f) {
                                continue; // an empty segment has no room for a label
                            }
                            String text = valueText(f, v, e, s);
                            if (horizontal) {
                                paint.setTextAlign(Paint.Align.RIGHT);
                                canvas.drawText(text, r.right - gap, r.centerY() + textSize / 3f, paint);
                            } else {
                                paint.setTextAlign(Paint.Align.CENTER);
                                canvas.drawText(text, r.centerX(), r.top + textSize, paint);
                            }
                        }
                    } else {
                        RectF r = barRect(e.getX(), half, 0f, e.getY());
                        String text = valueText(f, e.getY(), e, s);
                        if (horizontal) {
                            paint.setTextAlign(drawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                            canvas.drawText(text, drawValueAboveBar ? r.right + gap : r.right - gap,
                                    r.centerY() + textSize / 3f, paint);
                        } else {
                            paint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(text, r.centerX(),
                                    drawValueAboveBar ? r.top - gap : r.top + textSize, paint);
                        }
                    }
                }
            }
        }
        canvas.restore();

        // x labels: at whole multiples of the interval, or half an interval after them when centred
        if (xAxis.isEnabled()) {
            // These labels always go below the plotting area (left of it when horizontal), because
            // no x-axis position is read. In the library, the XAxis default position is TOP.
            float interval = niceStep(xMax - xMin, xAxis.getGranularity(), 12);
            IAxisValueFormatter f = xAxis.getValueFormatter();
            boolean center = xAxis.isCenterAxisLabels();
            float first = (float) Math.ceil(xMin / interval) * interval;
            paint.setColor(Color.BLACK);
            for (int i = 0; i < 1000; i++) {
                float tick = first + i * interval;
                float pos = center ? tick + interval / 2f : tick;
                if (pos > xMax) {
                    break;
                }
                String text = f.getFormattedValue(tick, xAxis);
                float p = xToPixel(pos);
                if (horizontal) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(text, content.left - gap, p + textSize / 3f, paint);
                } else {
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, p, content.bottom + textSize + gap, paint);
                }
            }
        }

        // legend: stack labels of a stacked set, otherwise the set's label
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (IBarDataSet set : sets) {
            String[] stackLabels = set.getStackLabels();
            if (stackLabels != null) {
                for (int k = 0; k < stackLabels.length; k++) {
                    labels.add(stackLabels[k] != null ? stackLabels[k] : "");
                    colors.add(set.getColor(k));
                }
            } else {
                labels.add(set.getLabel() != null ? set.getLabel() : "");
                colors.add(set.getColor(0));
            }
        }
        drawLegend(canvas, labels, colors);
        drawDescription(canvas, content);
    }

    private String valueText(IValueFormatter f, float value, BarEntry e, int dataSetIndex) {
        return f != null ? f.getFormattedValue(value, e, dataSetIndex, viewPortHandler) : formatNumber(value);
    }

    /** The smallest of granularity x {1, 2, 5, 10, 20, ...} that gives at most maxCount steps. */
    private static float niceStep(float range, float granularity, int maxCount) {
        float base = granularity > 0f ? granularity : 1f;
        float[] mult = {1f, 2f, 5f};
        float step = base;
        for (int k = 1; range / step > maxCount && k < 60; k++) {
            step = base * mult[k % 3] * (float) Math.pow(10, k / 3);
        }
        return step;
    }

    // ---- touch ----

    /**
     * Takes every event (so the press is ours). A release within the touch slop of the press, with
     * no second finger, is a tap: the bar or stack segment under it goes to the listener, a tap on
     * no bar calls onNothingSelected().
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapCandidate = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!withinSlop(event)) {
                    tapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapCandidate && withinSlop(event)) {
                    selectAt(event.getX(), event.getY());
                }
                tapCandidate = false;
                break;
            default:
                break;
        }
        return true;
    }

    private boolean withinSlop(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop;
    }

    private void selectAt(float px, float py) {
        if (listener == null) {
            return;
        }
        if (data != null) {
            updateMapping();
            if (content.contains(px, py)) {
                List<IBarDataSet> sets = data.getDataSets();
                float half = data.getBarWidth() / 2f;
                // last drawn first, so the bar on top wins
                for (int s = sets.size() - 1; s >= 0; s--) {
                    List<BarEntry> entries = sets.get(s).getEntries();
                    for (int j = entries.size() - 1; j >= 0; j--) {
                        BarEntry e = entries.get(j);
                        if (e.isStacked()) {
                            float cum = 0f;
                            float[] vals = e.getYVals();
                            for (int k = 0; k < vals.length; k++) {
                                if (barRect(e.getX(), half, cum, cum + vals[k]).contains(px, py)) {
                                    listener.onValueSelected(e, new Highlight(s, j, k));
                                    return;
                                }
                                cum += vals[k];
                            }
                        } else if (barRect(e.getX(), half, 0f, e.getY()).contains(px, py)) {
                            listener.onValueSelected(e, new Highlight(s, j, -1));
                            return;
                        }
                    }
                }
            }
        }
        listener.onNothingSelected();
    }
}
