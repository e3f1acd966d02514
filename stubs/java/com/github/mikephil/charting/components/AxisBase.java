// Stand-in for MPAndroidChart's AxisBase: what an axis draws (labels, grid, axis line, limit lines) and how it formats labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the axis settings as plain fields. Unlike MPAndroidChart, getAxisMinimum gives null until
 * setAxisMinimum is called, where the library returns a float, and format has no counterpart in
 * the library's AxisBase.
 */
public abstract class AxisBase extends ComponentBase {
    protected boolean drawLabels = true;
    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;
    protected boolean drawLimitLinesBehindData;
    protected boolean centerAxisLabels;
    protected int axisLineColor = Color.GRAY;
    protected float axisLineWidth = 1;
    protected Float axisMinimum;
    protected final List<LimitLine> limitLines = new ArrayList<>();
    private IAxisValueFormatter valueFormatter;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        drawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return drawLimitLinesBehindData;
    }

    /** Labels sit between the grid positions rather than on them. */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public boolean isCenterAxisLabelsEnabled() {
        return centerAxisLabels;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** The fixed minimum, or null to follow the data. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The formatter set, else one with as many decimals as the label step needs. */
    public String format(float value, float step) {
        if (valueFormatter != null) return valueFormatter.getFormattedValue(value, this);
        // The step sets the decimals. A step of 0.25 gives ceil(0.60) = 1 digit and the pattern
        // #,##0.0, while a step of 1 or more, or one not above 0, gives none.
        int digits = step <= 0 || step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        return new DecimalFormat(digits == 0 ? "#,##0" : "#,##0." + new String(new char[digits]).replace('\0', '0')).format(value);
    }
}
