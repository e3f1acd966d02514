/*
 * Holds a message with an actual value and its percentile.
 */
package com.pelsanix.consumer.core.models.league;

public class PercentileData {
    public String message;
    public double actual;
    public double percentile;

}
