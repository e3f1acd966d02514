/*
 * Holds a float array for each of the five metrics named in FiveMinuteAverages; nothing here makes
 * the arrays the same length.
 */
package com.pelsanix.consumer.core.models.session_details;

public class FiveMinuteMetricKVP {
    public float[] distance;
    public float[] sprintDistance;
    public float[] powerPlays;
    public float[] sprints;
    public float[] topSpeed;
}
