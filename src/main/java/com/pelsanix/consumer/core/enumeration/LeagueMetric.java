/*
 * Maps league metric codes 1 to 4 to constants and back.
 */
package com.pelsanix.consumer.core.enumeration;

public enum LeagueMetric {
    DISTANCE(1),
    SPEED(2),
    SPRINTS(3),
    SPRINT_DISTANCE(4);

    private int leagueMetric;

    LeagueMetric(int value) {
        this.leagueMetric = value;
    }

    public int getLeagueMetric() {
        return leagueMetric;
    }

    /**
     * Code 4 and every unmatched input, such as 0 or 9, map to SPRINT_DISTANCE, so an unknown code
     * never gives null.
     */
    public static LeagueMetric getLeagueMetricFromInt(int input) {
        LeagueMetric metric;
        switch (input) {
            case 1:
                metric = DISTANCE;
                break;
            case 2:
                metric = SPEED;
                break;
            case 3:
                metric = SPRINTS;
                break;
            default:
                metric = SPRINT_DISTANCE;
                break;
        }
        return metric;
    }
}
