/*
 * Maps metric unit codes 1, 3 and 6 to constants and back.
 */
package com.pelsanix.consumer.core.enumeration;

public enum MetricUnitType {

    DISTANCE (1),
    SPRINT_DISTANCE (3),
    TOP_SPEED (6);

    private int metricUnitType;

    MetricUnitType(int type) {
        this.metricUnitType = type;
    }

    public int getMetricUnitType() {
        return this.metricUnitType;
    }

    /**
     * The codes are not contiguous. 2, 4, 5 and any other unmatched value map to DISTANCE, as does
     * 1, so the round trip through getMetricUnitType turns them all into 1.
     */
    public static MetricUnitType getTypeFromInt(int serverValue) {
        MetricUnitType type;
        switch (serverValue) {
            case 1:
                type = DISTANCE;
                break;
            case 3:
                type = SPRINT_DISTANCE;
                break;
            case 6:
                type = TOP_SPEED;
                break;
            default:
                type = DISTANCE;
                break;
        }
        return type;
    }
}
