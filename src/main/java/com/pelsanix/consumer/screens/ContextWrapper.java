/*
 * Builds a context from a copy of the given context's configuration with only the locale replaced.
 * As a side effect it also sets the process-wide default Locale, and on API 24 and later the
 * default LocaleList.
 */
package com.pelsanix.consumer.screens;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * A context whose resources (strings, formats) are those of the given locale; the locale also
 * becomes the process default.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        // The copy keeps density, orientation and the rest, and leaves the base context's own
        // configuration object untouched.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale.setDefault(newLocale);
        // Locale lists exist from API 24 on; before that only a single locale can be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(newLocale);
        }
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
