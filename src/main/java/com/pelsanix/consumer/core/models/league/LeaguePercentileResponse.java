/*
 * Holds one PercentileData for each of four metrics; no logic.
 */
package com.pelsanix.consumer.core.models.league;

public class LeaguePercentileResponse{

    public PercentileData distance;
    public PercentileData sprintDistance;
    public PercentileData sprints;
    public PercentileData topSpeed;
}
