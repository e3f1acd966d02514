/*
 * Holds six SessionMetric entries, one for each metric; SessionSplitMetrics extends this class, so
 * each half split also carries these six fields.
 */
package com.pelsanix.consumer.core.models.session_details;

public class MetricKVP {
    public SessionMetric distance;
    public SessionMetric sprintDistance;
    public SessionMetric powerPlays;
    public SessionMetric sprints;
    public SessionMetric topSpeed;
    public SessionMetric energy;
}
