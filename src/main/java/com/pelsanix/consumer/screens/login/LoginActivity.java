/*
 * Signs a user in by email and password, by Facebook or by Google, and moves on to MainActivity
 * when the sign-in succeeds. Every path calls a LoginViewModel method that returns LiveData and is
 * observed against this activity. After a successful sign-in, each path reads the agreement state
 * and either proceeds or shows a GDPRModal. The email path first checks both fields, then looks up
 * the user's server and updates the REST host, and only then authenticates. Views are found in
 * onCreate and wired in onPostCreate, so onCreate has to run first. Activity results are routed
 * both to the Google handler and to the Facebook callback manager.
 */
package com.pelsanix.consumer.screens.login;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.GDPRModal;
import com.pelsanix.consumer.core.models.GDPRResponse;
import com.pelsanix.consumer.core.models.user.UserServer;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.ImageUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.BaseAuthActivity;
import com.pelsanix.consumer.screens.season.MainActivity;

/**
 * A login screen that offers login via email/password, Facebook or Google.
 */
public class LoginActivity extends BaseAuthActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Request code for the Google sign-in intent; onActivityResult compares against it to choose
     * which results go to handleGoogleSignInResult.
     */
    private static final int GOOGLE_SIGN_IN_RC = 9001;

    /**
     * Keep references to the widgets.
     */
    private TextView mErrorMessage;
    /**
     * Looked up in onPostCreate rather than onCreate; onDestroy clears its listener only when it
     * was set.
     */
    private TextView forgotPasswordButton;
    /**
     * The Facebook login button.
     */
    private LoginButton mFacebookLoginButton;
    /**
     * The Facebook callback manager.
     */
    private CallbackManager mCallbackManager;
    /**
     * The Google login button.
     */
    private SignInButton mGoogleLoginButton;
    /**
     * Its text is the username used for both the server lookup and the password login.
     */
    private EditText mEmailView;
    /**
     * The google api client.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The email sign in button.
     */
    private Button mEmailSignInButton;
    /**
     * Holds the login information.
     */
    private EditText mPasswordView;

    /**
     * Set in onPostCreate, where its click listener calls finish().
     */
    private ImageView backButton;

    /**
     * View model
     */
    public LoginViewModel loginViewModel;

    /**
     * Stroke allocations.
     */
    private int strokeError;
    /**
     * Both colour ints are resolved once in onCreate and reused by validateEmail and
     * validatePassword, which switch a field's outline between them.
     */
    private int strokeStandard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // ViewModelProviders keeps this LoginViewModel for the activity's scope, so the instance
        // survives configuration changes.
        this.loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        AnalyticsUtility.sendScreen(getApplication(), "LoginActivity");

        this.strokeError = ContextCompat.getColor(getApplicationContext(), R.color.errorRed);
        this.strokeStandard = ContextCompat.getColor(getApplicationContext(), R.color.defaultStroke);
        this.mEmailView = findViewById(R.id.username);
        this.mPasswordView = findViewById(R.id.password);
        this.mErrorMessage = findViewById(R.id.regErrorLabel);
        // INVISIBLE rather than GONE, so the label keeps its layout space and showing an error
        // later does not shift the form.
        mErrorMessage.setVisibility(View.INVISIBLE);
        mErrorMessage.setBackground(DrawableUtility.getRoundedButton(getApplicationContext(), R.id.errorRoundedLabel));
        // Every field starts with the standard outline at width 2; the validators only ever switch
        // between this colour and strokeError.
        GenericUtility.setStroke(mEmailView, 2, strokeStandard);
        GenericUtility.setStroke(mPasswordView, 2, strokeStandard);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Add Listener to Verify Email is valid
        mEmailView.setOnFocusChangeListener((view, hasFocus) -> {
            // Validating on focus loss shows the error while the user is still on the form, before
            // any submit.
            if (!hasFocus) {
                validateEmail();
            }
        });
        // Add Listener to Verify Password is valid
        mPasswordView.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                validatePassword();
            }
        });
        mPasswordView.setOnEditorActionListener((textView, id, keyEvent) -> {
            // Because && binds tighter than ||, this reads as (keyEvent is non-null and is ENTER)
            // or the action id is DONE, so a DONE action with a null keyEvent still submits.
            if (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE) {
                attemptLogin(null);
            }
            // Returning false leaves the event unconsumed, so the keyboard still does its default
            // handling after attemptLogin.
            return false;
        });
        // Forgot Password Button
        forgotPasswordButton = findViewById(R.id.txtForgotPassword);
        forgotPasswordButton.setOnClickListener(v -> {
            GenericUtility.ChangeActivity(getApplicationContext(), ForgotPasswordActivity.class);
        });

        /* Configure the Facebook Login Button*/
        this.mCallbackManager = CallbackManager.Factory.create();

        // Log out Facebook user, if necessary
        LoginManager.getInstance().logOut();

        // Attach event handler to the login button for Facebook
        mFacebookLoginButton = findViewById(R.id.loginFacebookButton);
        // The Facebook SDK delivers its result through onActivityResult, which forwards each
        // result to mCallbackManager; this callback only fires because of that forwarding. A
        // cancel does nothing, and so does an error apart from the log call.
        mFacebookLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String authToken = loginResult.getAccessToken().getToken();
                // Only a non-empty token starts the server login; in any other case the screen
                // stays as it is with no message.
                if (authToken != null && !authToken.isEmpty()) {
                    loginThroughFacebook(authToken);
                }
            }

            @Override
            public void onCancel() {
                // User has cancelled
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("FACEBOOK ERROR", "");
            }
        });

        /* Configure the Google Login Button */
        this.mGoogleLoginButton = findViewById(R.id.loginGoogleButton);
        // Replaces the SignInButton's default label with the app's string resource; see
        // setGooglePlusButtonText.
        setGooglePlusButtonText(mGoogleLoginButton, getString(R.string.button_login_google));

        // Attach event handlers to the login button for Google
        mGoogleLoginButton.setOnClickListener(v -> googleLoginAction());

        // The ID token requested here is what handleGoogleSignInResult later passes to
        // loginThroughGoogle; it is issued for the client ID read from resources.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.pelsanix_consumer_server_clientID))
                .requestEmail()
                .build();

        // enableAutoManage ties the client to this activity's lifecycle and sends connection
        // failures to onConnectionFailed; addConnectionCallbacks makes onConnected run once the
        // client connects.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Once connected, onConnected signs out any cached Google account, so each press of the
        // Google button goes through the sign-in flow again.
        mGoogleApiClient.connect();

        // sign in
        mEmailSignInButton = findViewById(R.id.button);
        // Uses the same attemptLogin(View) that the keyboard DONE/ENTER handler calls with null.
        mEmailSignInButton.setOnClickListener(this::attemptLogin);

        this.backButton = findViewById(R.id.loginBackButton);
        this.backButton.setOnClickListener(view -> finish());
        GenericUtility.increaseButtonHitArea(this.backButton);

        Drawable lockIcon = ImageUtility.getColouredDrawable(getApplicationContext(), android.R.drawable.ic_secure, R.color.white);
        Drawable userIcon = ImageUtility.getColouredDrawable(getApplicationContext(), R.drawable.ic_sign_in, R.color.white);
        mEmailView.setCompoundDrawables(userIcon, null, null, null);
        mPasswordView.setCompoundDrawables(lockIcon, null, null, null);
        // The same userIcon Drawable object is set on both the email field and the sign-in button.
        mEmailSignInButton.setCompoundDrawables(userIcon, null, null, null);
    }

    @Override
    public void onDestroy(){
        // Releases the widget and view model references, and detaches the two click listeners that
        // capture this activity.
        super.onDestroy();

        // Cleanup
        mFacebookLoginButton = null;
        mGoogleLoginButton = null;
        mEmailSignInButton = null;
        mErrorMessage = null;
        mEmailView = null;
        mPasswordView = null;
        loginViewModel = null;
        mCallbackManager = null;

        if(backButton != null){
            backButton.setOnClickListener(null);
            backButton = null;
        }

        if(forgotPasswordButton != null){
            forgotPasswordButton.setOnClickListener(null);
            forgotPasswordButton = null;
        }

        // Disconnects the Google client if it was built, since it was connected explicitly in
        // onPostCreate.
        if(mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }


    private void googleLoginAction() {
        // In offline mode the Google flow never starts; the user gets the offline warning instead.
        if(RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())){
            showOfflineWarning();
        } else {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The result comes back through onActivityResult with GOOGLE_SIGN_IN_RC.
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN_RC);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Signs out on every connect, including reconnects, so no Google account stays signed in
        // between visits to this screen.
        googleSignOut();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Don't care
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Don't care
    }

    private void googleSignOut(){
        // The sign-out status is ignored; nothing depends on whether it worked.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(status -> {
            // Don't care
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is decoded here; every other request code skips this block.
        if (requestCode == GOOGLE_SIGN_IN_RC) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }

        // Every result is also handed to the Facebook callback manager, including Google ones.
        // This is how the LoginButton callback registered in onPostCreate receives its login
        // result.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Processes login through Google
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled Google result falls through silently, with no message shown.
        if (result.isSuccess()) {
            GoogleSignInAccount googleSignInAccount = result.getSignInAccount();
            if(googleSignInAccount != null){
                String idToken = googleSignInAccount.getIdToken();
                // The token is passed on without a null check; loginThroughGoogle hands it
                // straight to the view model.
                loginThroughGoogle(idToken);
            } else {
                Toast.makeText(getApplicationContext(), "Error Occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email or password), the
     * errors are presented and no actual login attempt is made.
     * @param view The view that invoked this method.
     */
    public void attemptLogin(View view) {
        // The offline check comes first, so in offline mode neither field is validated. Because &&
        // short-circuits, an invalid email means validatePassword is not called, and the password
        // field keeps whatever outline and error it already had.
        if(RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())){
            showOfflineWarning();
        } else if (validateEmail() && validatePassword()) {
            // login
            AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5f, 300);
            String username = mEmailView.getText().toString();
            String password = mPasswordView.getText().toString();
            // Cookies are cleared before the new credentials are sent.
            RetrofitUtility.clearCookies(getApplicationContext());
            // Stops the button from submitting twice while the lookup and login are in flight;
            // setUserServer and continueLogin enable it again.
            mEmailSignInButton.setEnabled(false);
            setUserServer(username, password);
        }
    }

    /**
     * Show too many attempts error
     */
    private void displayTooManyAttempts() {
        // Records the lockout event, then lays an error overlay over the whole content area until
        // the user closes it.
        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Login", "Login Attempt - Too many attempts");

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup overlayLayout = findViewById(android.R.id.content);
        // Inflated with no parent, so the view is not attached until addView at the end of this
        // method.
        final View view = inflater.inflate(R.layout.fragment_no_internet, null);
        ((TextView)view.findViewById(R.id.errorTitle)).setText("Error Encountered");
        ((TextView)view.findViewById(R.id.errorMessage)).setText(R.string.server_error_access_denied);

        // A generated id keeps this view from clashing with ids already in the layout, for example
        // when the overlay is shown more than once.
        view.setId(View.generateViewId());
        // A clickable overlay takes the touches itself, so they do not reach the login form
        // underneath.
        view.setClickable(true);
        // The close button removes only this overlay instance from the content view.
        view.findViewById(R.id.btnClose).setOnClickListener(v -> overlayLayout.removeView(view));
        view.findViewById(R.id.btnClose).setVisibility(View.VISIBLE);

        overlayLayout.addView(view);
        view.bringToFront();
    }

    /**
     * Authenticates with the Google ID token, then applies the agreement rules: a null or
     * already-agreed state goes straight in, and a pending parental consent goes in through
     * logIntoApp. Any other state shows the GDPR modal.
     */
    final void loginThroughGoogle(String googleToken){
        // Attempt API login w/ linked Google account
        this.loginViewModel.attemptGoogleLogin(googleToken).observe(this, success -> {
            // A null value counts as failure, just like false.
            if (success != null && success) {
                this.loginViewModel.getAgreementState().observe(LoginActivity.this, (GDPRResponse response) -> {
                   // A null agreement response is treated as agreed, so the user proceeds without
                   // the modal.
                   if (response == null || response.hasAgreedToLatestTC) {
                       logIntoAppGoogle();
                   } else {
                       // This branch calls logIntoApp, so the login is recorded with SocialType
                       // "None" rather than "Google".
                       if(response.requiresParentalConsent && response.awaitingParentalAgreement) {
                           logIntoApp();
                       } else {
                           GDPRModal modal = new GDPRModal(this, response.requiresParentalConsent, response.awaitingParentalAgreement, response.privacyURL, new GDPRModal.IGDPRListener() {
                               @Override
                               public void onGDPRAccepted(boolean includeEmailMarketing) {
                                   // The success value of agreeToLatest is not checked; login
                                   // proceeds once the LiveData emits.
                                   LoginActivity.this.loginViewModel.agreeToLatest(null, includeEmailMarketing).observe(LoginActivity.this, success -> {
                                       LoginActivity.this.logIntoAppGoogle();
                                   });
                               }
                               @Override
                               public void onSendParentEmail(String parentEmail) {
                                   // With a parent email, marketing is always false and the login
                                   // goes through logIntoApp.
                                   LoginActivity.this.loginViewModel.agreeToLatest(parentEmail, false).observe(LoginActivity.this, success -> {
                                       LoginActivity.this.logIntoApp();
                                   });
                               }

                               @Override
                               public void doAgreementsRefresh() {
                                   // Removes the local account, then reruns the whole Google login
                                   // with the same token, which fetches the agreement state again.
                                   LoginActivity.this.loginViewModel.logoutUser();
                                   loginThroughGoogle(googleToken);
                               }
                           });
                           modal.show();
                       }
                   }
                });
            } else {
                AnalyticsUtility.reportUnixTimestamp(getApplication(), "Login", "Login Attempt - Google login error");
                // Any Google login failure shows the generic invalid-credentials text.
                mErrorMessage.setText(getString(R.string.error_invalid_credentials));
                mErrorMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same flow as loginThroughGoogle, but it records SocialType "Facebook" on the normal paths;
     * the refresh path reruns with the same Facebook token.
     */
    final void loginThroughFacebook(String authToken){
        // Attempt API login w/ linked Facebook account
        this.loginViewModel.attemptFacebookLogin(authToken).observe(this, success -> {
            // A null value is treated as failure.
            if (success != null && success) {

                this.loginViewModel.getAgreementState().observe(LoginActivity.this, (GDPRResponse response) -> {
                    if (response == null || response.hasAgreedToLatestTC) {
                        logIntoAppFacebook();
                    } else {
                        if(response.requiresParentalConsent && response.awaitingParentalAgreement) {
                            // The pending-parental-consent path records SocialType "None", as in
                            // the Google flow.
                            logIntoApp();
                        } else {
                            GDPRModal modal = new GDPRModal(this, response.requiresParentalConsent, response.awaitingParentalAgreement, response.privacyURL, new GDPRModal.IGDPRListener() {
                                @Override
                                public void onGDPRAccepted(boolean includeEmailMarketing) {
                                    // Proceeds without checking whether the agreement call
                                    // succeeded.
                                    LoginActivity.this.loginViewModel.agreeToLatest(null, includeEmailMarketing).observe(LoginActivity.this, success -> {
                                        LoginActivity.this.logIntoAppFacebook();
                                    });
                                }
                                @Override
                                public void onSendParentEmail(String parentEmail) {
                                    LoginActivity.this.loginViewModel.agreeToLatest(parentEmail, false).observe(LoginActivity.this, success -> {
                                        LoginActivity.this.logIntoApp();
                                    });
                                }

                                @Override
                                public void doAgreementsRefresh() {
                                    // Removes the local account before retrying with the same
                                    // Facebook token.
                                    LoginActivity.this.loginViewModel.logoutUser();
                                    loginThroughFacebook(authToken);
                                }
                            });
                            modal.show();
                        }
                    }
                });
            } else {
                AnalyticsUtility.reportUnixTimestamp(getApplication(), "Login", "Login Attempt - Facebook login error");
                // The error text is the same as for Google; only the analytics label differs.
                mErrorMessage.setText(getString(R.string.error_invalid_credentials));
                mErrorMessage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The three logIntoApp variants differ only in the SocialType value passed to LoggingUtility.
     */
    final void logIntoApp(){
        // Proceed to the home activity
        AnalyticsUtility.logLogin(getApplication(), LoginActivity.this.loginViewModel.getPlayerID());
        LoggingUtility.addKey("SocialType", "None");
        // Clearing the stack means Back from MainActivity cannot return to the login screen;
        // finish() also ends this activity.
        GenericUtility.ChangeActivityClearStack(getApplicationContext(), MainActivity.class);
        finish();
    }

    final void logIntoAppFacebook(){
        // Proceed to the home activity
        AnalyticsUtility.logLogin(getApplication(), LoginActivity.this.loginViewModel.getPlayerID());
        // Tags later log output as a Facebook login.
        LoggingUtility.addKey("SocialType", "Facebook");
        GenericUtility.ChangeActivityClearStack(getApplicationContext(), MainActivity.class);
        finish();
    }

    final void logIntoAppGoogle(){
        // Proceed to the home activity
        AnalyticsUtility.logLogin(getApplication(), LoginActivity.this.loginViewModel.getPlayerID());
        // Tags later log output as a Google login.
        LoggingUtility.addKey("SocialType", "Google");
        GenericUtility.ChangeActivityClearStack(getApplicationContext(), MainActivity.class);
        finish();
    }

    /**
     * Validates the email and prevents continuing until it has been corrected
     * @return True if passes validation otherwise false.
     */
    private boolean validateEmail(){
        // Each call first resets the field to the standard outline with no error and then
        // re-checks it, so a corrected value clears an earlier error.
        boolean valid = true;
        // Reset errors.
        GenericUtility.setStroke(mEmailView, 2, strokeStandard);
        mEmailView.setError(null);

        // Check for a valid email
        if (!this.loginViewModel.isEmailValid(mEmailView.getText().toString())) {
            // setError shows the error on the field; together with the red outline this is the
            // only feedback given.
            mEmailView.setError(getString(R.string.error_invalid_email));
            GenericUtility.setStroke(mEmailView, 2, strokeError);
            valid = false;
        }

        return valid;
    }

    /**
     * Validates the password and prevents continuing until it has been corrected
     * @return True if passes validation otherwise false.
     */
    private boolean validatePassword(){
        // Same reset-then-check pattern as validateEmail, applied to the password field.
        boolean valid = true;
        // Reset errors.
        GenericUtility.setStroke(mPasswordView, 2, strokeStandard);
        mPasswordView.setError(null);

        // Check for a valid password
        if (!this.loginViewModel.isPasswordValid(mPasswordView.getText().toString())) {
            // The password rules belong to ValidationHelper; this method only maps the result onto
            // the field's error and outline.
            mPasswordView.setError(getString(R.string.error_invalid_password));
            GenericUtility.setStroke(mPasswordView, 2, strokeError);
            valid = false;
        }

        return valid;
    }

    /**
     * Sets the Google Sign-On Button text.
     * @param signInButton The button whose text should be set.
     * @param buttonText The text to set.
     */
    private void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // Find the TextView that is inside of the SignInButton and set its text
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            // Searches only the button's direct children and stops at the first TextView; if there
            // is none, the label is left as it is.
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                // Returning here ensures only the first TextView child gets the new text.
                return;
            }
        }
    }

    /**
     * Resolves the server for this username before authenticating. The global server is set and
     * forceHostUpdate is called before continueLogin, so the login request is only made after the
     * host update.
     */
    private void setUserServer(String userName, final String password) {
        // grab url from admin platform
        this.loginViewModel.getUserServer(userName).observe(this, (UserServer userServer) -> {
            // A null server (lookup failed) shows the default login error and frees the form.
            if (userServer != null) {
                // Stored application-wide, so the choice outlives this activity.
                PelsaNixApplication.setUserServer(userServer);
                this.loginViewModel.forceHostUpdate();
                continueLogin(userName, password);
            }
            else {
                mErrorMessage.setText(getString(R.string.error_invalid_credentials));
                mErrorMessage.setVisibility(View.VISIBLE);
                // The lookup failed, so the form is freed here; continueLogin is never reached in
                // this case.
                mEmailSignInButton.setEnabled(true);
                AnimationUtility.displayLoadingOverlay(this, View.GONE, 1.0f, 300);
            }
        });
    }

    private void continueLogin(String userName, String password) {
        // Attempt API login w/ username/password
        this.loginViewModel.attemptLogin(userName, password).observe(this, (String error) -> {
            // An empty or null error string means success; any other text is an error reference.
            if (TextUtils.isEmpty(error)) {
                // Success
                LoginActivity.this.loginViewModel.getAgreementState().observe(LoginActivity.this, (GDPRResponse response) -> {
                    if (response == null || response.hasAgreedToLatestTC) {
                        logIntoApp();
                    } else {
                        if(response.requiresParentalConsent && response.awaitingParentalAgreement) {
                            // With parental consent pending, the user still proceeds; the email
                            // path uses logIntoApp on every branch.
                            logIntoApp();
                        } else {
                            GDPRModal modal = new GDPRModal(this, response.requiresParentalConsent, response.awaitingParentalAgreement, response.privacyURL, new GDPRModal.IGDPRListener() {
                                @Override
                                public void onGDPRAccepted(boolean includeEmailMarketing) {
                                    // Proceeds whatever value agreeToLatest emits.
                                    LoginActivity.this.loginViewModel.agreeToLatest(null, includeEmailMarketing).observe(LoginActivity.this, success -> {
                                        logIntoApp();
                                    });
                                }
                                @Override
                                public void onSendParentEmail(String parentEmail) {
                                    LoginActivity.this.loginViewModel.agreeToLatest(parentEmail, false).observe(LoginActivity.this, success -> {
                                        logIntoApp();
                                    });
                                }

                                @Override
                                public void doAgreementsRefresh() {
                                    LoginActivity.this.loginViewModel.logoutUser();
                                    // Removes the local account and runs the full flow again from
                                    // the current field values, including validation and the
                                    // server lookup.
                                    attemptLogin(null);
                                }
                            });
                            modal.show();
                        }
                    }
                });
            }
            else {
                // Error
                AnalyticsUtility.reportUnixTimestamp(getApplication(), "Login", "Login Attempt - Error");

                // Maps the known server error strings to local codes; any other string stays -1
                // and falls to the default message. Example: "server.error.access.denied" becomes
                // 2, which shows the access-denied text and also opens the overlay.
                int errorCode = -1;
                switch (error) {
                    case "No connectivity exception":
                        errorCode = 4;
                        break;
                    case "server.error.login.wrong.version":
                        errorCode = 3;
                        break;
                    case "server.error.login.incorrect":
                        errorCode = 1;
                        break;
                    case "server.error.invalid.credentials":
                        errorCode = 0;
                        break;
                    case "server.error.access.denied":
                        errorCode = 2;
                        break;
                }

                // Codes 0 and 1 and the default all show the same invalid-credentials text.
                switch (errorCode) {
                    // Invalid Credentials
                    case 0:
                        mErrorMessage.setText(getString(R.string.error_invalid_credentials));
                        break;
                    // Invalid Credentials
                    case 1:
                        mErrorMessage.setText(getString(R.string.error_invalid_credentials));
                        break;
                    // Too Many attempts
                    case 2:
                        mErrorMessage.setText(getString(R.string.server_error_access_denied));
                        // Only this error adds the full-screen overlay on top of the inline label.
                        displayTooManyAttempts();
                        break;
                    // App out of date
                    case 3:
                        mErrorMessage.setText(getString(R.string.server_error_login_wrong_version));
                        break;
                    // No internet
                    case 4:
                        // Joins the two strings as "title, warning" on one line.
                        mErrorMessage.setText(String.format("%s, %s", getString(R.string.title_internet_disabled), getString(R.string.warning_online_to_complete_action)));
                        break;
                    // Default
                    default:
                        mErrorMessage.setText(getString(R.string.error_invalid_credentials));
                        break;
                }

                mErrorMessage.setVisibility(View.VISIBLE);
            }

            // Runs for both success and error, so the button and the overlay are always restored
            // once the login response arrives.
            mEmailSignInButton.setEnabled(true);
            AnimationUtility.displayLoadingOverlay(this, View.GONE, 1.0f, 300);
        });
    }
}
