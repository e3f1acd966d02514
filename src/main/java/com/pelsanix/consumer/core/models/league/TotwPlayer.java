/*
 * Plain holder of one listed player's id, name, position, image, metrics, rank, score, age and
 * nationality. rank and score are floats.
 */
package com.pelsanix.consumer.core.models.league;

public class TotwPlayer{

    public int playerID;
    public String name;
    public String position;
    public String image;
    public float distance;
    public float topSpeed;
    public int powerPlays;
    public int rowOrder;
    public float rank;
    public int leagueSize;
    public float score;
    public int changeRank;
    public int age;
    public String nationality;
}
