/*
 * Groups a defaultMetric name with per-metric averages, per-metric float arrays and the unit
 * strings from SessionUnits.
 */
package com.pelsanix.consumer.core.models.session_details;

public class FiveMinuteResponse {
    public String defaultMetric;
    public FiveMinuteAverages metricAverages;
    public FiveMinuteMetricKVP metricsKVP;
    public SessionUnits units;
}
