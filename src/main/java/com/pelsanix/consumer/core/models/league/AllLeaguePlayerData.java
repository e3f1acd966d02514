/*
 * Groups four LeaguePlayerData records, one each for distance, sprint distance, sprints and top
 * speed.
 */
package com.pelsanix.consumer.core.models.league;

@SuppressWarnings({"unused", "CanBeFinal"})
public class AllLeaguePlayerData {

    public LeaguePlayerData distance;
    public LeaguePlayerData sprintDistance;
    public LeaguePlayerData sprints;
    public LeaguePlayerData topSpeed;
}
