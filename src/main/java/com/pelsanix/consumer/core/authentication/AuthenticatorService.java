/*
 * Creates one Authenticator per service instance, injects it through the application's component,
 * and hands its binder to clients that bind.
 */
package com.pelsanix.consumer.core.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;

/**
 * Bound by Android's AccountManager; hands it the Authenticator, wired by the app's component.
 */
public class AuthenticatorService extends Service {
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
        // onCreate runs before onBind, so appAccountManager is set before any getAuthToken call
        // arrives through the binder.
        DependencyInjectionApplication.getComponent().inject(authenticator);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
