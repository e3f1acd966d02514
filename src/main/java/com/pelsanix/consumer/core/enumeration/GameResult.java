/*
 * Maps game result codes 0 to 3 to constants and back, and turns a result into a localized label
 * read from app string resources. getGameResultFromInt and getGameResult are inverses for every
 * code from 0 to 3.
 */
package com.pelsanix.consumer.core.enumeration;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;

public enum GameResult {
    WIN (0),
    DRAW (1),
    LOSS (2),
    NONE (3);

    private int gameResult;

    GameResult(int result) {
        gameResult = result;
    }

    public int getGameResult() {
        return gameResult;
    }

    /**
     * Any code other than 0, 1 or 2 falls to NONE, so 3, -1 and 7 all give NONE, which reads back
     * as 3.
     */
    public static GameResult getGameResultFromInt(int result) {
        GameResult stateResult;
        switch (result) {
            case 0:
                stateResult = WIN;
                break;
            case 1:
                stateResult = DRAW;
                break;
            case 2:
                stateResult = LOSS;
                break;
            default:
                stateResult = NONE;
                break;
        }
        return stateResult;
    }

    /**
     * NONE has no case, so it gets null. A null argument throws NullPointerException at the
     * switch.
     */
    public static String getStringFromGameResult(GameResult result) {
        switch (result) {
            case WIN:
                return PelsaNixApplication.getAppContext().getString(R.string.session_admin_win);
            case DRAW:
                return PelsaNixApplication.getAppContext().getString(R.string.session_admin_draw);
            case LOSS:
                return PelsaNixApplication.getAppContext().getString(R.string.session_admin_lose);
        }
        return null;
    }
}
