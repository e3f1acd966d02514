/*
 * A generic name and ID pair, used for the gender, nationality, sport and position lists.
 */
package com.pelsanix.consumer.core.models.settings;

public class SettingsListItem {
    public String name;
    public int ID;
}
