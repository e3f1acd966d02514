// Stand-in for MPAndroidChart's LegendEntry: one legend label (drawn as text, without a colour box).
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
}
