/*
 * A coaching message with a title, a body and a contentType, plus a pro and a player heat map as
 * 2-D double arrays and an integer direction.
 */
package com.pelsanix.consumer.core.models.session_details;

public class SmartCoachData {
    public String proName;
    public double[][] proHeatMapData;
    public double[][] playerHeatMapData;
    public int proHeatMapDirection;
    public String title;
    public String body;
    public int contentType;
}
