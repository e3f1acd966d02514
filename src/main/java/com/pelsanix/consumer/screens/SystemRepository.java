/*
 * Wraps the system utility web service. Each public method builds a JSON body whose "method" field
 * names the operation, adds that operation's arguments, enqueues the request and returns a fresh
 * LiveData that is set when the callback runs. Observers see no value until then. A thrown
 * failure, an unsuccessful status or a null body all come out as null, except in setUserLocale,
 * which reports a Boolean. The only state shared between calls is the service proxy built in the
 * constructor.
 */
package com.pelsanix.consumer.screens;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.SportType;
import com.pelsanix.consumer.core.models.system.LocaleResponse;
import com.pelsanix.consumer.core.models.system.NationalityData;
import com.pelsanix.consumer.core.models.system.PositionData;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.SystemUtilService;

import javax.inject.Inject;

import retrofit2.Call;

public class SystemRepository {

    private final SystemUtilService systemUtilService;

    @Inject
    public SystemRepository(RestClient restClient) {
        // The proxy is created once here and reused by every request this instance makes.
        this.systemUtilService = restClient.createService(SystemUtilService.class);
    }

    public LiveData<NationalityData[]> getNationalities() {

        // A new holder for each call, so each caller observes only its own request's outcome.
        final MutableLiveData<NationalityData[]> data = new MutableLiveData<>();

        JsonObject jsonBody = new JsonObject();
        // The operation name is read from string resources and sent in the "method" field; every
        // request in this class uses this body shape.
        jsonBody
            .addProperty(
                    "method",
                    PelsaNixApplication.getAppContext().getString(R.string.api_method_systemRepository_getNationalities)
            );

        Call<NationalityData[]> call = systemUtilService.getNationalities(jsonBody);
        // createCallback gets two handlers: the first receives the response and the second a
        // throwable. Whichever one runs sets a value on the holder.
        call.enqueue(RetrofitUtility.<NationalityData[]>createCallback(
                nationalitiesServiceResponse -> {
                    // call succeeded
                    data.setValue(nationalitiesServiceResponse.isSuccessful() && nationalitiesServiceResponse.body() != null
                            ? nationalitiesServiceResponse.body() : null);
                },
                nationalitiesThrowable -> {
                    // A thrown failure is reported the same way as an unsuccessful or empty
                    // response: null.
                    data.setValue(null);
                }
        ));

        // Returned before the request finishes; the value arrives later through the callback.
        return data;
    }


    public LiveData<PositionData[]> getPositions() {

        final MutableLiveData<PositionData[]> data = new MutableLiveData<>();

        JsonObject jsonBody = new JsonObject();
        jsonBody
                .addProperty(
                        "method",
                        PelsaNixApplication.getAppContext().getString(R.string.api_method_systemRepository_getPositions)
                );
        // The sport is fixed to soccer, so this method never asks for positions of any other
        // sport.
        jsonBody.addProperty("sportID", SportType.soccer.getSportId());

        Call<PositionData[]> call = systemUtilService.getPositions(jsonBody);
        call.enqueue(RetrofitUtility.<PositionData[]>createCallback(
                positionsServiceResponse -> {
                    // call succeeded
                    data.setValue(positionsServiceResponse.isSuccessful() && positionsServiceResponse.body() != null
                            ? positionsServiceResponse.body() : null);
                },
                positionsThrowable -> {
                    data.setValue(null);
                }
        ));

        return data;
    }
    /**
     * Sends the image as the already-encoded string it is given, under "encodedImage"; this method
     * does no encoding of its own.
     */
    public LiveData<JsonPrimitive> setProfileImage(final int playerId, final String encodedImage) {

        final MutableLiveData<JsonPrimitive> data = new MutableLiveData<>();

        JsonObject jsonBody = new JsonObject();
        jsonBody
                .addProperty(
                        "method",
                        PelsaNixApplication.getAppContext().getString(R.string.api_method_systemRepository_setProfileImage)
                );
        jsonBody.addProperty("playerID", playerId);
        jsonBody.addProperty("encodedImage", encodedImage);

        Call<JsonPrimitive> call = systemUtilService.setProfileImage(jsonBody);
        call.enqueue(RetrofitUtility.<JsonPrimitive>createCallback(
                profileImageServiceResponse -> {
                    // call succeeded
                    data.setValue(profileImageServiceResponse.isSuccessful() && profileImageServiceResponse.body() != null
                            ? profileImageServiceResponse.body() : null);
                },
                profileImageThrowable -> {
                    data.setValue(null);
                }
        ));

        return data;
    }

    public LiveData<LocaleResponse> getAvailableLocales() {

        final MutableLiveData<LocaleResponse> data = new MutableLiveData<>();

        JsonObject jsonBody = new JsonObject();
        jsonBody
                .addProperty(
                        "method",
                        PelsaNixApplication.getAppContext().getString(R.string.api_method_systemRepository_getAvailableLocales)
                );

        Call<LocaleResponse> call = systemUtilService.getAvailableLocales(jsonBody);
        call.enqueue(RetrofitUtility.<LocaleResponse>createCallback(
                localeServiceResponse -> {
                    // call succeeded
                    data.setValue(localeServiceResponse.isSuccessful() && localeServiceResponse.body() != null
                            ? localeServiceResponse.body() : null);
                },
                localeThrowable -> {
                    data.setValue(null);
                }
        ));

        return data;
    }

    /**
     * The response body is ignored here: true means a successful HTTP status, and false means an
     * unsuccessful status or a thrown failure.
     */
    public LiveData<Boolean> setUserLocale(final int localeId){

        final MutableLiveData<Boolean> data = new MutableLiveData<>();

        JsonObject jsonBody = new JsonObject();
        jsonBody
                .addProperty(
                        "method",
                        PelsaNixApplication.getAppContext().getString(R.string.api_method_systemRepository_setUserLocale)
                );
        // localeId is sent as given, with no check against any list of locales.
        jsonBody.addProperty("localeID", localeId);

        Call<Boolean> call = systemUtilService.setUserLocale(jsonBody);
        call.enqueue(RetrofitUtility.<Boolean>createCallback(
                localeServiceResponse -> {
                    // call succeeded
                    data.setValue(localeServiceResponse.isSuccessful());
                },
                localeThrowable -> {
                    data.setValue(false);
                }
        ));

        return data;
    }
}
