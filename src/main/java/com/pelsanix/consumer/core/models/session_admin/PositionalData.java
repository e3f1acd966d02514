/*
 * Plain holder of coordinate rows, a scale factor, pitch title suggestions, selected and sport
 * pitch type ids, an origin, saved pitches, pitch types and a session id.
 */
package com.pelsanix.consumer.core.models.session_admin;

@SuppressWarnings("unused")
public class PositionalData {

    public float[][] longLatDataMetres;
    public float scaleFactor;
    public String[] pitchTitleSuggestions;
    public int selectedPitchID;
    public PitchOriginLatLon originLatLon;
    public int playerSportPitchTypeID;
    public UserPitch[] userPitches;
    public PitchType[] pitchTypes;
    public int sessionID;
}
