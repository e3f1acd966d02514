/*
 * Holds one split's ids, title, type, and its start, end and duration as longs. duration is stored
 * on its own, not computed from start and end.
 */
package com.pelsanix.consumer.core.models.session_admin;

@SuppressWarnings("unused")
public class SessionSplit {
    public int deviceSessionActivityID;
    public String title;
    public int deviceSessionID;
    public long start;
    public long end;
    public long duration;
    public int type;

}
