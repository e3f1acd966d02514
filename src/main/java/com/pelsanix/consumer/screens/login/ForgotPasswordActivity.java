/*
 * Screen for asking a password reset by email. A submit tap checks for offline mode, then checks
 * the address through LoginViewModel. When the address passes, it shows a loading overlay and
 * observes the reset result. The result sets a help or error message and the input's error stroke,
 * then hides the overlay. toggleEmailError is the only place the stroke colour and the field error
 * are set.
 */
package com.pelsanix.consumer.screens.login;

import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.ImageUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.BaseAuthActivity;

public class ForgotPasswordActivity extends BaseAuthActivity {

    /**
     * Obtained from ViewModelProviders in onCreate, so it is scoped to this activity.
     */
    public LoginViewModel loginViewModel;
    private TextView mResetDescriptionLabel;
    private EditText mEmailEditText;
    private Button mSubmitButton;

    // Input stroke colours
    private int strokeError;
    /**
     * Both colours are resolved once in onCreate. toggleEmailError reads them, so they must be set
     * before its first call.
     */
    private int strokeStandard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        strokeError = ContextCompat.getColor(this, R.color.errorRed);
        strokeStandard = ContextCompat.getColor(this, R.color.colorPrimaryDark);

        mResetDescriptionLabel = findViewById(R.id.fpResetDescriptionLabel);
        mEmailEditText = findViewById(R.id.fpEmailEditText);
        mSubmitButton = findViewById(R.id.fpSubmitButton);
        mSubmitButton.setOnClickListener(v -> requestPasswordAction());
        AnalyticsUtility.sendScreen(getApplication(), "ForgotPasswordActivity");
        LoggingUtility.write("Generated activity.");
        // The field starts with the standard 2-pixel stroke and no error shown.
        toggleEmailError(false);

        // Add colours programmatically to the input and button
        Drawable userIcon = ImageUtility.getColouredDrawable(this, R.drawable.ic_sign_in, R.color.white);
        Drawable keyIcon = ImageUtility.getColouredDrawable(this, R.drawable.ic_key, R.color.white);
        mEmailEditText.setCompoundDrawables(userIcon, null, null, null);
        mSubmitButton.setCompoundDrawables(keyIcon, null, null, null);

        // Header
        findViewById(R.id.fpBackButton).setOnClickListener(view -> finish());
    }

    private void requestPasswordAction() {
        // Offline mode ends the request before the field is read, and no error is shown on the
        // input.
        if(RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
            return;
        }

        String emailAddress = mEmailEditText.getText().toString();
        // An empty address is rejected here, and only non-empty text reaches the view model's
        // check. Either failure falls to the else branch and marks the field.
        if(!emailAddress.isEmpty() && isEmailValid(emailAddress)) {
            // The overlay stays up until the observer below hides it, so it is removed only when a
            // result arrives.
            AnimationUtility.displayLoadingOverlay(ForgotPasswordActivity.this, View.VISIBLE, 0.5F, 300);

            loginViewModel.requestPasswordReset(emailAddress).observe(this, resetPasswordResponse -> {
                // A null result counts as failure, the same as false, and shows the error text and
                // red stroke.
                if(resetPasswordResponse != null && resetPasswordResponse) {
                    mResetDescriptionLabel.setVisibility(View.VISIBLE);
                    mResetDescriptionLabel.setText(getString(R.string.forgot_password_reset_help));
                    toggleEmailError(false);
                }
                else {
                    mResetDescriptionLabel.setVisibility(View.VISIBLE);
                    mResetDescriptionLabel.setText(getString(R.string.forgot_password_error));
                    toggleEmailError(true);
                }

                // Runs on both branches, so the overlay is hidden whatever the outcome.
                AnimationUtility.displayLoadingOverlay(ForgotPasswordActivity.this, View.GONE, 0.5F, 300);
            });
        }
        else {
            toggleEmailError(true);
        }
    }

    private boolean isEmailValid(String email) {
        return loginViewModel.isEmailValid(email);
    }

    /**
     * The stroke width is 2 in both states. Only the colour and the field error change.
     */
    private void toggleEmailError(boolean isError) {
        if(isError) {
            GenericUtility.setStroke(mEmailEditText, 2, strokeError);
            mEmailEditText.setError(getString(R.string.error_invalid_email));
        }
        else {
            GenericUtility.setStroke(mEmailEditText, 2, strokeStandard);
            mEmailEditText.setError(null);
        }
    }
}
