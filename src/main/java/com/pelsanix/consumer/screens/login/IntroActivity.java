/*
 * Entry screen that sends the user on based on login and agreement state. When offline mode is on
 * and a player ID is stored, it goes straight to the main screen. Otherwise it asks the view model
 * whether the user is logged in, then reads the agreement state. Depending on that state it logs
 * in, shows the GDPR modal, or returns to the welcome screen. The check runs again on onRestart
 * and from the modal's refresh callback. At most one modal is kept in mGDPRModal.
 */
package com.pelsanix.consumer.screens.login;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;

import com.pelsanix.consumer.BaseLocaleActivity;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.GDPRModal;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.season.MainActivity;

public class IntroActivity extends BaseLocaleActivity {

    LoginViewModel loginViewModel;
    /**
     * Holds the currently shown consent modal so that a rerun or onDestroy can dismiss it.
     */
    private GDPRModal mGDPRModal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        determineLoginType();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        attemptToLogUserIn();
    }

    private void determineLoginType() {
        // Both conditions must hold. A player ID of 0 or less, even while offline, goes through
        // the online check instead.
        if(RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext()) && loginViewModel.getPlayerID() > 0) {
            logIntoApp();
        }
        else {
            attemptToLogUserIn();
        }
    }

    final void attemptToLogUserIn() {
        loginViewModel.proceedIfAlreadyLoggedIn(this).observe(this, isLoggedIn -> {
            if(isLoggedIn != null && isLoggedIn) {

                loginViewModel.getAgreementState().observe(this, agreementResponse -> {

                    // Only a non-null response that lacks agreement to the latest terms leads to
                    // the modal branch. A null response goes to the else branch and logs in.
                    if(agreementResponse != null && !agreementResponse.hasAgreedToLatestTC) {

                        // Any earlier modal is dismissed before it is replaced, so reruns from
                        // onRestart or the refresh callback never stack two modals.
                        if(mGDPRModal != null) {
                            mGDPRModal.dismiss();
                        }

                        // Both parental flags must be true to skip the modal. A user who needs
                        // consent but is not yet awaiting it still sees the modal.
                        if(agreementResponse.requiresParentalConsent && agreementResponse.awaitingParentalAgreement) {
                            // Already awaiting parental agreement; proceed into the app.
                            logIntoApp();
                        }
                        else {
                            mGDPRModal = new GDPRModal(IntroActivity.this, agreementResponse.requiresParentalConsent, agreementResponse.awaitingParentalAgreement, agreementResponse.privacyURL, new GDPRModal.IGDPRListener() {
                                @Override
                                public void onGDPRAccepted(boolean includeEmailMarketing) {
                                    // The agreement result is not checked, so the user is logged
                                    // in whatever the call returns.
                                    loginViewModel.agreeToLatest(null, includeEmailMarketing).observe(IntroActivity.this, agreedToLatest -> {
                                        logIntoApp();
                                    });
                                }

                                @Override
                                public void onSendParentEmail(String email) {
                                    // Sending a parent email records agreement with email
                                    // marketing off, then logs in.
                                    loginViewModel.agreeToLatest(email, false).observe(IntroActivity.this, successAgreement -> logIntoApp());
                                }

                                @Override
                                public void doAgreementsRefresh() {
                                    // Runs the whole login and agreement chain again, and that
                                    // rebuilds the modal from fresh state.
                                    attemptToLogUserIn();
                                }
                            });
                            mGDPRModal.show();
                        }
                    }
                    else {
                        // Go home.
                        logIntoApp();
                    }
                });
            }
            else {
                // Not logged in; back to the welcome screen.
                GenericUtility.ChangeActivityClearStack(getApplicationContext(), WelcomeActivity.class);
                // The stack is cleared before finish, so Back cannot return to this screen.
                finish();
            }
        });
    }

    final void logIntoApp() {
        // Every path into the app goes through here, both online and offline, so login analytics
        // are always sent.
        GenericUtility.ChangeActivityClearStack(getApplicationContext(), MainActivity.class);
        AnalyticsUtility.logLogin(getApplication(), loginViewModel.getPlayerID());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model is nulled and the modal dismissed, so a late callback that reaches either
        // will fail.
        loginViewModel = null;
        if(mGDPRModal != null) {
            mGDPRModal.dismiss();
        }
        mGDPRModal = null;
    }
}
