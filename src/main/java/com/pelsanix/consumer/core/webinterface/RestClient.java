package com.pelsanix.consumer.core.webinterface;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.webinterface.interceptors.AddCookiesInterceptor;
import com.pelsanix.consumer.core.webinterface.interceptors.PelsanixBackendInterceptor;
import com.pelsanix.consumer.core.webinterface.interceptors.ReceivedCookiesInterceptor;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Basic class to handle setting up the Retrofit REST client with appropriate timeouts and for adding an authentication token to all requests.
 */
@Singleton
public final class RestClient {

    private Context context = null;
    private final String AUTH_TOKEN_HEADER = "X-XSRF-TOKEN";
    private Retrofit retrofit = null;
    private TokenManager tokenManager;
    private AppAccountManager appAccountManager = null;

    @Inject
    public RestClient(Context context, AppAccountManager appAccountManager) {
        // Initialise the client with the host url etc.
        this.context = context;
        // The account manager must be set before initRetrofit, which reads the stored token from
        // it.
        this.appAccountManager = appAccountManager;
        // Only logs a missing permission; construction continues either way.
        checkPermissions();
        initRetrofit();
        LoggingUtility.write("Instantiated RestClient instance");
    }

    /**
     * Configures and builds a Retrofit adapter with the appropriate timeouts.
     */
    public void initRetrofit() {
        // Add required interceptors for managing the auth token.
        tokenManager = new TokenManager();
        // The header name is fixed here, so every request built by this client carries the token
        // under X-XSRF-TOKEN.
        tokenManager.setTokenHeader(AUTH_TOKEN_HEADER);
        // Reload the token if it exists.
        String storedToken = appAccountManager.getToken();
        // With no stored token the manager starts empty and requests go out without the token
        // header.
        if(storedToken != null) {
            tokenManager.setToken(storedToken);
        }
        // Get the package information.
        PackageInfo packageInfo = getPackageInfo();
        // Modifies Pelsanix specific headers.
        OkHttpClient.Builder okHttp = new OkHttpClient.Builder();
        // Interceptors run in the order added, so the backend interceptor rewrites the body before
        // the cookie interceptors see it.
        okHttp.addInterceptor(new PelsanixBackendInterceptor(tokenManager, packageInfo, context));
        okHttp.addInterceptor(new AddCookiesInterceptor());
        okHttp.addInterceptor(new ReceivedCookiesInterceptor());
        // Set the timeout in seconds.
        okHttp.connectTimeout(60, TimeUnit.SECONDS);
        // Each timeout is 60 seconds and applies per phase, so one slow call can take longer than
        // 60 seconds in total.
        okHttp.writeTimeout(60, TimeUnit.SECONDS);
        okHttp.readTimeout(60, TimeUnit.SECONDS);
        // Logs useful connectivity/timing information.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The logging interceptor is added last, so it logs the request after the headers and
        // wrapped body have been applied.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttp.addInterceptor(loggingInterceptor);

        // Initialise the Retrofit adapter with a GSON adapter.
        retrofit = new Retrofit.Builder()
                .baseUrl(PelsaNixApplication.apiHost)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().serializeNulls().create()))
                .client(okHttp.build())
                .build();
        // Log the API host.
        LoggingUtility.addKey("Target API", PelsaNixApplication.apiHost); // Target API being used.

    }


    /**
     * Returns null if the package name is not found; PelsanixBackendInterceptor reads fields from
     * it without a null check.
     */
    private PackageInfo getPackageInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo;
    }

    public void checkPermissions() {
        int permissionCheck;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On SDK levels below M (23) nothing is checked.
            permissionCheck = context.checkSelfPermission(Manifest.permission.INTERNET);
            // If the build doesn't have the required permission, log it.
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                Log.e(getClass().getName(), "The internet permission was denied.");
            }
        }
    }

    /**
     * Create a service to contact the API with.
     * @param serviceClass The service to create.
     * @param <S> The type of service to create.
     * @return The created service.
     */
    public <S> S createService(Class<S> serviceClass) {
        // The Retrofit instance is only set by initRetrofit; calling initRetrofit again replaces
        // it and the token manager, and services created earlier keep the old ones.
        return retrofit.create(serviceClass);
    }

    /**
     * Sets the auth token to be added to requests.
     * @param token The auth token to be set.
     */
    public void setAuthToken(String token) {
        // Only requests built after this call carry the new token.
        tokenManager.setToken(token);
    }

    /**
     * Clears the auth token to be added to requests.
     */
    public void clearAuthToken() {
        tokenManager.clearToken();
    }



}
