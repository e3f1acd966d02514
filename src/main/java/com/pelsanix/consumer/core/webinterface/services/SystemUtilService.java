/*
 * Retrofit client for lookup lists and for locale or profile-image updates. The lists come back as
 * JSON arrays mapped into model arrays.
 */
package com.pelsanix.consumer.core.webinterface.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelsanix.consumer.core.models.system.LocaleResponse;
import com.pelsanix.consumer.core.models.system.NationalityData;
import com.pelsanix.consumer.core.models.system.PositionData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SystemUtilService {
    @POST("UtilService.php")
    Call<NationalityData[]> getNationalities(@Body JsonObject object);

    @POST("UtilService.php")
    Call<LocaleResponse> getAvailableLocales(@Body JsonObject object);

    @POST("UtilService.php")
    Call<PositionData[]> getPositions(@Body JsonObject object);

    /**
     * The locale and profile-image updates go to other scripts, not to the utility script the
     * lookups use.
     */
    @POST("MobileAppService.php")
    Call<Boolean> setUserLocale(@Body JsonObject object);

    @POST("ProfileManager.php")
    Call<JsonPrimitive> setProfileImage(@Body JsonObject object);

}
