/*
 * Wraps the settings web service. Each public method builds a Gson JSON body, enqueues an
 * asynchronous Retrofit call and returns a fresh LiveData that is filled once the call ends. Every
 * body carries a "method" property read from a string resource through the application context,
 * plus the fields for that call. Boolean operations report only whether the HTTP response was
 * successful. Fetch operations post the parsed body on success or null on any failure, so callers
 * must observe the returned LiveData rather than expect a value when the method returns.
 */
package com.pelsanix.consumer.screens.settings;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.settings.ProfileDataResponse;
import com.pelsanix.consumer.core.models.settings.SettingMetric;
import com.pelsanix.consumer.core.models.settings.SettingMetricResponse;
import com.pelsanix.consumer.core.models.settings.SettingsUserDetailsResponse;
import com.pelsanix.consumer.core.models.settings.TermsConditionsResponse;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.SettingsService;

import javax.inject.Inject;

import retrofit2.Call;

public class SettingsRepository {

    /**
     * Built once in the constructor from the rest client and shared by every request this
     * repository makes.
     */
    private final SettingsService settingsService;

    /**
     * Constructor
     *
     * @param restClient The rest client
     */
    @Inject
    public SettingsRepository(RestClient restClient) {
        this.settingsService = restClient.createService(SettingsService.class);
    }

    /**
     * Sets the user privacy
     *
     * @return A live data response of whether was success or failure
     */
    public LiveData<Boolean> setUserPrivacy( boolean isPrivate ) {
        // Each call gets its own LiveData, so observers of an earlier call are not told about
        // later ones. It holds no value until the callback fires.
        final MutableLiveData<Boolean> setUserPrivacyResponse = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();
        // The operation name comes from a string resource, so the application context must be
        // available before any request is made.
        jsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_settingsRepository_setUserPrivacy));
        jsonObject.addProperty("isPrivate", isPrivate );

        Call<Boolean> setUserPrivacyRequest = settingsService.setUserPrivacy(jsonObject);

        // The result is true only for a successful HTTP status. The Boolean body the server
        // returns is never read, so a successful reply whose body is false still yields true. A
        // network or conversion failure yields false.
        setUserPrivacyRequest.enqueue(RetrofitUtility.createCallback(response -> setUserPrivacyResponse.setValue(response.isSuccessful()), err -> setUserPrivacyResponse.setValue(false)));

        return setUserPrivacyResponse;
    }

    /**
     * Sends the old and new passwords together in one body. As in setUserPrivacy, the result
     * reflects only the HTTP status.
     */
    public LiveData<Boolean> setPassword( String oldPassword, String newPassword ) {
        final MutableLiveData<Boolean> setPassword = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_setPassword));
        jsonObject.addProperty("oldPassword", oldPassword );
        jsonObject.addProperty("newPassword", newPassword );

        Call<Boolean> setPasswordCall = settingsService.setPassword(jsonObject);

        setPasswordCall.enqueue(RetrofitUtility.createCallback(response -> setPassword.setValue(response.isSuccessful()), err -> setPassword.setValue(false)));

        return setPassword;
    }

    /**
     * The body holds no user id, only the method name.
     */
    public LiveData<SettingsUserDetailsResponse> getUserAccountDetails() {
        final MutableLiveData<SettingsUserDetailsResponse> getUserAccountDetails = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_getUserAccountDetails));

        Call<SettingsUserDetailsResponse> getUserAccountDetailsCall = settingsService.getUserAccountDetails(jsonObject);

        // Null stands for both a non-successful status and a failed call, so observers cannot tell
        // them apart. A successful reply with an empty body also gives null.
        getUserAccountDetailsCall.enqueue(RetrofitUtility.createCallback(response -> getUserAccountDetails.setValue(response.isSuccessful() ? response.body() : null), error -> getUserAccountDetails.setValue(null)));

        return getUserAccountDetails;
    }

    /**
     * Unlike the account details request, this one names the player explicitly by playerID.
     */
    public LiveData<ProfileDataResponse> getProfileData( int playerID ) {
        final MutableLiveData<ProfileDataResponse> getProfileDataResponse = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_getProfileData));
        jsonObject.addProperty("playerID", playerID);

        Call<ProfileDataResponse> getProfileDataRequest = settingsService.getProfileData(jsonObject);

        getProfileDataRequest.enqueue(RetrofitUtility.createCallback(response -> getProfileDataResponse.setValue(response.isSuccessful() ? response.body() : null), error -> getProfileDataResponse.setValue(null) ));

        return getProfileDataResponse;
    }

    /**
     * Sends the full profile in one request, so every field must be supplied even when only one
     * changes. dob goes out as the long it was given, with no conversion here.
     */
    public LiveData<Boolean> setProfileData( int playerID,
                                             String displayName,
                                             String firstName,
                                             String surname,
                                             long dob,
                                             int weight,
                                             int primarySportID,
                                             int positionID,
                                             int genderID,
                                             int nationalityID,
                                             int minHR,
                                             int maxHR,
                                             int proPlayerID ) {
        final MutableLiveData<Boolean> setProfileDataResponse = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_setProfileData));
        jsonObject.addProperty("playerID", playerID);
        jsonObject.addProperty("displayName", displayName);
        jsonObject.addProperty("firstName", firstName );
        jsonObject.addProperty("surname", surname );
        jsonObject.addProperty("dob", dob);
        jsonObject.addProperty("weight", weight);
        jsonObject.addProperty("primarySportID", primarySportID);
        jsonObject.addProperty("positionID", positionID);
        jsonObject.addProperty("genderID", genderID);
        jsonObject.addProperty("nationalityID", nationalityID);
        jsonObject.addProperty("minHR", minHR);
        jsonObject.addProperty("maxHR", maxHR);
        // playerCompareTypeID and defaultPitchID are not parameters. Every call sends 1 and 8 for
        // them, whatever the caller passes.
        jsonObject.addProperty("playerCompareTypeID", 1);
        jsonObject.addProperty("proPlayerID", proPlayerID);
        jsonObject.addProperty("defaultPitchID", 8);

        Call<Boolean> setProfileDataRequest = settingsService.setProfileData(jsonObject);

        // As with the other setters, true means a successful HTTP status, and false means a
        // non-successful status or a failed call.
        setProfileDataRequest.enqueue(RetrofitUtility.createCallback(response -> setProfileDataResponse.setValue(response.isSuccessful()), error -> setProfileDataResponse.setValue(false)));

        return setProfileDataResponse;
    }

    /**
     * The body key here is lastName, while setProfileData sends surname. The two requests keep
     * their own key names as written.
     */
    public LiveData<Boolean> updateUserAccountDetails( String firstName, String lastName, String displayName ) {
        final MutableLiveData<Boolean> updateUserAccountDetailsResponse = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_updateUserAccountDetails));
        jsonObject.addProperty("firstName", firstName );
        jsonObject.addProperty("lastName", lastName );
        jsonObject.addProperty("displayName", displayName );

        Call<Boolean> setUserDetailsRequest = settingsService.updateUserAccountDetails(jsonObject);

        setUserDetailsRequest.enqueue(RetrofitUtility.createCallback(response -> updateUserAccountDetailsResponse.setValue(response.isSuccessful()), error -> updateUserAccountDetailsResponse.setValue(false)));

        return updateUserAccountDetailsResponse;
    }

    /**
     * Fetches the user's unit choices. Null means the call failed or the status was not
     * successful.
     */
    public LiveData<SettingMetricResponse> getUserMetricUnits() {
        final MutableLiveData<SettingMetricResponse> getUserMetricUnitsResponse = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_getUserMetricUnits));

        Call<SettingMetricResponse> getUserMetricUnitsRequest = settingsService.getUserMetricUnits(jsonObject);

        getUserMetricUnitsRequest.enqueue(RetrofitUtility.createCallback(response -> getUserMetricUnitsResponse.setValue(response.isSuccessful() ? response.body() : null), err -> getUserMetricUnitsResponse.setValue(null)));

        return getUserMetricUnitsResponse;
    }

    /**
     * Converts each metric to an object holding its unitID and metricID, in array order. For two
     * metrics the body holds "metricUnits": [{"unitID":a,"metricID":b},{"unitID":c,"metricID":d}].
     * An empty array sends an empty list, and a null array throws in the loop before any request
     * is made.
     */
    public LiveData<Boolean> setUserMetricUnits(SettingMetric[] metrics) {
        final MutableLiveData<Boolean> setUserMetricUnitsResponse = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_setUserMetricUnits));

        JsonArray metricUnitsArray = new JsonArray();

        for( SettingMetric metric : metrics ) {
            JsonObject jsonMetricUnit = new JsonObject();
            jsonMetricUnit.addProperty("unitID", metric.unitID);
            jsonMetricUnit.addProperty("metricID", metric.metricID);

            metricUnitsArray.add(jsonMetricUnit);
        }

        jsonObject.add("metricUnits", metricUnitsArray);

        Call<Boolean> setUserMetricUnitsRequest = settingsService.setUserMetricUnits(jsonObject);

        setUserMetricUnitsRequest.enqueue(RetrofitUtility.createCallback(response -> setUserMetricUnitsResponse.setValue(response.isSuccessful()),
                                                                              error -> setUserMetricUnitsResponse.setValue(false)));

        return setUserMetricUnitsResponse;
    }

    /**
     * The body holds only the method name. The parsed terms arrive in the LiveData, or null on any
     * failure.
     */
    public LiveData<TermsConditionsResponse> getTermsConditions() {
        final MutableLiveData<TermsConditionsResponse> getTermsConditionsResponse = new MutableLiveData<>();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_settingRepository_getTermsConditions));

        Call<TermsConditionsResponse> getTermsConditionsRequest = settingsService.getTermsConditions(jsonObject);

        getTermsConditionsRequest.enqueue(RetrofitUtility.createCallback(response -> getTermsConditionsResponse.setValue(response.isSuccessful() ? response.body() : null),
                                                                               error -> getTermsConditionsResponse.setValue(null)));

        return getTermsConditionsResponse;
    }

}
