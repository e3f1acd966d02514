/*
 * Plain holder of a league's id, title, type, sizes and rank values.
 */
package com.pelsanix.consumer.core.models.league;

public class LeagueSummary {
    public int leagueID;
    public int rank;
    public int changeRank;
    public int leagueSize;
    public String title;
    public int leagueType;
    public int teamSize;

}
