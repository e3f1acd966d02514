/*
 * Wraps a single message string; no other fields or behavior.
 */
package com.pelsanix.consumer.core.models.league;

public class LeagueSmartCoachResponse {

    public String message;
}
