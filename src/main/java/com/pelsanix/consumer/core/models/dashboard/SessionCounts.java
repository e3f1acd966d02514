/*
 * Holds two int counts, games and training sessions, defaulting to zero.
 */
package com.pelsanix.consumer.core.models.dashboard;

public class SessionCounts {

    public int gameCount;
    public int trainingCount;
}
