/*
 * Retrofit client for profile, account and preference settings, posting JsonObject bodies to three
 * server scripts. Reads return typed models, while writes read back a bare boolean, so their reply
 * carries no data beyond that one value.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.core.models.settings.ProfileDataResponse;
import com.pelsanix.consumer.core.models.settings.SettingMetricResponse;
import com.pelsanix.consumer.core.models.settings.SettingsUserDetailsResponse;
import com.pelsanix.consumer.core.models.settings.TermsConditionsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SettingsService {
    @POST("ProfileManager.php")
    Call<ProfileDataResponse> getProfileData(@Body JsonObject parameters);

    @POST("ProfileManager.php")
    Call<Boolean> setProfileData(@Body JsonObject parameters);

    /**
     * Unlike the other reads here, getTermsConditions posts to the utility script.
     */
    @POST("UtilService.php")
    Call<TermsConditionsResponse> getTermsConditions(@Body JsonObject parameters);

    @POST("UserService.php")
    Call<SettingsUserDetailsResponse> getUserAccountDetails(@Body JsonObject parameters);

    @POST("UserService.php")
    Call<Boolean> updateUserAccountDetails(@Body JsonObject parameters);

    /**
     * Six methods here share this path, so the path alone does not tell them apart.
     */
    @POST("UserService.php")
    Call<Boolean> setPassword(@Body JsonObject parameters);

    @POST("UserService.php")
    Call<SettingMetricResponse> getUserMetricUnits(@Body JsonObject parameters);

    @POST("UserService.php")
    Call<Boolean> setUserMetricUnits(@Body JsonObject parameters);

    @POST("UserService.php")
    Call<Boolean> setUserPrivacy(@Body JsonObject parameters);

}
