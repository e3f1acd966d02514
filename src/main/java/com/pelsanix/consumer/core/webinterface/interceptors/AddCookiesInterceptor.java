package com.pelsanix.consumer.core.webinterface.interceptors;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.core.utility.RetrofitUtility;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each cookie kept in RetrofitUtility's cookie store back in one Cookie header.
 */
public class AddCookiesInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        StringBuilder header = new StringBuilder();
        for (String cookie : RetrofitUtility.getCookies(PelsaNixApplication.getAppContext())) {
            // Only name=value goes back; the attributes (path, expires...) are the server's own.
            header.append(header.length() > 0 ? "; " : "").append(cookie.split(";")[0].trim());
        }
        Request request = chain.request();
        // With no stored cookies the request goes out unchanged, so no empty Cookie header is
        // sent.
        if (header.length() > 0) {
            // header() replaces any Cookie header already on the request, so the store's cookies
            // are the only ones sent.
            request = request.newBuilder().header("Cookie", header.toString()).build();
        }
        return chain.proceed(request);
    }
}
