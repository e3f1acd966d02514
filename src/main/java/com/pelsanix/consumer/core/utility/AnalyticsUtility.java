package com.pelsanix.consumer.core.utility;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelsanix.consumer.PelsaNixApplication;

/**
 * Screen views and events sent through the application's default analytics tracker.
 */
public class AnalyticsUtility {

    public static void sendScreen(Application application, String screenName) {
        // The cast needs the PelsaNixApplication instance; any other Application throws
        // ClassCastException.
        Tracker tracker = ((PelsaNixApplication) application).getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * An event labelled with the current Unix time in seconds.
     */
    public static void reportUnixTimestamp(Application application, String category, String action) {
        ((PelsaNixApplication) application).getDefaultTracker().send(new HitBuilders.EventBuilder(category, action)
                .setLabel(String.valueOf(System.currentTimeMillis() / 1000))
                .build());
    }

    /**
     * Marks the player as the tracker's user and reports the login.
     */
    public static void logLogin(Application application, int playerId) {
        Tracker tracker = ((PelsaNixApplication) application).getDefaultTracker();
        // Set before the login event so that event, and every later hit from this tracker, carries
        // the user id.
        tracker.set("&uid", String.valueOf(playerId));
        reportUnixTimestamp(application, "Login", "Login");
    }
}
