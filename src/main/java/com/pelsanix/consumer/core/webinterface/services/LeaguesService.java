/*
 * Retrofit client for friend and league requests. Each method posts a JsonObject body to a server
 * script path and returns a Call that runs only when executed or enqueued. Replies are mapped to a
 * typed model, to a raw JsonObject, or to a JsonPrimitive where the server answers with a single
 * value.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelsanix.consumer.core.models.league.FriendSearchResponse;
import com.pelsanix.consumer.core.models.league.LeagueDataResponse;
import com.pelsanix.consumer.core.models.league.LeaguePercentileResponse;
import com.pelsanix.consumer.core.models.league.LeagueSmartCoachResponse;
import com.pelsanix.consumer.core.models.league.NotificationResponse;
import com.pelsanix.consumer.core.models.league.TotwResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LeaguesService {
    @POST("NotificationService.php")
    Call<NotificationResponse> getFriendRequestNotifications(@Body JsonObject object);

    /**
     * A JsonPrimitive reply lets the caller read the single value as a boolean, number or string
     * with the matching getAs method.
     */
    @POST("NotificationService.php")
    Call<JsonPrimitive> respondToFriendRequest(@Body JsonObject object);

    /**
     * Results arrive as a JSON array, mapped into one FriendSearchResponse per element.
     */
    @POST("FriendshipService.php")
    Call<FriendSearchResponse[]> searchUsers(@Body JsonObject object);

    @POST("LeagueManager.php")
    Call<LeagueDataResponse> getLeagueData(@Body JsonObject object);

    @POST("FriendshipService.php")
    Call<JsonObject> sendFriendRequest(@Body JsonObject object);

    @POST("LeagueManager.php")
    Call<LeaguePercentileResponse> getPercentileData(@Body JsonObject object);

    @POST("FriendshipService.php")
    Call<JsonPrimitive> removeFriend(@Body JsonObject object);

    @POST("LeagueManager.php")
    Call<TotwResponse> getTeamOfTheWeek(@Body JsonObject object);

    @POST("LeagueManager.php")
    Call<LeagueSmartCoachResponse> getLeagueSmartCoachMessage(@Body JsonObject object);

}
