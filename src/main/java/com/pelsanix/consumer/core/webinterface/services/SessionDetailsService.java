/*
 * Retrofit client for a single session's detail data. Metrics, splits, trends, sprint and heatmap
 * data come from the session summary script, and feedback reads and writes go to the coaching
 * script. Every method posts a JsonObject body and returns a Call that must be executed or
 * enqueued before anything is sent.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.core.models.heatmap.HeatMapDataResponse;
import com.pelsanix.consumer.core.models.heatmap.SprintDataResponse;
import com.pelsanix.consumer.core.models.session_details.FeedbackResponse;
import com.pelsanix.consumer.core.models.session_details.FiveMinuteResponse;
import com.pelsanix.consumer.core.models.session_details.SessionHalfSplitsResponse;
import com.pelsanix.consumer.core.models.session_details.SessionMetricsResponse;
import com.pelsanix.consumer.core.models.session_details.SessionSplit;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SessionDetailsService {

    /**
     * This is the only method here that expects a JSON array, mapped into SessionSplit[].
     */
    @POST("SessionSummaryManager.php")
    Call<SessionSplit[]> getSessionSplits(@Body JsonObject object);

    @POST("SessionSummaryManager.php")
    Call<SessionMetricsResponse> getSessionMetrics(@Body JsonObject object);

    @POST("SessionSummaryManager.php")
    Call<FiveMinuteResponse> getFiveMinuteTrend(@Body JsonObject object);

    @POST("SessionSummaryManager.php")
    Call<SessionHalfSplitsResponse> getHalfSplitMetrics(@Body JsonObject object);

    @POST("SessionSummaryManager.php")
    Call<SprintDataResponse> getSprintData(@Body JsonObject object);

    @POST("SessionSummaryManager.php")
    Call<HeatMapDataResponse> getHeatmapData(@Body JsonObject object);

    @POST("SmartCoachService.php")
    Call<FeedbackResponse> getFeedback(@Body JsonObject object);

    /**
     * The three setters share a path with getFeedback and read back only a boolean, so the path
     * alone does not identify the operation.
     */
    @POST("SmartCoachService.php")
    Call<Boolean> setFeedback(@Body JsonObject object);

    @POST("SmartCoachService.php")
    Call<Boolean> resetFeedback(@Body JsonObject object);

    @POST("SmartCoachService.php")
    Call<Boolean> setSmartCoachExpanded(@Body JsonObject object);
}
