// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written from the app's call sites
// (QCGraph*.java, MyValueFormatter, MyAxisValueFormatter); not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart view: slices clockwise from the rotation angle (degrees, 0 = three o'clock), a hole and
 * a translucent ring (radii in percent of the pie radius), the values, the centre text, a legend of
 * slice labels.
 */
public class PieChart extends Chart {

    private PieData data;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true; // stored only: the pie does not turn
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private Typeface centerTextTypeface;
    private boolean drawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text != null ? text : "";
        invalidate();
    }

    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        this.centerTextTypeface = typeface;
    }

    /** Whether slice labels are drawn on the slices. */
    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = getContentRect();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        float cx = content.centerX();
        float cy = content.centerY();
        IPieDataSet set = data != null ? data.getDataSet() : null;
        boolean outside = set != null && set.isValueOutsideSlice();
        float r = Math.min(content.width(), content.height()) / 2f * (outside ? 0.65f : 0.95f);
        paint.setTypeface(null);
        paint.setStyle(Paint.Style.FILL);

        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        if (set != null) {
            List<PieEntry> entries = set.getEntries();
            float total = 0f;
            for (PieEntry e : entries) {
                total += Math.max(0f, e.getY());
            }
            if (total > 0f) {
                RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
                float angle = rotationAngle;
                for (int i = 0; i < entries.size(); i++) {
                    float sweep = Math.max(0f, entries.get(i).getY()) / total * 360f;
                    paint.setColor(set.getColor(i));
                    canvas.drawArc(oval, angle, sweep, true, paint);
                    angle += sweep;
                }
                // Slice space is drawn here as a white line along each slice's start edge, whereas
                // the library opens a real gap by shrinking each slice.
                if (set.getSliceSpace() > 0f) {
                    paint.setColor(Color.WHITE);
                    paint.setStrokeWidth(set.getSliceSpace() * density);
                    angle = rotationAngle;
                    for (PieEntry e : entries) {
                        double a = Math.toRadians(angle);
                        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
                        angle += Math.max(0f, e.getY()) / total * 360f;
                    }
                }
            }
            paint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * holeRadius / 100f, paint);

            if (total > 0f) {
                float textSize = set.getValueTextSize() * density;
                float angle = rotationAngle;
                for (int i = 0; i < entries.size(); i++) {
                    PieEntry e = entries.get(i);
                    float sweep = Math.max(0f, e.getY()) / total * 360f;
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float cos = (float) Math.cos(mid);
                    float sin = (float) Math.sin(mid);
                    String text = formatNumber(e.getY());
                    paint.setTextSize(textSize);
                    paint.setColor(Color.BLACK);
                    if (outside) {
                        // leader line: from inside the slice out past the edge, then sideways
                        float r1 = r * set.getValueLinePart1OffsetPercentage() / 100f;
                        float r2 = r + r * 0.3f * set.getValueLinePart1Length();
                        float x2 = cx + cos * r2;
                        float y2 = cy + sin * r2;
                        float x3 = x2 + (cos >= 0 ? 1 : -1) * r * 0.4f * set.getValueLinePart2Length();
                        paint.setStrokeWidth(density);
                        canvas.drawLine(cx + cos * r1, cy + sin * r1, x2, y2, paint);
                        canvas.drawLine(x2, y2, x3, y2, paint);
                        paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                        canvas.drawText(text, x3 + (cos >= 0 ? 2 : -2) * density, y2 + textSize / 3f, paint);
                    } else {
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(text, cx + cos * r * 0.75f, cy + sin * r * 0.75f + textSize / 3f, paint);
                    }
                    if (drawEntryLabels && e.getLabel() != null) {
                        // Entry labels keep the black value colour here, while the library draws
                        // entry labels in white by default.
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(e.getLabel(), cx + cos * r * 0.55f, cy + sin * r * 0.55f + textSize / 3f, paint);
                    }
                    angle += sweep;
                }
            }

            for (int i = 0; i < entries.size(); i++) {
                labels.add(entries.get(i).getLabel() != null ? entries.get(i).getLabel() : "");
                colors.add(set.getColor(i));
            }
        }

        if (centerText.length() > 0) {
            float size = centerTextSize * density;
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(size);
            paint.setColor(centerTextColor);
            paint.setTypeface(centerTextTypeface);
            paint.setTextAlign(Paint.Align.CENTER);
            // One drawText call, so line breaks and spans in the centre text are not laid out,
            // unlike the library, which wraps it inside the hole with a StaticLayout.
            canvas.drawText(centerText.toString(), cx, cy + size / 3f, paint);
            paint.setTypeface(null);
        }

        drawLegend(canvas, labels, colors);
        drawDescription(canvas, content);
    }
}
