/*
 * Bundles DashboardUnits, the per-metric player data and the per-metric ranking lists; no
 * behavior.
 */
package com.pelsanix.consumer.core.models.league;

import com.pelsanix.consumer.core.models.dashboard.DashboardUnits;

@SuppressWarnings("unused")
public class LeagueDataResponse {

    public DashboardUnits units;
    public AllLeaguePlayerData playerData;
    public LeagueRankingsData rankings;


}
