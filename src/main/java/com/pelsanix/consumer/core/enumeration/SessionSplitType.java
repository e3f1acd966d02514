/*
 * Maps session split codes 0 to 4 to constants and back, covering a custom split, the full
 * session, each half and the full game.
 */
package com.pelsanix.consumer.core.enumeration;

public enum SessionSplitType {
    
    CUSTOM(0),
    ALL(1),             // Full session
    FIRST_HALF(2),      // 1st half
    SECOND_HALF(3),     // 2nd half
    GAME(4);            // Full game

    private int sessionSplitType;

    SessionSplitType(int type) {
        sessionSplitType = type;
    }

    public int getSessionSplitType() {
        return sessionSplitType;
    }

    /**
     * 0 and every code outside 0 to 4, such as 5 or -1, map to CUSTOM, so an unknown split reads
     * back as 0 from getSessionSplitType.
     */
    public static SessionSplitType getSessionSplitTypeFromInt(int serverValue) {
        SessionSplitType type;
        switch (serverValue) {
            case 0:
                type = CUSTOM;
                break;
            case 1:
                type = ALL;
                break;
            case 2:
                type = FIRST_HALF;
                break;
            case 3:
                type = SECOND_HALF;
                break;
            case 4:
                type = GAME;
                break;
            default:
                type = CUSTOM;
                break;
        }
        return type;
    }
}
