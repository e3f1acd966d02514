/*
 * Plain holder of one player's league row: ids, position, name, metric totals, rank values,
 * snapshot figures, score, percentile and proScore. rank, lastWeek and changeRank are separate
 * ints that nothing here keeps in step.
 */
package com.pelsanix.consumer.core.models.league;

@SuppressWarnings("unused")
public class LeaguePlayerData {

    public int userID;
    public int playerID;
    public int positionID;
    public String position;
    public String name;
    public double distance;
    public double topSpeed;
    public int sprints;
    public int powerPlays;
    public int rank;
    public int lastWeek;
    public int changeRank;
    public double distanceSnapshotLeague;
    public double topSpeedSnapshotLeague;
    public int sprintsSnapshotLeague;
    public double score;
    public double percentile;
    public int proScore;
}
