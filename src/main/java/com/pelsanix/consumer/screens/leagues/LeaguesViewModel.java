/*
 * Gives the leagues screens one view model over the league repository, with its dependencies
 * filled in by the injection component during construction. Most methods pass their arguments
 * straight to the repository. A few add the signed-in user or player id from the account manager,
 * and notifications() reshapes the friend-request response into a list or null.
 */
package com.pelsanix.consumer.screens.leagues;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.league.FriendSearchResponse;
import com.pelsanix.consumer.core.models.league.LeagueDataResponse;
import com.pelsanix.consumer.core.models.league.LeaguePercentileResponse;
import com.pelsanix.consumer.core.models.league.LeagueSmartCoachResponse;
import com.pelsanix.consumer.core.models.league.NotificationResponse;
import com.pelsanix.consumer.core.models.league.TotwResponse;
import com.pelsanix.consumer.core.models.league.UserNotification;
import com.pelsanix.consumer.core.utility.AppAccountManager;

import java.util.Arrays;
import java.util.LinkedList;

import javax.inject.Inject;

public class LeaguesViewModel extends ViewModel {

    @Inject LeagueRepository _leagueRepository;
    @Inject AppAccountManager appAccountManager;

    /**
     * Injection runs in the constructor, so both fields are set before any method can be called.
     */
    public LeaguesViewModel() {
        DependencyInjectionApplication.getComponent().inject(this);
    }

    /**
     * Uses the user id, not the player id; the two come from separate account-manager getters.
     */
    public LiveData<LinkedList<UserNotification>> notifications() {
        int userId = getActiveUserId();

        LiveData<NotificationResponse> notificationResponse = _leagueRepository.getFriendRequestNotifications(userId);

        // A missing response, a missing array or an empty array all map to null, which
        // LeaguesActivity treats as a signal to hide its overlay. Otherwise, three notifications,
        // for example, become a three-element list in server order.
        return Transformations.map(notificationResponse, response -> {
            if(response == null || response.notifications == null || response.notifications.length <= 0) return null;

            return new LinkedList<>(Arrays.asList(response.notifications));
        });
    }

    public LiveData<LeagueDataResponse> getLeagueData(int playerId, int leagueType) {
        return _leagueRepository.getLeagueData(playerId, leagueType);
    }

    public LiveData<LeagueDataResponse> getFriendLeagueData(int playerId, boolean friendRankings) {
        return _leagueRepository.getFriendLeagueData(playerId, friendRankings);
    }

    public LiveData<JsonPrimitive> removeFriend(int friendId) {
        return _leagueRepository.removeFriend(friendId);
    }

    public LiveData<FriendSearchResponse[]> searchUsers(String query) {
        return _leagueRepository.searchUsers(query);
    }

    public LiveData<JsonObject> sendFriendRequest(int userId) {
        return _leagueRepository.sendFriendRequest(userId);
    }

    /**
     * Unmapped form of notifications(): the caller supplies the user id and gets the raw response.
     */
    public LiveData<NotificationResponse> getFriendRequestNotifications(int userId) {
        return _leagueRepository.getFriendRequestNotifications(userId);
    }
    public LiveData<JsonPrimitive> respondToFriendRequest(int notificationId, boolean confirmed) {
        return _leagueRepository.respondToFriendRequest(notificationId, confirmed);
    }

    /**
     * The player id is read from the account manager each time this is called.
     */
    public LiveData<LeagueSmartCoachResponse> getLeagueSmartCoachMessage() {
        return _leagueRepository.getLeagueSmartCoachMessage(getActivePlayerId());
    }

    public LiveData<TotwResponse> getTeamOfTheWeek(int leagueId) {
        return _leagueRepository.getTeamOfTheWeek(leagueId);
    }

    public LiveData<LeaguePercentileResponse> getPercentileData(int leagueType) {
        // Adds the active player id, so callers pass only the league type.
        return _leagueRepository.getPercentileData(getActivePlayerId(), leagueType);
    }

    public int getActivePlayerId() {
        return appAccountManager.getPlayerId();
    }

    public int getActiveUserId() {
        return appAccountManager.getUserId();
    }
}
