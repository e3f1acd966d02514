/*
 * Plain holder of a session's player, ids, title, pitch, result and session types, half durations
 * and start times, splits and tags. isIndoor is an int here, not a boolean as in the heatmap
 * classes.
 */
package com.pelsanix.consumer.core.models.session_admin;

@SuppressWarnings("unused")
public class SessionDetailsResponse {

    public Player player;
    public int sessionID;
    public int selectedPitchID;
    public int resultType;
    public String sessionTitle;
    public int sessionGroupID;
    public long gameDuration;
    public String pitch;
    public long firstHalfDuration;
    public long secondHalfDuration;
    public long firstHalfStartTime;
    public long secondHalfStartTime;
    public SessionSplit[] splits;
    public String[] tags;
    public int sessionType;
    public int isIndoor;
    public int gameSplitDuration;


}
