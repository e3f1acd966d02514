// Stand-in for MPAndroidChart's ComponentBase: on/off, text colour and size (dp) and offsets (dp) of a chart part.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Text size and offsets stay in dp as given, whereas MPAndroidChart converts them to pixels and
 * clamps text size to 6–24.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected int textColor = Color.BLACK;
    protected float textSize = 10;
    protected float xOffset = 5;
    protected float yOffset = 5;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getYOffset() {
        return yOffset;
    }
}
