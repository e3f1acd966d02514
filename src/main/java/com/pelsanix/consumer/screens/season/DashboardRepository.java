/*
 * Network gateway for the season dashboard, surveys and in-app adverts. Each method builds a JSON
 * body whose "method" property names the remote operation (most come from string resources, two
 * are literals), adds its parameters, enqueues the request through DashboardService and returns a
 * MutableLiveData that the callback fills in later. A successful response with a body publishes
 * that body. An unsuccessful response, a missing body or a failure publishes null for object
 * results and false for most Boolean results. The only shared state is the service built once in
 * the constructor and the Context used to read resource strings.
 */
package com.pelsanix.consumer.screens.season;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.PlayrAdResponse;
import com.pelsanix.consumer.core.models.dashboard.PersonalBestResponse;
import com.pelsanix.consumer.core.models.dashboard.PlayerOverviewResponse;
import com.pelsanix.consumer.core.models.league.LeagueSummary;
import com.pelsanix.consumer.core.models.surveys.SurveyAnswer;
import com.pelsanix.consumer.core.models.surveys.SurveyResponse;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.DashboardService;

import java.util.List;

import javax.inject.Inject;

public class DashboardRepository {

    /**
     * Built once from RestClient and reused for every request this repository sends.
     */
    private final DashboardService dashboardService;
    /**
     * Used only to resolve the remote method names stored as string resources.
     */
    private final Context context;

    @Inject
    public DashboardRepository(RestClient restClient , Context context){
        dashboardService = restClient.createService(DashboardService.class);
        this.context = context;
    }

    /*
     * Service Requests
     */

    public LiveData<PersonalBestResponse> getPersonalBestData(int playerId){
        // The LiveData is returned before the request completes, so observers are not notified
        // until the response or failure arrives.
        MutableLiveData<PersonalBestResponse> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_dashboardRepository_getPersonalBestData));
        params.addProperty("playerID" , playerId);

        // A successful reply with no body is treated like a failure, and null is published either
        // way, so observers must handle null.
        dashboardService.getPersonalBestData(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : null),
                failureResponse -> data.setValue(null)
        ));

        return data;
    }

    public LiveData<PlayerOverviewResponse> getPlayerOverview(int playerId){
        MutableLiveData<PlayerOverviewResponse> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_dashboardRepository_getPlayerOverview));
        params.addProperty("playerID" , playerId);

        dashboardService.getPlayerOverview(params);
        dashboardService.getPlayerOverview(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : null),
                failureResponse -> data.setValue(null)
        ));

        return data;
    }

    public LiveData<LeagueSummary> getLeagueSummaries(int playerId){
        MutableLiveData<LeagueSummary> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        // Unlike most methods here, the remote method name is written as a literal instead of
        // being read from a string resource.
        params.addProperty("method" , "getLeaguePosition");
        params.addProperty("playerID" , playerId);

        dashboardService.getLeagueSummaries(params);
        dashboardService.getLeagueSummaries(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : null),
                failureResponse -> data.setValue(null)
        ));

        return data;
    }

    /**
     * Returns the raw JsonObject, so callers parse the trend data themselves.
     */
    public LiveData<JsonObject> getDistanceTrendData(int playerId){
        MutableLiveData<JsonObject> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , "getDistanceTrendData");
        params.addProperty("playerID" , playerId);

        dashboardService.getDistanceTrendData(params);
        dashboardService.getDistanceTrendData(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : null),
                failureResponse -> data.setValue(null)
        ));

        return data;
    }

    /**
     * Boolean results fall back to false on a failure or a missing body, so a false value cannot
     * tell a server refusal apart from a network error.
     */
    public LiveData<Boolean> doTutorial(int tutorialId){
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_dashboardRepository_doTutorial));
        params.addProperty("tutorialID" , tutorialId);

        dashboardService.doTutorial(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : false),
                failureResponse -> data.setValue(false)
        ));

        return data;
    }

    /**
     * Sends no parameters besides the method name.
     */
    public LiveData<Boolean> canShowSurvey(){
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_dashboardRepository_canShowSurvey));

        dashboardService.canShowSurvey(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : false),
                failureResponse -> data.setValue(false)
        ));

        return data;
    }

    /**
     * Uploads per-question answers for one survey, identified together with the player and, when
     * present, the session and squad.
     */
    public LiveData<Boolean> saveSurveyAnswers(int surveyId , int playerId , int squadId , int sessionId , List<SurveyAnswer> answers){
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_surveyRepository_saveAnswers));
        params.addProperty("playerID" , playerId);
        params.addProperty("surveyID" , surveyId);

        //A negative sessionID means not part of a session, sent as null
        if(sessionId > -1){
            // Zero counts as a real id here, since only values below zero become null: a sessionId
            // of 0 is sent as 0, and -1 is sent as null.
            params.addProperty("sessionID" , sessionId);
        }
        else{
            params.add("sessionID" , JsonNull.INSTANCE);
        }

        //A negative squadID means not part of a squad, sent as null
        if(squadId > -1){
            params.addProperty("squadID" , squadId);
        }
        else{
            params.add("squadID" , JsonNull.INSTANCE);
        }

        //Add each of the answers to the upload
        JsonArray answerArray = new JsonArray();
        // An empty list still sends an empty answers array rather than omitting the key, while a
        // null list throws a NullPointerException at this loop.
        for(SurveyAnswer answer : answers){
            JsonObject answerObject = new JsonObject();
            answerObject.addProperty("questionID" , answer.questionID);
            // Labels follow a different rule from sessions and squads, because zero counts as no
            // label: a labelID of 0 is sent as null, and 1 is sent as 1.
            if(answer.labelID > 0){
                answerObject.addProperty("labelID" , answer.labelID);
            }
            else{
                answerObject.add("labelID" , JsonNull.INSTANCE);
            }
            answerObject.addProperty("value" , answer.value);
            answerArray.add(answerObject);
        }
        params.add("answers" , answerArray);

        dashboardService.saveSurveyAnswers(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : false),
                failureResponse -> data.setValue(false)
        ));

        return data;
    }

    /**
     * Uses the same saveAnswers method name as saveSurveyAnswers but sends a different body. That
     * body is a single answers object holding rating, feedback, age range and game format, with no
     * player or survey id.
     */
    public LiveData<Boolean> setSurveyAnswers(int rating , String feedback , int ageRange , String gameFormat){
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_surveyRepository_saveAnswers));

        JsonObject answers = new JsonObject();
        answers.addProperty("rating" , rating);
        answers.addProperty("feedback" , feedback);
        answers.addProperty("ageRange" , ageRange);
        answers.addProperty("gameFormat" , gameFormat);

        params.add("answers" , answers);

        dashboardService.setSurveyAnswers(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : false),
                failureResponse -> data.setValue(false)
        ));

        return data;
    }

    public LiveData<Boolean> setSurveySkipped(boolean canShowAgain){
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_dashboardRepository_setSurveySkipped));
        params.addProperty("canShowAgain" , canShowAgain);

        dashboardService.setSurveySkipped(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : false),
                failureResponse -> data.setValue(false)
        ));

        return data;
    }

    /**
     * The device model is sent as given, and a null model becomes JSON null through Gson's
     * addProperty.
     */
    public LiveData<PlayrAdResponse> canShowPlayrAd(String model){
        MutableLiveData<PlayrAdResponse> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_dashboardRepository_canShowPlayrAd));
        params.addProperty("deviceModel" , model);

        dashboardService.canShowPlayrAd(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : null),
                failureResponse -> data.setValue(null)
        ));

        return data;
    }

    public LiveData<Boolean> setAdvertClicked(){
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_dashboardRepository_setAdvertClicked));

        dashboardService.setAdvertClicked(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : false),
                failureResponse -> data.setValue(null)
        ));

        return data;
    }

    public LiveData<Boolean> setAdvertDismissed(){
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_dashboardRepository_setAdvertDismissed));

        dashboardService.setAdvertDismissed(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : false),
                failureResponse -> data.setValue(null)
        ));

        return data;
    }

    /**
     * Always asks for full survey details and sends a JSON boolean true for fullResponse. The
     * sessionId follows the same rule as saveSurveyAnswers, where values below zero are sent as
     * null.
     */
    public LiveData<SurveyResponse[]> getPendingSurveys(int playerId , int sessionId){
        MutableLiveData<SurveyResponse[]> data = new MutableLiveData<>();
        JsonObject params = new JsonObject();
        params.addProperty("method" , context.getString(R.string.api_method_surveyRepository_getPendingSurveys));

        //squadID is always sent as null
        params.add("squadID" , JsonNull.INSTANCE);

        params.addProperty("playerID" , playerId);
        params.addProperty("fullResponse" , true);

        //A negative sessionID means not part of a session, sent as null
        if(sessionId > -1){
            params.addProperty("sessionID" , sessionId);
        }
        else{
            params.add("sessionID" , JsonNull.INSTANCE);
        }

        dashboardService.getPendingSurveys(params).enqueue(RetrofitUtility.createCallback(
                response -> data.setValue(response.isSuccessful() && response.body() != null ? response.body() : null),
                failureResponse -> data.setValue(null)
        ));

        return data;
    }
}
