package com.pelsanix.consumer.core.webinterface.interceptors;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.core.utility.RetrofitUtility;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps every cookie the server sets (Set-Cookie) in RetrofitUtility's cookie store.
 */
public class ReceivedCookiesInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // The store is only read and rewritten when the response actually sets a cookie.
        if (!response.headers("Set-Cookie").isEmpty()) {
            HashSet<String> cookies = new HashSet<>(RetrofitUtility.getCookies(PelsaNixApplication.getAppContext()));
            for (String cookie : response.headers("Set-Cookie")) {
                // A cookie set again under the same name replaces the kept one.
                String name = cookie.substring(0, cookie.indexOf('=') + 1);
                cookies.removeIf(kept -> kept.startsWith(name));
                // The whole Set-Cookie line is kept, attributes included; AddCookiesInterceptor
                // strips them when sending.
                cookies.add(cookie);
            }
            RetrofitUtility.setCookies(PelsaNixApplication.getAppContext(), cookies);
        }
        return response;
    }
}
