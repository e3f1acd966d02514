/*
 * Helpers around Retrofit and OkHttp calls. It turns Rx actions into Retrofit Callbacks that log
 * failures before passing them on. It stores cookies as a string set in the "retrofitCookie"
 * preferences file and reports whether a network is connected. It also formats request timing and
 * a masked request body for the log.
 */
package com.pelsanix.consumer.core.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;
import rx.functions.Action2;

public class RetrofitUtility {

    /**
     * Matched exactly and case-sensitively against top-level keys of the request body only. Nested
     * objects are not searched.
     */
    private static final String[] sensitiveFields = new String[]{"password", "externalToken", "token"};

    /**
     * This form passes the Call along with the response or error. Failures go to LoggingUtility
     * first, so its skipped exception types still reach onFailure without being reported.
     */
    public static <T> Callback<T> createCallback(Action2<Call<T>, Response<T>> onResponse, Action2<Call<T>, Throwable> onFailure) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                onResponse.call(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                LoggingUtility.write(t);
                onFailure.call(call, t);
            }
        };
    }

    /**
     * Same as above but drops the Call, for handlers that only need the response or the error.
     */
    public static <T> Callback<T> createCallback(Action1<Response<T>> onResponse, Action1<Throwable> onFailure) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                onResponse.call(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                LoggingUtility.write(t);
                onFailure.call(t);
            }
        };
    }

    public static HashSet<String> getCookies(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("retrofitCookie", Context.MODE_PRIVATE);
        return (HashSet<String>) preferences.getStringSet("cookies", new HashSet<String>());
    }

    public static boolean setCookies(Context context, HashSet<String> cookies) {
        SharedPreferences preferences = context.getSharedPreferences("retrofitCookie", Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded, which this method
        // passes back.
        return preferences.edit()
                .putStringSet("cookies", cookies)
                .commit();
    }

    public static void clearCookies(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("retrofitCookie", Context.MODE_PRIVATE);
        // Clears every key in the retrofitCookie file, not just the cookie set.
        preferences.edit().clear().commit();
    }

    /* OFFLINE IMPLEMENTATION - START*/
    /** Check internet connection.
     * @return true, if there is the Internet connection
     *         false - otherwise.
     * */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    /** Return a value of defined offline mode
     * @return true, if offline mode is turned on
     *          false - otherwise.
     * */
    public static boolean isOfflineModeOn(Context context) {
        // Offline mode is only the inverse of isOnline. No separate setting is read.
        return !isOnline(context);
    }
    /* OFFLINE IMPLEMENTATION - END*/

    public static String calculateRequestTime(okhttp3.Response response) {
        // Sent at 1200 ms and received at 1450 ms gives "(250 ms)".
        return String.format("(%d ms)", response.receivedResponseAtMillis() - response.sentRequestAtMillis());
    }

    /**
     * Reads the body by writing it into an in-memory buffer. A null body or an IOException gives
     * an empty string.
     */
    public static String requestBodyToString(final RequestBody requestBody){
        try {
            final Buffer buffer = new Buffer();
            if(requestBody != null) {
                requestBody.writeTo(buffer);
                return buffer.readUtf8();
            }
            else
                return "";
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    public static void logSupplementaryData(Request request, Exception ex) {
        try {
            if(request == null)
                return;

            JsonParser jsonParser = new JsonParser();
            // An empty or non-object body makes the cast or parse throw. The catch below swallows
            // it, and nothing is logged.
            JsonObject body = (JsonObject) jsonParser.parse(RetrofitUtility.requestBodyToString(request.body()));
            
            // mask sensitive values before logging
            for(String fieldName : sensitiveFields) {
                if(body.get(fieldName) != null) {
                    // The value is replaced but the key stays, so the log shows which sensitive
                    // fields were sent.
                    body.addProperty(fieldName, "########");
                }
            }

            // A null ex throws here and is also swallowed, so nothing is logged.
            LoggingUtility.write(String.format(
                "## Supplementary Data for %s ##\nREQUEST HEAD -> {method=%s, url=%s}\nREQUEST BODY -> %s",
                    ex.getClass().getName(),
                request.method(),
                request.url(),
                new Gson().toJson(body)));
        } catch(Exception e) {
            // supplementary logging is best effort only
        }
    }
}
