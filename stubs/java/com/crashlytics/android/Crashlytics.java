// Stand-in for the Crashlytics crash-reporting kit: writes logs, exceptions, keys and the user to Logcat.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** The kit Fabric.with installed, or null before that. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    private static boolean enabled() {
        Crashlytics kit = getInstance();
        return kit != null && !kit.core.isDisabled();
    }

    /**
     * Unlike the real kit, which attaches logs, non-fatal exceptions, keys and user values to the
     * crash reports it uploads, this stub only prints them to Logcat and uploads nothing.
     */
    public static void log(String message) {
        if (enabled()) Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        if (enabled()) Log.e(TAG, "non-fatal", throwable);
    }

    public static void setString(String key, String value) {
        if (enabled()) Log.i(TAG, "key " + key + " = " + value);
    }

    public static void setInt(String key, int value) {
        if (enabled()) Log.i(TAG, "key " + key + " = " + value);
    }

    public static void setUserIdentifier(String identifier) {
        if (enabled()) Log.i(TAG, "user id = " + identifier);
    }

    public static void setUserName(String name) {
        if (enabled()) Log.i(TAG, "user name = " + name);
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
