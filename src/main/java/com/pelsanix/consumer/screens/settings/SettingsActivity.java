/*
 * Settings screen that loads the user's account, profile, metric units, legal links and paired pod
 * through two activity-scoped view models, shows them in fields and picker buttons, and sends
 * changes back. onPostCreate wires each control to a picker or save action and then calls
 * getSettingsData, whose LiveData observers fill both the views and the mSelected... fields that
 * the pickers edit and the save methods read. A picker choice only changes those fields and the
 * matching button label; nothing reaches the server until a save button, the privacy toggle, the
 * language picker, a new avatar, pod removal or logout runs its view model call. Most of these
 * actions check offline mode first and show a warning instead. A new avatar goes from a chooser
 * through a storage permission check to the camera or gallery, is decoded and encoded on a
 * background thread, and returns to the UI thread for upload.
 */
package com.pelsanix.consumer.screens.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.BottomDialogAdapter;
import com.pelsanix.consumer.components.BottomDialogSelector;
import com.pelsanix.consumer.components.CustomDatePicker;
import com.pelsanix.consumer.components.WebviewDialog;
import com.pelsanix.consumer.core.enumeration.LanguageEnum;
import com.pelsanix.consumer.core.enumeration.MenuItem;
import com.pelsanix.consumer.core.enumeration.MetricUnitType;
import com.pelsanix.consumer.core.models.DialogModel;
import com.pelsanix.consumer.core.models.Tuple;
import com.pelsanix.consumer.core.models.device.DeviceResponse;
import com.pelsanix.consumer.core.models.settings.ProfileDataResponse;
import com.pelsanix.consumer.core.models.settings.SettingMetric;
import com.pelsanix.consumer.core.models.settings.SettingPositionItem;
import com.pelsanix.consumer.core.models.settings.SettingsListItem;
import com.pelsanix.consumer.core.models.system.LocaleData;
import com.pelsanix.consumer.core.picasso.CircleTransform;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.BitmapUtility;
import com.pelsanix.consumer.core.utility.DateUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.ImageUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.PermissionUtility;
import com.pelsanix.consumer.core.utility.PtekCacheManager;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.utility.StringUtility;
import com.pelsanix.consumer.core.utility.ThreadingUtility;
import com.pelsanix.consumer.core.utility.ValidationHelper;
import com.pelsanix.consumer.screens.BaseActivity;
import com.pelsanix.consumer.screens.login.WelcomeActivity;
import com.pelsanix.consumer.screens.sync.SyncActivity;
import com.pelsanix.consumer.screens.sync.SyncViewModel;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Implements the swipe refresh listener so that pulling the screen down reloads all settings
 * through getSettingsData.
 */
public class SettingsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both view models are created in onCreate and cleared in onDestroy; saveProfileImage treats a
     * null settingsViewModel as a sign that the screen is already gone.
     */
    SettingsViewModel settingsViewModel;
    SyncViewModel syncViewModel;

    /**
     * The title is read through the application context because the activity has no attached
     * context while it is being constructed, so its own getString would fail here.
     */
    public SettingsActivity() {
        super(PelsaNixApplication.getAppContext().getString(R.string.menu_settings), MenuItem.Settings);
    }

    /**
     * These request codes are passed to startActivityForResult; REQUEST_CAMERA and SELECT_FILE are
     * also kept in mImageTypeChosen, which records which picker to open once storage permission is
     * granted.
     */
    private final int REQUEST_CAMERA = 111;
    private final int SELECT_FILE = 222;
    private final int PAIR_POD = 333;
    /**
     * Inclusive bounds of the weight picker: 20 to 220 yields 201 options, each whole number
     * acting as both id and label.
     */
    private final int MIN_WEIGHT = 20;
    private final int MAX_WEIGHT = 220;

    /**
     * Mirrors the privacy shown on screen; setPrivacyStyle writes it and setSelectedPrivacy
     * compares against it to skip taps on the option already chosen.
     */
    boolean mIsPrivacyPrivate = false;

    //Temporarily store chosen profile type.
    private int mImageTypeChosen;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProfileDataResponse mProfileDataResponse;
    /**
     * Holds the pod's uuid in x and its BLE address in y; null means no pod is paired, which makes
     * the pod button start pairing instead of offering removal.
     */
    private Tuple<String, String> pairedUnit;
    private ImageView mProfileImage;
    private Button mDobButton;
    private Button mGenderButton;
    private Button mPositionButton;
    private Button mNationalityButton;
    private Button mWeightButton;
    private Button mPodButton;
    private Button mSaveProfileButton;
    private Button mMetricDistanceButton;
    private Button mMetricSprintDistanceButton;
    private Button mMetricTopSpeedButton;
    private Button mSaveMetricsButton;
    private Button mSavePasswordButton;
    private Button mPrivacyPublicButton;
    private Button mPrivacyPrivateButton;
    private TextView mEmailLabel;
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    private EditText mDisplayNameEditText;
    private EditText mPasswordEditText;
    private EditText mPasswordConfirmEditText;
    /**
     * One entry per metric type, taken straight from the metrics response; the metric pickers
     * replace entries in place and saveMetricAction sends the whole array.
     */
    private SettingMetric[] mSelectedUnits;
    /**
     * The date of birth: set from the server's seconds value, changed by the date picker, and
     * turned back into seconds by saveUserProfile.
     */
    private Calendar mDateOfBirthCalendar = DateUtility.getCalendar();
    /**
     * The unit options for each metric type, rebuilt from scratch on every metrics response and
     * read by openMetricSelect when a metric button is tapped.
     */
    private LinkedList<SettingMetric> mDistanceUnits;
    private LinkedList<SettingMetric> mSprintDistanceUnits;
    private LinkedList<SettingMetric> mTopSpeedUnits;

    /**
     * The current selections: copied from the profile response, changed by the pickers, and sent
     * as they are by saveUserProfile.
     */
    private int mSelectedGenderID;
    private int mSelectedPositionID;
    private int mSelectedNationalityID;
    private int mSelectedWeight;

    /**
     * Path of the camera output with a "file:" prefix, set before the camera starts and read on a
     * background thread once it returns.
     */
    private String capturePath;
    private SettingsListItem[] mGendersList;
    private SettingsListItem[] mPositionList;
    private SettingsListItem[] mNationalityList;
    private LocaleData[] mAvailableLocales;

    private TextView mPrivacyDescriptionLabel;
    private TextView mChangeLanguageLabel;
    private TextView privacyPolicyButton;
    private TextView termsConditionsButton;
    private TextView logoutButton;
    private TextView podSerialHeader;
    private TextView podSerial;
    private TextView appVersion;
    private TextView appServer;
    private TextView podCount;
    private ImageView editProfileIcon;
    /**
     * Both URLs stay null until the terms response arrives; until then the terms and privacy
     * labels do nothing when tapped.
     */
    private String mTermsConditionsUrl;
    private String mPrivacyPolicyUrl;
    private Drawable logoutDrawable;

    /**
     * Outline colours for valid and invalid input fields, resolved once in onCreate because
     * onPostCreate already uses them through clearEditTextErrors and togglePasswordError.
     */
    private int strokeError;
    private int strokeStandard;

    @Override
    protected void onDestroy(){

        // After the base teardown, references to views, lists and view models are dropped; a
        // profile image upload that finishes later sees the null view model in saveProfileImage
        // and sends nothing.
        super.onDestroy();
        mPositionList = null;
        mNationalityList = null;
        mGendersList = null;
        mProfileDataResponse = null;
        mAvailableLocales = null;
        mSelectedUnits = null;
        settingsViewModel = null;
        syncViewModel = null;
        pairedUnit = null;
        mSwipeRefreshLayout = null;
        editProfileIcon = null;
        mProfileImage = null;
        mSaveMetricsButton = null;
        mSavePasswordButton = null;
        mSaveProfileButton = null;
        mMetricTopSpeedButton = null;
        mMetricSprintDistanceButton = null;
        mMetricDistanceButton = null;
        mPrivacyPrivateButton = null;
        mPrivacyPublicButton = null;
        mPodButton = null;
        mPositionButton = null;
        mWeightButton = null;
        mNationalityButton = null;
        mGenderButton = null;
        mDobButton = null;
        logoutButton = null;
        privacyPolicyButton = null;
        termsConditionsButton = null;
        podSerialHeader = null;
        podSerial = null;
        appVersion = null;
        podCount = null;
        mPrivacyDescriptionLabel = null;
        mChangeLanguageLabel = null;
        mEmailLabel = null;
        mPasswordConfirmEditText = null;
        mPasswordEditText = null;
        mDisplayNameEditText = null;
        mLastNameEditText = null;
        mFirstNameEditText = null;
        mPrivacyPolicyUrl = null;
        mTermsConditionsUrl = null;
        capturePath = null;

        if (mDistanceUnits != null && mDistanceUnits.size() > 0) {
            mDistanceUnits.clear();
            mDistanceUnits = null;
        }
        if (mSprintDistanceUnits != null && mSprintDistanceUnits.size() > 0) {
            mSprintDistanceUnits.clear();
            mSprintDistanceUnits = null;
        }
        if (mTopSpeedUnits != null && mTopSpeedUnits.size() > 0) {
            mTopSpeedUnits.clear();
            mTopSpeedUnits = null;
        }
        // The calendar is cleared before its reference is dropped.
        if(mDateOfBirthCalendar != null) {
            mDateOfBirthCalendar.clear();
            mDateOfBirthCalendar = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_settings);

        // ViewModelProviders.of(this) scopes both view models to this activity, so the same
        // instances survive a configuration change.
        settingsViewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        syncViewModel = ViewModelProviders.of(this).get(SyncViewModel.class);
        AnalyticsUtility.sendScreen(this.getApplication(), "SettingsActivity");

        // Resolved here because onPostCreate uses both colours for the initial outlines of the
        // name and password fields.
        strokeError = ContextCompat.getColor(getApplicationContext(), R.color.errorRed);
        strokeStandard = ContextCompat.getColor(getApplicationContext(), R.color.textSecondary);

        // These views are looked up in onCreate; the rest are looked up in onPostCreate, which
        // runs afterwards, so every field here is set by then.
        mSwipeRefreshLayout = findViewById(R.id.settingsSwipeContainer);
        mProfileImage = findViewById(R.id.settingsProfileImage);
        mEmailLabel = findViewById(R.id.settingUserEmailLabel);
        mFirstNameEditText = findViewById(R.id.settingFirstNameEditText);
        mLastNameEditText = findViewById(R.id.settingLastNameEditText);
        mDisplayNameEditText = findViewById(R.id.settingDisplayNameEditText);
        mDobButton = findViewById(R.id.settingsDobButton);
        mGenderButton = findViewById(R.id.settingsGenderButton);
        mNationalityButton = findViewById(R.id.settingsNationalityButton);
        mWeightButton = findViewById(R.id.settingsWeightButton);
        mPositionButton = findViewById(R.id.settingPositionButton);
        mPodButton = findViewById(R.id.settingPodButton);
        mMetricDistanceButton = findViewById(R.id.settingsMetricDistanceButton);
        mMetricSprintDistanceButton = findViewById(R.id.settingsSprintDistanceButton);
        mMetricTopSpeedButton = findViewById(R.id.settingsMetricSpeedButton);
        mPasswordEditText = findViewById(R.id.settingPasswordEditText);
        mPasswordConfirmEditText = findViewById(R.id.settingPasswordConfirmEditText);
        mPrivacyPublicButton = findViewById(R.id.settingPrivacyPublicButton);
        mPrivacyPrivateButton = findViewById(R.id.settingPrivacyPrivateButton);
        mPrivacyDescriptionLabel = findViewById(R.id.settingPrivacyDescription);
        mChangeLanguageLabel = findViewById(R.id.settingChangeLanguageLabel);

        // With an external login the password container is set to GONE, so it neither shows nor
        // takes up space in the layout.
        if (settingsViewModel.isExternalLogin()) {

            //Hide the password reset section...
            findViewById(R.id.settingsPasswordContainer).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        // onPostCreate runs after onCreate and any state restore, so all views looked up in
        // onCreate can be wired here.
        super.onPostCreate(savedInstanceState);
        setPageTitle(getString(R.string.menu_settings));

        editProfileIcon = findViewById(R.id.settingsEditImageIcon);

        // The hit area is enlarged because the edit icon is small on screen.
        editProfileIcon.setOnClickListener(view -> openImagePicker());
        GenericUtility.increaseButtonHitArea(editProfileIcon);

        mSaveProfileButton = findViewById(R.id.settingSaveProfileButton);
        mSavePasswordButton = findViewById(R.id.settingPasswordButton);
        mSaveMetricsButton = findViewById(R.id.settingSaveMetricButton);

        termsConditionsButton = findViewById(R.id.settingTsAndCsLabel);
        privacyPolicyButton = findViewById(R.id.settingPrivacyPolicyLabel);
        logoutButton = findViewById(R.id.settingLogoutLabel);
        appVersion = findViewById(R.id.lblVersion);
        appServer = findViewById(R.id.lblServer);

        String versionName;
        try {

            // The version name comes from the package manager; if the package lookup fails, "1.0"
            // is shown instead.
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "1.0";
            e.printStackTrace();
        }

        // Each format string takes one placeholder: the version name or the key of the server the
        // app points at.
        appVersion.setText(String.format(this.getString(R.string.session_admin_version), versionName));
        appServer.setText(String.format(this.getString(R.string.session_admin_server), PelsaNixApplication.getInstance().getServerKey()));

        mDobButton.setOnClickListener(view -> openDateOfBirthPicker());
        mGenderButton.setOnClickListener(view -> openGenderSelect());
        mNationalityButton.setOnClickListener(view -> openNationalitySelect());
        mWeightButton.setOnClickListener(view -> openWeightSelect());
        mPositionButton.setOnClickListener(view -> openPositionSelect());
        mSaveProfileButton.setOnClickListener(view -> saveUserProfile());

        podCount = findViewById(R.id.settingsPodsPairedLabel);
        podSerialHeader = findViewById(R.id.settingsSerialHeader);
        podSerial = findViewById(R.id.settingsSerialLabel);

        mSavePasswordButton.setOnClickListener(view -> saveNewPasswordAction());
        // Each metric button passes its unit list, metric type, dialog title and label refresher;
        // the lambda reads the list field when tapped, so a list loaded after this wiring is still
        // used.
        mMetricDistanceButton.setOnClickListener(view -> openMetricSelect(mDistanceUnits, MetricUnitType.DISTANCE.getMetricUnitType(),
                this.getString(R.string.setting_metric_distance),
                this::setDistanceUnitLabel));
        mMetricSprintDistanceButton.setOnClickListener(view -> openMetricSelect(mSprintDistanceUnits, MetricUnitType.SPRINT_DISTANCE.getMetricUnitType(),
                this.getString(R.string.setting_metric_sprint_distance),
                this::setSprintDistanceUnitLabel));
        mMetricTopSpeedButton.setOnClickListener(view -> openMetricSelect(mTopSpeedUnits, MetricUnitType.TOP_SPEED.getMetricUnitType(),
                this.getString(R.string.setting_top_speed),
                this::setTopSpeedUnitLabel));
        mPodButton.setOnClickListener(view -> handlePodButtonClick());
        mSaveMetricsButton.setOnClickListener(view -> saveMetricAction());
        mChangeLanguageLabel.setOnClickListener(view -> openLanguageSelect());
        mPrivacyPublicButton.setOnClickListener(view -> setSelectedPrivacy(false));
        mPrivacyPrivateButton.setOnClickListener(view -> setSelectedPrivacy(true));
        termsConditionsButton.setOnClickListener(view -> openTermsConditions());
        privacyPolicyButton.setOnClickListener(view -> openPrivacyPolicy());
        logoutButton.setOnClickListener(view -> logout());

        // Outlines are reset before the first load; getSettingsData then shows the loading overlay
        // until the profile data responds.
        clearEditTextErrors();
        togglePasswordError(false);
        getSettingsData();

        hideRightBarIcon();

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), android.R.color.holo_blue_dark));

        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must be set
        // first, here to a 12sdp square.
        logoutDrawable = ImageUtility.getColouredDrawable(getApplicationContext(), R.drawable.ic_logout, R.color.white);
        logoutDrawable.setBounds(0,
                0,
                (int) getResources().getDimension(R.dimen._12sdp),
                (int) getResources().getDimension(R.dimen._12sdp));
        logoutButton.setCompoundDrawables(logoutDrawable, null, null, null);
        // The drawable padding is given in pixels, not density-independent units.
        logoutButton.setCompoundDrawablePadding(8);
    }

    @Override
    public void onRefresh() {

        // The swipe spinner is hidden at once; the loading overlay shown by getSettingsData
        // indicates progress instead.
        mSwipeRefreshLayout.setRefreshing(false);
        getSettingsData();
    }

    @Override
    public void onRestart() {

        super.onRestart();
        // The data is reloaded each time the stopped activity comes back to the foreground.
        getSettingsData();
    }

    /**
     * Shows the loading overlay, reloads the avatar and registers one observer per view model
     * call; only the profile data observer hides the overlay, so it stays up until that response
     * arrives, whether or not it is null.
     */
    private void getSettingsData() {

        AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5F, 100);
        loadProfileImage();

        // Observers registered with this activity as lifecycle owner only receive values while it
        // is active and are removed when it is destroyed.
        settingsViewModel.getUserAccountDetails().observe(this, userDetailsResponse -> {

            if (userDetailsResponse != null) {

                LoggingUtility.write("Retrieve user account details.");
                mEmailLabel.setText(userDetailsResponse.email);
                mFirstNameEditText.setText(userDetailsResponse.firstName);
                mLastNameEditText.setText(userDetailsResponse.lastName);
                mDisplayNameEditText.setText(userDetailsResponse.displayName);
                // The server sends privacy as an int: any non-zero value means private;
                // setPrivacyStyle also records the state in mIsPrivacyPrivate.
                setPrivacyStyle(userDetailsResponse.isPrivate != 0);
            }
        });

        settingsViewModel.getProfileData().observe(this, profileDataResponse -> {

            if (profileDataResponse != null) {

                LoggingUtility.write("Retrieved profile data for " + profileDataResponse.playerID);
                // The whole response is kept because saveUserProfile compares names against it and
                // resends its sport, heart rate and player fields unchanged.
                mProfileDataResponse = profileDataResponse;
                mGendersList = mProfileDataResponse.genderList;
                mSelectedGenderID = mProfileDataResponse.genderID;
                mSelectedPositionID = mProfileDataResponse.positionID;
                // Only the positions of the user's primary sport are offered; a null result leaves
                // the position picker closed.
                mPositionList = getPositionsListFromSportID(mProfileDataResponse.positionList, mProfileDataResponse.primarySportID);
                mNationalityList = mProfileDataResponse.nationalityList;
                mSelectedNationalityID = mProfileDataResponse.nationalityID;
                // The cast truncates the weight, so 72.9 becomes 72, which also matches the
                // whole-number options of the weight picker.
                mSelectedWeight = (int) mProfileDataResponse.weight;
                // The 1000L literal makes the multiplication long, so a seconds value such as
                // 800000000 gives 800000000000 ms without int overflow.
                mDateOfBirthCalendar.setTimeInMillis(mProfileDataResponse.dob * 1000L); //Multiply by 1000 because of ms.

                //August 6, 1995
                mDobButton.setText(DateUtility.getDateFormat("MMMM d, yyyy").format(mDateOfBirthCalendar.getTime()));

                // The labels are set only after all selections and lists are stored, since each
                // label looks its name up in a list by the selected id.
                setGenderLabel();
                setNationalityLabel();
                setWeightLabel();
                setPositionLabel();
            }
            else
            {
                //Data isn't retrieved properly, check if the Offline mode is ON.
                if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
                    showOfflineWarning(PelsaNixApplication.getAppContext().getString(R.string.warning_data_not_download),
                            PelsaNixApplication.getAppContext().getString(R.string.warning_online_to_download_action),
                            false);
                }
            }

            // Runs for both null and non-null responses, so the overlay from getSettingsData and
            // any swipe spinner always end here.
            mSwipeRefreshLayout.setRefreshing(false);
            AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5F, 0);
        });

        settingsViewModel.getUserMetricUnits().observe(this, metricsResponse -> {

            if (metricsResponse != null) {

                // New lists on each response keep repeated refreshes from adding the same units
                // twice.
                mDistanceUnits = new LinkedList<>();
                mSprintDistanceUnits = new LinkedList<>();
                mTopSpeedUnits = new LinkedList<>();

                // The response array itself is kept, so metric picker choices modify it directly
                // until saveMetricAction sends it.
                mSelectedUnits = metricsResponse.selectedUnits;

                //Unit ID 3 is excluded from the distance units only.
                for (SettingMetric metric : metricsResponse.units) {

                    if (metric.metricID == MetricUnitType.DISTANCE.getMetricUnitType()) {

                        if(metric.unitID != 3) {
                            mDistanceUnits.add(metric);
                        }
                    } else if (metric.metricID == MetricUnitType.SPRINT_DISTANCE.getMetricUnitType()) {
                        mSprintDistanceUnits.add(metric);
                    } else if (metric.metricID == MetricUnitType.TOP_SPEED.getMetricUnitType()) {
                        mTopSpeedUnits.add(metric);
                    }
                }

                // Each label reads its unit from mSelectedUnits, which is set just above.
                setDistanceUnitLabel();
                setSprintDistanceUnitLabel();
                setTopSpeedUnitLabel();
            }
        });

        settingsViewModel.getTermsConditions().observe(this, termsConditionsResponse -> {

            if (termsConditionsResponse != null) {

                mTermsConditionsUrl = termsConditionsResponse.termsURL;
                mPrivacyPolicyUrl = termsConditionsResponse.privacyURL;
            }
        });

        // The last paired entry is the one shown and the one removal acts on.
        syncViewModel.getListOfPairedPods().observe(this, units -> {

            if (units != null && units.length > 0) {
                //Get the last one in the list in the event they have multiple entries.
                DeviceResponse response = units[units.length - 1];
                LoggingUtility.write("This user has a registered pod '" + response.uuid + "' @ '" + response.bleAddress +"'.");

                String unit = response.uuid;

                // For team users a non-empty friendly name is appended, so uuid "A1B2" with name
                // "Pod 7" shows as "A1B2 (Pod 7)".
                if (settingsViewModel.isTeamUser() && response.friendlyName != null && !response.friendlyName.isEmpty()) {

                    unit += " (" + response.friendlyName + ")";
                }

                // Only the uuid and BLE address are kept; removal later sends the uuid.
                pairedUnit = new Tuple<String, String>(response.uuid, response.bleAddress);

                podCount.setText(R.string.setting_pair_pod_paired);
                podSerial.setText(unit);

                podSerialHeader.setVisibility(View.VISIBLE);
                podSerial.setVisibility(View.VISIBLE);

                //If a team user, hide the button.
                if(settingsViewModel.isTeamUser()) {
                    // INVISIBLE keeps the button's space in the layout, so the rest of the section
                    // does not shift.
                    mPodButton.setVisibility(View.INVISIBLE);
                } else {
                    mPodButton.setText(R.string.setting_remove_pod);
                }
            } else {
                LoggingUtility.write("This user has no paired units.");
                podCount.setText(R.string.setting_pair_pod_no_pods);

                podSerialHeader.setVisibility(View.GONE);
                podSerial.setVisibility(View.GONE);
                // Made visible explicitly because an earlier response for a team user may have
                // hidden it.
                mPodButton.setVisibility(View.VISIBLE);
                mPodButton.setText(R.string.setting_pair_pod);
            }

            // The null check covers the field cleared in onDestroy.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.invalidate();
            }
        });
    }

    /**
     * Validates the three names, then sends the account names only if they changed and always
     * sends the full profile; the button stays disabled and the overlay visible until the profile
     * call answers.
     */
    private void saveUserProfile() {

        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        } else {
            // mProfileDataResponse is null until the profile data has loaded; saving then only
            // reports an error.
            if (mProfileDataResponse != null) {

                String firstName = mFirstNameEditText.getText().toString();
                String lastName = mLastNameEditText.getText().toString();
                String displayName = mDisplayNameEditText.getText().toString();

                if (isProfileNamesValid(displayName, firstName, lastName)) {

                    // Disabling the button until the profile call answers keeps a second tap from
                    // sending a second save.
                    mSaveProfileButton.setEnabled(false);
                    AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5F, 500);

                    //Only update the account details if one of the names has changed.
                    if (!mProfileDataResponse.firstName.equals(firstName) ||
                            !mProfileDataResponse.displayName.equals(displayName) ||
                            !mProfileDataResponse.surname.equals(lastName)) {

                        settingsViewModel.updateUserAccountDetails(firstName, lastName, displayName).observe(this, success -> {

                            LoggingUtility.write("User has attempted to update their account details, call returned " + success);
                        });
                    }

                    // Integer division turns milliseconds into whole seconds, so 809740800123 ms
                    // is sent as 809740800.
                    long unixTimeStamp = mDateOfBirthCalendar.getTimeInMillis() / 1000L;

                    // Sport, heart rate and player id come unchanged from the loaded response;
                    // only the names, date of birth and picker selections come from the screen.
                    settingsViewModel.setProfileData(mProfileDataResponse.playerID,
                            displayName,
                            firstName,
                            lastName,
                            unixTimeStamp,
                            mSelectedWeight,
                            mProfileDataResponse.primarySportID,
                            mSelectedPositionID,
                            mSelectedGenderID,
                            mSelectedNationalityID,
                            mProfileDataResponse.minHR,
                            mProfileDataResponse.maxHR,
                            mProfileDataResponse.proPlayerID).observe(this, success -> {

                        LoggingUtility.write("User has attempted to update their profile data, call returned " + success);

                        // A null result counts as failure, the same as false.
                        if (success != null && success) {

                            GenericUtility.showMessageDialog(this, getString(R.string.setting_saved));
                        } else {

                            GenericUtility.showMessageDialog(this, getString(R.string.setting_error_saving_profile));
                        }

                        AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5F, 0);
                        mSaveProfileButton.setEnabled(true);
                    });
                }
            } else {

                //Something wrong with the response, notify the user.
                GenericUtility.showMessageDialog(this, getString(R.string.setting_error_saving_profile));
            }
        }
    }

    /**
     * Every check runs without stopping at the first failure, so all invalid fields are outlined
     * at once; clearEditTextErrors first removes outlines from an earlier attempt.
     */
    private boolean isProfileNamesValid(String displayName, String firstName, String lastName) {

        clearEditTextErrors();
        boolean success = true;

        if (!ValidationHelper.isDisplayNameValid(displayName)) {
            GenericUtility.setStroke(mDisplayNameEditText, 2, strokeError);
            success = false;
        }
        if (!ValidationHelper.isNameValid(firstName)) {
            GenericUtility.setStroke(mFirstNameEditText, 2, strokeError);
            success = false;
        }
        if (!ValidationHelper.isNameValid(lastName)) {
            GenericUtility.setStroke(mLastNameEditText, 2, strokeError);
            success = false;
        }
        return success;
    }

    private void clearEditTextErrors() {
        GenericUtility.setStroke(mDisplayNameEditText, 2, strokeStandard);
        GenericUtility.setStroke(mFirstNameEditText, 2, strokeStandard);
        GenericUtility.setStroke(mLastNameEditText, 2, strokeStandard);
    }

    /**
     * The picker opens on the stored date and is limited to between 1 January 1900 and a fixed
     * latest date; a chosen date goes to setDateOfBirth.
     */
    private void openDateOfBirthPicker() {

        CustomDatePicker datePicker = new CustomDatePicker(this,
                getString(R.string.setting_date_of_birth),
                mDateOfBirthCalendar.get(Calendar.YEAR),
                mDateOfBirthCalendar.get(Calendar.MONTH),
                mDateOfBirthCalendar.get(Calendar.DAY_OF_MONTH));

        datePicker.setOnDateSelectedListener(this::setDateOfBirth);

        Calendar minCalendar = DateUtility.getCalendar();
        // Calendar months are zero-based, so January is month 0.
        minCalendar.set(1900, Calendar.JANUARY, 1);

        Calendar maxCalendar = DateUtility.getCalendar();
        maxCalendar.set(2004, Calendar.OCTOBER, 9);

        datePicker.setMinDate(minCalendar.getTimeInMillis());
        datePicker.setMaxDate(maxCalendar.getTimeInMillis());
        datePicker.show();
    }

    private void setDateOfBirth(int year, int month, int day) {

        // The month is zero-based as the picker reports it; Calendar.set keeps the hour, minute
        // and second already held, so only the date part changes.
        mDateOfBirthCalendar.set(year, month, day);
        //August 6, 1995
        mDobButton.setText(DateUtility.getDateFormat("MMMM d, yyyy").format(mDateOfBirthCalendar.getTime()));
    }

    /**
     * Does nothing until the gender list has loaded; labels are looked up as string resources with
     * the gender prefix, and the chosen item's label is shown directly on the button.
     */
    private void openGenderSelect() {

        if (mGendersList != null) {

            LinkedList<DialogModel> dialogModels = generateDialogList(mGendersList, mSelectedGenderID, StringUtility.GENDER_PREFIX);

            BottomDialogSelector genderDialog = new BottomDialogSelector(this, getString(R.string.setting_gender), dialogModels, new BottomDialogAdapter.OnItemSelectedListener() {

                @Override
                public void onItemSelected(DialogModel selectedItem) {

                    mSelectedGenderID = selectedItem.getId();
                    mGenderButton.setText(selectedItem.getItemName());
                }

                @Override
                public void onDismissed() {}
            });

            genderDialog.show();
        }
    }

    private void setGenderLabel() {

        // If the selected id is not in the list, the button text is left as it was.
        String name = getNameFromSettingList(mGendersList, mSelectedGenderID);

        if (name != null) {
            mGenderButton.setText(StringUtility.getStringResourceByName(name, StringUtility.GENDER_PREFIX));
        }
    }

    /**
     * Nationality names are shown as the server sends them, so a null prefix skips the string
     * resource lookup.
     */
    private void openNationalitySelect() {

        if (mNationalityList != null) {

            LinkedList<DialogModel> dialogModels = generateDialogList(mNationalityList, mSelectedNationalityID, null);

            BottomDialogSelector nationalityDialog = new BottomDialogSelector(this, getString(R.string.setting_nationality), dialogModels, true, new BottomDialogAdapter.OnItemSelectedListener() {

                @Override
                public void onItemSelected(DialogModel selectedItem) {

                    mSelectedNationalityID = selectedItem.getId();
                    mNationalityButton.setText(selectedItem.getItemName());
                }

                @Override
                public void onDismissed() {}
            });
            nationalityDialog.show();
        }
    }

    /**
     * Builds one option per language in the enum, marks the one whose code matches the current
     * locale ignoring case, sorts by display name and sends the choice to the server.
     */
    private void openLanguageSelect() {

        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        } else {
            LinkedList<DialogModel> dialogModels = new LinkedList<>();

            for (LanguageEnum languageEnum : LanguageEnum.values()) {
                dialogModels.add(new DialogModel(languageEnum.id, languageEnum.language, languageEnum.languageCode, languageEnum.languageCode.equalsIgnoreCase(PelsaNixApplication.getLocaleCode())));
            }

            try {
                // If sorting throws, the error is logged and the dialog still opens.
                Collections.sort(dialogModels, (o1, o2) -> o1.getItemName().compareTo(o2.getItemName()));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            BottomDialogSelector localeDialog = new BottomDialogSelector(this, getString(R.string.language_change_language), dialogModels, false, new BottomDialogAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(DialogModel selectedItem) {
                    setUserLocaleOnServer(selectedItem.getId(), selectedItem.getItemValue());
                }

                @Override
                public void onDismissed() {}
            });
            localeDialog.show();
        }
    }

    /**
     * The locale is saved on the device only after the server accepts it; the screen is then
     * relaunched with a cleared back stack so it redraws in the new language, and this instance is
     * finished.
     */
    private void setUserLocaleOnServer(int localeId, String localeKey) {

        settingsViewModel.setUserLocale(localeId).observe(this, result -> {

            if (result != null && result) {

                PelsaNixApplication.saveLocale(localeKey);
                GenericUtility.ChangeActivityClearStack(this.getApplicationContext(), SettingsActivity.class);
                finish();
            } else {

                Toast.makeText(this.getApplicationContext(), "Failed to change local", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setNationalityLabel() {

        String name = getNameFromSettingList(mNationalityList, mSelectedNationalityID);

        if (name != null) {
            mNationalityButton.setText(name);
        }
    }

    /**
     * The current weight is marked as selected; a stored weight outside 20 to 220 leaves no option
     * marked.
     */
    private void openWeightSelect() {

        LinkedList<DialogModel> weights = new LinkedList<>();

        for (int i = MIN_WEIGHT; i <= MAX_WEIGHT; i++) {
            weights.add(new DialogModel(i, String.valueOf(i), (i == mSelectedWeight)));
        }

        BottomDialogSelector weightDialog = new BottomDialogSelector(this, getString(R.string.setting_weight), weights, true, new BottomDialogAdapter.OnItemSelectedListener() {

            @Override
            public void onItemSelected(DialogModel selectedItem) {

                // The option id is the weight itself, so no lookup is needed.
                mSelectedWeight = selectedItem.getId();
                setWeightLabel();
            }

            @Override
            public void onDismissed() {}
        });

        weightDialog.show();
    }

    private void setWeightLabel() {
        mWeightButton.setText(String.valueOf(mSelectedWeight));
    }

    /**
     * Shared by the three metric buttons; the chosen unit is found in the list by type and unit
     * id, replaces that type's entry in mSelectedUnits, and the callback refreshes the matching
     * label; nothing is saved until saveMetricAction runs.
     */
    private void openMetricSelect(LinkedList<SettingMetric> list, int metricId, String title, Runnable callback) {

        // A null list means the metrics have not loaded, so no dialog opens.
        if (list != null) {

            LinkedList<DialogModel> dialogModels = generateMetricDialogList(list, getSelectedMetricUnitIDByType(metricId));
            BottomDialogSelector metricsUnitDialog = new BottomDialogSelector(this, title, dialogModels, new BottomDialogAdapter.OnItemSelectedListener() {

                @Override
                public void onItemSelected(DialogModel selectedItem) {

                    SettingMetric selectedMetric = getMetricUnitByUnitId(list, metricId, selectedItem.getId());
                    updateSelectedMetricUnit(metricId, selectedMetric);
                    callback.run();
                }

                @Override
                public void onDismissed() {}
            });
            metricsUnitDialog.show();
        }
    }

    private void setDistanceUnitLabel() {

        // The unit name is turned into a display string through a string resource lookup with the
        // metric prefix; without a selection the label is left unchanged.
        String unit = getSelectedMetricUnitStringByType(MetricUnitType.DISTANCE.getMetricUnitType());

        if (unit != null) {
            mMetricDistanceButton.setText(StringUtility.getStringResourceByName(unit, StringUtility.METRIC_PREFIX));
        }
    }

    private void setSprintDistanceUnitLabel() {

        String unit = getSelectedMetricUnitStringByType(MetricUnitType.SPRINT_DISTANCE.getMetricUnitType());

        if (unit != null) {
            mMetricSprintDistanceButton.setText(StringUtility.getStringResourceByName(unit, StringUtility.METRIC_PREFIX));
        }
    }

    private void setTopSpeedUnitLabel() {

        String unit = getSelectedMetricUnitStringByType(MetricUnitType.TOP_SPEED.getMetricUnitType());

        if (unit != null) {
            mMetricTopSpeedButton.setText(StringUtility.getStringResourceByName(unit, StringUtility.METRIC_PREFIX));
        }
    }

    /**
     * Sends the whole selected-units array, including entries the user did not change; nothing
     * happens if the metrics have not loaded.
     */
    private void saveMetricAction() {

        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        } else {
            if (mSelectedUnits != null) {

                AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5F, 500);
                // The button is disabled while the call runs so that a repeat tap cannot send the
                // same units twice.
                mSaveMetricsButton.setEnabled(false);

                settingsViewModel.setUserMetricUnits(mSelectedUnits).observe(this, success -> {

                    LoggingUtility.write("User has updated their metric units, call returned " + success);

                    if (success != null && success) {

                        GenericUtility.showMessageDialog(this, getString(R.string.setting_saved_metric_units));
                    } else {

                        GenericUtility.showMessageDialog(this, getString(R.string.setting_error_metric_units));
                    }

                    mSaveMetricsButton.setEnabled(true);
                    AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5F, 0);
                });
            }
        }
    }

    /**
     * Does nothing until the position list for the primary sport has loaded.
     */
    private void openPositionSelect() {

        if(mPositionList != null) {

            LinkedList<DialogModel> dialogModels = generateDialogList(mPositionList, mSelectedPositionID, StringUtility.POSITION_PREFIX);

            BottomDialogSelector positionDialog = new BottomDialogSelector(this, getString(R.string.setting_position), dialogModels, new BottomDialogAdapter.OnItemSelectedListener() {

                @Override
                public void onItemSelected(DialogModel selectedItem) {

                    mSelectedPositionID = selectedItem.getId();
                    mPositionButton.setText(selectedItem.getItemName());
                }

                @Override
                public void onDismissed() {}
            });
            positionDialog.show();
        }
    }

    private void setPositionLabel() {

        String name = getNameFromSettingList(mPositionList, mSelectedPositionID);

        if (name != null) {
            mPositionButton.setText(StringUtility.getStringResourceByName(name, StringUtility.POSITION_PREFIX));
        }
    }

    /**
     * Offers camera, gallery or cancel; the options are matched by their displayed text, so every
     * comparison must use the same string resources as the item array.
     */
    private void openImagePicker() {

        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        } else {
            final CharSequence[] items = {getString(R.string.registration_take_photo), getString(R.string.choose_existing_photo), getString(R.string.registration_cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this, R.style.CustomAlertTheme);
            builder.setTitle(getString(R.string.registration_change_profile_image));

            builder.setItems(items, (dialog, which) -> {

                if (items[which].equals(PelsaNixApplication.getAppContext().getString(R.string.registration_take_photo))) {

                    //Check the storage permission before opening the camera.
                    mImageTypeChosen = REQUEST_CAMERA;

                    if (PermissionUtility.checkExternalStoragePermission(this)) {
                        cameraIntent();
                    }
                } else if (items[which].equals(PelsaNixApplication.getAppContext().getString(R.string.choose_existing_photo))) {

                    mImageTypeChosen = SELECT_FILE;

                    if (PermissionUtility.checkExternalStoragePermission(this)) {
                        galleryIntent();
                    }
                } else if (items[which].equals(PelsaNixApplication.getAppContext().getString(R.string.registration_cancel))) {
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Creates the target file first and passes it to the camera through a content URI, so the
     * full-size photo is written where onCaptureImageResult later reads it.
     */
    private void cameraIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = BitmapUtility.createImageFile(this);
            // The "file:" prefix is added here, and the stored value is what the later decode
            // reads.
            capturePath = "file:" + photoFile.getAbsolutePath();
            LoggingUtility.write("Gallery should save file to '" + capturePath + "'.");
        } catch (IOException ex) {
            //Warning, error occurred while creating the File: the camera is not launched, as the
            //later decode would read a missing or stale path.
            Toast.makeText(getApplicationContext(), "Unable to take a photo.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a created file gets here, so the camera writes where the later decode reads.
        if (photoFile != null) {
            // The authority must match a FileProvider declared in the app's manifest, or
            // getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(this, "com.pelsanix.consumer.capture", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    /**
     * Asks for any image through a chooser; the picked content URI comes back in the result
     * intent's data.
     */
    private void galleryIntent() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.registration_select_file)), SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The request code is the one the permission helper asks with; the stored
        // choice then decides which picker opens once access is granted.
        if (requestCode == PermissionUtility.REQUEST_EXTERNAL_STORAGE) {

            // An empty result array means the request was cancelled, in which case no picker
            // opens.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (mImageTypeChosen == REQUEST_CAMERA) {
                    cameraIntent();
                } else if (mImageTypeChosen == SELECT_FILE) {
                    galleryIntent();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results start processing; a cancelled camera or gallery leaves
        // everything as it was.
        if (resultCode == Activity.RESULT_OK) {

            // This overlay stays up until saveProfileImage hides it, once the image is uploaded or
            // rejected.
            runOnUiThread(() -> AnimationUtility.displayLoadingOverlay(SettingsActivity.this, View.VISIBLE, 0.5F, 500));

            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            }
        }

        // Runs for every result, including a cancelled one and the pairing screen's result,
        // re-enabling the pod button that handlePodButtonClick disabled.
        mPodButton.setEnabled(true);
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {

        // Decoding and encoding the bitmap run on a background thread to keep the UI responsive.
        ThreadingUtility.runTaskOnBackgroundThread(() -> {

            Bitmap bm = BitmapUtility.onSelectFromGallery(getApplicationContext(), data);

            if (bm != null) {
                String encodedImage = BitmapUtility.getEncodedBitmapString(bm);
                // saveProfileImage observes LiveData, which is only allowed on the UI thread.
                runOnUiThread(() -> saveProfileImage(encodedImage));
            } else {

                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "Unable to use selected image.", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * The result intent is not used: with EXTRA_OUTPUT set the camera writes to the file, and the
     * bitmap is read from capturePath instead.
     */
    private void onCaptureImageResult(Intent data) {
        ThreadingUtility.runTaskOnBackgroundThread(() -> {

            Bitmap thumbnail = BitmapUtility.onCaptureImage(getApplicationContext(), capturePath);

            try {
                //The captured file may not be written yet, retry once after a short wait.
                if(thumbnail == null){
                    // One retry after 400 ms; if the file still cannot be decoded, the thumbnail
                    // stays null.
                    Thread.sleep(400);
                    thumbnail = BitmapUtility.onCaptureImage(getApplicationContext(), capturePath);
                }
            } catch (InterruptedException e){
                e.printStackTrace();
            } finally {
                // Runs even when the wait is interrupted, so the loading overlay is always hidden
                // by saveProfileImage, which observes LiveData and so runs on the UI thread.
                String encodedImage = BitmapUtility.getEncodedBitmapString(thumbnail);
                runOnUiThread(() -> saveProfileImage(encodedImage));
            }
        });
    }

    /**
     * Must run on the UI thread because it observes LiveData; an upload counts as successful only
     * when the server returns exactly "server.success.save", and every path hides the loading
     * overlay.
     */
    private void saveProfileImage(String encodedImage) {

        // The screen may have been destroyed while the image was decoded; nothing is sent then.
        if (settingsViewModel == null) {
            return;
        }

        if (encodedImage != null) {

            LoggingUtility.write("User is attempting to update their avatar.");
            // Invalidating the URL removes the old avatar from the memory cache, so the reload
            // after a successful upload fetches the new image.
            Picasso.with(getApplicationContext()).invalidate(settingsViewModel.getPlayerImageUrl());

            settingsViewModel.setProfileImage(encodedImage).observe(this, jsonPrimitive -> {

                if (jsonPrimitive != null && !TextUtils.isEmpty(jsonPrimitive.getAsString()) && jsonPrimitive.getAsString().equals("server.success.save")) {

                    LoggingUtility.write("User has updated their avatar with server response: " + jsonPrimitive);

                    // The observer already runs on the UI thread, so runOnUiThread executes this
                    // block at once.
                    runOnUiThread(() -> {

                        loadProfileImage();
                        AnimationUtility.displayLoadingOverlay(SettingsActivity.this, View.GONE, 0.5F, 0);
                    });
                } else {
                    runOnUiThread(() -> {

                        AnimationUtility.displayLoadingOverlay(SettingsActivity.this, View.GONE, 0.5F, 0);
                        Toast.makeText(getApplicationContext(), "Unable to save the image.", Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } else {

            //Hide the loading overlay on the UI thread.
            runOnUiThread(() -> {

                AnimationUtility.displayLoadingOverlay(SettingsActivity.this, View.GONE, 0.5F, 0);
                Toast.makeText(getApplicationContext(), "Unable to use the image.", Toast.LENGTH_SHORT).show();
            });
        }
    }

    private void loadProfileImage() {

        // The avatar is cropped to a circle and NO_CACHE skips the disk cache, so a fresh upload
        // is fetched from the network; the default user icon is shown if loading fails.
        Picasso.with(getApplicationContext())
                .load(settingsViewModel.getPlayerImageUrl())
                .transform(new CircleTransform())
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .error(PelsaNixApplication.getAppContext().getResources().getDrawable(R.mipmap.ic_user))
                .into(mProfileImage);
    }

    /**
     * The new password must pass the view model's rules and match the confirmation before the
     * current password is asked for; either failure outlines both fields and shows an error.
     */
    private void saveNewPasswordAction() {

        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        } else {
            String password = mPasswordEditText.getText().toString();
            String confirmPassword = mPasswordConfirmEditText.getText().toString();

            boolean isError = false;

            if (!settingsViewModel.isPasswordValid(password) || !password.equals(confirmPassword)) {
                isError = true;
            } else {
                showConfirmCurrentPasswordDialog();
            }

            // False resets both outlines to the standard colour, clearing any error from an
            // earlier attempt.
            togglePasswordError(isError);
        }
    }

    /**
     * The new password is read from the field again when the dialog is confirmed; empty values
     * return without a call or a message.
     */
    private void validateAndSavePassword(String currentPassword) {

        String newPassword = mPasswordEditText.getText().toString();

        if (!currentPassword.isEmpty() && !newPassword.isEmpty()) {

            // The overlay is hidden when the view model answers, whether the change worked or not.
            AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5F, 500);

            settingsViewModel.setPassword(currentPassword, newPassword).observe(this, success -> {

                if (success != null && success) {
                    GenericUtility.showMessageDialog(this, getString(R.string.setting_password_success));
                } else {

                    GenericUtility.showMessageDialog(this, getString(R.string.setting_password_error));
                }

                AnimationUtility.displayLoadingOverlay(SettingsActivity.this, View.GONE, 0.5F, 0);
            });
        }
    }

    /**
     * The prompt layout is inflated without a parent because the dialog supplies it, hence the
     * suppressed lint warning; setCancelable(false) stops back presses and outside taps from
     * closing it.
     */
    @SuppressLint("InflateParams")
    private void showConfirmCurrentPasswordDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.fragment_password_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertTheme);
        alertDialogBuilder.setView(dialogView);

        final EditText passwordEditText = dialogView.findViewById(R.id.dialogPasswordEditText);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.setting_dialog_ok), (dialog, id) -> {

                    String dialogPassword = passwordEditText.getText().toString();

                    // An empty current password closes the dialog without sending anything.
                    if (!dialogPassword.isEmpty()) {
                        validateAndSavePassword(dialogPassword);
                    }
                })
                .setNegativeButton(getString(R.string.setting_dialog_cancel), (dialog, id) -> dialog.cancel());

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void togglePasswordError(boolean isError) {

        // Both fields share one colour, so either both show the error or neither does.
        int stroke = isError ? strokeError : strokeStandard;
        GenericUtility.setStroke(mPasswordEditText, 2, stroke);
        GenericUtility.setStroke(mPasswordConfirmEditText, 2, stroke);

        if (isError) {
            GenericUtility.showMessageDialog(this, getString(R.string.setting_password_error));
        }
    }

    /**
     * Ignores taps on the option already chosen; otherwise it sets the new state, sends it, and
     * puts the old state back if the call fails, so the buttons always end on the last accepted
     * value.
     */
    private void setSelectedPrivacy(boolean isPrivate) {

        if (mIsPrivacyPrivate != isPrivate) {

            if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
                showOfflineWarning();
            } else {
                if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
                    showOfflineWarning();
                } else {
                    mIsPrivacyPrivate = isPrivate;
                    AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5F, 500);

                    settingsViewModel.setUserPrivacy(mIsPrivacyPrivate).observe(this, success -> {

                        if (success == null || !success) {

                            // A null or false result restores the previous value before the style
                            // is reapplied.
                            mIsPrivacyPrivate = !mIsPrivacyPrivate;
                        }

                        setPrivacyStyle(mIsPrivacyPrivate);
                        AnimationUtility.displayLoadingOverlay(SettingsActivity.this, View.GONE, 0.5F, 0);
                        // A failure shows the profile save error instead of the saved message.
                        GenericUtility.showMessageDialog(SettingsActivity.this, getString(success != null && success ? R.string.setting_privacy_saved : R.string.setting_error_saving_profile));
                    });
                }
            }
        }
    }

    /**
     * The chosen option gets a white background with dark text and the other gets a transparent
     * background with white text; the description text follows the chosen state, which is also
     * stored in mIsPrivacyPrivate.
     */
    private void setPrivacyStyle(boolean isPrivate) {

        mIsPrivacyPrivate = isPrivate;
        mPrivacyPublicButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), isPrivate ? android.R.color.transparent : R.color.white));
        mPrivacyPublicButton.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), isPrivate ? R.color.white : R.color.colorPrimaryDark)));
        mPrivacyPrivateButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), isPrivate ? android.R.color.white : android.R.color.transparent));
        mPrivacyPrivateButton.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(getApplicationContext(), isPrivate ? R.color.colorPrimaryDark : R.color.white)));
        mPrivacyDescriptionLabel.setText(getString(isPrivate ? R.string.setting_privacy_private_description : R.string.setting_privacy_public_description));
    }

    private void openTermsConditions() {

        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        }
        else {
            // Nothing opens if the terms response has not given a URL yet.
            if (mTermsConditionsUrl != null && !mTermsConditionsUrl.isEmpty()) {

                LoggingUtility.write("Opening terms and conditions dialog.");
                WebviewDialog dialog = new WebviewDialog(this, mTermsConditionsUrl);
                dialog.show();
            }
        }
    }

    private void openPrivacyPolicy() {

        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        }
        else {
            // Nothing opens if the terms response has not given a privacy URL yet.
            if (mPrivacyPolicyUrl != null && !mPrivacyPolicyUrl.isEmpty()) {

                LoggingUtility.write("Opening privacy policy dialog.");
                WebviewDialog dialog = new WebviewDialog(this, mPrivacyPolicyUrl);
                dialog.show();
            }
        }
    }

    /**
     * Runs without an offline check; only after the view model reports success are cookies
     * cleared, the welcome screen started on a new stack, the connection listener removed and the
     * cache emptied before this activity finishes.
     */
    private void logout() {

        LoggingUtility.write("User is logging out.");

        if(settingsViewModel.logoutUser()) {

            RetrofitUtility.clearCookies(getApplicationContext());

            GenericUtility.ChangeActivityClearStack(getApplicationContext(), WelcomeActivity.class);
            PelsaNixApplication.getInstance().setConnectionListener(null);
            PtekCacheManager.clear();
            finish();
        } else {

            GenericUtility.showMessageDialog(this, this.getString(R.string.setting_error_logging_out));
        }
    }

    /**
     * Returns the unit name of the first selected entry for the given metric type, or null when
     * the units have not loaded or none matches.
     */
    private String getSelectedMetricUnitStringByType(int metricUnitType) {

        String metric = null;

        if (mSelectedUnits != null) {

            for (SettingMetric selectedUnit : mSelectedUnits) {

                if (selectedUnit.metricID == metricUnitType) {
                    metric = selectedUnit.unit;
                    break;
                }
            }
        }

        return metric;
    }

    /**
     * An option must match both the metric type and the unit id; null is returned when none does.
     */
    private SettingMetric getMetricUnitByUnitId(LinkedList<SettingMetric> collection, int type, int id) {

        for (SettingMetric unit : collection) {

            if (unit.metricID == type && unit.unitID == id) {
                return unit;
            }
        }

        return null;
    }

    /**
     * Every entry with the given metric id is replaced, and the array keeps its length, so
     * saveMetricAction always sends the same number of entries.
     */
    private void updateSelectedMetricUnit(int metricId, SettingMetric metric){

        if(mSelectedUnits != null){

            for(int u = 0; u < mSelectedUnits.length; u++){

                if(mSelectedUnits[u].metricID == metricId){
                    mSelectedUnits[u] =  metric;
                }

            }

        }

    }

    /**
     * Returns the position list of the group whose sport id matches, or null when none does.
     */
    private SettingsListItem[] getPositionsListFromSportID(SettingPositionItem[] positionItems, int sportID) {

        for (SettingPositionItem item : positionItems) {

            if (item.sportID == sportID) {

                for(SettingsListItem positionItem : item.positions) {
                    // An item whose name equals one localized position string is renamed in place
                    // to another, on the response's own objects, so labels and dialogs show the
                    // new name.
                    if(positionItem.name.equals(getString(R.string.setting_position_attacker))) {
                        positionItem.name = getString(R.string.setting_position_forward);
                    }
                }

                return item.positions;
            }
        }

        return null;
    }

    /**
     * Linear search by id; null is returned for a null list or an id that is not present.
     */
    private String getNameFromSettingList(SettingsListItem[] list, int id) {

        String name = null;

        if (list != null) {

            for (SettingsListItem item : list) {

                if (item.ID == id) {
                    name = item.name;
                    break;
                }
            }
        }
        return name;
    }

    private int getSelectedMetricUnitIDByType(int metricUnitType) {

        // -1 is returned when the units have not loaded or no entry has the given type.
        int id = -1;

        if (mSelectedUnits != null) {

            for (SettingMetric selectedUnit : mSelectedUnits) {

                if (selectedUnit.metricID == metricUnitType) {

                    id = selectedUnit.unitID;
                    break;
                }
            }
        }

        return id;
    }

    /**
     * Unit names become display labels through the metric prefix; the option whose unit id equals
     * selectedID is marked.
     */
    private LinkedList<DialogModel> generateMetricDialogList(LinkedList<SettingMetric> metrics, int selectedID) {

        LinkedList<DialogModel> dialogModels = new LinkedList<>();

        for (SettingMetric setting : metrics) {
            dialogModels.add(new DialogModel(
                    setting.unitID,
                    StringUtility.getStringResourceByName(setting.unit, StringUtility.METRIC_PREFIX),
                    (setting.unitID == selectedID)));
        }

        return dialogModels;
    }

    /**
     * A non-null prefix turns each name into a string resource lookup; a null prefix shows the
     * name as sent by the server.
     */
    private LinkedList<DialogModel> generateDialogList(SettingsListItem[] optionsList, int selectedOptionID, String prefix) {

        LinkedList<DialogModel> dialogModels = new LinkedList<>();

        for (SettingsListItem setting : optionsList) {
            dialogModels.add(new DialogModel(
                    setting.ID,
                    prefix != null ? StringUtility.getStringResourceByName(setting.name, prefix) : setting.name,
                    (setting.ID == selectedOptionID)));
        }

        return dialogModels;
    }

    /**
     * Disables the pod button, then either opens the pairing screen in pair mode or asks before
     * unpairing; the button is enabled again by onActivityResult, by the dialog's buttons or
     * dismissal, or by the unpair response.
     */
    private void handlePodButtonClick() {

        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        } else {

            mPodButton.setEnabled(false);

            if(pairedUnit == null) {
                Intent launchPairActivity = new Intent(getApplicationContext(), SyncActivity.class);
                launchPairActivity.putExtra("pairMode", true);
                startActivityForResult(launchPairActivity, PAIR_POD);
            }
            else{
                new android.app.AlertDialog.Builder(this)
                        .setTitle(R.string.setting_pod_remove_title)
                        .setMessage(R.string.setting_pod_remove_message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {

                            // pairedUnit is checked again because it may have been cleared between
                            // opening the dialog and confirming.
                            if(pairedUnit != null){

                                // The pod is unpaired by its uuid, the x value of the stored pair.
                                syncViewModel.unPairUnit(pairedUnit.x).observe(this, isSuccessful -> {

                                    if(isSuccessful){

                                        LoggingUtility.write("User unpaired the '" + pairedUnit.x + "' pod.");

                                        podSerial.setText("");
                                        podSerial.setVisibility(View.GONE);
                                        podSerialHeader.setVisibility(View.GONE);
                                        podCount.setText(R.string.setting_pair_pod_no_pods);
                                        mPodButton.setText(R.string.setting_pair_pod);

                                        // Cleared only after the log line above has read it; from
                                        // now on the button starts pairing instead of removal.
                                        pairedUnit = null;
                                    }
                                    else{

                                        if(pairedUnit != null) {
                                            LoggingUtility.write("User attempted to unpair the '" + pairedUnit.x + "' pod, but the call failed.");
                                        }

                                        GenericUtility.showMessageDialog(this, "Could not remove pod.");
                                    }

                                    mPodButton.setEnabled(true);

                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> {

                            mPodButton.setEnabled(true);

                        })
                        .setOnDismissListener(dialogInterface -> mPodButton.setEnabled(true))
                        .show();
            }
        }
    }

}
