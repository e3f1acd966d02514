/*
 * Maps league type codes 1 (season) and 2 (rolling) to constants and back.
 */
package com.pelsanix.consumer.core.enumeration;

public enum LeagueType {

    SEASON(1),
    ROLLING(2);

    private int leagueType;

    LeagueType(int type) {
        leagueType = type;
    }

    public int getLeagueType() {
        return leagueType;
    }

    /**
     * Unknown codes such as 0 or 3 fall back to SEASON, so the result is never null.
     */
    public static LeagueType getTypeFromInt(int input) {
        LeagueType returnType;
        switch (input) {
            case 1:
                returnType = SEASON;
                break;
            case 2:
                returnType = ROLLING;
                break;
            default:
                returnType = SEASON;
                break;
        }
        return returnType;
    }
}
