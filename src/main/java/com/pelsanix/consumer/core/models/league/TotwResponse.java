/*
 * Holds an array of TotwPlayer plus a league id, type, sport and title.
 */
package com.pelsanix.consumer.core.models.league;

public class TotwResponse{

    public TotwPlayer[] clientPlayers;
    public int leagueID;
    public int leagueType;
    public int sportID;
    public String title;
}
