/*
 * Holds one timestamp with an x and y position as public fields.
 */
package com.pelsanix.consumer.core.models.heatmap;

@SuppressWarnings("unused")
public class PowerPlayValue {

    public long timestamp;
    public float x;
    public float y;
}
