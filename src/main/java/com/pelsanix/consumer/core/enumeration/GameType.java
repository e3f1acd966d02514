/*
 * Converts between game type codes (0 training, 1 game) and constants, and gives a localized label
 * for each type from app string resources.
 */
package com.pelsanix.consumer.core.enumeration;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;

public enum GameType {
    TRAINING (0),
    GAME (1);

    private int gameType;

    GameType(int gameType) {
        this.gameType = gameType;
    }

    public int getGameType() {
        return gameType;
    }

    /**
     * Both 0 and any unknown code give TRAINING, so 5 maps to TRAINING and reads back as 0 through
     * getGameType.
     */
    public static GameType getTypeFromInt(int input) {
        GameType returnType;
        switch (input) {
            case 0:
                returnType = TRAINING;
                break;
            case 1:
                returnType = GAME;
                break;
            default:
                returnType = TRAINING;
                break;
        }
        return returnType;
    }

    /**
     * Both constants have a case, so the null at the end is not reached for either one. A null
     * type throws NullPointerException at the switch.
     */
    public static String getStringFromGameType(GameType type) {
        switch (type) {
            case GAME:
                return PelsaNixApplication.getAppContext().getString(R.string.session_admin_game);
            case TRAINING:
                return PelsaNixApplication.getAppContext().getString(R.string.session_admin_training);
        }
        return null;
    }
}
