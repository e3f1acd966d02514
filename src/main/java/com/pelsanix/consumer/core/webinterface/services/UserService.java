/*
 * Retrofit client for server lookup, login, agreements and password reset. Each method posts a
 * JsonObject body and returns a Call.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.core.models.GDPRResponse;
import com.pelsanix.consumer.core.models.user.UserResponse;
import com.pelsanix.consumer.core.models.user.UserServer;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserService {
    /**
     * An absolute URL makes Retrofit ignore the base URL for this request only, while the other
     * paths still resolve against the base.
     */
    @POST("https://go.service.example/api/webinterface/UtilService.php")
    Call<UserServer> getUserServer(@Body JsonObject object);

    @POST("Login.php")
    Call<UserResponse> authenticateUser(@Body JsonObject object);

    @POST("UserAgreementsService.php")
    Call<GDPRResponse> getAgreementState(@Body JsonObject parameters);

    @POST("UserAgreementsService.php")
    Call<Boolean> agreeToLatest(@Body JsonObject parameters);

    @POST("AccountService.php")
    Call<Boolean> requestPasswordReset(@Body JsonObject parameters);
}
