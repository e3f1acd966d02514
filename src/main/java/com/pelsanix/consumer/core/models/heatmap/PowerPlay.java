/*
 * Holds one sprint's start and end positions, its start and end times, and its speed. All are set
 * once in the constructor, and there are no setters.
 */
package com.pelsanix.consumer.core.models.heatmap;

/**
 * A sprint from start to end, positions as fractions of the pitch, with its speed.
 */
public class PowerPlay {
    private float startX;
    private float startY;
    private long startTime;
    private float endX;
    private float endY;
    private long endTime;
    private float speed;

    /**
     * Arguments come in order: start point and time, then end point and time, then speed.
     */
    public PowerPlay(float startX, float startY, long startTime, float endX, float endY, long endTime, float speed) {
        this.startX = startX;
        this.startY = startY;
        this.startTime = startTime;
        this.endX = endX;
        this.endY = endY;
        this.endTime = endTime;
        this.speed = speed;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndX() {
        return endX;
    }

    public float getEndY() {
        return endY;
    }

    public float getSpeed() {
        return speed;
    }
}
