/*
 * Retrofit client for account sign-up requests, all posting a JsonObject body to the same account
 * script. validateExternalSignIn reads its reply as a plain String; the other two read a boolean.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RegistrationService {
    @POST("AccountService.php")
    Call<Boolean> validateUserEmail(@Body JsonObject object);

    @POST("AccountService.php")
    Call<String> validateExternalSignIn(@Body JsonObject object);

    @POST("AccountService.php")
    Call<Boolean> registerNewUser(@Body JsonObject object);

}
