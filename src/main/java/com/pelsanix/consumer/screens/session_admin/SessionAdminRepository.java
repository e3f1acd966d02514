package com.pelsanix.consumer.screens.session_admin;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.session_admin.Player;
import com.pelsanix.consumer.core.models.session_admin.PositionalData;
import com.pelsanix.consumer.core.models.session_admin.SavePitchResponse;
import com.pelsanix.consumer.core.models.session_admin.SessionDetailsResponse;
import com.pelsanix.consumer.core.models.session_admin.SessionSplitActivity;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.SessionAdminService;

import javax.inject.Inject;

import retrofit2.Call;

/**
 * Session Admin Repository Delegate for the App.
 */
public class SessionAdminRepository
{
    // <editor-fold desc="Local Variables">

    private SessionAdminService sessionAdminService;

    // </editor-fold>

    // <editor-fold desc="Constructors">

    @Inject
    public SessionAdminRepository(RestClient restClient)
    {
        // One service instance is created here and shared by every request this repository sends.
        sessionAdminService = restClient.createService(SessionAdminService.class);
    }

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    /**
     * Get the details of the given session provided the session Id.
     * @param sessionID The session to retrieve details for.
     * @return The session details for the specified id.
     */
    public LiveData<SessionDetailsResponse> getSessionDetails(int sessionID)
    {
        // This is returned before the request finishes. Its value stays unset until the callback
        // runs, and null then means the request failed.
        final MutableLiveData<SessionDetailsResponse> mutableLiveData = new MutableLiveData<>();

        // Build a JsonObject to send in for our request.
        final JsonObject argumentsJsonObject = new JsonObject();
        //Set the method name
        argumentsJsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionAdminRepository_getSessionDetails));
        // The session id travels in the JSON body next to the method name. No other field
        // identifies the session.
        argumentsJsonObject.addProperty("sessionID", sessionID);

        Call<SessionDetailsResponse> call = sessionAdminService.getSessionDetails(argumentsJsonObject);
        // enqueue does not block. LiveData.setValue is only legal on the main thread, so this
        // relies on the callback being delivered there.
        call.enqueue(RetrofitUtility.createCallback(
                response -> {
                    if (response.isSuccessful()){
                         mutableLiveData.setValue(response.body());
                    }else{
                        // A non-2xx response and a network failure both give null, so observers
                        // cannot tell them apart.
                        mutableLiveData.setValue(null);
                    }
                },
                e -> {
                    mutableLiveData.setValue(null);
                }));

        return mutableLiveData;
    }

    /**
     * Set the session details for the given session Id.
     * @param sessionID The session to set details for.
     * @return The sessionSplitActivities Array for the given session ID.
     */
    public LiveData<SessionSplitActivity[]> setSessionDetails(int sessionID, int sessionType, int gameResultID,
                                                             long firstDuration, long secondDuration, long firstStartTime, long secondStartTime, String []tags, String title,
                                                             int squadID, int isIndoor, Player player,int pitchId, String pitchName)
    {
        final MutableLiveData<SessionSplitActivity[]> mutableLiveData = new MutableLiveData<>();

        // Build a JsonObject to send in for our request.
        final JsonObject argumentsJsonObject = new JsonObject();
        //Set the method name
        argumentsJsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionAdminRepository_setSessionDetails));
        argumentsJsonObject.addProperty("sessionID", sessionID);
        argumentsJsonObject.addProperty("sessionType", sessionType);
        // gameResultID is sent under the "resultType" key.
        argumentsJsonObject.addProperty("resultType", gameResultID);
        argumentsJsonObject.addProperty("firstHalfDuration", firstDuration);
        argumentsJsonObject.addProperty("secondHalfDuration", secondDuration);
        argumentsJsonObject.addProperty("firstHalfStartTime", firstStartTime);
        argumentsJsonObject.addProperty("secondHalfStartTime", secondStartTime);

        // tags must not be null, or the loop throws before any request is made. An empty array
        // sends [], and a null element becomes a JSON null.
        JsonArray jsonTagsArray = new JsonArray();
        for (String s: tags){
            jsonTagsArray.add(s);
        }
        argumentsJsonObject.add("tags", jsonTagsArray);
        // A null title is sent as a JSON null rather than being left out.
        argumentsJsonObject.addProperty("sessionTitle", title);
        argumentsJsonObject.addProperty("squadID", squadID);
        argumentsJsonObject.addProperty("isIndoor", isIndoor);

        // player must not be null. Only its name and playerID are sent.
        JsonObject playerJsonObject = new JsonObject();
        playerJsonObject.addProperty("name", player.name);
        playerJsonObject.addProperty("playerID", player.playerID);
        argumentsJsonObject.add("player", playerJsonObject);

        argumentsJsonObject.addProperty("selectedPitchID", pitchId);
        // The pitch name goes as a plain string under "pitch", the key the details response
        // returns it under.
        argumentsJsonObject.addProperty("pitch", pitchName);
        Call<SessionSplitActivity[]> call = sessionAdminService.setSessionDetails(argumentsJsonObject);
        call.enqueue(RetrofitUtility.createCallback(
                response -> {
                    if (response.isSuccessful()){
                        // A success with an empty body also sets null here.
                        mutableLiveData.setValue(response.body());
                    }else{
                        mutableLiveData.setValue(null);
                    }
                },
                e -> {
                    mutableLiveData.setValue(null);
                }));

        return mutableLiveData;
    }

    /**
     * Delete the given session provided the session Id.
     * @param sessionID The session to delete
     * @return Boolean value to indicate whether the call was successful.
     */
    public LiveData<Boolean> deleteSession(int sessionID)
    {
        final MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();

        // Build a JsonObject to send in for our request.
        final JsonObject argumentsJsonObject = new JsonObject();
        //Set the method name
        argumentsJsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionAdminRepository_deleteSession));
        argumentsJsonObject.addProperty("sessionID", sessionID);

        Call<Boolean> call = sessionAdminService.deleteSession(argumentsJsonObject);
        call.enqueue(RetrofitUtility.createCallback(
                response -> {
                    if (response.isSuccessful()){
                        // The Boolean body is not read, so any 2xx response sets true.
                        mutableLiveData.setValue(response.isSuccessful());
                    }else{
                        mutableLiveData.setValue(false);
                    }
                },
                e -> {
                    // A network failure gives false, the same as a non-2xx response.
                    mutableLiveData.setValue(false);
                }));

        return mutableLiveData;
    }

    /**
     * Get the positional data for this player (or all players in a team) that were on a pitch
     * for the whole or part of this session.
     * @param sessionID The session identifier.
     * @param playerID The player identifier.
     * @return The list of positions for the given player in a session.
     */
    public LiveData<PositionalData> getPositionalData(int sessionID, int playerID)
    {
        final MutableLiveData<PositionalData> mutableLiveData = new MutableLiveData<>();

        // Build a JsonObject to send in for our request.
        final JsonObject argumentsJsonObject = new JsonObject();
        //Set the method name
        argumentsJsonObject.addProperty(PelsaNixApplication.getAppContext().getString(R.string.api_argument_method),
                PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionAdminRepository_getPositionalData));

        argumentsJsonObject.addProperty(PelsaNixApplication.getAppContext().getString(R.string.api_argument_sessionID), sessionID);
        argumentsJsonObject.addProperty("playerID", playerID);

        Call<PositionalData> call = sessionAdminService.getPositionalData(argumentsJsonObject);
        call.enqueue(RetrofitUtility.createCallback(
                response -> {
                    if (response.isSuccessful()){
                        mutableLiveData.setValue(response.body());
                    }else{
                        mutableLiveData.setValue(null);
                    }
                },
                e -> {
                    mutableLiveData.setValue(null);
                }));

        return mutableLiveData;
    }

    /**
     * Save the given pitch data and add the pitch to a squad
     * @param userId The user id
     * @param sessionId The Session Id for this pitch
     * @param pitchId The pitch id
     * @param squadId The Squad Id, for this pitch; zero leaves it out of the request
     * @param pitchName The new name of the pitch
     * @param pitchTypeCode The pitch type code
     * @param centreXPosition The center X position for the pitch
     * @param centreYPosition The center Y position for the pitch
     * @param length The length of the pitch
     * @param width The width of the pitch
     * @param rotation The rotation of the pitch
     * @param addPitchToSquad Sent as the isAddPitchOnly flag
     * @return The response of the save pitch call.
     */
    public LiveData<SavePitchResponse> savePitchData(int userId, int sessionId, int pitchId, int squadId, String pitchName, int pitchTypeCode,
                                                     double centreXPosition, double centreYPosition, double length, double width, double rotation, boolean addPitchToSquad)
    {
        final MutableLiveData<SavePitchResponse> mutableLiveData = new MutableLiveData<>();

        // Build a JsonObject to send in for our request.
        final JsonObject argumentsJsonObject = new JsonObject();
        //Set the method name
        argumentsJsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_sessionAdminRepository_savePitchData));

        // The caller provides the user id. The view model fills it in from the account manager.
        argumentsJsonObject.addProperty("userID", userId);
        argumentsJsonObject.addProperty("sessionID", sessionId);
        argumentsJsonObject.addProperty("pitchID", pitchId);
        argumentsJsonObject.addProperty("title", pitchName);
        argumentsJsonObject.addProperty("pitchTypeID", pitchTypeCode);
        argumentsJsonObject.addProperty("centreXPosition", centreXPosition);
        argumentsJsonObject.addProperty("centreYPosition", centreYPosition);
        argumentsJsonObject.addProperty("length", length);
        argumentsJsonObject.addProperty("width", width);
        argumentsJsonObject.addProperty("rotation", rotation);
        // The value of addPitchToSquad is sent unchanged as "isAddPitchOnly".
        argumentsJsonObject.addProperty("isAddPitchOnly", addPitchToSquad);
        // Zero means no squad. The "squadID" key is then left out of the request entirely rather
        // than sent as 0.
        if(squadId != 0) {
            argumentsJsonObject.addProperty("squadID", squadId);
        }
        Call<SavePitchResponse> call = sessionAdminService.savePitchData(argumentsJsonObject);
        call.enqueue(RetrofitUtility.createCallback(
                response -> {
                    if (response.isSuccessful()){
                        mutableLiveData.setValue(response.body());
                    }else{
                        mutableLiveData.setValue(null);
                    }
                },
                e -> {
                    mutableLiveData.setValue(null);
                }));

        return mutableLiveData;
    }

    // </editor-fold>
}
