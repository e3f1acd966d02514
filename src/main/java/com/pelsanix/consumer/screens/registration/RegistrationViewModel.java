/*
 * Registration screen's view model, which passes each sign-up, login, consent, lookup and
 * validation request to one of four injected repositories or to ValidationHelper, and returns the
 * result as it comes back. Its fields are filled in the constructor through the application-wide
 * component, so every method depends on that injection having run first. Apart from the injected
 * collaborators it keeps no state. The only value it adds itself is the player id from
 * AppAccountManager, which setProfileImage and getPlayerId use.
 */
package com.pelsanix.consumer.screens.registration;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.google.gson.JsonPrimitive;
import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.GDPRResponse;
import com.pelsanix.consumer.core.models.settings.TermsConditionsResponse;
import com.pelsanix.consumer.core.models.system.LocaleResponse;
import com.pelsanix.consumer.core.models.system.NationalityData;
import com.pelsanix.consumer.core.models.system.PositionData;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.ValidationHelper;
import com.pelsanix.consumer.screens.SystemRepository;
import com.pelsanix.consumer.screens.login.UserRepository;
import com.pelsanix.consumer.screens.settings.SettingsRepository;

import javax.inject.Inject;

public class RegistrationViewModel extends ViewModel {

    /**
     * Sign-up and external-sign-in validation go through this repository, while login, consent and
     * social-login calls go through userRepository instead.
     */
    @Inject
    RegistrationRepository registrationRepository;

    @Inject
    SystemRepository systemRepository;

    @Inject
    SettingsRepository settingsRepository;

    @Inject
    UserRepository userRepository;

    /**
     * The player id is read from here on each call and is never stored in this class.
     */
    @Inject
    AppAccountManager appAccountManager;

    public RegistrationViewModel() {
        // Fills the @Inject fields, and without this line every method below would dereference a
        // null collaborator.
        DependencyInjectionApplication.getComponent().inject(this);
    }

    /**
     * Passes all fifteen registration fields through in the same order, and the repository's
     * Boolean LiveData carries the outcome. The order matters because weight, position,
     * nationality and gender are all ints next to one another, so two swapped arguments would
     * still compile and send the wrong values.
     */
    public LiveData<Boolean> registerNewUser(String email , String password , String firstName , String surname ,
                                             String displayName , long dob , int weight ,
                                             int position , int nationality , int gender , boolean agreedTC ,
                                             int registrationType , String externalUserToken , boolean marketingInfo , int localeID){
        return registrationRepository.registerNewUser(email , password , firstName , surname , displayName , dob ,
                                                     weight , position , nationality , gender ,
                                                     agreedTC , registrationType , externalUserToken , marketingInfo ,
                                                     localeID);
    }

    public LiveData<Boolean> validateUserEmail(String email){
        return registrationRepository.validateUserEmail(email);
    }

    /**
     * Uses the same authentication call as an ordinary login, so a newly registered user can be
     * signed in with the credentials just entered. Unlike the other login methods, the result here
     * is a String LiveData rather than a Boolean.
     */
    public LiveData<String> loginNewUser(String email, String password){
        return userRepository.authenticateUser(email , password);
    }

    public LiveData<GDPRResponse> getAgreementState(){
        return userRepository.getAgreementState();
    }

    /**
     * Both values are forwarded as they are; UserRepository sends agreedMarketing only when no
     * parental email is given.
     */
    public LiveData<Boolean> agreeToLatest(String parentalEmail, boolean agreedMarketing){
        return userRepository.agreeToLatest(parentalEmail , agreedMarketing);
    }

    public LiveData<Boolean> loginNewUserFacebook(String token){
        return userRepository.facebookLogin(token);
    }

    public LiveData<Boolean> loginNewUserGoogle(String token){
        return userRepository.googleLogin(token);
    }

    public LiveData<Boolean> validateExternalSignIn(String accessToken , int registrationSource){
        return registrationRepository.validateExternalSignIn(accessToken , registrationSource);
    }

    public LiveData<NationalityData[]> getNationalities(){
        return systemRepository.getNationalities();
    }

    public LiveData<TermsConditionsResponse> getTermsConditions(){
        return settingsRepository.getTermsConditions();
    }

    /**
     * The photo is attached to whatever player id AppAccountManager holds when this runs, so the
     * order of this call relative to login decides which player receives it.
     */
    public LiveData<JsonPrimitive> setProfileImage(String photoStream){
        return systemRepository.setProfileImage(appAccountManager.getPlayerId() , photoStream);
    }

    public LiveData<LocaleResponse> getAvailableLocales(){
        return systemRepository.getAvailableLocales();
    }

    public LiveData<PositionData[]> getPositions(){
        return systemRepository.getPositions();
    }

    /**
     * These two checks run synchronously through ValidationHelper and, unlike the rest of the
     * class, make no repository call.
     */
    public boolean isEmailValid(String email){
        return ValidationHelper.isEmailValid(email);
    }

    public boolean isPasswordValid(String password){
        return ValidationHelper.isPasswordValid(password);
    }

    public int getPlayerId(){
        return appAccountManager.getPlayerId();
    }
}
