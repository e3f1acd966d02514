/*
 * Plain holder of a heat map grid and zonal values, with pitch and indoor flags; no logic.
 */
package com.pelsanix.consumer.core.models.heatmap;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
public class HeatMapDataResponse {

    public PitchType pitchType;
    public boolean isIndoor;
    public int playerSportID;
    public float[] zonal;
    public double[][] heatMapData;
    public boolean pitchIsSet;
}
