/*
 * Combines the six MetricKVP metrics, the feedback strings, unit strings and a SmartCoachData
 * message; targetPercentage is kept as a String, not a number.
 */
package com.pelsanix.consumer.core.models.session_details;

public class SessionMetricsResponse {
    public MetricKVP metricsKVP;
    public String targetPercentage;
    public String feedback;
    public String feedbackTitle;
    public SessionUnits units;
    public SmartCoachData smartCoachMessage;
}
