/*
 * Plain holder of a pitch type's id, title, size and url; no behavior.
 */
package com.pelsanix.consumer.core.models.heatmap;

@SuppressWarnings("unused")
public class PitchType {

    public int pitchTypeID;
    public String title;
    public float length;
    public float width;
    public String url;
}
