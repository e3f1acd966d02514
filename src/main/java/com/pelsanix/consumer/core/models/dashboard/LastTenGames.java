/*
 * Holds a session id, start timestamp and result type for one game.
 */
package com.pelsanix.consumer.core.models.dashboard;

public class LastTenGames {

    public int deviceSessionID;
    public long timestampStart;
    public int resultType;
}
