/*
 * Maps sport ids 1 to 10 to constants and back through getSportId and getSportById.
 */
package com.pelsanix.consumer.core.enumeration;

public enum SportType {

    soccer(1),
    rugby(2),
    gaelicFootball(3),
    hurling(4),
    rugbyLeague(5),
    hockey(6),
    tennis(7),
    lacrosse(8),
    americanFootball(9),
    aussieRules(10);

    /**
     * This field is package-private rather than private, so classes in this package can read or
     * reassign it directly, and a change is seen everywhere that constant is used.
     */
    int sportId;

    SportType(int value) {
        sportId = value;
    }

    public int getSportId() {
        return sportId;
    }

    /**
     * 1 and every unmatched id, such as 0 or 11, give soccer, so an unknown sport is never null
     * but cannot be told apart from soccer. These ids differ from the PitchTypeEnum numbers:
     * hockey is 6 here and Hockey is 9 there.
     */
    public static SportType getSportById(int value) {

        SportType type;

        switch (value) {
            case 1:
                type = soccer;
                break;
            case 2:
                type = rugby;
                break;
            case 3:
                type = gaelicFootball;
                break;
            case 4:
                type = hurling;
                break;
            case 5:
                type = rugbyLeague;
                break;
            case 6:
                type = hockey;
                break;
            case 7:
                type = tennis;
                break;
            case 8:
                type = lacrosse;
                break;
            case 9:
                type = americanFootball;
                break;
            case 10:
                type = aussieRules;
                break;
            default:
                type = soccer;
                break;
        }

        return type;
    }
}
