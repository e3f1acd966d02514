/*
 * Holds an array of session cards that share one SessionCardUnits for their distance and top
 * speed.
 */
package com.pelsanix.consumer.core.models.sessions;

public class SessionCardsResponse {
    public SessionCardResponse[] cards;
    public SessionCardUnits units;
}
