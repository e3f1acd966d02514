/*
 * Turns each session-detail request into a LiveData. Each public method builds a JsonObject whose
 * method name comes from a string resource, adds the ids under their keys, enqueues the matching
 * SessionDetailsService call through RetrofitUtility.createCallback, and returns a new
 * MutableLiveData at once. That LiveData is filled when the response or failure arrives. Fetch
 * methods publish the body on success and null on an unsuccessful response or a failure, so
 * observers must treat null as no data. Update methods publish true only for a successful response
 * and false otherwise.
 */
package com.pelsanix.consumer.screens.session_details;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.heatmap.HeatMapDataResponse;
import com.pelsanix.consumer.core.models.heatmap.SprintDataResponse;
import com.pelsanix.consumer.core.models.session_details.FeedbackResponse;
import com.pelsanix.consumer.core.models.session_details.FiveMinuteResponse;
import com.pelsanix.consumer.core.models.session_details.SessionHalfSplitsResponse;
import com.pelsanix.consumer.core.models.session_details.SessionMetricsResponse;
import com.pelsanix.consumer.core.models.session_details.SessionSplit;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.SessionDetailsService;

import javax.inject.Inject;

/**
 * Nothing is cached: every call sends a new request and returns its own LiveData.
 */
public class SessionDetailsRepository {

    private SessionDetailsService sessionDetailsService;

    /**
     * Used only to read string resources for argument keys and method names; some methods read
     * them from the application context instead.
     */
    private Context context;

    @Inject
    public SessionDetailsRepository(RestClient restClient, Context context) {
        // The service is created once per repository and shared by all its calls.
        sessionDetailsService = restClient.createService(SessionDetailsService.class);
        this.context = context;
    }

    /**
     * Besides the ids, it always sends the literal metricSet value reduced.
     */
    public LiveData<SessionMetricsResponse> getSessionMetrics(int activityID, int playerID) {

        MutableLiveData<SessionMetricsResponse> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty(this.context.getString(R.string.api_argument_method), this.context.getString(R.string.api_method_sessionDetailsRepository_getSessionMetrics));
        apiArgs.addProperty(this.context.getString(R.string.api_argument_activityID), activityID);
        apiArgs.addProperty("playerID", playerID);
        apiArgs.addProperty("metricSet", "reduced");

        sessionDetailsService.getSessionMetrics(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    // An unsuccessful HTTP status and a network failure both publish null, so
                    // callers cannot tell them apart.
                    data.setValue(response.isSuccessful() ? response.body() : null);
                },
                t -> {
                    data.setValue(null);
                }
        ));

        return data;
    }

    /**
     * Sends the id under the key deviceSessionID, unlike the split, feedback and coach calls,
     * which use sessionID.
     */
    public LiveData<SessionHalfSplitsResponse> getHalfSplitMetrics(int clientSessionID) {

        MutableLiveData<SessionHalfSplitsResponse> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty(this.context.getString(R.string.api_argument_method), this.context.getString(R.string.api_method_sessionDetailsRepository_getHalfSplitMetrics));
        apiArgs.addProperty("deviceSessionID", clientSessionID);

        sessionDetailsService.getHalfSplitMetrics(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    data.setValue(response.isSuccessful() ? response.body() : null);
                },
                t -> {
                    data.setValue(null);
                }
        ));

        return data;
    }

    public LiveData<SessionSplit[]> getSessionSplits(int clientSessionID) {

        MutableLiveData<SessionSplit[]> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty(this.context.getString(R.string.api_argument_method), this.context.getString(R.string.api_method_sessionDetailsRepository_getSessionSplits));
        apiArgs.addProperty("sessionID", clientSessionID);

        sessionDetailsService.getSessionSplits(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    data.setValue(response.isSuccessful() ? response.body() : null);
                },
                t -> {
                    data.setValue(null);
                }
        ));

        return data;
    }

    /**
     * Takes only the activity id; no player id is sent, unlike the metrics and five-minute trend
     * calls.
     */
    public LiveData<HeatMapDataResponse> getHeatMapData(int activityID) {

        MutableLiveData<HeatMapDataResponse> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty(this.context.getString(R.string.api_argument_method), this.context.getString(R.string.api_method_sessionDetailsRepository_getHeatMapData));
        apiArgs.addProperty(this.context.getString(R.string.api_argument_activityID), activityID);

        sessionDetailsService.getHeatmapData(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    data.setValue(response.isSuccessful() ? response.body() : null);
                },
                t -> {
                    data.setValue(null);
                }
        ));


        return data;
    }

    public LiveData<SprintDataResponse> getSprintsData(int activityID) {

        MutableLiveData<SprintDataResponse> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty(this.context.getString(R.string.api_argument_method), this.context.getString(R.string.api_method_sessionDetailsRepository_getSprintsData));
        apiArgs.addProperty(this.context.getString(R.string.api_argument_activityID), activityID);

        sessionDetailsService.getSprintData(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    data.setValue(response.isSuccessful() ? response.body() : null);
                },
                t -> {
                    data.setValue(null);
                }
        ));



        return data;
    }

    /**
     * Argument keys here are literals, and the method name is read from the application context
     * rather than the injected context.
     */
    public LiveData<FiveMinuteResponse> getFiveMinuteTrend(int activityID, int playerID) {

        MutableLiveData<FiveMinuteResponse> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionDetailsRepository_getFiveMinuteTrend));
        apiArgs.addProperty("activityID", activityID);
        apiArgs.addProperty("playerID", playerID);

        sessionDetailsService.getFiveMinuteTrend(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    data.setValue(response.isSuccessful() ? response.body() : null);
                },
                t -> {
                    data.setValue(null);
                }
        ));
        return data;
    }

    /**
     * Publishes null both when the server has no usable response and when the request fails.
     */
    public LiveData<FeedbackResponse> getFeedback(int clientSessionId) {
        MutableLiveData<FeedbackResponse> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionDetailsRepository_getFeedback));
        apiArgs.addProperty("sessionID", clientSessionId);

        this.sessionDetailsService.getFeedback(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    data.setValue(response.isSuccessful() ? response.body() : null);
                },
                t -> {
                    data.setValue(null);
                }
        ));
        return data;
    }

    /**
     * The returned value reports only whether the request succeeded; false covers both an error
     * status and a network failure.
     */
    public LiveData<Boolean> setFeedback (int clientSessionID, boolean liked) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionDetailsRepository_setFeedback));
        apiArgs.addProperty("sessionID", clientSessionID);
        apiArgs.addProperty("liked", liked);

        this.sessionDetailsService.setFeedback(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    data.setValue(response.isSuccessful());
                },
                t -> {
                    data.setValue(false);
                }
        ));
        return data;
    }

    /**
     * Sends only the session id; success publishes true, while an error status or a failure
     * publishes false.
     */
    public LiveData<Boolean> resetFeedback(int clientSessionID) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionDetailsRepository_resetFeedback));
        apiArgs.addProperty("sessionID", clientSessionID);

        this.sessionDetailsService.resetFeedback(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    data.setValue(response.isSuccessful());
                },
                t -> {
                    data.setValue(false);
                }
        ));
        return data;
    }

    /**
     * Publishes the request's success as a Boolean in the same way as setFeedback.
     */
    public LiveData<Boolean> setSmartCoachExpanded(int clientSessionID) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();

        JsonObject apiArgs = new JsonObject();
        apiArgs.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionDetailsRepository_setExpanded));
        apiArgs.addProperty("sessionID", clientSessionID);

        this.sessionDetailsService.setSmartCoachExpanded(apiArgs).enqueue(RetrofitUtility.createCallback(
                response -> {
                    data.setValue(response.isSuccessful());
                },
                t -> {
                    data.setValue(false);
                }
        ));
        return data;
    }
}
