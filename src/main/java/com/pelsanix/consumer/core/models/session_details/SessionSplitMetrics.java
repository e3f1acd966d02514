/*
 * Adds an integer gameEffort to MetricKVP's six metrics, giving the per-half type that
 * SessionHalfSplits uses.
 */
package com.pelsanix.consumer.core.models.session_details;

public class SessionSplitMetrics extends MetricKVP {
    public int gameEffort;
}
