// Stand-in for MPAndroidChart's BarChart: a View that draws the bars of each data set in its colours, the axes with their formatted labels, the limit lines with labels, the legend and the description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {
    private static final int LABEL_COUNT = 6;

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private BarData data;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** The chart has no touch gestures; this only records the choice. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    private float text(float sizeDp, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sizeDp * dp);
        paint.setColor(color);
        return paint.getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setTextAlign(Paint.Align.CENTER);
            text(12, Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        // value ranges: x around the bars, y from the data (or the fixed minimum) with headroom on top
        float barWidth = data.getBarWidth();
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0, yMax = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) xMin = xMax = 0;
        xMin -= barWidth / 2;
        xMax += barWidth / 2;
        // Only the left axis sets the y range, and the right axis repeats the same labels. Any
        // data set's axis dependency is ignored, whereas MPAndroidChart gives each YAxis its own
        // range from the data sets bound to it.
        if (axisLeft.getAxisMinimum() != null) yMin = axisLeft.getAxisMinimum();
        if (yMax <= yMin) yMax = yMin + 1;
        yMax += (yMax - yMin) * axisLeft.getSpaceTop() / 100f;
        float step = niceStep((yMax - yMin) / LABEL_COUNT);
        List<Float> yValues = new ArrayList<>();
        for (float v = (float) Math.ceil(yMin / step) * step; v <= yMax + step / 1000; v += step) {
            if (v + step <= yMax || axisLeft.isDrawTopYLabelEntryEnabled()) yValues.add(v);
        }

        // the content rectangle, leaving room for labels, legend and description
        float gap = 5 * dp;
        RectF content = new RectF(getPaddingLeft() + gap, getPaddingTop() + gap,
                getWidth() - getPaddingRight() - gap, getHeight() - getPaddingBottom() - gap);
        text(axisLeft.getTextSize(), axisLeft.getTextColor());
        float labelWidth = 0;
        for (float v : yValues) labelWidth = Math.max(labelWidth, paint.measureText(axisLeft.format(v, step)));
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) content.left += labelWidth + gap;
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) content.right -= labelWidth + gap;
        float xLabelHeight = text(xAxis.getTextSize(), xAxis.getTextColor()) + gap;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) content.top += xLabelHeight; else content.bottom -= xLabelHeight;
        }
        float legendHeight = text(legend.getTextSize(), legend.getTextColor()) + legend.getYOffset() * dp + gap;
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            if (legendTop) content.top += legendHeight; else content.bottom -= legendHeight;
        }
        if (content.width() <= 0 || content.height() <= 0) return;

        float sx = content.width() / (xMax - xMin), sy = content.height() / (yMax - yMin);
        float x0 = xMin, y0 = yMin;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        if (axisLeft.isDrawGridLinesEnabled()) {
            for (float v : yValues) canvas.drawLine(content.left, content.bottom - (v - y0) * sy, content.right, content.bottom - (v - y0) * sy, paint);
        }
        if (xAxis.isDrawGridLinesEnabled()) {
            // One x grid line, and one label, is drawn at each whole x value, with no cap on their
            // number. MPAndroidChart instead spaces them by an interval derived from its label
            // count and granularity.
            for (float v = (float) Math.ceil(xMin) + 0f; v <= xMax; v++) {
                float gx = content.left + (v - x0 + (xAxis.isCenterAxisLabelsEnabled() ? 0.5f : 0)) * sx;
                canvas.drawLine(gx, content.top, gx, content.bottom, paint);
            }
        }

        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, content, y0, yMax, sy);

        // the bars, and their values above them
        canvas.save();
        canvas.clipRect(content);
        for (BarDataSet set : data.getDataSets()) {
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float left = content.left + (e.getX() - barWidth / 2 - x0) * sx;
                float base = content.bottom - (Math.max(0, y0) - y0) * sy;
                float top = content.bottom - (e.getY() - y0) * sy;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(base, top), left + barWidth * sx, Math.max(base, top), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    text(9, Color.DKGRAY);
                    // Value labels always use 9 dp dark-grey text and the left axis formatting,
                    // whereas in MPAndroidChart each data set has its own value text size, colour
                    // and formatter.
                    canvas.drawText(axisLeft.format(e.getY(), 0.1f), left + barWidth * sx / 2, top - 2 * dp, paint);
                }
            }
        }
        canvas.restore();

        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, content, y0, yMax, sy);

        // axes: lines and labels
        drawYAxis(canvas, axisLeft, content.left, yValues, step, content, y0, sy, true);
        drawYAxis(canvas, axisRight, content.right, yValues, step, content, y0, sy, false);
        if (xAxis.isEnabled()) {
            boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
            float lineY = top ? content.top : content.bottom;
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setColor(xAxis.getAxisLineColor());
                paint.setStrokeWidth(xAxis.getAxisLineWidth() * dp);
                canvas.drawLine(content.left, lineY, content.right, lineY, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setTextAlign(Paint.Align.CENTER);
                float size = text(xAxis.getTextSize(), xAxis.getTextColor());
                for (float v = (float) Math.ceil(xMin) + 0f; v <= xMax; v++) {
                    float lx = content.left + (v - x0 + (xAxis.isCenterAxisLabelsEnabled() ? 0.5f : 0)) * sx;
                    if (lx <= content.right) canvas.drawText(xAxis.format(v, 1), lx, top ? lineY - gap : lineY + gap + size, paint);
                }
            }
        }

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(1);
            canvas.drawRect(content, paint);
        }

        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            float size = text(legend.getTextSize(), legend.getTextColor());
            // The legend is laid out in one row from the left edge of the content, whatever its
            // horizontal alignment, unlike MPAndroidChart, which places it by that alignment.
            float lx = content.left + legend.getXOffset() * dp;
            float ly = legendTop ? getPaddingTop() + legend.getYOffset() * dp + size : getHeight() - getPaddingBottom() - legend.getYOffset() * dp;
            if (legend.getCustom() != null) {
                for (LegendEntry entry : legend.getCustom()) {
                    // Custom entries draw only their labels, without the coloured form that
                    // MPAndroidChart draws before each LegendEntry.
                    if (entry.label == null) continue;
                    paint.setColor(legend.getTextColor());
                    canvas.drawText(entry.label, lx, ly, paint);
                    lx += paint.measureText(entry.label) + 2 * gap;
                }
            } else {
                for (BarDataSet set : data.getDataSets()) {
                    paint.setColor(set.getColor(0));
                    canvas.drawRect(lx, ly - size * 0.8f, lx + size * 0.8f, ly, paint);
                    lx += size + gap / 2;
                    paint.setColor(legend.getTextColor());
                    canvas.drawText(set.getLabel(), lx, ly, paint);
                    lx += paint.measureText(set.getLabel()) + 2 * gap;
                }
            }
        }

        if (description.isEnabled() && description.getText() != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            text(description.getTextSize(), description.getTextColor());
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - description.getXOffset() * dp,
                    getHeight() - getPaddingBottom() - description.getYOffset() * dp, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, List<Float> values, float step, RectF content, float y0, float sy, boolean left) {
        if (!axis.isEnabled()) return;
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getAxisLineColor());
            paint.setStrokeWidth(axis.getAxisLineWidth() * dp);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        if (axis.isDrawLabelsEnabled()) {
            paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float size = text(axis.getTextSize(), axis.getTextColor());
            for (float v : values) {
                canvas.drawText(axis.format(v, step), left ? x - 5 * dp : x + 5 * dp, content.bottom - (v - y0) * sy + size / 3, paint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, RectF content, float y0, float yMax, float sy) {
        // Only the left axis's limit lines are drawn here, whereas MPAndroidChart also draws the
        // right axis's.
        for (LimitLine line : axisLeft.getLimitLines()) {
            if (!line.isEnabled() || line.getLimit() < y0 || line.getLimit() > yMax) continue;
            float y = content.bottom - (line.getLimit() - y0) * sy;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth() * dp);
            canvas.drawLine(content.left, y, content.right, y, paint);
            if (line.getLabel() == null || line.getLabel().isEmpty()) continue;
            LimitLine.LimitLabelPosition position = line.getLabelPosition();
            boolean leftSide = position == LimitLine.LimitLabelPosition.LEFT_TOP || position == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean above = position == LimitLine.LimitLabelPosition.LEFT_TOP || position == LimitLine.LimitLabelPosition.RIGHT_TOP;
            paint.setTextAlign(leftSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float size = text(line.getTextSize(), line.getTextColor());
            float offset = line.getXOffset() * dp;
            canvas.drawText(line.getLabel(), leftSide ? content.left + offset : content.right - offset,
                    above ? y - line.getLineWidth() * dp - 2 * dp : y + size + 2 * dp, paint);
        }
    }

    /** A step of 1, 2, 5 or 10 times a power of ten, at least the raw step. */
    private static float niceStep(float raw) {
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        return (float) ((r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10) * magnitude);
    }
}
