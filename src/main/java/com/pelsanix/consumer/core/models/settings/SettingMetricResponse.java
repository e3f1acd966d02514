/*
 * Holds two SettingMetric arrays, units and selectedUnits; nothing here links the two.
 */
package com.pelsanix.consumer.core.models.settings;

public class SettingMetricResponse {
    public SettingMetric[] units;
    public SettingMetric[] selectedUnits;
}
