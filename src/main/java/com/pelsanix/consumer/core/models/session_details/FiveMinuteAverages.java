/*
 * Holds one float for each of five metrics, under the same names that FiveMinuteMetricKVP uses for
 * its float arrays.
 */
package com.pelsanix.consumer.core.models.session_details;

public class FiveMinuteAverages {
    public float distance;
    public float sprintDistance;
    public float powerPlays;
    public float sprints;
    public float topSpeed;
}
