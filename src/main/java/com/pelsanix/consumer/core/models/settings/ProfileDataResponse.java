/*
 * Holds player profile settings: the selected ids for gender, nationality, sport, position, pitch
 * and pro player, paired with the lists offered for choosing them. Heart-rate limits, weight and
 * dob are plain numbers.
 */
package com.pelsanix.consumer.core.models.settings;

public class ProfileDataResponse {
    public int genderID;
    public int minHR;
    public int playerID;
    public int defaultPitchID;
    public int targetPercentage;
    public String displayName;
    public float weight;
    public int primarySportID;
    public SettingsListItem[] genderList;
    public long dob;
    public String firstName;
    public int maxHR;
    public int isUS;
    public SettingsListItem[] nationalityList;
    public int nationalityID;
    public int playerCompareTypeID;
    public String surname;
    public String image;
    public int positionID;
    public SettingsListItem[] sportList;
    /**
     * Each positionList entry pairs a sportID with its own SettingsListItem positions, unlike the
     * flat gender, nationality and sport lists.
     */
    public SettingPositionItem[] positionList;
    public int proPlayerID;
}
