/*
 * Settings screen model that passes each request straight to the settings repository, the system
 * repository or the account manager, and returns their LiveData or plain values unchanged. Its
 * three dependencies are injected in the constructor through the application component, so none of
 * them is usable until that call completes. Player-specific calls take the player id from the
 * account manager rather than from the caller, except setProfileData, which sends the id it is
 * given.
 */
package com.pelsanix.consumer.screens.settings;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.google.gson.JsonPrimitive;
import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.settings.ProfileDataResponse;
import com.pelsanix.consumer.core.models.settings.SettingMetric;
import com.pelsanix.consumer.core.models.settings.SettingMetricResponse;
import com.pelsanix.consumer.core.models.settings.SettingsUserDetailsResponse;
import com.pelsanix.consumer.core.models.settings.TermsConditionsResponse;
import com.pelsanix.consumer.core.models.system.LocaleResponse;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.ValidationHelper;
import com.pelsanix.consumer.screens.SystemRepository;

import javax.inject.Inject;

public class SettingsViewModel extends ViewModel {

    /**
     * The Settings repository
     */
    @Inject
    SettingsRepository settingsRepository;

    /**
     * The System Repository
     */
    @Inject
    SystemRepository systemRepository;

    /**
     * The App Account Manager
     */
    @Inject
    AppAccountManager appAccountManager;

    /**
     * Constructor
     */
    public SettingsViewModel() {
        super();

        // The constructor takes no arguments, so the fields stay null until this line runs. The
        // application component must already be set up.
        DependencyInjectionApplication.getComponent().inject(this);
    }

    /**
     * Set the user privacy
     *
     * @return Whether was successful or not
     */
    public LiveData<Boolean> setUserPrivacy( boolean isPrivate ) {
        return settingsRepository.setUserPrivacy(isPrivate);
    }

    /**
     * Set password
     *
     * @param oldPassword The old password
     * @param newPassword The new password
     *
     * @return Whether was success or not
     */
    public LiveData<Boolean> setPassword( String oldPassword, String newPassword ) {
        return settingsRepository.setPassword(oldPassword, newPassword);
    }

    /**
     * Gets the users account details
     *
     * @return The user account details
     */
    public LiveData<SettingsUserDetailsResponse> getUserAccountDetails() {
        return settingsRepository.getUserAccountDetails();
    }

    /**
     * Gets profile data
     *
     * @return The profile data
     */
    public LiveData<ProfileDataResponse> getProfileData() {
        // The player is the one stored by the account manager, not an id chosen by the caller.
        return settingsRepository.getProfileData(getPlayerID());
    }

    /**
     * Sets the profile data
     *
     * @return Whether or not was a success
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
        // Passes the caller's playerID unchanged, and it may differ from getPlayerID. All thirteen
        // values go to the repository in the same order.
        return settingsRepository.setProfileData(playerID, displayName, firstName, surname, dob, weight, primarySportID, positionID, genderID, nationalityID, minHR, maxHR, proPlayerID);
    }

    public LiveData<Boolean> updateUserAccountDetails( String firstName, String lastName, String displayName ) {
        return settingsRepository.updateUserAccountDetails(firstName, lastName, displayName);
    }

    public LiveData<SettingMetricResponse> getUserMetricUnits() {
        return settingsRepository.getUserMetricUnits();
    }

    public LiveData<Boolean> setUserMetricUnits(SettingMetric[] metrics) {
        return settingsRepository.setUserMetricUnits(metrics);
    }

    public LiveData<TermsConditionsResponse> getTermsConditions() {
        return settingsRepository.getTermsConditions();
    }

    /**
     * The image goes to the system repository with the account's player id. The LiveData carries
     * the raw JSON value from that call.
     */
    public LiveData<JsonPrimitive> setProfileImage(String profileImage) {
        return systemRepository.setProfileImage(appAccountManager.getPlayerId(), profileImage);
    }

    public LiveData<LocaleResponse> getAvailableLocales() {
        return systemRepository.getAvailableLocales();
    }

    /**
     * Delegates to the system repository with the given locale id. The id is not checked here.
     */
    public LiveData<Boolean> setUserLocale(int localeId) {
        return systemRepository.setUserLocale(localeId);
    }

    /**
     * Returns whatever the account manager reports for removing the stored account. This method
     * makes no request.
     */
    public boolean logoutUser() {
        return appAccountManager.removeUserAccount();
    }

    public int getPlayerID() {
        return appAccountManager.getPlayerId();
    }

    /**
     * The URL is built by a static helper from the current player id, and nothing is fetched.
     */
    public String getPlayerImageUrl() {
        return AppAccountManager.getPlayerProfileImageURL(appAccountManager.getPlayerId());
    }

    /**
     * Checks locally through the validation helper, with no request.
     */
    public boolean isPasswordValid( String password ) {
        return ValidationHelper.isPasswordValid(password);
    }

    /**
     * Read from the stored account on each call, so the result follows any change made through the
     * account manager.
     */
    public boolean isTeamUser() {
        return appAccountManager.getIsTeam();
    }

    public boolean isExternalLogin() {
        return appAccountManager.getIsExternalLogin();
    }
}
