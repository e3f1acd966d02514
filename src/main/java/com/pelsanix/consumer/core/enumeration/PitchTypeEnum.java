/*
 * Maps pitch type numbers 1 to 12 to constants. The numbering is separate from SportType: Rugby is
 * 3 here and rugby is 2 there.
 */
package com.pelsanix.consumer.core.enumeration;

// Enumeration of available pitch types

public enum PitchTypeEnum {

    Pitch (1),
    FootballFiveASide (2),
    Rugby (3),
    Gaa (4),
    Lacrosse (5),
    Tennis (6),
    RugbyLeague (7),
    AmericanFootball (8),
    Hockey (9),
    Hurling (10),
    AussieRules (11),
    Baseball (12);

    /**
     * Set for each constant by the constructor. getPitchFromInt does not read it, so its switch
     * has to be kept in step with these numbers by hand.
     */
    private int identifier;

    PitchTypeEnum(int value) {
        identifier = value;
    }

    /**
     * 1 has no explicit case and reaches Pitch through the default, as does any value outside 2 to
     * 12, such as 0 or 13, so the result is never null.
     */
    public static PitchTypeEnum getPitchFromInt(int input) {
        PitchTypeEnum pitchType;
        switch (input) {
            case 2:
                pitchType = FootballFiveASide;
                break;
            case 3:
                pitchType = Rugby;
                break;
            case 4:
                pitchType = Gaa;
                break;
            case 5:
                pitchType = Lacrosse;
                break;
            case 6:
                pitchType = Tennis;
                break;
            case 7:
                pitchType = RugbyLeague;
                break;
            case 8:
                pitchType = AmericanFootball;
                break;
            case 9:
                pitchType = Hockey;
                break;
            case 10:
                pitchType = Hurling;
                break;
            case 11:
                pitchType = AussieRules;
                break;
            case 12:
                pitchType = Baseball;
                break;
            default:
                pitchType = Pitch;
                break;
        }
        return pitchType;
    }
}
