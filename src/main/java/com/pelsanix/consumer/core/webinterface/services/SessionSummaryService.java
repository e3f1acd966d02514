/*
 * Retrofit client for session cards. Both methods post a JsonObject body to the same summary
 * script and differ only in the reply model: SessionCardResponse versus SessionCardsResponse.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.core.models.sessions.SessionCardResponse;
import com.pelsanix.consumer.core.models.sessions.SessionCardsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SessionSummaryService {
    @POST("SessionSummaryManager.php")
    Call<SessionCardResponse> getLatestSessionCard(@Body JsonObject parameters);

    @POST("SessionSummaryManager.php")
    Call<SessionCardsResponse> getSessionCards(@Body JsonObject object);

}
