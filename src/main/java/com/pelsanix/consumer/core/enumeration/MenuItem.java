/*
 * Defines the navigation menu entries, each pairing an upper-cased localized title with the
 * Activity class to open. Lookup by name compares against strings that getMenuValue re-reads from
 * resources on each call, not against the stored title field.
 */
package com.pelsanix.consumer.core.enumeration;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.screens.leagues.LeaguesActivity;
import com.pelsanix.consumer.screens.season.MainActivity;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;
import com.pelsanix.consumer.screens.settings.SettingsActivity;
import com.pelsanix.consumer.screens.sync.SyncActivity;

public enum MenuItem {

    Season (PelsaNixApplication.getAppContext().getString(R.string.menu_season), MainActivity.class),
    Sessions (PelsaNixApplication.getAppContext().getString(R.string.menu_sessions), SessionsActivity.class),
    Leagues (PelsaNixApplication.getAppContext().getString(R.string.menu_leagues), LeaguesActivity.class),
    Settings (PelsaNixApplication.getAppContext().getString(R.string.menu_settings), SettingsActivity.class),
    Sync  (PelsaNixApplication.getAppContext().getString(R.string.menu_sync), SyncActivity.class);

    public String title;
    public Class activity;

    /**
     * The title is upper-cased once here with the default locale, so it keeps the text in effect
     * when the enum was first initialized.
     */
    MenuItem(String title, Class activity) {
        this.title = title.toUpperCase();
        this.activity = activity;
    }

    /**
     * Scans the constants in declaration order and returns the first whose current upper-cased
     * resource string equals name exactly. A null or unmatched name gives null. If menu_sessions
     * reads Sessions, then SESSIONS matches Sessions but Sessions matches nothing.
     */
    public static MenuItem getMenuItemByName(String name) {

        for (MenuItem item : values()) {
            String menuValue = getMenuValue(item);
            if (menuValue != null && menuValue.equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds the value anew on every call, so it follows the current resources rather than the
     * cached title. A null item throws NullPointerException at the switch.
     */
    public static String getMenuValue(MenuItem item) {
        switch(item){
            case Season:
                return PelsaNixApplication.getAppContext().getString(R.string.menu_season).toUpperCase();
            case Sessions:
                return PelsaNixApplication.getAppContext().getString(R.string.menu_sessions).toUpperCase();
            case Leagues:
                return PelsaNixApplication.getAppContext().getString(R.string.menu_leagues).toUpperCase();
            case Settings:
                return PelsaNixApplication.getAppContext().getString(R.string.menu_settings).toUpperCase();
            case Sync:
                return PelsaNixApplication.getAppContext().getString(R.string.menu_sync).toUpperCase();

        }
        return null;
    }
}
