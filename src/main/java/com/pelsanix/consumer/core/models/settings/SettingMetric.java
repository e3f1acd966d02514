/*
 * One metric's unit option: names, ids and a float scalar, as listed in SettingMetricResponse.
 */
package com.pelsanix.consumer.core.models.settings;

public class SettingMetric {
    public String metricName;
    public String unit;
    public float scalar;
    public int unitID;
    public int metricID;
}
