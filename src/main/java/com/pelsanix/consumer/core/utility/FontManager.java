/*
 * Caches typefaces by asset path in one static map shared across the process. The first request
 * for a path loads it from the given context's assets, and later requests return the cached
 * object.
 */
package com.pelsanix.consumer.core.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the app's assets, each loaded once.
 */
public class FontManager {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * Synchronized on the class, so two threads asking for the same new path do not both load it.
     */
    public static synchronized Typeface getTypeface(Context context, String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }
}
