/*
 * Sends log messages, throwables and key/value pairs to Crashlytics while the constant flag is on,
 * and also writes messages and keys to logcat. write(String) prefixes each message with the simple
 * class name and line number of the code that called it. write(Throwable) skips two expected
 * exception types. setIgnoreStatus marks a JSON payload.
 */
package com.pelsanix.consumer.core.utility;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.core.exceptions.ExpectedNonFatalException;
import com.pelsanix.consumer.core.exceptions.NoConnectivityException;

public class LoggingUtility {

    private static final boolean logToCrashlytics = true;

    // logs a message to the Crashlytics log along with some additional info
    public static void write(final String message) {
        // Index 3 is taken as the frame of the code that called write. Calling write through
        // another helper adds a frame, so the helper's class and line are reported instead.
        StackTraceElement callerStackFrame = Thread.currentThread().getStackTrace()[3];
        String className = callerStackFrame.getClassName();
        String[] nameParts = className.split("\\.");
        String log = String.format("[LU] %s:%d - %s",
                nameParts[nameParts.length -1],
                callerStackFrame.getLineNumber(),
                message);

        if (logToCrashlytics) {
            Crashlytics.getInstance();
            Crashlytics.log(log);
        }
        Log.v(LoggingUtility.class.getSimpleName(), log);
    }

    public static void write(final Throwable throwable) {
        // instanceof also matches subclasses. These exceptions are neither reported nor printed.
        if(!(throwable instanceof ExpectedNonFatalException)
                && !(throwable instanceof NoConnectivityException)) {
            if (logToCrashlytics) {
                Crashlytics.getInstance();
                Crashlytics.logException(throwable);
            }
            throwable.printStackTrace();
        }
    }

    /*
     * Adds a string key value pair to the crash report
     */
    public static void addKey(final String key, final String value) {
        if (logToCrashlytics) {
            Crashlytics.getInstance();
            Crashlytics.setString(key, value);
        }
        Log.v(LoggingUtility.class.getSimpleName(), key + " = " + value);
    }

    /*
     * Adds an int key value pair to the crash report
     */
    public static void addKey(final String key, final int value) {
        if (logToCrashlytics) {
            Crashlytics.getInstance();
            Crashlytics.setInt(key, value);
        }
        Log.v(LoggingUtility.class.getSimpleName(), key + " = " + value);
    }

    /**
     * Sets ignoreStatus to true only when the key is missing, so an existing value, even false, is
     * kept. The same object is changed and returned, and null passes straight through.
     */
    public static JsonObject setIgnoreStatus (JsonObject data) {
        if (data == null) { return data; }
        if (data.get("ignoreStatus") == null) {
            data.addProperty("ignoreStatus", true);
        }
        return data;
    }
}
