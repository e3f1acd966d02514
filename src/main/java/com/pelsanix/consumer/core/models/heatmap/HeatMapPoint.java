package com.pelsanix.consumer.core.models.heatmap;

/**
 * One weighted point of a heat map in pixels, serialised by Gson for the renderer as {x, y, value}.
 */
public class HeatMapPoint {
    /**
     * Gson uses the field names as the JSON keys, so renaming a field changes the renderer's
     * input.
     */
    public double x;
    public double y;
    public double value;

    public HeatMapPoint(double x, double y, double value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }
}
