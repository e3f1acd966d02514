/*
 * Summarises one session for a card list: ids for the session, its activity, and its game and half
 * splits; start and end times as longs; totals such as distance, top speed, sprints and power
 * plays; and tags and splits as String arrays. hasBeenSetup is an int, not a boolean.
 * SessionCardsResponse holds an array of these that share one SessionCardUnits.
 */
package com.pelsanix.consumer.core.models.sessions;

public class SessionCardResponse {

    public String[] tags;

    public int sessionActivityID;

    public int hasBeenSetup;

    public int secondHalfSplitID;

    public int sessionScore;

    public int sessionType;

    public int gameSplitID;

    public long endTime;

    public double topSpeed;

    public long startTime;

    public String title;

    public int sessionID;

    public int firstHalfSplitID;

    public String[] splits;

    public double totalDistance;

    public int powerPlays;

    public int sprints;

    @Override
    public String toString() {
        // Lists all seventeen fields in declaration order; tags and splits are joined by string
        // concatenation, so they appear as the arrays' identity strings rather than their
        // elements.
        return
                "SessionCardResponse [tags = " + tags + ", sessionActivityID = " + sessionActivityID + ", hasBeenSetup = " + hasBeenSetup + ", secondHalfSplitID = " + secondHalfSplitID + ", sessionScore = " + sessionScore + ", sessionType = " + sessionType + ", gameSplitID = " + gameSplitID + ", endTime = " + endTime + ", topSpeed = " + topSpeed + ", startTime = " + startTime + ", title = " + title + ", sessionID = " + sessionID + ", firstHalfSplitID = " + firstHalfSplitID + ", splits = " + splits + ", totalDistance = " + totalDistance + ", powerPlays = " + powerPlays + ", sprints = " + sprints + "]";
    }
}
