// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written from the app's call sites
// (QCGraph*.java, MyValueFormatter, MyAxisValueFormatter); not the library's code.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared base of BarChart and PieChart: description, legend and the plotting area.
 * The plotting area (content rect) is the view bounds minus fixed paddings in pixels:
 * left 60, top 20, right 20, bottom 110. The x labels and the legend go in the bottom padding.
 */
public abstract class Chart extends View {

    /**
     * Gives each chart a fixed plotting area inside the view, a shared Paint and screen density,
     * and the legend and description drawing that subclasses call at the end of onDraw. The
     * subclasses choose the labels and colours for drawLegend and pass the content rect to
     * drawDescription.
     */
    protected static final float PAD_LEFT = 60f;
    protected static final float PAD_TOP = 20f;
    protected static final float PAD_RIGHT = 20f;
    protected static final float PAD_BOTTOM = 110f;

    private Description description;
    private final Legend legend = new Legend();
    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected Chart(Context context) {
        this(context, null);
    }

    protected Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    protected RectF getContentRect() {
        // The paddings are fixed pixels, not scaled by density. The library instead computes
        // offsets from the axis label widths and the legend size, so here long labels or a
        // multi-row legend can overlap the plot.
        return new RectF(PAD_LEFT, PAD_TOP, getWidth() - PAD_RIGHT, getHeight() - PAD_BOTTOM);
    }

    protected static String formatNumber(float value) {
        return new DecimalFormat("#0.##").format(value);
    }

    /** The description text, right-aligned at the bottom of the plotting area. */
    protected void drawDescription(Canvas canvas, RectF content) {
        if (description == null || !description.isEnabled()
                || description.getText() == null || description.getText().isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(null);
        paint.setTextSize(8f * density);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), content.right, content.bottom - 4f * density, paint);
    }

    /** One legend entry per label, with its colour, in rows at the bottom of the view. */
    protected void drawLegend(Canvas canvas, List<String> labels, List<Integer> colors) {
        if (!legend.isEnabled() || labels.isEmpty()) {
            return;
        }
        float textSize = 11f * density;
        float form = 8f * density;
        float gap = 6f * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(null);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.LEFT);

        List<List<Integer>> lines = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        List<Integer> line = new ArrayList<>();
        float lineWidth = 0f;
        for (int i = 0; i < labels.size(); i++) {
            float w = form + gap / 2f + paint.measureText(labels.get(i)) + gap;
            if (legend.isWordWrapEnabled() && !line.isEmpty() && lineWidth + w > getWidth() - 2f * gap) {
                lines.add(line);
                widths.add(lineWidth);
                line = new ArrayList<>();
                lineWidth = 0f;
            }
            line.add(i);
            lineWidth += w;
        }
        lines.add(line);
        widths.add(lineWidth);

        float lineHeight = textSize + gap;
        float y = getHeight() - gap - (lines.size() - 1) * lineHeight;
        for (int l = 0; l < lines.size(); l++) {
            float x = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_RIGHT
                    ? getWidth() - gap - widths.get(l) : gap;
            for (int i : lines.get(l)) {
                float cy = y - textSize / 3f;
                paint.setColor(colors.get(i));
                if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                    canvas.drawCircle(x + form / 2f, cy, form / 2f, paint);
                } else {
                    canvas.drawRect(x, cy - form / 2f, x + form, cy + form / 2f, paint);
                }
                x += form + gap / 2f;
                paint.setColor(Color.BLACK);
                canvas.drawText(labels.get(i), x, y, paint);
                x += paint.measureText(labels.get(i)) + gap;
            }
            y += lineHeight;
        }
    }
}
