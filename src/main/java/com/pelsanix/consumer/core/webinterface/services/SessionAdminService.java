/*
 * Retrofit client for editing and deleting sessions, posting JsonObject bodies to two server
 * scripts. Each method returns a Call that sends nothing until executed or enqueued.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.core.models.session_admin.PositionalData;
import com.pelsanix.consumer.core.models.session_admin.SavePitchResponse;
import com.pelsanix.consumer.core.models.session_admin.SessionDetailsResponse;
import com.pelsanix.consumer.core.models.session_admin.SessionSplitActivity;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SessionAdminService {

    /**
     * Although named as a setter, this call expects a JSON array back, mapped into
     * SessionSplitActivity[].
     */
    @POST("SessionGroupsService.php")
    Call<SessionSplitActivity[]> setSessionDetails(@Body JsonObject object);

    @POST("SessionGroupsService.php")
    Call<SessionDetailsResponse> getSessionDetails(@Body JsonObject object);

    @POST("SessionSummaryManager.php")
    Call<PositionalData> getPositionalData(@Body JsonObject object);

    @POST("SessionSummaryManager.php")
    Call<SavePitchResponse> savePitchData(@Body JsonObject object);

    /**
     * The reply is read as a bare boolean. A Call is one-shot, so a retry needs clone().
     */
    @POST("SessionSummaryManager.php")
    Call<Boolean> deleteSession(@Body JsonObject object);
}
