/*
 * Dagger module holding the Application given at construction. Each @Provides method derives its
 * value from that Application every time it is called.
 */
package com.pelsanix.consumer.core.dependencyinjection;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

/**
 * Supplies the application's context and the system services built from it.
 */
@Module
public class SystemServicesModule {
    private final Application application;

    public SystemServicesModule(Application application) {
        this.application = application;
    }

    @Provides
    Context provideContext() {
        // Any injected Context is the Application itself, not an activity.
        return application;
    }

    @Provides
    ConnectivityManager provideConnectivityManager() {
        // Cast from the generic getSystemService lookup for the connectivity service.
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Provides
    SharedPreferences providePreferenceManager() {
        // The app's default shared preferences file, fetched anew on each call.
        return PreferenceManager.getDefaultSharedPreferences(application);
    }
}
