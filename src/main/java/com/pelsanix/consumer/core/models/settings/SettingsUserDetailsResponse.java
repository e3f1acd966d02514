/*
 * Holds account name and email fields; isPrivate and canSelectMetrics are ints rather than
 * booleans.
 */
package com.pelsanix.consumer.core.models.settings;

public class SettingsUserDetailsResponse {
    public String email;
    public String firstName;
    public String lastName;
    public String displayName;
    public int isPrivate;
    public int canSelectMetrics;
}
