/*
 * Fetches session cards for a player from the session summary web service. Each method builds a
 * JSON body with a "method" name and "playerID" and enqueues the call asynchronously. It returns a
 * new MutableLiveData right away and sets its value later, when the callback runs. A successful
 * response sets the parsed body, while an unsuccessful HTTP response or a call error sets null.
 * Every call creates its own LiveData, so observers of an earlier result never see later fetches.
 */
package com.pelsanix.consumer.screens.sessions;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.core.models.sessions.SessionCardResponse;
import com.pelsanix.consumer.core.models.sessions.SessionCardsResponse;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.SessionSummaryService;

import javax.inject.Inject;

import retrofit2.Call;

public class SessionSummaryRepository {
    private final SessionSummaryService _sessionSummaryService;

    @Inject
    public SessionSummaryRepository(RestClient client) {
        // The service is created once per repository and reused for every request.
        this._sessionSummaryService = client.createService(SessionSummaryService.class);
    }

    public LiveData<SessionCardsResponse> getSessionCards(int playerId) {
        MutableLiveData<SessionCardsResponse> result = new MutableLiveData<>();

        JsonObject body = new JsonObject();
        body.addProperty("method", "getSessionCards");
        body.addProperty("playerID", playerId);
        Call<SessionCardsResponse> call = _sessionSummaryService.getSessionCards(body);
        call.enqueue(RetrofitUtility.createCallback(response -> {
            // setValue has to run on the main thread, so the callback from RetrofitUtility must be
            // delivered there. Observers cannot tell an HTTP error from a network failure, since
            // both give null.
            result.setValue(response.isSuccessful() ? response.body() : null);
        }, e -> {
            result.setValue(null);
        }));

        // Returned before the request completes. Observers receive nothing until the callback sets
        // a value.
        return result;

    }

    public LiveData<SessionCardResponse> getLatestSessionCard(int playerId) {
        MutableLiveData<SessionCardResponse> result = new MutableLiveData<>();

        JsonObject body = new JsonObject();
        body.addProperty("method", "getLatestSessionCard");
        body.addProperty("playerID", playerId);
        Call<SessionCardResponse> call = _sessionSummaryService.getLatestSessionCard(body);
        call.enqueue(RetrofitUtility.createCallback(response -> {
            // Same handling as the card list: the body on success, null otherwise.
            result.setValue(response.isSuccessful() ? response.body() : null);
        }, e -> {
            result.setValue(null);
        }));

        return result;
    }
}
