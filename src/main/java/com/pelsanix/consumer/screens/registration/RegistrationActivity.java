/*
 * Collects a new account's email and password, or an identity from Facebook or Google sign-in,
 * checks it with the server through RegistrationViewModel, and passes the details in a Bundle to
 * RegPlayerDetailsActivity. onCreate binds the views and sets their look, and onPostCreate wires
 * the submit button, the Facebook callback and a GoogleApiClient, so no registration listener
 * exists until both have run. A manual entry goes through validateRegistrationDetails, then
 * validateUserEmail, then goThroughRegister. An external sign-in arrives through
 * facebookSuccessCallback, or through onActivityResult and handleGoogleSignInResult, and ends in
 * externalLoginGoThroughRegister. The error label and the field stroke colours are state that each
 * path clears or sets.
 */
package com.pelsanix.consumer.screens.registration;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginBehavior;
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
import com.pelsanix.consumer.core.enumeration.RegistrationType;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.DateUtility;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.ImageUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.BaseAuthActivity;

/**
 * Implements the GoogleApiClient connection callbacks so the client built in onPostCreate reports
 * connection, suspension and failure back to this activity.
 */
public class RegistrationActivity extends BaseAuthActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private Button mSubmitButton;
    private LoginButton mFacebookRegisterButton;
    private SignInButton mGoogleRegisterButton;
    private TextView mErrorLabel;
    private ImageView backButton;

    private EditText mPasswordEditText;
    private EditText mPasswordConfirmEditText;
    private EditText mUsernameEditText;

    private RegistrationViewModel registrationViewModel;

    private CallbackManager mCallbackManager;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set only in onConnected, and checked before any later Google sign-out so sign-out is not
     * requested before the client has connected.
     */
    private boolean mIsGoogleApiConnected = false;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult to tell its result
     * apart from the Facebook results.
     */
    private static final int GOOGLE_SIGN_IN_RC = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration);

        // The view model is scoped to this activity, so it is kept across configuration changes
        // rather than rebuilt.
        registrationViewModel = ViewModelProviders.of(this).get(RegistrationViewModel.class);

        AnalyticsUtility.sendScreen(getApplication(), "RegistrationActivity");

        mUsernameEditText = findViewById(R.id.regUsernameEditText);
        mPasswordEditText = findViewById(R.id.regPasswordEditText);
        mPasswordConfirmEditText = findViewById(R.id.regPasswordConfirmEditText);
        mSubmitButton = findViewById(R.id.regSubmitButton);
        mGoogleRegisterButton = findViewById(R.id.regGoogleButton);
        mFacebookRegisterButton = findViewById(R.id.regFacebookButton);
        mErrorLabel = findViewById(R.id.regErrorLabel);
        mErrorLabel.setBackground(DrawableUtility.getRoundedButton(getApplicationContext(), R.id.errorRoundedLabel));

        // SignInButton has no text setter, so the label is replaced through its child views.
        setGooglePlusButtonText(mGoogleRegisterButton, getString(R.string.button_login_google));

        Drawable passwordDrawable = ImageUtility.getColouredDrawable(getApplicationContext(), android.R.drawable.ic_secure,
                R.color.white);
        Drawable userDrawable = ImageUtility.getColouredDrawable(getApplicationContext(), R.drawable.ic_sign_in,
                R.color.white);

        // setCompoundDrawables draws with the drawable's own bounds, unlike the intrinsic-bounds
        // variant, so the icons rely on bounds already being set.
        mUsernameEditText.setCompoundDrawables(userDrawable,null,null,null);
        mPasswordEditText.setCompoundDrawables(passwordDrawable,null,null,null);
        mPasswordConfirmEditText.setCompoundDrawables(passwordDrawable,null,null,null);
        mSubmitButton.setCompoundDrawables(userDrawable,null,null,null);

        backButton = findViewById(R.id.registrationBackButton);
        backButton.setOnClickListener(view -> finish());

        GenericUtility.increaseButtonHitArea(backButton);

        // Starts every field with the default stroke, and validation later switches fields to red.
        setStrokeColours(false);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mSubmitButton.setOnClickListener(v -> {

            // In offline mode the tap ends here, before analytics, validation or any network call.
            if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
                showOfflineWarning();
                return;
            }

            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - Submit");

            //Only run validation if offline mode is off.
            if (validateRegistrationDetails()) {
                // The overlay and the disabled button stop a second tap from starting another
                // email check while this one is pending.
                AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5f, 300);
                mSubmitButton.setEnabled(false);
                // Each tap gets a new LiveData that the repository sets once, and it is observed
                // against this activity's lifecycle. A null value counts as "email taken", the
                // same as false.
                registrationViewModel.validateUserEmail(mUsernameEditText.getText().toString()).observe(this, valid -> {
                    if (valid != null && valid) {
                        goThroughRegister();
                    } else {
                        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Registration", "Submit - Email already in use");
                        mErrorLabel.setText(getString(R.string.registration_error_email_already_exists));
                        mErrorLabel.setVisibility(View.VISIBLE);
                        // Only the email field turns red, because the password fields already
                        // passed validation.
                        setStrokeColours(true, mUsernameEditText);
                    }

                    // The button is re-enabled and the overlay hidden in both branches, so a
                    // failed check leaves the form usable.
                    mSubmitButton.setEnabled(true);
                    AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5f, 300);

                });
            }
        });

        //Facebook Config
        mCallbackManager = CallbackManager.Factory.create();
        // Logging out first means each visit starts without a cached Facebook session, so the
        // button runs a fresh login.
        LoginManager.getInstance().logOut();
        // WEB_ONLY makes the login use the web dialog instead of the installed Facebook app.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        // The email and user_birthday permissions back the email and birthday fields that
        // facebookSuccessCallback requests.
        mFacebookRegisterButton.setPermissions("public_profile", "email", "user_birthday", "user_friends");
        mFacebookRegisterButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookSuccessCallback(loginResult);
            }

            @Override
            public void onCancel() {
                // If cancelled, do nothing.
            }

            @Override
            public void onError(FacebookException error) {
                // Errors are only reported to analytics, and no message is shown to the user.
                AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(), "Registration", "Facebook - Error " + error.getMessage());
            }
        });

        //Google Config
        mGoogleRegisterButton.setOnClickListener(v -> googleRegisterAction());

        // requestIdToken with the server client ID makes getIdToken return the token later sent to
        // the server, and requestEmail makes getEmail return a value.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.pelsanix_consumer_server_clientID))
                .requestEmail()
                .build();

        // enableAutoManage ties the client to this activity's lifecycle and sends unresolved
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mSubmitButton = null;
        mFacebookRegisterButton = null;
        mGoogleRegisterButton = null;
        mErrorLabel = null;
        mPasswordConfirmEditText = null;
        mPasswordEditText = null;
        mUsernameEditText = null;
        registrationViewModel = null;
        mCallbackManager = null;

        if (mFacebookRegisterButton != null) {
            mFacebookRegisterButton.unregisterCallback(mCallbackManager);
            mFacebookRegisterButton = null;
        }

        if (backButton != null) {
            backButton.setOnClickListener(null);
            backButton = null;
        }

        // Disconnects the Google client so it no longer holds a connection after the activity is
        // destroyed.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    // validateExternalSignIn true - Continue through Register
    // False - Email already in use, show error

    private void externalLoginGoThroughRegister(int registrationType, String token, String email, String firstName, String surname,
                                                String gender, long dob, String imageUrl) {
        // Hides any error from an earlier attempt before the new check starts.
        mErrorLabel.setVisibility(View.INVISIBLE);
        // A null email, such as from a Facebook profile whose email could not be read, ends in a
        // toast and makes no server call.
        if (email != null) {
            AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5f, 300);
            // The server checks the provider token; false, or a null value, is shown as "email
            // already in use".
            registrationViewModel.validateExternalSignIn(token, registrationType).observe(this, valid -> {
                if (valid != null && valid) {
                    Bundle bundle = new Bundle();

                    bundle.putString(getString(R.string.reg_email_key), email);
                    // The password is empty because an external account is identified by its
                    // token, which is stored under reg_external_token_key.
                    bundle.putString(getString(R.string.reg_password_key), "");
                    bundle.putString(getString(R.string.reg_firstname_key), firstName);
                    bundle.putString(getString(R.string.reg_surname_key), surname);
                    // Gender is stored as page 2 reads it: 2 for "female" and 1 (male) for anything
                    // else, including null, so Google sign-ups and private Facebook profiles arrive as 1.
                    bundle.putInt(getString(R.string.reg_gender_key), (gender != null && gender.equals("female")) ? 2 : 1);
                    bundle.putString(getString(R.string.reg_imageUrl_key), imageUrl);
                    bundle.putInt(getString(R.string.reg_registrationType_key), registrationType);
                    // dob is -1 when the provider gave no birthday, as with Google and private
                    // Facebook profiles.
                    bundle.putLong(getString(R.string.reg_dob_key), dob);
                    bundle.putString(getString(R.string.reg_external_token_key), token);

                    LoggingUtility.write("User '" + firstName + " " + surname + "' has successfully registered using " + RegistrationType.getTypeFromInt(registrationType).toString() + ".");
                    AnalyticsUtility.reportUnixTimestamp(getApplication(), "Register", "External Register - Success, going to meta register pages");
                    // The next screen reads these values back using the same string-resource keys.
                    GenericUtility.ChangeActivity(getApplicationContext(), RegPlayerDetailsActivity.class, bundle);
                } else {
                    AnalyticsUtility.reportUnixTimestamp(getApplication(), "Register", "External Register - Email already in use");
                    mErrorLabel.setText(getString(R.string.registration_error_email_already_exists));
                    mErrorLabel.setVisibility(View.VISIBLE);
                    // Signing out of Google lets the user pick another account on the next try,
                    // but only once onConnected has run.
                    if (mIsGoogleApiConnected) googleSignOut();
                }

                // Hidden in both branches, so the overlay never stays up after the check
                // completes.
                AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5f, 300);

            });
        } else {
            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Registration", "External Register - Error");
            Toast.makeText(RegistrationActivity.this, "Error Signing Up", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes only the email and password, and later pages collect the remaining details.
     */
    private void goThroughRegister() {
        mErrorLabel.setVisibility(View.INVISIBLE);
        Bundle bundle = new Bundle();

        bundle.putString(getString(R.string.reg_email_key), mUsernameEditText.getText().toString());
        bundle.putString(getString(R.string.reg_password_key), mPasswordEditText.getText().toString());

        GenericUtility.ChangeActivity(getApplicationContext(), RegPlayerDetailsActivity.class, bundle);
    }

    //Facebook Callback
    private void facebookSuccessCallback(LoginResult loginResult) {

        // The callback runs after executeAsync completes, and the token always comes from the
        // LoginResult, so even the fallback branch has one.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (object, response) -> {
            String token = loginResult.getAccessToken().getToken();
            // Declared outside the try so the catch can log and pass on an email that was read
            // before a later field failed.
            String email = null;
            //Private profile, no public_content. See fields for what's being requested
            try {
                // Each getString throws when its field is missing. For example, if email is read
                // but birthday is absent, the catch sends the email with null names, null gender
                // and dob -1.
                email = object.getString("email");
                String birthday = object.getString("birthday");
                String fullName = object.getString("name");
                String firstName = object.getString("first_name");
                String lastName = object.getString("last_name");
                String gender = object.getString("gender");
                String imageURL = object.getJSONObject("picture").getJSONObject("data")
                        .getString("url");
                // A silhouette is the default placeholder picture, so the URL is replaced by null
                // and no image is sent on.
                boolean isSilhouette = object.getJSONObject("picture").getJSONObject("data")
                        .getBoolean("is_silhouette");

                long dob = DateUtility.getFacebookDateInMillis(birthday);
                LoggingUtility.write("Received Facebook Registration Callback for user '" + fullName + "'.");
                externalLoginGoThroughRegister(RegistrationType.FACEBOOK.getRegistrationType(), token, email, firstName,
                        lastName, gender, dob, isSilhouette ? null : imageURL);
            } catch (Exception ex) {
                LoggingUtility.write("Received Facebook Registration Callback for PRIVATE user '" + email + "'.");
                externalLoginGoThroughRegister(RegistrationType.FACEBOOK.getRegistrationType(), token, email, null,
                        null, null, -1, null);
            }
        });

        Bundle parameters = new Bundle();
        // These fields shape the response read above; picture.type(large) supplies the
        // picture.data.url and is_silhouette values.
        parameters.putString("fields", "id,name,first_name,last_name,email,gender,birthday,cover,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Signs out any Google account left signed in, so the first Google tap shows the account
        // chooser, and only then marks the client connected.
        googleSignOut();
        mIsGoogleApiConnected = true;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    private void googleSignOut() {
        // The sign-out result is ignored, and nothing waits on it.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(status -> {
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == GOOGLE_SIGN_IN_RC) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }

        // mCallbackManager is created in onPostCreate, so this relies on that having run before
        // any result comes back.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void googleRegisterAction() {
        // Same offline guard as the submit button, checked before the sign-in intent is launched.
        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
            return;
        }

        LoggingUtility.write("User is attempting registration using Google.");
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back in onActivityResult under GOOGLE_SIGN_IN_RC.
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN_RC);
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // An unsuccessful result, such as a cancelled chooser, is dropped without a message.
        if (result.isSuccess()) {
            // Signed in successfully, pass the account details on
            GoogleSignInAccount acct = result.getSignInAccount();

            if (acct != null) {
                String email = acct.getEmail();
                String name = acct.getDisplayName();
                String token = acct.getIdToken();
                String firstName = acct.getGivenName();
                String surname = acct.getFamilyName();

                LoggingUtility.write("Received Google Registration callback for User '" + firstName + " " + surname + "'.");
                // Google supplies no gender, birthday or picture here, so these are null, -1 and
                // null, and the gender becomes 1 later.
                externalLoginGoThroughRegister(RegistrationType.GOOGLE.getRegistrationType(), token, email, firstName, surname, null, -1, null);

                Log.d("Google Details", "Email: " + email + " Display Name: " + name + " Family Name: " + surname +
                        " Given Name" + firstName);
            } else {
                Toast.makeText(getApplicationContext(), "Error Occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Basic string check, does the job.
    private boolean validateRegistrationDetails() {
        String username = mUsernameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        String confirmPassword = mPasswordConfirmEditText.getText().toString();

        // All four checks must pass, and isPasswordValid is applied to the confirmation as well as
        // the password.
        if (registrationViewModel.isEmailValid(username) && registrationViewModel.isPasswordValid(password) &&
                registrationViewModel.isPasswordValid(confirmPassword) && password.equals(confirmPassword)) {
            mErrorLabel.setVisibility(View.INVISIBLE);
            setStrokeColours(false);
            return true;
        }

        // A mismatch marks only the confirmation field red. Otherwise all three are marked,
        // because the check cannot tell which field failed.
        if (!password.equals(confirmPassword)) {
            setStrokeColours(true, mPasswordConfirmEditText);
        } else {
            setStrokeColours(true);
        }

        mErrorLabel.setText(getString(R.string.registration_error));
        mErrorLabel.setVisibility(View.VISIBLE);

        return false;
    }

    private void setStrokeColours(boolean isError) {
        setStrokeColours(isError, mUsernameEditText);
        setStrokeColours(isError, mPasswordEditText);
        setStrokeColours(isError, mPasswordConfirmEditText);
    }

    private void setStrokeColours(boolean isError, EditText editText) {
        // The stroke width is always 2, and only the colour changes between the error and default
        // states.
        GenericUtility.setStroke(editText, 2,
                (isError ? ContextCompat.getColor(getApplicationContext(), R.color.errorRed) :
                        ContextCompat.getColor(getApplicationContext(), R.color.defaultStroke)));
    }

    private void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        // The label is set on the first TextView child found, and if there is none the button
        // keeps its own text.
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setText(buttonText);
                return;
            }
        }
    }
}
