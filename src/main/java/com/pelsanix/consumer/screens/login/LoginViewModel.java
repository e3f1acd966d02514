package com.pelsanix.consumer.screens.login;

import android.arch.lifecycle.LifecycleActivity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;
import android.view.View;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.GDPRResponse;
import com.pelsanix.consumer.core.models.user.UserServer;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.ValidationHelper;

import javax.inject.Inject;

/**
 * Wraps UserRepository and AppAccountManager for the login screens; dependencies are injected in
 * the constructor.
 */
public class LoginViewModel extends ViewModel {

    @Inject
    UserRepository userRepository;

    @Inject
    AppAccountManager appAccountManager;

    public LoginViewModel(){
        DependencyInjectionApplication.getComponent().inject(this);
    }

    /**
     * Decides whether the user should proceed to the main view or remain on login
     * @param activity The activity that uses this view model.
     */
    public LiveData<Boolean> proceedIfAlreadyLoggedIn(LifecycleActivity activity){
        // Exactly one value is posted on each path. After a successful token login, a failed
        // server lookup (a null UserServer) counts as not logged in.
        MutableLiveData<Boolean> response = new MutableLiveData<>();
        if(this.appAccountManager.userExists()){
            // attempt to login with locally cached auth cookies
            AnimationUtility.displayLoadingOverlay(activity, View.VISIBLE, 0.5f, 200);
            // Null credentials make the repository try the locally stored session.
            attemptLoginWithToken().observe(activity, errorResponse -> {
                AnimationUtility.displayLoadingOverlay(activity, View.GONE, 0.5f, 200);
                // if the cookie doesnt exist it will fail
                // show the activity instead, otherwise return to
                // the main activity
                if(TextUtils.isEmpty(errorResponse)){
                    String username = this.appAccountManager.getEmail();
                    // With no stored email the server lookup is skipped, and the login is still
                    // reported as successful.
                    if(username != null) {
                        getUserServer(username).observe(activity, (UserServer userServer) -> {
                            if(userServer != null) {
                                // Update global server reference
                                PelsaNixApplication.setUserServer(userServer);
                                forceHostUpdate();
                                response.setValue(true);
                            }
                            else {
                                response.setValue(false);
                            }
                        });
                    }
                    else {
                        response.setValue(true);
                    }
                }
                else{
                    response.setValue(false);
                }
            });
        }
        else {
            response.setValue(false);
        }

        return response;
    }

    public LiveData<GDPRResponse> getAgreementState(){ return this.userRepository.getAgreementState(); }

    public LiveData<Boolean> agreeToLatest(String parentEmail, boolean marketingCommunication) { return this.userRepository.agreeToLatest(parentEmail, marketingCommunication); }

    /**
     * Attempts to login with the username and password.
     * @param username The username of the user.
     * @param password The password of the user.
     * @return Response will return empty text for a successful login or giving contents of the error (reference codes).
     */
    public LiveData<String> attemptLogin(String username, String password){
        return this.userRepository.authenticateUser(username, password);
    }

    /**
     * Attempts to login with the locally stored credentials.
     * @return Response will return empty text for a successful login or giving contents of the error (reference codes).
     */
    public LiveData<String> attemptLoginWithToken(){
        // Null username and password choose the stored-credential path, not a form login.
        return this.userRepository.authenticateUser(null, null);
    }

    /**
     * Requests password reset by user email
     * @param email The email of the user to reset the password on.
     * @return Response will return true for a successful result or false for an error.
     */
    public LiveData<Boolean> requestPasswordReset(String email){
        return this.userRepository.requestPasswordReset(email);
    }

    /**
     * Validates a email address string.
     * @param email The email address to validate.
     * @return True if email is valid otherwise false.
     */
    public boolean isEmailValid(String email){
        return ValidationHelper.isEmailValid(email);
    }

    /**
     * Validates a password string.
     * @param password The password to validate.
     * @return True if password is valid otherwise false.
     */
    public boolean isPasswordValid(String password){
        return ValidationHelper.isPasswordValid(password);
    }

    /**
     * Attempts login through Google login cookie.
     * @param oauthToken The key cookie sent from the Google api.
     * @return True is success otherwise false
     */
    public LiveData<Boolean> attemptGoogleLogin(String oauthToken) {
        return this.userRepository.googleLogin(oauthToken);
    }

    /**
     * Attempts login through Facebook key cookie.
     * @param authToken The key cookie sent from the facebook api.
     * @return True is success otherwise false
     */
    public LiveData<Boolean> attemptFacebookLogin(String authToken) {
        return this.userRepository.facebookLogin(authToken);
    }

    /**
     * Uses the stored account email; the overload below takes an explicit username instead.
     */
    public LiveData<UserServer> getUserServer(){
        return this.userRepository.getUserServer(this.appAccountManager.getEmail());
    }

    public LiveData<UserServer> getUserServer(String username){
        return this.userRepository.getUserServer(username);
    }

    public void forceHostUpdate(){
        this.userRepository.forceRestClientServerUpdate();
    }

    public int getPlayerID(){
        return appAccountManager.getPlayerId();
    }

    /**
     * Removes the local account only; returns the account manager's success flag.
     */
    public boolean logoutUser() {
        return this.appAccountManager.removeUserAccount();
    }
}
