/*
 * Holds one unit label string for each metric, matching the six field names of MetricKVP.
 */
package com.pelsanix.consumer.core.models.session_details;

public class SessionUnits {
    public String distance;
    public String sprintDistance;
    public String powerPlays;
    public String sprints;
    public String topSpeed;
    public String energy;
}
