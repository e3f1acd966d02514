/*
 * Base activity that swaps in a locale-wrapped context. attachBaseContext reads the application's
 * current locale and hands the result of ContextWrapper.wrap to the framework, and onDestroy drops
 * both references.
 */
package com.pelsanix.consumer;

import android.arch.lifecycle.LifecycleActivity;
import android.content.Context;

import com.pelsanix.consumer.screens.ContextWrapper;

import java.util.Locale;

public abstract class BaseLocaleActivity extends LifecycleActivity {
    Locale currentLocale;
    Context context;

    @Override
    protected void attachBaseContext(Context base) {
        currentLocale = PelsaNixApplication.getLocale();
        context = ContextWrapper.wrap(base, currentLocale);

        super.attachBaseContext(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        currentLocale = null;
        context = null;
    }
}
