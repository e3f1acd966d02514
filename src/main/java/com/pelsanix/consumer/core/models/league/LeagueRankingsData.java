/*
 * Holds four lists of LeaguePlayerData, one per metric; nothing here sets them, so any may be
 * null.
 */
package com.pelsanix.consumer.core.models.league;

import java.util.List;

@SuppressWarnings("unused")
public class LeagueRankingsData {

    public List<LeaguePlayerData> distance;
    public List<LeaguePlayerData> sprintDistance;
    public List<LeaguePlayerData> sprints;
    public List<LeaguePlayerData> topSpeed;

}
