/*
 * Holds a user's account state: ids, display names, a session token, an error message, a
 * LocaleData locale and many role and feature flags. Every flag, such as isPremium or showSquads,
 * is a String rather than a boolean, so code that reads them must compare string values. squadID
 * is also a String; userID and playerID are the only int fields.
 */
package com.pelsanix.consumer.core.models.user;

import com.pelsanix.consumer.core.models.system.LocaleData;

public class UserResponse {


    public String hasAcuteChronic;

    public String isSyndicate;

    public String isSubUser;

    public String squadID;

    public String isExternalSignin;

    public String isTeam;

    public String isConsumer;

    public String isOnlineRetailer;

    public String userDisplayName;

    public String isPrivateTeam;

    public int userID;

    public String sessionToken;

    public String showRawExport;

    public String errorMessage;

    public int playerID;

    public String displayName;

    public String showSquads;

    public LocaleData locale;

    public String hasProMaps;

    public String showXmlExport;

    public String isPremium;

    @Override
    public String toString() {
        // Lists every field except errorMessage and locale, in an order that differs from the
        // declarations (playerID comes before isPremium); sessionToken is included in the output.
        return
                "UserResponse [hasAcuteChronic = " + hasAcuteChronic + ", isSyndicate = " + isSyndicate + ", isSubUser = " + isSubUser + ", squadID = " + squadID + ", isExternalSignin = " + isExternalSignin + ", isTeam = " + isTeam + ", isConsumer = " + isConsumer + ", isOnlineRetailer = " + isOnlineRetailer + ", userDisplayName = " + userDisplayName + ", isPrivateTeam = " + isPrivateTeam + ", userID = " + userID + ", sessionToken = " + sessionToken + ", showRawExport = " + showRawExport + ", playerID = " + playerID + ", isPremium = " + isPremium + ", showSquads = " + showSquads + ", displayName = " + displayName + ", hasProMaps = " + hasProMaps + ", showXmlExport = " + showXmlExport + "]";
    }
}
