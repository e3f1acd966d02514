/*
 * Pairs an activity id with a type code; nothing else.
 */
package com.pelsanix.consumer.core.models.session_admin;

@SuppressWarnings("unused")
public class SessionSplitActivity {
    public int deviceSessionActivityID;
    public int type;
}
