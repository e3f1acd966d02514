/*
 * Builds JSON request bodies for the registration endpoints, sends them through a
 * RegistrationService created from the injected RestClient, and reports each outcome as a
 * LiveData<Boolean>. Each method creates a new MutableLiveData, enqueues the call and returns at
 * once, and the value is set later from the callback, so callers must observe it. An unsuccessful
 * HTTP response and a network failure both give false, so a caller cannot tell a rejection from a
 * lost connection. The "method" property of each body is read from string resources through the
 * application context.
 */
package com.pelsanix.consumer.screens.registration;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.RegistrationType;
import com.pelsanix.consumer.core.enumeration.SportType;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.RegistrationService;

import javax.inject.Inject;

public class RegistrationRepository {

    private final RegistrationService registrationService;

    @Inject
    public RegistrationRepository(RestClient restClient) {
        // The service is created once here and shared by every call on this repository.
        registrationService = restClient.createService(RegistrationService.class);
    }

    public LiveData<Boolean> registerNewUser(String email, String password, String firstName, String surname, String displayName,
                                             long dob, int weight, int position, int nationality, int gender,
                                             boolean agreedTC, int registrationType, String externalUserToken, boolean marketingInfo, int localeID) {

        MutableLiveData<Boolean> newUserLiveData = new MutableLiveData<>();

        JsonObject paramSet = new JsonObject();
        paramSet.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_registerRepository_registerNewUser));
        paramSet.addProperty("email", email);
        paramSet.addProperty("userFirstName", firstName);
        paramSet.addProperty("userLastName", surname);
        paramSet.addProperty("displayName", displayName);
        paramSet.addProperty("dob", dob);
        paramSet.addProperty("weight", weight);
        // The sport is always sent as soccer, whatever the caller passes.
        paramSet.addProperty("sportID", SportType.soccer.getSportId());
        paramSet.addProperty("positionID", position);
        paramSet.addProperty("nationalityID", nationality);
        paramSet.addProperty("genderID", gender);
        paramSet.addProperty("agreedTC", agreedTC);
        paramSet.addProperty("optedInMarketing", marketingInfo);
        // A localeID of 0 or below leaves the property out of the body.
        if (localeID > 0) paramSet.addProperty("localeID", localeID);
        // Facebook and Google registrations send their type and external token but no password.
        // Any other type sends only the password and no registrationType property.
        if (registrationType == RegistrationType.FACEBOOK.getRegistrationType()) {
            paramSet.addProperty("registrationType", RegistrationType.FACEBOOK.getRegistrationType());
            paramSet.addProperty("externalToken", externalUserToken);
        } else if (registrationType == RegistrationType.GOOGLE.getRegistrationType()) {
            paramSet.addProperty("registrationType", RegistrationType.GOOGLE.getRegistrationType());
            paramSet.addProperty("externalToken", externalUserToken);
        } else {
            paramSet.addProperty("password", password);
        }

        registrationService.registerNewUser(paramSet)
                .enqueue(RetrofitUtility.createCallback(
                        response -> newUserLiveData.setValue(response.isSuccessful()),
                        throwable -> newUserLiveData.setValue(false)));

        return newUserLiveData;
    }


    public LiveData<Boolean> validateUserEmail(String usernameEmail) {
        MutableLiveData<Boolean> availabilityLiveData = new MutableLiveData<>();

        JsonObject paramSet = new JsonObject();
        paramSet.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_registerRepository_validateUserEmail));
        paramSet.addProperty("email", usernameEmail); //This is the user entered email
        // The email check always uses the manual type, whatever way the user is registering.
        paramSet.addProperty("registrationType", RegistrationType.MANUAL.getRegistrationType()); //Unless otherwise noted, it's in normal
        paramSet.addProperty("serial", "_");

        LoggingUtility.setIgnoreStatus(paramSet);

        registrationService.validateUserEmail(paramSet)
                .enqueue(RetrofitUtility.createCallback(
                        response -> availabilityLiveData.setValue(response.isSuccessful()),
                        throwable -> availabilityLiveData.setValue(false)));

        return availabilityLiveData;
    }

    /**
     * Gives true only for a successful response whose body is null or differs from the
     * invalid-user string. For example, a 200 response with that string gives false, and a 200
     * response with any other body gives true.
     */
    public LiveData<Boolean> validateExternalSignIn(String token, int externalType) {
        MutableLiveData<Boolean> externalLiveData = new MutableLiveData<>();

        JsonObject paramSet = new JsonObject();
        paramSet.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_registerRepository_validateExternalSignin));
        paramSet.addProperty("token", token);
        paramSet.addProperty("registrationType", externalType);

        LoggingUtility.setIgnoreStatus(paramSet);

        registrationService.validateExternalSignIn(paramSet)
                .enqueue(RetrofitUtility.createCallback(
                        response -> {
                            if (response.isSuccessful()) {
                                String jsonBody = response.body();
                                if (jsonBody != null) {
                                    //The server reports an invalid user in the body of a successful response.
                                    externalLiveData.setValue(!jsonBody.equals("server.error.invalid.user"));
                                } else {
                                    externalLiveData.setValue(true);
                                }
                            } else {
                                // An error status counts as invalid, the same as a failed call.
                                externalLiveData.setValue(false);
                            }
                        },
                        throwable -> externalLiveData.setValue(false)));

        return externalLiveData;
    }

}
