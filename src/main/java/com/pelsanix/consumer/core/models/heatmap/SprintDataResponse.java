/*
 * Holds one PitchType and an array of PowerPlayEntry records; no behavior.
 */
package com.pelsanix.consumer.core.models.heatmap;

@SuppressWarnings("unused")
public class SprintDataResponse {

    public PitchType pitch;
    public PowerPlayEntry[] powerPlays;
}
