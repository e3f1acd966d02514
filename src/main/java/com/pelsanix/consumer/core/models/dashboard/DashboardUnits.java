/*
 * Holds one string per dashboard metric, read and written directly; the model has no logic of its
 * own.
 */
package com.pelsanix.consumer.core.models.dashboard;

public class DashboardUnits {

    public String distance;
    public String topSpeed;
    public String sprintDistance;
    public String distancePerMin;
    public String sprintDistancePerMin;
    public String timeInRedZone;
    public String percentageTimeInRedZone;
    public String energy;
    public String playerLoad;
    public String playerLoadPerMin;
    public String hrLoad;
    public String hrLoadPerMin;
    public String hrMax;
    public String powerScore;
    public String powerPlays;
    public String accelerations;
    public String accelerationsPerMin;
    public String decelerations;
    public String decelerationsPerMin;
    public String sprints;
    public String sprintsPerMin;
    public String sprintsPerHour;
    public String workRatio;
    public String impacts;
    /**
     * The only int field, so it defaults to 0 rather than null when never assigned.
     */
    public int impactLoading;
}
