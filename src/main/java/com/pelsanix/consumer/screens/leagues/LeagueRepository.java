/*
 * Wraps the leagues web service, with every method following the same pattern. Each builds a JSON
 * body whose "method" names the operation, adds the arguments, enqueues the request and returns a
 * new LiveData that the callback sets once. On a successful status the body is passed through as
 * it is, so observers can still get null when the reply has no body. Unsuccessful statuses and
 * thrown failures also give null. The service proxy built in the constructor is the only state
 * shared between calls.
 */
package com.pelsanix.consumer.screens.leagues;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.league.FriendSearchResponse;
import com.pelsanix.consumer.core.models.league.LeagueDataResponse;
import com.pelsanix.consumer.core.models.league.LeaguePercentileResponse;
import com.pelsanix.consumer.core.models.league.LeagueSmartCoachResponse;
import com.pelsanix.consumer.core.models.league.NotificationResponse;
import com.pelsanix.consumer.core.models.league.TotwResponse;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.LeaguesService;

import javax.inject.Inject;

import retrofit2.Call;

public class LeagueRepository {

    /**
     * Built once in the constructor and used by every request of this instance.
     */
    private final LeaguesService _leagueService;

    @Inject
    public LeagueRepository(RestClient restClient) {
        _leagueService = restClient.createService(LeaguesService.class);
    }

    /**
     * leagueType is a LeagueType value, sent as the "leagueType" field.
     */
    public LiveData<LeagueDataResponse> getLeagueData(int playerId, int leagueType) {

        // A fresh holder for each call, so results of separate requests never overwrite each
        // other.
        final MutableLiveData<LeagueDataResponse> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(
                "method",
                PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_getLeagueData)
        );
        jsonObject.addProperty("playerID", playerId);
        // leagueType is sent unchanged; no range check is done here.
        jsonObject.addProperty("leagueType", leagueType);

        Call<LeagueDataResponse> call = _leagueService.getLeagueData(jsonObject);
        // The success handler checks only the status, not the body, so a successful reply with no
        // body still yields null.
        call.enqueue(RetrofitUtility.<LeagueDataResponse>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    // A thrown failure and an unsuccessful status look the same to observers: both
                    // give null.
                    result.setValue(null);
                }
        ));

        // Returned at once; observers get the value when the request completes, and nothing before
        // that.
        return result;
    }

    /**
     * Uses the same operation name as getLeagueData but sends "friendRankings" in place of
     * "leagueType", so the two requests differ only in that field.
     */
    public LiveData<LeagueDataResponse> getFriendLeagueData(int playerId, boolean friendRankings) {

        final MutableLiveData<LeagueDataResponse> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(
                "method",
                PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_getLeagueData)
        );
        jsonObject.addProperty("playerID", playerId);
        jsonObject.addProperty("friendRankings", friendRankings);

        _leagueService.getLeagueData(jsonObject);
        Call<LeagueDataResponse> call = _leagueService.getLeagueData(jsonObject);
        call.enqueue(RetrofitUtility.<LeagueDataResponse>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    result.setValue(null);
                }
        ));

        return result;
    }

    /**
     * The body carries only the operation name and the friend id.
     */
    public LiveData<JsonPrimitive> removeFriend(int friendId){
        final MutableLiveData<JsonPrimitive> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(
                "method",
                PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_removeFriend)
        );

        jsonObject.addProperty("friendID", friendId);

        Call<JsonPrimitive> call = _leagueService.removeFriend(jsonObject);
        call.enqueue(RetrofitUtility.<JsonPrimitive>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    result.setValue(null);
                }
        ));

        return result;
    }

    /**
     * filter is put in the body as given; with a null filter, Gson's addProperty stores a JSON
     * null.
     */
    public LiveData<FriendSearchResponse[]> searchUsers(String filter){
        final MutableLiveData<FriendSearchResponse[]> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(
                "method",
                PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_searchUsers)
        );

        jsonObject.addProperty("filter", filter);

        Call<FriendSearchResponse[]> call = _leagueService.searchUsers(jsonObject);
        call.enqueue(RetrofitUtility.<FriendSearchResponse[]>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    result.setValue(null);
                }
        ));

        return result;
    }

    /**
     * Returns the whole JSON object reply rather than a typed model, so callers read its fields
     * themselves.
     */
    public LiveData<JsonObject> sendFriendRequest(int userId){
        final MutableLiveData<JsonObject> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(
                "method",
                PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_sendFriendRequest)
        );

        jsonObject.addProperty("userID", userId);

        Call<JsonObject> call = _leagueService.sendFriendRequest(jsonObject);
        call.enqueue(RetrofitUtility.<JsonObject>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    result.setValue(null);
                }
        ));

        return result;
    }

    /**
     * Sends the user id under "userID" with the operation name from the getNotifications string,
     * and returns the reply typed as NotificationResponse.
     */
    public LiveData<NotificationResponse> getFriendRequestNotifications(int userId){
        final MutableLiveData<NotificationResponse> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(
                "method",
                PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_getNotifications)
        );
        jsonObject.addProperty("userID", userId);

        Call<NotificationResponse> call = _leagueService.getFriendRequestNotifications(jsonObject);
        call.enqueue(RetrofitUtility.<NotificationResponse>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    result.setValue(null);
                }
        ));

        return result;
    }

    /**
     * Both arguments go into the body: notificationID, and confirmed as a JSON boolean. The
     * operation name comes from the api_method_leagueRepository_performed string.
     */
    public LiveData<JsonPrimitive> respondToFriendRequest(int notificationId, boolean confirmed){
        final MutableLiveData<JsonPrimitive> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(
                "method",
                PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_performed)
        );

        jsonObject.addProperty("notificationID", notificationId);
        jsonObject.addProperty("confirmed", confirmed);

        Call<JsonPrimitive> call = _leagueService.respondToFriendRequest(jsonObject);
        call.enqueue(RetrofitUtility.<JsonPrimitive>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    result.setValue(null);
                }
        ));

        return result;
    }

    /**
     * Sends only the player id; the result follows the same null rules as the rest of the class.
     */
    public LiveData<LeagueSmartCoachResponse> getLeagueSmartCoachMessage(int playerId){
        final MutableLiveData<LeagueSmartCoachResponse> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(
                "method",
                PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_getSmartCoachMessage)
        );
        jsonObject.addProperty("playerID", playerId);

        Call<LeagueSmartCoachResponse> call = _leagueService.getLeagueSmartCoachMessage(jsonObject);
        call.enqueue(RetrofitUtility.<LeagueSmartCoachResponse>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    result.setValue(null);
                }
        ));

        return result;
    }

    /**
     * Keyed by a league id rather than a player id, unlike getLeagueData.
     */
    public LiveData<TotwResponse> getTeamOfTheWeek(int leagueId){
        final MutableLiveData<TotwResponse> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty(
                "method",
                PelsaNixApplication.getAppContext().getString(R.string.api_method_leagueRepository_getTeamOfTheWeek)
        );

        jsonObject.addProperty("leagueID", leagueId);

        Call<TotwResponse> call = _leagueService.getTeamOfTheWeek(jsonObject);
        call.enqueue(RetrofitUtility.<TotwResponse>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    result.setValue(null);
                }
        ));

        return result;
    }

    /**
     * Sends the same playerID and leagueType fields as getLeagueData, but through the service's
     * percentile call.
     */
    public LiveData<LeaguePercentileResponse> getPercentileData(int playerId, int leagueType){
        final MutableLiveData<LeaguePercentileResponse> result = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();

        // Here the operation name is a literal in the code, not a string resource, so changing it
        // means editing this line.
        jsonObject.addProperty("method", "getPercentile");
        jsonObject.addProperty("playerID", playerId);
        jsonObject.addProperty("leagueType", leagueType);

        Call<LeaguePercentileResponse> call = _leagueService.getPercentileData(jsonObject);
        call.enqueue(RetrofitUtility.<LeaguePercentileResponse>createCallback(
                response -> {
                    // call succeeded
                    result.setValue(response.isSuccessful() ? response.body() : null);
                },
                throwable -> {
                    result.setValue(null);
                }
        ));

        return result;
    }
}
