/*
 * Stops an OkHttp request before it goes out when RetrofitUtility reports the device as offline,
 * logging the target URL and throwing NoConnectivityException. Otherwise it passes an unchanged
 * copy of the request down the chain.
 */
package com.pelsanix.consumer.core.webinterface.interceptors;

import android.content.Context;

import com.pelsanix.consumer.core.exceptions.NoConnectivityException;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks for connectivity and throws appropriate errors if there is none.
 */

public class ConnectivityInterceptor implements Interceptor {

    private Context mContext;

    public ConnectivityInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        if (!RetrofitUtility.isOnline(mContext)) {
            LoggingUtility.write("The request to '" + chain.request().url().toString() + "' could not be completed as there is no connection.");
            // The throw ends the call here, so chain.proceed is never reached and no network
            // attempt is made.
            throw new NoConnectivityException();
        }
        // There is a connection, go on as planned.
        Request.Builder builder = chain.request().newBuilder();
        return chain.proceed(builder.build());
    }
}
