/*
 * Holds a filter string, ids, a ranking choice and paging values; no logic.
 */
package com.pelsanix.consumer.core.models.league;

public class LeagueDataRequest {


    public String filter;
    public int playerID, rankBy, leagueID, pageStartNum, pageSize;
    public boolean friendRankings;

}
