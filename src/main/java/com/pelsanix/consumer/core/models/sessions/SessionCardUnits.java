/*
 * Holds the unit labels for the two card figures, distance and top speed, with a toString that
 * prints both.
 */
package com.pelsanix.consumer.core.models.sessions;

public class SessionCardUnits {
    public String distance;
    public String topSpeed;

    @Override
    public String toString() {
        return
                "SessionCardUnits [distance = " + distance + ", topSpeed = " + topSpeed + "]";
    }
}
