/*
 * Pairs a start and an end PowerPlayValue with an integer speed; no logic.
 */
package com.pelsanix.consumer.core.models.heatmap;

public class PowerPlayEntry {

    public PowerPlayValue start;
    public PowerPlayValue end;
    public int speed;
}
