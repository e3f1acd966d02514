/*
 * Describes one timed split of a session; Gson's SerializedName annotations bind JSON keys such as
 * "start" and "deviceSessionID" to these renamed fields.
 */
package com.pelsanix.consumer.core.models.session_details;

import com.google.gson.annotations.SerializedName;

public class SessionSplit {
    @SerializedName("deviceSessionActivityID")
    public int activityId;
    @SerializedName("deviceSessionID")
    public int sessionId;
    @SerializedName("start")
    public long startTime;
    @SerializedName("end")
    public long endTime;
    public long duration;
    public int type;
    public String title;
}
