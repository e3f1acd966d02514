/*
 * Wraps one private SharedPreferences file, named after the package, as a static string cache.
 * init must run before any other method, because the others use mSharedPreferences without
 * checking it. Writes and removals go through apply. Expiry treats each value as JSON for a
 * CacheObject. Entries for the last-bluetooth-session call are found by a substring of their key.
 */
package com.pelsanix.consumer.core.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.pelsanix.consumer.core.models.CacheObject;

import java.util.ArrayList;
import java.util.Map;

public class PtekCacheManager {
    //marker contained in the cache key of the last bluetooth session folder call
    private static final String LAST_BLUETOOTH_SESSION_NUMBER = "\"method\":\"getLastBluetoothSessionFolder\"";
    /**
     * Shared by every method and set only once, in init.
     */
    private static SharedPreferences mSharedPreferences = null;

    private PtekCacheManager() {
    }

    public static void init(Context context) {
        // Later calls are ignored, so a second context never replaces the first preferences
        // handle.
        if (mSharedPreferences == null)
            mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    public static void write(String key, String value) {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background.
        prefsEditor.apply();
    }

    public static void clear() {
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }

    public static void printAllKeys() {
        Log.d("Print All Keys","Print All Keys");
        Map<String, ?> allEntries = mSharedPreferences.getAll();

        Log.d("Map Size","Map Size: " + allEntries.size());
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey() + ": "
                    + entry.getValue().toString());
        }
    }

    public static void removeByKey(String key) {
        if (key == null)
            return;

        //remove the key from the shared prefs
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();
        prefsEditor.remove(key);
        prefsEditor.apply();
    }

    public static void removeMultiple(ArrayList<String> keys) {
        if (keys == null || keys.size() <= 0)
            return;

        // One editor collects every removal, so a single apply commits them together. Null keys
        // are skipped.
        SharedPreferences.Editor prefsEditor = mSharedPreferences.edit();

        for (String key : keys)
            if (key != null)
                prefsEditor.remove(key);

        prefsEditor.apply();
    }

    /*
     * Removing this one call instead of clearing out the entire shared preferences
     */
    public static boolean clearBluetoothSessionFolderCall() {
        Map<String, ?> allEntries = mSharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // Matches a JSON fragment inside the key, so the key holds the serialised request.
            // Only the first matching entry is removed before the method returns true.
            if (entry.getKey().contains(LAST_BLUETOOTH_SESSION_NUMBER)) {

                removeByKey(entry.getKey());
                return true;
            }
        }
        return false;
    }

    /*
     * Determining we have a previous bluetooth export session cached
     */
    public static boolean hasLastBluetoothSessionFolderCached() {
        Map<String, ?> allEntries = mSharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getKey().contains(LAST_BLUETOOTH_SESSION_NUMBER)) {

                return true;
            }
        }
        return false;
    }

    /*
     * Automatically clears out cached objects from the shared preference if they have expired
     */
    public static void removeExpiredCachedValues(long cacheTimeout) {
        Map<String, ?> allEntries = mSharedPreferences.getAll();

        Gson gson = new Gson();
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // If a value does not parse as a CacheObject, fromJson throws out of this method
            // before anything is removed.
            CacheObject cachedObject = gson.fromJson(entry.getValue().toString(), CacheObject.class);
            // Entries with a dateCached of zero or less never expire.
            if (cachedObject != null && cachedObject.dateCached > 0) {
                long now = DateUtility.getCalendar().getTime().getTime();
                // Times are in milliseconds. With a cacheTimeout of 3600000, an entry cached
                // 4000000 ms ago is removed, and one cached 3000000 ms ago is kept.
                if (now - cachedObject.dateCached >= cacheTimeout) {
                    keys.add(entry.getKey());
                }
            }
        }

        // Removal waits until the loop over the snapshot map has finished and is done in one
        // batch.
        if (keys.size() > 0)
            removeMultiple(keys);
    }


}
