package com.pelsanix.consumer.core.webinterface.interceptors;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.exceptions.ExpectedNonFatalException;
import com.pelsanix.consumer.core.models.CacheObject;
import com.pelsanix.consumer.core.utility.DateUtility;
import com.pelsanix.consumer.core.utility.PtekCacheManager;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.TokenManager;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * An interceptor which can be used to modify both outgoing requests and intercept responses.
 */
public class PelsanixBackendInterceptor implements Interceptor {

    /**
     * Filled once per interceptor from string resources, so the application context must be
     * available when the interceptor is constructed.
     */
    private String[] METHODS_NOT_TO_CACHE = { PelsaNixApplication.getAppContext().getString(R.string.api_method_userRepository_requestReset),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_userRepository_getAgreementState),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_userRepository_agreeToLatest),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_registerRepository_registerNewUser),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_registerRepository_validateUserEmail),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_registerRepository_validateExternalSignin),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_removeFriend),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_sendFriendRequest),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_getNotifications),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_performed),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_dashboardRepository_submitSurveyAnswers),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_dashboardRepository_setSurveySkipped),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_dashboardRepository_canShowSurvey),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_dashboardRepository_canShowPlayrAd),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_dashboardRepository_setAdvertClicked),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_dashboardRepository_setAdvertDismissed),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_dashboardRepository_doTutorial),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionAdminRepository_setSessionDetails),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionAdminRepository_deleteSession),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionAdminRepository_savePitchData),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionDetailsRepository_setFeedback),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionDetailsRepository_resetFeedback),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionDetailsRepository_setExpanded),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_settingsRepository_setUserPrivacy),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_setPassword),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_setProfileData),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_updateUserAccountDetails),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_setUserMetricUnits),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_mobileSyncRepository_uploadBluetoothFile),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_mobileSyncRepository_pairUnit),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_mobileSyncRepository_unpairUnit),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_systemRepository_setProfileImage),
            PelsaNixApplication.getAppContext().getString(R.string.api_method_systemRepository_setUserLocale)};

    private final TokenManager tokenManager;
    private Context context;

    private final String APP_ID_HEADER = "AppID";
    private final String APP_VERSION_HEADER = "AppVersion";
    private final JsonParser jsonParser = new JsonParser();
    /**
     * These defaults are replaced in the constructor, which reads packageInfo directly and so
     * throws if it is null.
     */
    private String packageName = "android_v1.5c";
    private String versionName = "unset";
    /**
     * cachingKey and method are set only when a POST body with a "method" field was wrapped;
     * otherwise both stay null.
     */
    class ModifiedRequest {
        boolean modified  = false;
        String cachingKey;
        Request request;
        String method;
    }

    public PelsanixBackendInterceptor(TokenManager tokenManager, PackageInfo packageInfo, Context context) {
        this.tokenManager = tokenManager;
        packageName = packageInfo.packageName;
        versionName = packageInfo.versionName;
        this.context = context;
    }

    /**
     * Adds some custom headers to the outgoing request and does some additional processing to the incoming response data.
     * @param chain The request to be intercepted.
     * @return A modified version of the response.
     * @throws IOException If any exception occurs a IO exception will be thrown.
     */
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        // Modify the request to wrap up a method in the request body, and add those headers.
        ModifiedRequest request = modifyRequest(chain.request());

        // Proceed with the request.
        Response resp = chain.proceed(request.request);

        // Check whether the connectivity level is sufficient for syncing.
        if (!RetrofitUtility.isOnline(context)) {
            // If we are offline return the item from the cache JSONified.
            String cachedValue = PtekCacheManager.read(request.cachingKey, null);
            // A null cachedValue gives a null cacheObject, which leads to the network response
            // being returned unchanged.
            CacheObject cacheObject = new Gson().fromJson(cachedValue, CacheObject.class);
            String content =  cacheObject != null ? cacheObject.response : null;
            return modifyCachedResponse(resp, content);
        }

        // Perform the standard post-request modifications.
        return modifyResponse(resp, request);
    }

    /**
     * Modifies the request to add auth headers etc. and wraps the request body in a object containing the request body and PTek
     * API method to call.
     * @param originalRequest The request to be modified.
     * @return The modified request with appropriate headers.
     */
    private ModifiedRequest modifyRequest(Request originalRequest) {
        Request.Builder requestBuilder = originalRequest.newBuilder();
        // Add the auth token if one is set.
        if(tokenManager.hasToken()) {
            // addHeader adds to any existing token header rather than replacing it, unlike the
            // AppID and AppVersion headers set next.
            requestBuilder.addHeader(tokenManager.getTokenHeader(), tokenManager.getToken());
        }
        // Set our AppId and version info.
        requestBuilder.header(APP_ID_HEADER, packageName).header(APP_VERSION_HEADER, versionName);
        // Wrap up the method into the body.
        ModifiedRequest modifiedRequest = wrapRequestBodyWithMethod(originalRequest, requestBuilder);
        // Only wrapped method calls are served from the cache.
        if (modifiedRequest.method != null) {
            // Set the Cache headers, this causes cache to be used when offline.
            if (!RetrofitUtility.isOnline(context)) {
                // 86400 seconds is one day, so offline calls may be served from a cached response
                // up to a day stale.
                requestBuilder.header("Cache-Control", "public, only-if-cached,max-stale=" + 86400);
            }
        }
        // Final request.
        modifiedRequest.request = requestBuilder.build();
        return modifiedRequest;

    }

    /**
     * Wraps the method into the request body.
     * @param originalRequest The initial request to be wrapped.
     * @param requestBuilder The request to wrap into.
     * @return The modified request built from the original request and the builder.
     */
    private ModifiedRequest wrapRequestBodyWithMethod(Request originalRequest, Request.Builder requestBuilder) {
        ModifiedRequest modifiedRequest = new ModifiedRequest();
        // Find the body which we will wrap.
        if ("POST".equals(originalRequest.method())) {
            RequestBody rawRequestBody = originalRequest.body();
            if (rawRequestBody != null) {
                try {
                    modifiedRequest.modified = true;
                    // Parse JSON
                    String json = RetrofitUtility.requestBodyToString(rawRequestBody);
                    // A body that is not a JSON object throws ClassCastException and is caught
                    // below, leaving the request unwrapped.
                    JsonObject bodyObject = (JsonObject) jsonParser.parse(json);
                    // Attempt to extract the method.
                    JsonElement method = bodyObject.get("method");
                    if (method != null) {
                        String methodStr = method.getAsString();
                        // For example a body {"method":"m","a":1} becomes
                        // {"method":"m","parameters":{"method":"m","a":1}}. The method string is
                        // inserted without escaping, so a quote in it would break the JSON.
                        String newJson = "{\"method\":" + "\"" + methodStr + "\"" + "," + "\"" + "parameters" + "\"" + ":" + json + "}";
                        RequestBody newRequestBody = RequestBody.create(rawRequestBody.contentType(), newJson);
                        requestBuilder.method("POST", newRequestBody);
                        // The whole wrapped body is the cache key, so identical method and
                        // parameters give the same cache entry.
                        modifiedRequest.cachingKey = newJson;
                        modifiedRequest.method = methodStr;
                        return modifiedRequest;
                    }
                } catch (Exception ex) {
                    // no compute - body is an invalid JSON string
                    return modifiedRequest;
                }
            }
        }
        modifiedRequest.modified = false;
        return modifiedRequest;
    }

    /**
     * Modifies the incoming response to extract the 'data' object, and return this as the request body.
     * @param resp The response to be modified.
     * @return The modified response.
     * @throws IOException If the status of the response is not appropriate.
     */
    private Response modifyResponse(Response resp, ModifiedRequest modifiedRequest) throws IOException {
        ResponseBody rawResponseBody = resp.body();

        // The caching key holds the request body, so only the method is logged.
        Log.d("METHOD", String.valueOf(modifiedRequest.method));

        // Get metadata about the request which is used in logging.
        boolean ignoreStatusErrors = false;
        if(resp.request() != null && resp.request().body() != null) {
            try {
                // Check if the request wants to ignore the statuses.
                String rawRequestBody = RetrofitUtility.requestBodyToString(resp.request().body());
                JsonObject bodyObject = (JsonObject) jsonParser.parse(rawRequestBody);
                JsonElement ignoreStatuses = bodyObject.get("ignoreStatus");
                if(ignoreStatuses == null) {
                    // If there is no "parameters" object, getAsJsonObject returns null and the
                    // resulting exception is swallowed, leaving ignoreStatusErrors false.
                    ignoreStatuses = bodyObject.getAsJsonObject("parameters").get("ignoreStatus");
                }
                if(ignoreStatuses != null) {
                    ignoreStatusErrors = ignoreStatuses.getAsBoolean();
                }
            } catch(Exception ex) {
                if(ex instanceof MalformedJsonException) {
                    // The body must be invalid JSON.
                }
            }
        }

        if (rawResponseBody != null) {
            // string() consumes the body, so from here on only json or a new body can be returned.
            String json = rawResponseBody.string();
            IOException exception = null;
            try {
                JsonObject bodyObject = (JsonObject) jsonParser.parse(json);
                JsonElement status = bodyObject.get("status");
                JsonElement data = bodyObject.get("data");
                // Only a body with both a status and data is unwrapped.
                if (status != null && data != null) {
                    // If status is not 1 (good), prepare an exception.
                    if (status.getAsInt() != 1) {
                        if(ignoreStatusErrors) {
                            // ExpectedNonFatalException is thrown without supplementary logging,
                            // letting callers treat an expected failure status quietly.
                            exception = new ExpectedNonFatalException(data.getAsString());
                        } else {
                            String message = String.format("Unexpected response status for '%s' was '%d'.", resp.request().url().toString(), status.getAsInt());
                            // Try to access the response as a string, if this fails its not a string so do not attempt to print it out.
                            try {
                                // getAsString throws for objects and arrays, in which case the
                                // message is left without the body.
                                message += String.format(" Body was '%s'.", data.getAsString());
                            } catch(UnsupportedOperationException ex) {}
                            exception = new IOException(message);
                        }
                    }
                    // Everything went fine, so return the modified HTTP response.
                    if (exception == null) {
                        // Make a response body from only the data which is sent to where the call was executed.
                        ResponseBody newBody = ResponseBody.create(rawResponseBody.contentType(), data.toString());

                        // Update the cache every time we are online. Methods which change the state of the backend can't be told
                        // apart from the API itself, so the listed methods are never cached.
                        if (RetrofitUtility.isOnline(context) && modifiedRequest.method != null &&
                                !Arrays.asList(PelsanixBackendInterceptor.this.METHODS_NOT_TO_CACHE).contains(modifiedRequest.method)) {
                            // Only updates when this is a successful API call.
                            long time = DateUtility.getCalendar().getTime().getTime();
                            // The full wrapped response, not only data, is cached, so
                            // modifyCachedResponse can check the status again.
                            CacheObject cacheObject = new CacheObject(json, time);
                            // Only status 1 responses reach this write, so failures never
                            // overwrite a good cache entry.
                            PtekCacheManager.write(modifiedRequest.cachingKey, new Gson().toJson(cacheObject));
                        }
                        PtekCacheManager.printAllKeys();
                        return resp.newBuilder().body(newBody).build();
                    }
                }
            } catch (JsonSyntaxException s) {
                // Parse errors are swallowed and fall through to returning the body's text as read.
                s.printStackTrace();
            } catch (ClassCastException c) {
                c.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the exception is not null at this point, something went wrong, so throw it.
            if (exception != null) {
                if(!(exception instanceof ExpectedNonFatalException)) {
                    RetrofitUtility.logSupplementaryData(resp.request(), exception);
                }
                throw exception;
            }
            // The original body was read above, so its content goes back in a new body.
            return resp.newBuilder().body(ResponseBody.create(rawResponseBody.contentType(), json)).build();
        }
        // Only a response without a body gets here, and it is returned as it is.
        return resp.newBuilder().body(rawResponseBody).build();
    }

    private Response modifyCachedResponse(Response resp, String json) throws IOException {
        // With no cache entry the network response is returned unchanged.
        if(json == null)
            return resp.newBuilder().build();
        // exists in cache, process like regular response
        IOException exception = null;
        try {
            JsonObject bodyObject = (JsonObject) jsonParser.parse(json);
            JsonElement status = bodyObject.get("status");
            JsonElement data = bodyObject.get("data");

            if (status != null && data != null) {
                // Check the status was good.
                if (status.getAsInt() != 1) {
                    String message = String.format("Unexpected response status for '%s' was '%d'.", resp.request().url().toString(), status.getAsInt());
                    try {
                        message += String.format(" Body was '%s'.", data.getAsString());
                    } catch(UnsupportedOperationException ex) {}
                    exception = new IOException(message);
                }
                if (exception == null) {
                    // Make a response body from only the data which is sent to where the call was executed.
                    ResponseBody newBody = ResponseBody.create(MediaType.parse("text/html; charset=UTF-8"), data.toString());
                    // The network or HTTP-cache body is replaced, so it is closed.
                    resp.body().close();
                    // A cache hit is always reported as 200 OK with a text/html content type,
                    // whatever the network response was.
                    return resp.newBuilder().body(newBody).code(200).message("OK").build();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the exception is not null at this point, something went wrong, so throw it.
        if (exception != null) {
            if(!(exception instanceof ExpectedNonFatalException)) {
                RetrofitUtility.logSupplementaryData(resp.request(), exception);
            }
            throw exception;
        }
        // Before this point the return will happen if the response was modified and good. So the response is bad or not modifiable, return the original response.
        return resp.newBuilder().build();
    }

}
