/*
 * Pairs the metrics for a first and a second split, each a SessionSplitMetrics that adds
 * gameEffort.
 */
package com.pelsanix.consumer.core.models.session_details;

public class SessionHalfSplits {
    public SessionSplitMetrics first;
    public SessionSplitMetrics second;
}
