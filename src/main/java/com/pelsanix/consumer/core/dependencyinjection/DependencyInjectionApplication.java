/*
 * Keeps the app-wide component reachable from anywhere through a static instance set in onCreate.
 * getComponent reads that instance, so calling it before the application is created throws
 * NullPointerException.
 */
package com.pelsanix.consumer.core.dependencyinjection;

import android.app.Application;

public abstract class DependencyInjectionApplication extends Application {
    private SystemServicesComponent systemServicesComponent;

    private static DependencyInjectionApplication instance;

    @Override
    public void onCreate() {
        instance = this;

        super.onCreate();

        buildComponent();
    }

    /**
     * Calling this again replaces the component. Only later injections get the new cached account
     * manager, REST client and scanner; objects injected earlier keep the old ones.
     */
    public void buildComponent() {
        systemServicesComponent = DaggerSystemServicesComponent.builder().systemServicesModule(new SystemServicesModule(this)).build();
    }

    public static DaggerSystemServicesComponent getComponent() {
        return (DaggerSystemServicesComponent) instance.systemServicesComponent;
    }
}
