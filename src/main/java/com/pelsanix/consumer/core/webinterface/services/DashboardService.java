/*
 * Retrofit client for dashboard requests. Each method POSTs a Gson JsonObject body to a server
 * script path resolved against the Retrofit base URL. It returns a Call that sends nothing until
 * it is executed or enqueued. Several methods share one path, so the path alone does not tell
 * those requests apart.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.core.models.PlayrAdResponse;
import com.pelsanix.consumer.core.models.dashboard.PersonalBestResponse;
import com.pelsanix.consumer.core.models.dashboard.PlayerOverviewResponse;
import com.pelsanix.consumer.core.models.league.LeagueSummary;
import com.pelsanix.consumer.core.models.surveys.SurveyResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DashboardService {
    @POST("DashboardManager.php")
    Call<PlayerOverviewResponse> getPlayerOverview(@Body JsonObject parameters);

    /**
     * The three ad methods post to the same script. Only canShowPlayrAd expects a structured
     * reply; the other two read back a bare boolean.
     */
    @POST("PlayrAdService.php")
    Call<PlayrAdResponse> canShowPlayrAd(@Body JsonObject parameters);

    @POST("PlayrAdService.php")
    Call<Boolean> setAdvertDismissed(@Body JsonObject parameters);

    @POST("PlayrAdService.php")
    Call<Boolean> setAdvertClicked(@Body JsonObject parameters);

    @POST("LeagueManager.php")
    Call<LeagueSummary> getLeagueSummaries(@Body JsonObject parameters);

    @POST("TutorialService.php")
    Call<Boolean> doTutorial(@Body JsonObject parameters);

    @POST("NPSSurveyService.php")
    Call<Boolean> canShowSurvey(@Body JsonObject parameters);

    @POST("NPSSurveyService.php")
    Call<Boolean> setSurveyAnswers(@Body JsonObject parameters);

    @POST("NPSSurveyService.php")
    Call<Boolean> setSurveySkipped(@Body JsonObject parameters);

    /**
     * The reply is a JSON array, mapped into one SurveyResponse per element.
     */
    @POST("SurveyService.php")
    Call<SurveyResponse[]> getPendingSurveys(@Body JsonObject parameters);

    @POST("SurveyService.php")
    Call<Boolean> saveSurveyAnswers(@Body JsonObject parameters);

    @POST("DashboardManager.php")
    Call<PersonalBestResponse> getPersonalBestData(@Body JsonObject parameters);

    /**
     * The reply is returned as a raw JsonObject with no model, so the caller must pick out the
     * fields itself.
     */
    @POST("TrendManager.php")
    Call<JsonObject> getDistanceTrendData(@Body JsonObject parameters);

}
