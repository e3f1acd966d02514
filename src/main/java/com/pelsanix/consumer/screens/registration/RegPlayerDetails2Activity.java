/*
 * Runs the second and final registration step: it reads the answers carried in the Bundle from the
 * earlier step, lets the user pick position, nationality and weight and accept the terms, and
 * submits everything through RegistrationViewModel. The Bundle is shared state: each selection is
 * written back into it, and both the previous button and a back press return it as the activity
 * result so the earlier step keeps those choices. A successful registration continues, by
 * registration type, to a password, Facebook or Google login, then an agreement check that may
 * show a GDPR modal, then the image upload and the sync screen.
 */
package com.pelsanix.consumer.screens.registration;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.BottomDialogAdapter;
import com.pelsanix.consumer.components.BottomDialogSelector;
import com.pelsanix.consumer.components.GDPRModal;
import com.pelsanix.consumer.components.WebviewDialog;
import com.pelsanix.consumer.core.enumeration.RegistrationType;
import com.pelsanix.consumer.core.models.DialogModel;
import com.pelsanix.consumer.core.models.system.NationalityData;
import com.pelsanix.consumer.core.models.system.PositionData;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.BitmapUtility;
import com.pelsanix.consumer.core.utility.DateUtility;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.ImageUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.utility.StringUtility;
import com.pelsanix.consumer.screens.BaseAuthActivity;
import com.pelsanix.consumer.screens.sync.SyncRegistrationActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Views are looked up in onCreate and their listeners are wired in onPostCreate; the option lists
 * and legal URLs arrive later through LiveData observers owned by this activity.
 */
public class RegPlayerDetails2Activity extends BaseAuthActivity {

    //Predefines
    private final int PAIR_POD = 333;
    /**
     * Inclusive bounds of the weight picker: changeWeight lists every whole value from 20 to 220,
     * which is 201 rows.
     */
    private final int MIN_WEIGHT = 20;
    private final int MAX_WEIGHT = 220;
    /**
     * Unit suffix for the weight button and each picker row, so a weight of 85 reads "85 kg".
     */
    private final String WEIGHT_METRIC = "kg";
    /**
     * Used when the incoming Bundle has no weight, and as the field's starting value.
     */
    private final int DEFAULT_WEIGHT = 70;

    //System
    private Bundle mRegistrationBundle;

    //Storage
    private PositionData[] positionArray;
    /**
     * Both arrays stay null until the getOptionsData observers fill them; while an array is null
     * its picker does nothing and its label lookup returns false.
     */
    private NationalityData[] nationalityArray;

    /**
     * -1 means no choice yet; getOptionsData replaces it with a default once the matching list
     * loads.
     */
    private int mSelectedNationalityID = -1;
    private int mSelectedPositionID = -1;
    private int mSelectedWeight = DEFAULT_WEIGHT;
    /**
     * Read in onCreate, but the submit handler reads the locale ID from the Bundle again instead
     * of using this field.
     */
    private int mLocaleID;

    //Form
    private Button mPositionButton;
    private Button mNationalityButton;
    private Button mWeightButton;
    private Button mPreviousButton;
    private Button mSubmitButton;
    private CheckBox mTermsConditionsCheckBox;
    private CheckBox mNewsUpdatesCheckbox;
    private TextView mTermsConditionsLabel;

    /**
     * Mirror the two checkboxes through their change listeners; submit sends nothing unless
     * mIsTCAgreed is true.
     */
    private boolean mIsTCAgreed = false;
    private boolean mIsNewsUpdatesAgreed = false;
    /**
     * Set by the getTermsConditions observer and read only when a link in the terms label is
     * tapped, so the dialog gets whatever value has arrived by then.
     */
    private String mTermsConditionsUrl;
    private String mPrivacyPolicyUrl;

    //View Model
    RegistrationViewModel registrationViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_player_details2);
        overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);

        LoggingUtility.write("User is being prompted for profile information.");

        //Retrieve registration data from the previous step
        mRegistrationBundle = getIntent().getExtras();
        // Each value falls back when the earlier step did not store it: -1 for position,
        // nationality and locale, DEFAULT_WEIGHT for weight. getExtras() must be non-null here, so
        // this screen has to be started with extras.
        mSelectedPositionID = mRegistrationBundle.getInt(getString(R.string.reg_position_key), -1);
        mSelectedNationalityID = mRegistrationBundle.getInt(getString(R.string.reg_nationality_key), -1);
        mSelectedWeight = mRegistrationBundle.getInt(getString(R.string.reg_weight_key), DEFAULT_WEIGHT);
        mLocaleID = mRegistrationBundle.getInt(getString(R.string.reg_locale_id_key), -1);

        // Scoped to this activity, so the same view model instance is returned across
        // configuration changes while the activity lives.
        registrationViewModel = ViewModelProviders.of(this).get(RegistrationViewModel.class);

        AnalyticsUtility.sendScreen(getApplication(), "RegistrationMeta2Activity");

        //Initialise Form
        mNationalityButton = findViewById(R.id.regPDNationalityButton);
        mWeightButton = findViewById(R.id.regPDWeightButton);
        mPositionButton = findViewById(R.id.regPDPositionButton);
        mPreviousButton = findViewById(R.id.regPD2PreviousButton);
        mSubmitButton = findViewById(R.id.regPD2SubmitButton);
        mTermsConditionsCheckBox = findViewById(R.id.regPDTermsConditionsCheckbox);
        mNewsUpdatesCheckbox = findViewById(R.id.regPDNewsUpdatesCheckbox);
        mTermsConditionsLabel = findViewById(R.id.regPDTCLabel);
        TextView stepsLabel = findViewById(R.id.regPD2StepsLabel);

        // Both are "2", so the registration_steps format string shows this screen as step 2 of 2.
        String currentStep = "2";
        String stepCount = "2";

        stepsLabel.setText(getString(R.string.registration_steps, currentStep, stepCount));

        Drawable leftArrow = ImageUtility.getColouredDrawable(getApplicationContext(), R.drawable.ic_arrow_left, R.color.white);
        Drawable rightArrow = ImageUtility.getColouredDrawable(getApplicationContext(), R.drawable.ic_arrow_right, R.color.white);
        // setCompoundDrawables draws with the bounds already set on each drawable, so both arrows
        // need explicit bounds; each uses the _12sdp dimension as width and height.
        leftArrow.setBounds(0, 0, (int)getResources().getDimension(R.dimen._12sdp), (int)getResources().getDimension(R.dimen._12sdp));
        rightArrow.setBounds(0, 0, (int)getResources().getDimension(R.dimen._12sdp), (int)getResources().getDimension(R.dimen._12sdp));
        mPreviousButton.setCompoundDrawables(leftArrow, null,null,null);
        mSubmitButton.setCompoundDrawables(null, null, rightArrow, null);

        mPreviousButton.setBackground(DrawableUtility.getRoundedButton(getApplicationContext(), R.id.grayButton));
        mSubmitButton.setBackground(DrawableUtility.getRoundedButton(getApplicationContext(), R.id.blueButton));

        // Starts with no background; a refused submit later sets checkbox_stroke and an accepted
        // submit clears it again.
        mTermsConditionsCheckBox.setBackground(null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        mPositionButton.setOnClickListener(view -> changePosition());
        mWeightButton.setOnClickListener(view -> changeWeight());
        mNationalityButton.setOnClickListener(view -> changeNationality());

        // Returns to the previous step with RESULT_OK and the updated Bundle, the same result
        // onBackPressed gives, so the earlier screen can restore the selections made here.
        mPreviousButton.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            //Pass data into result
            returnIntent.putExtra(getString(R.string.reg_bundle_key), mRegistrationBundle);
            //PASSBACK
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            // Called after finish() so the closing transition uses the right_in and right_out
            // animations instead of the default.
            overridePendingTransition(R.anim.transition_right_in, R.anim.transition_right_out);
        });

        // Only the fields change here; the checkbox state is read when submit is tapped.
        mTermsConditionsCheckBox.setOnCheckedChangeListener((button, isChecked) -> mIsTCAgreed = isChecked);

        mNewsUpdatesCheckbox.setOnCheckedChangeListener((button, isChecked) -> mIsNewsUpdatesAgreed = isChecked);

        mSubmitButton.setOnClickListener(view -> {

            // Without accepted terms the checkbox gets the checkbox_stroke background as a prompt
            // and no request is made.
            if (mIsTCAgreed) {

                // Offline mode stops the submit after the terms check but before any Bundle data
                // is read.
                if(RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
                    showOfflineWarning();
                    return;
                }

                // Clears the stroke left by any earlier refused attempt.
                mTermsConditionsCheckBox.setBackground(null);

                // Account fields written by the earlier step; gender and dob read as -1 when
                // absent, which fails the field check below.
                String email = mRegistrationBundle.getString(getString(R.string.reg_email_key));
                String password = mRegistrationBundle.getString(getString(R.string.reg_password_key));
                String firstname = mRegistrationBundle.getString(getString(R.string.reg_firstname_key));
                String lastname = mRegistrationBundle.getString(getString(R.string.reg_surname_key));
                int gender = mRegistrationBundle.getInt(getString(R.string.reg_gender_key), -1);
                long dob = mRegistrationBundle.getLong(getString(R.string.reg_dob_key), -1);
                int localeID = mRegistrationBundle.getInt(getString(R.string.reg_locale_id_key), -1);

                // Retrieve Image Path
                String encodedImage = null;
                // A failure while loading or encoding the stored picture is only printed, leaving
                // encodedImage null so registration goes on without a picture; a null bitmap has
                // the same effect.
                String imagePath = mRegistrationBundle.getString(getString(R.string.reg_image_key));
                try {
                    Bitmap bitmap = BitmapUtility.loadImageFromStorage(imagePath);
                    if (bitmap != null) {
                        //Encode image
                        encodedImage = BitmapUtility.getEncodedBitmapString(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Effectively final copy for the observer lambdas; encodedImage is assigned twice
                // and so cannot be captured.
                String finalEncodedImage = encodedImage;

                //External login details
                int registrationType = mRegistrationBundle.getInt(getString(R.string.reg_registrationType_key), -1);
                // Used by the Facebook and Google login paths; null when the Bundle holds no
                // token.
                String externalAuthToken = mRegistrationBundle.getString(getString(R.string.reg_external_token_key), null);

                //Check all required components are valid and perform the registration call
                // (a date of birth before 1970 is negative; -1 means none)
                if (email != null && firstname != null && lastname != null && gender > 0 && dob != -1) {
                    // The display name is the first name plus the surname's first letter, so "A"
                    // and "Bc" give "A B"; lastname must be non-empty for charAt(0).
                    String name = firstname + " " + lastname.charAt(0);
                    // The Bundle holds the birth date in milliseconds and the request takes
                    // seconds, so 1500000 becomes 1500, with the remainder dropped by integer
                    // division.
                    long dobSeconds = dob / 1000;

                    // The overlay and the disabled button block a second submit while the request
                    // runs; the observer re-enables the button, and the overlay is hidden either
                    // there on failure or by the login helper.
                    AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5f, 500);
                    mSubmitButton.setEnabled(false);

                    // Observed with this activity as owner, so the callback runs only while the
                    // activity is at least started and is removed when it is destroyed.
                    registrationViewModel.registerNewUser(email, password, firstname, lastname, name, dobSeconds,
                            mSelectedWeight, mSelectedPositionID, mSelectedNationalityID, gender, mIsTCAgreed,
                            registrationType, externalAuthToken, mIsNewsUpdatesAgreed, localeID)
                            .observe(this, isSuccess -> {
                                // A null result is handled like false: the failure toast is shown
                                // and the overlay hidden.
                                if (isSuccess != null && isSuccess) {
                                    // The stored file is removed only now, so a submit retried
                                    // after a failed registration still sends the picture.
                                    if (imagePath != null)
                                        BitmapUtility.deleteImageFromStorage(imagePath);
                                    // On success the overlay stays visible; each login helper's
                                    // observer hides it when its own call answers.
                                    LoggingUtility.write("User is being redirected to login using " + RegistrationType.getTypeFromInt(registrationType).toString() + ".");
                                    //Check for external login type
                                    if (registrationType == RegistrationType.FACEBOOK.getRegistrationType())
                                        facebookLogin(externalAuthToken, finalEncodedImage);
                                    else if(registrationType == RegistrationType.GOOGLE.getRegistrationType())
                                        googleLogin(externalAuthToken, finalEncodedImage);
                                    else
                                        loginUser(email, password, finalEncodedImage);
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), "Registration Failed", Toast.LENGTH_SHORT).show();
                                    AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5f, 300);
                                }
                                // Re-enabled on both outcomes; on success the login continues
                                // without depending on the button.
                                mSubmitButton.setEnabled(true);
                            });
                }

                // Sits outside the field check, so it is written even when no request is made; the
                // formatter receives dob as epoch milliseconds.
                LoggingUtility.write("User registration data\nName: " + firstname + " Surname: " + lastname + " Gender: " + gender + " DOB: " + DateUtility.getDateFormat("MMMM d, yyyy").format(dob) + " PositionID: " + mSelectedPositionID + " NationalityID: " + mSelectedNationalityID + " Weight: " + mSelectedWeight + " kg" + " T&Cs: " + mIsTCAgreed);

            } else {
                // The stroke marks the checkbox that must be ticked before submit can proceed.
                mTermsConditionsCheckBox.setBackground(getDrawable(R.drawable.checkbox_stroke));
            }
        });

        // Writes the starting weight into the button and the Bundle, so the weight is part of the
        // result even if the picker is never opened.
        setWeight(mSelectedWeight);
        // Starts the position, nationality and legal URL requests; their observers fill the
        // arrays, default labels and URL fields.
        getOptionsData();

        // The label is built from four pieces: the agreement text, a tappable terms link, a
        // joining word and a tappable privacy link.
        mTermsConditionsLabel.setText(getString(R.string.registration_i_agree) + " ");
        // The lambdas read the URL fields at tap time, so URLs that arrive after this point are
        // still used.
        mTermsConditionsLabel.append(getSpanLink(getString(R.string.registration_terms_and_conditions), () -> new WebviewDialog(this, mTermsConditionsUrl).show()));
        mTermsConditionsLabel.append(" " + getString(R.string.registration_and) + " ");
        mTermsConditionsLabel.append(getSpanLink(getString(R.string.registration_privacy_policy), () -> new WebviewDialog(this, mPrivacyPolicyUrl).show()));

        // Without a LinkMovementMethod the ClickableSpans in the label would not react to taps.
        makeLinksFocusable(mTermsConditionsLabel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops references to the view model, lists and views; the Bundle is also emptied in place
        // before its reference is dropped.
        registrationViewModel = null;

        positionArray = null;
        nationalityArray = null;

        mPositionButton = null;
        mNationalityButton = null;
        mWeightButton = null;
        mPreviousButton = null;
        mSubmitButton = null;
        mTermsConditionsCheckBox = null;
        mNewsUpdatesCheckbox = null;
        mTermsConditionsLabel = null;

        if (mRegistrationBundle != null) {
            mRegistrationBundle.clear();
            mRegistrationBundle = null;
        }

    }

    /**
     * Adapts a no-argument action to a click listener so callers can pass a plain lambda.
     */
    private SpannableString getSpanLink(String description, Runnable action) {
        return makeLinkSpan(description, view -> action.run());
    }

    private void makeLinksFocusable(TextView textView) {
        MovementMethod movementMethod = textView.getMovementMethod();
        // Installs LinkMovementMethod only when the view has none of that kind yet and allows
        // clickable links, so an existing one is kept.
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod))
                && textView.getLinksClickable()) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Forwards span clicks to a View.OnClickListener; being static, it holds no activity reference
     * beyond what the listener captures.
     */
    private static class ClickableString extends ClickableSpan {
        private View.OnClickListener mListener;

        public ClickableString(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }
    }

    private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        // The span covers the whole text; SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the
        // start would join the link while text appended at the end would not.
        link.setSpan(new ClickableString(listener), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return link;
    }


    /**
     * Password path: logs in with the email and password just registered.
     */
    private void loginUser(String email, String password, String encodedImage) {

        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Registration", "Login from register");

        registrationViewModel.loginNewUser(email, password)
                .observe(this, loginError -> {
                    // Only a non-null, empty error string counts as success and leads to the
                    // agreement check; null or any message leaves the user on this screen.
                    if (loginError != null && TextUtils.isEmpty(loginError))
                        checkUnderageAgreement(encodedImage);

                    // Hidden on every outcome of the login call.
                    AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5f, 300);
                });
    }

    /**
     * If the latest terms are not agreed and parental consent is required but not yet awaited, the
     * GDPR modal asks for a parent's email first; every other case, a null response included, goes
     * straight to logIntoAppAndUploadImage.
     */
    private void checkUnderageAgreement(String encodedImage) {
        registrationViewModel.getAgreementState().observe(this, response -> {
            if(response != null && !response.hasAgreedToLatestTC){
                if (response.requiresParentalConsent && !response.awaitingParentalAgreement) {
                    new GDPRModal(this,
                            response.requiresParentalConsent,
                            response.awaitingParentalAgreement,
                            response.privacyURL,
                            new GDPRModal.IGDPRListener() {
                                @Override
                                public void onSendParentEmail(String emailAddress) {
                                    // The result value is ignored; the flow enters the app as soon
                                    // as the call answers, and false is passed as the second
                                    // argument.
                                    registrationViewModel.agreeToLatest(emailAddress, false)
                                            .observe(RegPlayerDetails2Activity.this, res -> logIntoAppAndUploadImage(encodedImage));
                                }

                                // This callback and doAgreementsRefresh are empty, so from the
                                // modal the app is entered only through onSendParentEmail.
                                @Override
                                public void onGDPRAccepted(boolean includeEmailMarketing) {
                                    //Do nothing
                                }

                                @Override
                                public void doAgreementsRefresh() {
                                    // Do nothing
                                }
                            }).show();
                }else {
                    logIntoAppAndUploadImage(encodedImage);
                }
            }else{
                logIntoAppAndUploadImage(encodedImage);
            }
        });
    }

    /**
     * Final step of each successful path: records the login for the current player ID, starts the
     * upload when a picture exists, opens SyncRegistrationActivity through
     * ChangeActivityClearStack and finishes this screen.
     */
    final void logIntoAppAndUploadImage(String encodedImage) {
        AnalyticsUtility.logLogin(getApplication(), registrationViewModel.getPlayerId());
        if( encodedImage != null)
            uploadProfileImage(encodedImage);

        GenericUtility.ChangeActivityClearStack(getApplicationContext(), SyncRegistrationActivity.class);
        finish();
    }

    /**
     * Same shape as googleLogin, but logLogin runs only later in logIntoAppAndUploadImage.
     */
    private void facebookLogin(String authToken, String encodedImage) {

        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Registration", "Facebook Register");
        registrationViewModel.loginNewUserFacebook(authToken)
                .observe(this, isSuccess -> {
                    if(isSuccess != null && isSuccess) {
                        checkUnderageAgreement(encodedImage);
                    }
                    AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5f, 300);
                });
    }

    private void googleLogin(String authToken, String encodedImage) {
        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Registration", "Google Register");
        registrationViewModel.loginNewUserGoogle(authToken)
                .observe(this, isSuccess -> {
                    // Runs before the result is checked, so it is logged on failure too, and
                    // logIntoAppAndUploadImage logs again on success.
                    AnalyticsUtility.logLogin(getApplication(), registrationViewModel.getPlayerId());
                    if(isSuccess != null && isSuccess) {
                        checkUnderageAgreement(encodedImage);
                    }
                    AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5f, 300);
                });
    }

    private void uploadProfileImage(String encodedImage) {
        // The caller already checks for null; either way a null string sends no request.
        if(encodedImage != null) {
            registrationViewModel.setProfileImage(encodedImage)
                    .observe(this, isSuccess -> {
                        // The result is not inspected; the line is written whatever the upload
                        // returns.
                        LoggingUtility.write("User has uploaded their profile picture.");
                    });
        }
    }

    private void getOptionsData() {
        //Get Positions
        registrationViewModel.getPositions()
                .observe(this, positions -> {
                    // A null list leaves positionArray null, so the position picker stays inert.
                    if (positions != null) {
                        positionArray = positions;

                        //Set Default Position if -1
                        if (mSelectedPositionID == -1) {
                            // With no earlier choice the first entry becomes the default, which
                            // needs the list to hold at least one entry.
                            mSelectedPositionID = positionArray[0].positionID;
                            // The shown text is a string resource looked up by the position's name
                            // with POSITION_PREFIX.
                            mPositionButton.setText(StringUtility.getStringResourceByName(positionArray[0].name, StringUtility.POSITION_PREFIX));
                        }else
                            setPositionLabel();
                    }
                });

        //Get Nationalities
        registrationViewModel.getNationalities()
                .observe(this, nationalities -> {
                    if (nationalities != null) {

                        nationalityArray = nationalities;

                        //Initialise Nationality Button
                        if (mSelectedNationalityID == -1) {
                            // With no earlier choice, nationality ID 2 becomes the default and the
                            // button shows the name of the entry with that ID; the return only
                            // leaves this observer. If no entry has ID 2, the field still holds 2
                            // but the button text is unchanged.
                            mSelectedNationalityID = 2;
                            for (NationalityData nationality : nationalityArray)
                                if (nationality.nationalityID == mSelectedNationalityID) {
                                    mNationalityButton.setText(nationality.name);
                                    return;
                                }
                        }else
                            setNationalityLabel();
                    }
                });

        //Get TC and privacy policy URLs
        registrationViewModel.getTermsConditions()
                .observe(this, response -> {
                    if(response != null) {
                        // Both URLs are kept for the link lambdas built in onPostCreate.
                        mTermsConditionsUrl = response.termsURL;
                        mPrivacyPolicyUrl = response.privacyURL;
                    }
                });
    }

    /**
     * Shows the name of the position whose ID matches mSelectedPositionID; returns false and
     * leaves the text unchanged when the list is absent or has no match. The callers here ignore
     * the result.
     */
    private boolean setPositionLabel(){
        if(positionArray != null) {
            for (PositionData position : positionArray) {
                if (position.positionID == mSelectedPositionID) {
                    mPositionButton.setText(StringUtility.getStringResourceByName(position.name, StringUtility.POSITION_PREFIX));
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Same lookup for nationalities, except the name is shown as stored rather than through a
     * string resource.
     */
    private boolean setNationalityLabel(){
        if(nationalityArray != null) {
            for (NationalityData nationality : nationalityArray) {
                if (nationality.nationalityID == mSelectedNationalityID) {
                    mNationalityButton.setText(nationality.name);
                    return true;
                }
            }
        }

        return false;
    }


    //--- FORM manipulation
    private void changePosition() {

        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - Position");

        // Nothing opens until the position list has loaded.
        if (positionArray != null) {

            List<DialogModel> positionList = new LinkedList<>();
            // A position whose name equals the setting_position_attacker string is renamed in
            // place to the forward string; the array entry itself changes, so later dialogs and
            // labels see the new name.
            for (PositionData item : positionArray) {

                //Retrieve Correct String Resource
                if (item.name.equalsIgnoreCase(getString(R.string.setting_position_attacker)))
                    item.name = getString(R.string.setting_position_forward);

                // Each row carries the position ID, its resource text and whether it is the
                // current choice.
                positionList.add(new DialogModel(item.positionID, StringUtility.getStringResourceByName(item.name, StringUtility.POSITION_PREFIX), item.positionID == mSelectedPositionID));
            }

            BottomDialogSelector attributeDialog = new BottomDialogSelector(this, getString(R.string.registration_select_position), positionList,
                    new BottomDialogAdapter.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(DialogModel item) {
                            // Field, label and Bundle are updated together so the choice survives
                            // going back to the previous step and returning.
                            mSelectedPositionID = item.getId();
                            mPositionButton.setText(item.getItemName());

                            // Stored under the same key onCreate reads, so a return visit
                            // preselects this position.
                            mRegistrationBundle.putInt(PelsaNixApplication.getAppContext().getString(R.string.reg_position_key), mSelectedPositionID);
                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
            attributeDialog.show();
        }
    }

    private void changeNationality() {

        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - Nationality");

        // Nothing opens until the nationality list has loaded.
        if (nationalityArray != null) {

            List<DialogModel> nationalityList = new LinkedList<>();
            for (NationalityData nation : nationalityArray)
                nationalityList.add(new DialogModel(nation.nationalityID, nation.name, nation.nationalityID == mSelectedNationalityID));

            BottomDialogSelector attributeDialog = new BottomDialogSelector(this, getString(R.string.registration_select_nationality), nationalityList, true,
                    new BottomDialogAdapter.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(DialogModel item) {
                            // Field, label and Bundle are updated together, as in the position
                            // dialog.
                            mSelectedNationalityID = item.getId();
                            mNationalityButton.setText(item.getItemName());

                            mRegistrationBundle.putInt(PelsaNixApplication.getAppContext().getString(R.string.reg_nationality_key), mSelectedNationalityID);
                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
            attributeDialog.show();

        }
    }

    private void changeWeight() {

        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - Weight");

        List<DialogModel> weightList = new LinkedList<>();
        // One row per whole kilogram from MIN_WEIGHT to MAX_WEIGHT inclusive, with the row ID
        // equal to the weight, so item.getId() is the chosen value; a weight outside the range
        // marks no row as selected.
        for (int i = MIN_WEIGHT; i <= MAX_WEIGHT; i++)
            weightList.add(new DialogModel(i, i + " " + WEIGHT_METRIC, i == mSelectedWeight));

        BottomDialogSelector attributeDialog = new BottomDialogSelector(this, getString(R.string.registration_select_weight), weightList, true,
                new BottomDialogAdapter.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(DialogModel item) {
                        // Goes through setWeight so field, label and Bundle stay in step.
                        setWeight(item.getId());
                    }

                    @Override
                    public void onDismissed() {

                    }
                });
        attributeDialog.show();

    }

    /**
     * Keeps mSelectedWeight, the button text and the Bundle in step; 85 shows "85 kg" and stores
     * 85 under reg_weight_key.
     */
    private void setWeight(int weightInKG) {
        mSelectedWeight = weightInKG;
        mWeightButton.setText(mSelectedWeight + " " + WEIGHT_METRIC);

        mRegistrationBundle.putInt(getString(R.string.reg_weight_key), mSelectedWeight);
    }


    @Override
    public void onBackPressed() {
        // Same result as the previous button, so both ways back carry the updated Bundle.
        Intent returnIntent = new Intent();
        //Pass data into result
        returnIntent.putExtra(getString(R.string.reg_bundle_key), mRegistrationBundle);
        //PASSBACK (must be set before finishing)
        setResult(Activity.RESULT_OK, returnIntent);

        // super.onBackPressed() finishes the activity, so the result has to be set before it.
        super.onBackPressed();

        // Applied after finishing so the closing transition replaces the default one.
        overridePendingTransition(R.anim.transition_right_in, R.anim.transition_right_out);
    }
}
