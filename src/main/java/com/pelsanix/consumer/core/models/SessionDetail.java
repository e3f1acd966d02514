/*
 * Serializable record of one session's details, held in public fields. generateDictionary turns
 * twelve of the scalar fields into a map whose keys come from the properties enum, while toString
 * prints every field. Note, Images, Players and Media appear only in toString, never in the map.
 */
package com.pelsanix.consumer.core.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SessionDetail implements Serializable {

    public int SessionId;
    /**
     * These defaults hold until a caller assigns otherwise: SessionType starts at 1 and PitchId at
     * 0.
     */
    public int SessionType = 1;

    public int PitchId = 0;
    public int GameFormatId;

    public int PlayedStartOffset;
    public int PlayedEndOffset;


    public int OurGoals;
    public int TheirGoals;
    public int HalfDuration;
    public long StartTime;
    public String Title;
    public String PitchName;
    public String Note;

    public String[] Images;
    public Object[] Players;
    public Object[] Media;

    public SessionDetail() {

    }

    /**
     * Each constant carries the map key used by generateDictionary; keys need not match constant
     * names, for example gameFormat maps to "gameFormatId".
     */
    public enum properties {

        sessionID("sessionId"),
        sessionType("sessionType"),
        title("title"),
        startTime("startTime"),
        pitchId("pitchId"),
        pitchName("pitchName"),
        ourGoals("ourGoals"),
        theirGoals("theirGoals"),
        halfDuration("halfDuration"),
        gameFormat("gameFormatId"),
        playedStartOffset("playedStartOffset"),
        playedEndOffset("playedEndOffset");

        private String field;

        properties(String field) {
            this.field = field;
        }

        public String field() {
            return field;
        }

    }

    /**
     * Builds a new HashMap on each call, so callers may change it freely; int fields are boxed as
     * Integer and StartTime as Long, and a null Title or PitchName is stored as a null value.
     */
    public Map<String, Object> generateDictionary() {

        Map<String, Object> dict = new HashMap<>();
        dict.put(properties.sessionID.field(), SessionId);
        dict.put(properties.sessionType.field(), SessionType);
        dict.put(properties.title.field(), Title);
        dict.put(properties.startTime.field(), StartTime);
        dict.put(properties.pitchId.field(), PitchId);
        dict.put(properties.pitchName.field(), PitchName);
        dict.put(properties.ourGoals.field(), OurGoals);
        dict.put(properties.theirGoals.field(), TheirGoals);
        dict.put(properties.halfDuration.field(), HalfDuration);
        dict.put(properties.gameFormat.field(), GameFormatId);
        dict.put(properties.playedStartOffset.field(), PlayedStartOffset);
        dict.put(properties.playedEndOffset.field(), PlayedEndOffset);

        return dict;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, so unset Images, Players or Media do not
        // throw here.
        return "SessionDetail{" +
                "SessionId=" + SessionId +
                ", SessionType=" + SessionType +
                ", PitchId=" + PitchId +
                ", GameFormatId=" + GameFormatId +
                ", PlayedStartOffset=" + PlayedStartOffset +
                ", PlayedEndOffset=" + PlayedEndOffset +
                ", OurGoals=" + OurGoals +
                ", TheirGoals=" + TheirGoals +
                ", HalfDuration=" + HalfDuration +
                ", StartTime=" + StartTime +
                ", Title='" + Title + '\'' +
                ", PitchName='" + PitchName + '\'' +
                ", Note='" + Note + '\'' +
                ", Images=" + Arrays.toString(Images) +
                ", Players=" + Arrays.toString(Players) +
                ", Media=" + Arrays.toString(Media) +
                '}';
    }
}
