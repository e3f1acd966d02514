/*
 * Process-wide application object whose static fields other classes read: the API host, the app
 * context, the chosen locale and the analytics tracker. onCreate must run first, because it fills
 * the static context that setLocaleFromPrefs, getLocaleCode and saveLocale read from. It also
 * registers one connectivity receiver for the process and prunes the cache. The locale is stored
 * in default shared preferences under LOCALE_KEY and mirrored in the static locale field, and
 * saveLocale updates both and then rewraps the stored context.
 */
package com.pelsanix.consumer;

import android.content.Context;
import android.content.IntentFilter;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.user.UserServer;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.PtekCacheManager;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.ConnectionReceiver;
import com.pelsanix.consumer.screens.ContextWrapper;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class PelsaNixApplication extends DependencyInjectionApplication {
    private static final String LOCALE_KEY = "LOCALE_STRING_KEY";
    private static final String DEFAULT_LOCALE_CODE = "en";

    public static final boolean OFFLINE_MODE_ENABLED = true;
    private static final long CACHE_EXPIRE_TIME = 24l * 60 * 60 * 1000 * 24; // 24 days

    public static String apiHost;
    private static Context context;
    private static Locale locale;

    private static PelsaNixApplication mInstance;
    private static GoogleAnalytics mAnalytics;
    private static Tracker mTracker;

    private static ConnectionReceiver connectionReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        // Assigned before anything below, because getString, setLocaleFromPrefs and
        // PtekCacheManager.init all go through this static context.
        context = getApplicationContext();

        apiHost = context.getString(R.string.api_host);

        final CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        Fabric.with(this, new Crashlytics.Builder().core(core).build());

        connectionReceiver = new ConnectionReceiver();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(connectionReceiver, filter);

        setLocaleFromPrefs();
        mAnalytics = GoogleAnalytics.getInstance(this);

        PtekCacheManager.init(context);

        // Expired entries are purged only when a connection is available, so an offline start
        // keeps cached values whatever their age.
        if (RetrofitUtility.isOnline(getAppContext())) {
            PtekCacheManager.removeExpiredCachedValues(CACHE_EXPIRE_TIME);
        }
    }

    /**
     * The tracker is created on the first call and reused afterwards; the method lock keeps two
     * simultaneous first calls from creating separate trackers.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = mAnalytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    private static void setLocaleFromPrefs() {
        String localeCode = PreferenceManager.getDefaultSharedPreferences(context).getString(LOCALE_KEY, DEFAULT_LOCALE_CODE);

        // If the Locale cannot be built, the field keeps its previous value, which may still be
        // null.
        try {
            locale = new Locale(localeCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveLocale(String localeCode) {
        // A null code throws inside englishLocaleHack and lands in the catch below, so nothing is
        // written to preferences and the in-memory locale becomes en.
        try {
            localeCode = englishLocaleHack(localeCode);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LOCALE_KEY, localeCode).apply();

            locale = new Locale(localeCode);
        } catch (Exception e) {
            e.printStackTrace();

            locale = new Locale(DEFAULT_LOCALE_CODE);
        }

        // This wraps whatever context is currently stored, so afterwards getAppContext returns the
        // wrapped context.
        setContext(ContextWrapper.wrap(getAppContext(), locale));
    }

    public static Locale getLocale() {
        // When the field is empty, it is reloaded from preferences for the next caller, but this
        // call still returns en.
        if (locale != null) {
            return locale;
        } else {
            setLocaleFromPrefs();
            return new Locale(DEFAULT_LOCALE_CODE);
        }
    }

    // Maps the "us" and "gb" codes to the generic English locale code
    public static String englishLocaleHack(String localeCode) {
        if (localeCode.equalsIgnoreCase("us") || localeCode.equalsIgnoreCase("gb")) {
            return DEFAULT_LOCALE_CODE;
        }
        return localeCode;
    }

    public static String getLocaleCode() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LOCALE_KEY, DEFAULT_LOCALE_CODE);
    }

    public static synchronized PelsaNixApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return context;
    }

    public static void setContext(Context context) {
        PelsaNixApplication.context = context;
    }

    /**
     * Requires onCreate to have run, since the receiver is created there; a new listener replaces
     * the previous one.
     */
    public void setConnectionListener(ConnectionReceiver.ConnectionReceiverListener connectionReceiverListener) {
        connectionReceiver.connectionReceiverListener = connectionReceiverListener;
    }

    public static void setUserServer(UserServer userServer) {
        // Applies only when domain and apiFolder are both set; for domain D and folder F, the host
        // becomes D/F/webinterface/.
        if (userServer != null && userServer.userHomeServer.domain != null &&
                userServer.userHomeServer.apiFolder != null) {
            String server = String.format("%s/%s/webinterface/",
                    userServer.userHomeServer.domain,
                    userServer.userHomeServer.apiFolder);

            PelsaNixApplication.apiHost = server;

            LoggingUtility.write("Host changed to " + server);
        }
    }

    public String getServerKey() {
        // Takes the text between the first // and the next dot, which is the host's first label; a
        // label of go is reported as eu and any other label is returned unchanged. A host without
        // // throws ArrayIndexOutOfBoundsException.
        String serverKey = apiHost.split("//")[1].split("\\.")[0];
        return serverKey.equals("go") ? "eu" : serverKey;
    }

    private static void enableStrictMode() {
        // Enable strict mode to make sure there's no leaks
        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectActivityLeaks()
                    .detectLeakedClosableObjects()
                    .detectLeakedRegistrationObjects()
                    .penaltyLog()
                    .build());
        } catch (Exception e) {
            // Eat all exceptions, we don't want to crash the app
        }
    }
}
