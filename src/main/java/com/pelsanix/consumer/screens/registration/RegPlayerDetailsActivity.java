/*
 * Runs the first registration page, where the user enters first name, surname, gender, date of
 * birth, profile picture and language, all carried in the Bundle that arrived with the starting
 * intent. onCreate binds the views, sets a default birth date and refills the form from that
 * bundle, and onPostCreate then attaches the click handlers. Next validates both names, writes
 * every field back into the same bundle and starts the second page for a result, and a bundle
 * returned from there replaces the held one. A picture comes from the camera or the gallery after
 * a storage permission check, is decoded on a background thread and saved to internal storage, and
 * its saved path rides along in the bundle. Changing language stores the form and restarts this
 * screen with the filled bundle.
 */
package com.pelsanix.consumer.screens.registration;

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
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import com.pelsanix.consumer.core.enumeration.LanguageEnum;
import com.pelsanix.consumer.core.models.DialogModel;
import com.pelsanix.consumer.core.models.system.LocaleData;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.BitmapUtility;
import com.pelsanix.consumer.core.utility.DateUtility;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.ImageUtility;
import com.pelsanix.consumer.core.utility.PermissionUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.utility.ThreadingUtility;
import com.pelsanix.consumer.core.utility.ValidationHelper;
import com.pelsanix.consumer.screens.BaseAuthActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;

public class RegPlayerDetailsActivity extends BaseAuthActivity {

    /**
     * Request codes for the camera and gallery activities. They are also stored in
     * mImageTypeChosen, so onRequestPermissionsResult can open the picker the user chose once
     * permission arrives.
     */
    private final int REQUEST_CAMERA = 111;
    private final int SELECT_FILE = 222;

    /**
     * Used in openDateOfBirthPicker to set the latest selectable birth date to today's month and
     * day, this many years back.
     */
    private final int MIN_AGE = 13;

    /**
     * Holds -1 when the bundle has no locale id. changeLanguage sets it from the chosen item, and
     * storeValuesInBundle writes it back.
     */
    private int mLocaleID;

    private TextView mChangeLanguageLabel, mErrorLabel;
    private Button nextButton, previousButton, mDateOfBirthButton, mMaleButton, mFemaleButton;
    private ImageView mProfileImageView;
    private EditText mFirstNameEditText, mSurnameEditText;

    /**
     * Written to the bundle as 1 for male and 2 otherwise. When read back, 1 or a missing key
     * means male.
     */
    private boolean mIsGenderMale = true;
    /**
     * Created in the constructor because setDateOfBirth, called from onCreate, writes into it. Its
     * milliseconds are what the bundle receives as the date of birth.
     */
    private Calendar mDateOfBirthCalendar;
    /**
     * The intent's extras, changed in place and handed to the next page. onCreate reads a flag
     * from it before any null check, so this screen expects to be started with extras.
     */
    private Bundle mRegistrationBundle;

    /**
     * First the "file:"-prefixed camera output path, then replaced by the internal-storage path of
     * the decoded image. It reaches the bundle only while mProfileImage is non-null.
     */
    private String capturePath;

    /**
     * Remembers the last picker choice (REQUEST_CAMERA or SELECT_FILE) across a permission
     * request.
     */
    private int mImageTypeChosen;
    /**
     * A non-null value means a picture was decoded or loaded on this screen, which is what makes
     * storeValuesInBundle write capturePath. onDestroy recycles it.
     */
    private Bitmap mProfileImage;
    private com.squareup.picasso.Target mProfileImageTarget;

    private LocaleData[] mAvailableLocales;
    /**
     * Border colours for the name fields, always applied with width 2. The error colour marks the
     * field that failed validation.
     */
    private int strokeStandard;
    private int strokeError;

    RegistrationViewModel registrationViewModel;

    public RegPlayerDetailsActivity() {
        mDateOfBirthCalendar = DateUtility.getCalendar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_player_details);

        mRegistrationBundle = getIntent().getExtras();

        // changeLanguage sets this flag before restarting the screen, so the restarted copy skips
        // the slide-in animation. Otherwise the flag is absent and defaults to false.
        if (!mRegistrationBundle.getBoolean(getString(R.string.reg_ignore_animation_key), false)) {
            overridePendingTransition(R.anim.transition_left_in, R.anim.transition_left_out);
        }

        registrationViewModel = ViewModelProviders.of(this).get(RegistrationViewModel.class);

        AnalyticsUtility.sendScreen(getApplication(), "RegistrationMeta1Activity");

        strokeError = ContextCompat.getColor(this, R.color.errorRed);
        strokeStandard = ContextCompat.getColor(this, R.color.defaultStroke);

        previousButton = findViewById(R.id.regPDPreviousButton);
        nextButton = findViewById(R.id.regPDNextButton);
        mChangeLanguageLabel = findViewById(R.id.regPDChangeLanguageLabel);
        mErrorLabel = findViewById(R.id.regPDErrorLabel);

        mFirstNameEditText = findViewById(R.id.regPDFirstnameEditText);
        mSurnameEditText = findViewById(R.id.regPDSurnameEditText);
        mProfileImageView = findViewById(R.id.regPDProfileImageImageView);

        mMaleButton = findViewById(R.id.regPDMaleButton);
        mFemaleButton = findViewById(R.id.regPDFemaleButton);
        mDateOfBirthButton = findViewById(R.id.regPDDobButton);

        mChangeLanguageLabel.setOnClickListener(view -> openLanguageSelect());

        ((TextView) findViewById(R.id.regPDStepsLabel)).setText(getString(R.string.registration_steps, "1", "2"));

        // INVISIBLE rather than GONE keeps the label's space, so showing the error later does not
        // shift the layout.
        mErrorLabel.setVisibility(View.INVISIBLE);
        mErrorLabel.setBackground(DrawableUtility.getRoundedButton(this, R.id.errorRoundedLabel));

        // Must come after the views are bound, because setDateOfBirth writes the formatted date
        // into mDateOfBirthButton.
        setDateOfBirth(1999, Calendar.OCTOBER, 9);

        // Needs the name fields, the gender and date buttons and the image view already bound,
        // since it fills them and calls setSelectedGender.
        getBundleValues();

        GenericUtility.setStroke(mFirstNameEditText, 2, strokeStandard);
        GenericUtility.setStroke(mSurnameEditText, 2, strokeStandard);

        Drawable leftArrow = ImageUtility.getColouredDrawable(this, R.drawable.ic_arrow_left, R.color.white);
        Drawable rightArrow = ImageUtility.getColouredDrawable(this, R.drawable.ic_arrow_right, R.color.white);

        // setCompoundDrawables draws nothing useful without bounds, so both arrows are given an
        // explicit square of the _12sdp dimension.
        leftArrow.setBounds(0, 0, (int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._12sdp));
        rightArrow.setBounds(0, 0, (int) getResources().getDimension(R.dimen._12sdp), (int) getResources().getDimension(R.dimen._12sdp));

        // The left arrow sits before the Previous text and the right arrow after the Next text.
        previousButton.setCompoundDrawables(leftArrow, null, null, null);
        nextButton.setCompoundDrawables(null, null, rightArrow, null);

        previousButton.setBackground(DrawableUtility.getRoundedButton(this, R.id.grayButton));
        nextButton.setBackground(DrawableUtility.getRoundedButton(this, R.id.blueButton));
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        mProfileImageView.setOnClickListener(view -> {
            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - Profile Picture");
            openImagePicker();
        });
        mMaleButton.setOnClickListener(view -> {
            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - Gender Male");
            setSelectedGender(true);
        });
        mFemaleButton.setOnClickListener(view -> {
            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - Gender Female");
            setSelectedGender(false);
        });
        mDateOfBirthButton.setOnClickListener(view -> {
            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - Date of Birth");
            openDateOfBirthPicker();
        });
        // Leaves without calling storeValuesInBundle, so edits made on this page are not handed
        // back. The reversed animation pair mirrors the one used on entry.
        previousButton.setOnClickListener(view -> {
            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - First Page Previous Button");
            finish();
            overridePendingTransition(R.anim.transition_right_in, R.anim.transition_right_out);
        });
        // In offline mode only the warning is shown: nothing is validated, stored or opened.
        nextButton.setOnClickListener(view -> {
            if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
                showOfflineWarning();
                return;
            }

            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - First Page Next Button");

            String firstName = mFirstNameEditText.getText().toString();
            String surname = mSurnameEditText.getText().toString();

            // The first name is checked first, and the surname only when it passes, so each press
            // flags at most one field. With both names invalid, only the first name turns red;
            // once it is fixed, the next press flags the surname.
            if (ValidationHelper.isNameValid(firstName)) {
                GenericUtility.setStroke(mFirstNameEditText, 2, strokeStandard);

                if (ValidationHelper.isNameValid(surname)) {
                    GenericUtility.setStroke(mSurnameEditText, 2, strokeStandard);
                    // Success resets both borders and hides the error before leaving, so coming
                    // back shows a clean form.
                    mErrorLabel.setVisibility(View.INVISIBLE);
                    goToNextPage();
                } else {
                    AnalyticsUtility.reportUnixTimestamp(getApplication(), "Registration", "First Page Next - Invalid surname");
                    GenericUtility.setStroke(mSurnameEditText, 2, strokeError);
                    mErrorLabel.setVisibility(View.VISIBLE);
                }
            } else {
                AnalyticsUtility.reportUnixTimestamp(getApplication(), "Registration", "First Page Next - Invalid first name");
                GenericUtility.setStroke(mFirstNameEditText, 2, strokeError);
                mErrorLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The picture callbacks test mProfileImageView for null to learn that the screen is gone,
        // so nulling it here is what stops them touching released views.
        mProfileImageView = null;
        mChangeLanguageLabel = null;
        mErrorLabel = null;
        mSurnameEditText = null;
        mFirstNameEditText = null;
        mDateOfBirthButton = null;
        nextButton = null;
        previousButton = null;
        mFemaleButton = null;
        mMaleButton = null;
        mAvailableLocales = null;
        registrationViewModel = null;

        // A picture still loading is not delivered to the released views.
        if (mProfileImageTarget != null) {
            Picasso.with(getApplicationContext()).cancelRequest(mProfileImageTarget);
            mProfileImageTarget = null;
        }

        // The recycled bitmap is either one decoded on this screen or the private copy of the
        // Picasso bitmap, never the bitmap Picasso itself holds.
        if (mProfileImage != null) {
            mProfileImage.recycle();
            mProfileImage = null;
        }

        if (mRegistrationBundle != null) {
            mRegistrationBundle.clear();
            mRegistrationBundle = null;
        }

        // Calendar.clear only resets the fields before the reference is dropped.
        if (mDateOfBirthCalendar != null) {
            mDateOfBirthCalendar.clear();
            mDateOfBirthCalendar = null;
        }
    }

    /**
     * Refills the form from the incoming bundle. It runs after the default date of birth is set,
     * so a stored date (also one before 1970, which is negative) overrides that default while a
     * missing one (-1, or 0 for an unreadable Facebook birthday) keeps it.
     */
    private void getBundleValues() {
        if (mRegistrationBundle != null) {
            String firstname = mRegistrationBundle.getString(getString(R.string.reg_firstname_key));
            String surname = mRegistrationBundle.getString(getString(R.string.reg_surname_key));
            // Gender defaults to 1 (male) when the key is missing.
            int gender = mRegistrationBundle.getInt(getString(R.string.reg_gender_key), 1);
            setSelectedGender(gender == 1);

            long dateOfBirth = mRegistrationBundle.getLong(getString(R.string.reg_dob_key), -1);
            String url = mRegistrationBundle.getString(getString(R.string.reg_imageUrl_key), null);
            mLocaleID = mRegistrationBundle.getInt(getString(R.string.reg_locale_id_key), -1);

            if (firstname != null) {
                mFirstNameEditText.setText(firstname);
            }

            if (surname != null) {
                mSurnameEditText.setText(surname);
            }

            if (dateOfBirth != -1 && dateOfBirth != 0) {
                mDateOfBirthCalendar.setTimeInMillis(dateOfBirth);
                // Same "MMMM d, yyyy" pattern as setDateOfBirth, so a restored date and a picked
                // date read alike.
                mDateOfBirthButton.setText(DateUtility.getDateFormat("MMMM d, yyyy").format(mDateOfBirthCalendar.getTime()));
            }

            // An image stored at a local path wins over the URL. The URL is used only when there
            // is no path or when loading the path threw.
            boolean imageProcessed = false;

            // This path is the one storeValuesInBundle copied from capturePath on an earlier
            // visit.
            String imagePath = mRegistrationBundle.getString(getString(R.string.reg_image_key));

            if (!TextUtils.isEmpty(imagePath)) {
                try {
                    mProfileImageView.setImageBitmap(BitmapUtility.loadImageFromStorage(imagePath));
                    imageProcessed = true;
                } catch (Exception ex) {
                    // Any load failure is only logged. imageProcessed stays false, so the URL
                    // fallback below still runs.
                    ex.printStackTrace();
                }
            }

            if (!imageProcessed && url != null) {
                // The Picasso target is kept in a field because Picasso holds targets only weakly.
                // Failures are ignored, so if loading fails the image view keeps whatever it showed
                // before.
                mProfileImageTarget = new com.squareup.picasso.Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        mProfileImageView.setImageBitmap(bitmap);
                        // A copy is kept, because onDestroy recycles mProfileImage and Picasso's
                        // bitmap stays in its memory cache. Keeping it makes storeValuesInBundle
                        // write capturePath, which at this point is whatever the field already
                        // holds.
                        mProfileImage = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                // The application context is used, so the request is not tied to this activity;
                // onDestroy cancels it explicitly.
                Picasso.with(getApplicationContext())
                        .load(url)
                        .into(mProfileImageTarget);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same reverse animation as the Previous button, but the system back path does not store
        // the form either.
        overridePendingTransition(R.anim.transition_right_in, R.anim.transition_right_out);
    }

    private void goToNextPage() {
        // Must run first, so the bundle handed to the next page holds the current field values.
        storeValuesInBundle();

        // Started for a result; a bundle returned from the next page is picked up in
        // onActivityResult.
        GenericUtility.ChangeActivityForResult(this, RegPlayerDetails2Activity.class, mRegistrationBundle);
    }

    private void storeValuesInBundle() {
        mRegistrationBundle.putString(getString(R.string.reg_firstname_key), mFirstNameEditText.getText().toString());
        mRegistrationBundle.putString(getString(R.string.reg_surname_key), mSurnameEditText.getText().toString());
        mRegistrationBundle.putInt(getString(R.string.reg_gender_key), (mIsGenderMale ? 1 : 2));
        // Calendar.set only changes year, month and day, so the stored milliseconds also keep the
        // time of day the calendar already had.
        mRegistrationBundle.putLong(getString(R.string.reg_dob_key), mDateOfBirthCalendar.getTimeInMillis());
        mRegistrationBundle.putInt(getString(R.string.reg_locale_id_key), mLocaleID);

        // if new image has been selected
        if (mProfileImage != null) {
            // When no picture was chosen here, the key keeps whatever path the bundle already had,
            // so a picture restored from that path survives another pass.
            mRegistrationBundle.putString(getString(R.string.reg_image_key), capturePath);
        }
    }

    private void openLanguageSelect() {

        // One entry per LanguageEnum value, marked selected when its code equals the current
        // locale code, ignoring case.
        LinkedList<DialogModel> languageList = new LinkedList<>();

        for (LanguageEnum languageEnum : LanguageEnum.values()) {
            languageList.add(new DialogModel(languageEnum.id, languageEnum.language, languageEnum.languageCode, languageEnum.languageCode.equalsIgnoreCase(PelsaNixApplication.getLocaleCode())));
        }
        try {
            // Sorted by display name with a case-sensitive compareTo. A failure while sorting is
            // only logged, and the dialog is still shown.
            Collections.sort(languageList, (DialogModel o1, DialogModel o2) -> o1.getItemName().compareTo(o2.getItemName()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        BottomDialogSelector localeDialog = new BottomDialogSelector(this, getString(R.string.language_change_language), languageList, false, new BottomDialogAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(DialogModel selectedItem) {
                // The chosen entry's id becomes mLocaleID and its value is the locale key that
                // gets saved.
                changeLanguage(selectedItem.getId(), selectedItem.getItemValue());
            }

            @Override
            public void onDismissed() {

            }
        });

        localeDialog.show();
    }

    /**
     * mLocaleID is set before storeValuesInBundle, so the new id goes into the bundle that the
     * restarted screen reads back.
     */
    private void changeLanguage(int localeID, String localeKey) {
        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Registration - Change Language");
        mLocaleID = localeID;
        PelsaNixApplication.saveLocale(localeKey);

        storeValuesInBundle();
        mRegistrationBundle.putBoolean(getString(R.string.reg_ignore_animation_key), true);

        // Starts a fresh copy of this screen with the filled bundle, using CLEAR_TOP together with
        // NEW_TASK, and this instance is then recreated.
        GenericUtility.ChangeActivity(this, RegPlayerDetailsActivity.class, mRegistrationBundle, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        recreate();
    }

    private void openDateOfBirthPicker() {
        // The picker opens on the currently held date, which is either the default or a restored
        // or previously picked one.
        CustomDatePicker datePicker = new CustomDatePicker(this, getString(R.string.registration_date_of_birth), mDateOfBirthCalendar.get(Calendar.YEAR), mDateOfBirthCalendar.get(Calendar.MONTH), mDateOfBirthCalendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setOnDateSelectedListener((year, month, dayOfMonth) -> setDateOfBirth(year, month, dayOfMonth));

        Calendar maxDateCalendar = DateUtility.getCalendar();
        Calendar minDateCalendar = DateUtility.getCalendar();

        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DATE);

        // Set min date
        minDateCalendar.set(1900, Calendar.JANUARY, 1);

        // Set max date
        // Subtract YEAR to be over 13
        maxDateCalendar.set(currentYear - MIN_AGE, currentMonth, currentDay);

        // Selectable range runs from the first of January 1900 to the date MIN_AGE years before
        // today. A user who turns 13 today can still pick their own birth date.
        datePicker.setMinDate(minDateCalendar.getTimeInMillis());
        datePicker.setMaxDate(maxDateCalendar.getTimeInMillis());
        datePicker.show();
    }

    private void setDateOfBirth(int year, int month, int dayOfMonth) {
        // Only year, month and day change, and the button label is refreshed from the calendar so
        // the two never disagree.
        mDateOfBirthCalendar.set(year, month, dayOfMonth);
        mDateOfBirthButton.setText(DateUtility.getDateFormat("MMMM d, yyyy").format(mDateOfBirthCalendar.getTime()));
    }

    private void openImagePicker() {
        // The tapped entry is found by comparing its text with the same string resources, so the
        // labels must stay distinct.
        final CharSequence[] items = {getString(R.string.registration_take_photo), getString(R.string.choose_existing_photo), getString(R.string.registration_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertTheme);
        builder.setTitle(getString(R.string.registration_change_profile_image));
        builder.setItems(items, (dialog, which) -> {
            if (items[which].equals(PelsaNixApplication.getAppContext().getString(R.string.registration_take_photo))) {
                // The choice is saved before the permission check. When the check returns false
                // nothing opens here, and onRequestPermissionsResult opens this picker once access
                // is granted.
                mImageTypeChosen = REQUEST_CAMERA;

                if (PermissionUtility.checkExternalStoragePermission(RegPlayerDetailsActivity.this))
                    cameraIntent();
            } else if (items[which].equals(PelsaNixApplication.getAppContext().getString(R.string.choose_existing_photo))) {
                mImageTypeChosen = SELECT_FILE;

                if (PermissionUtility.checkExternalStoragePermission(RegPlayerDetailsActivity.this))
                    galleryIntent();
            } else if (items[which].equals(PelsaNixApplication.getAppContext().getString(R.string.registration_cancel))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The camera result is written to a file handed out through the FileProvider authority;
     * capturePath carries a "file:" prefix for later decoding by onCaptureImage. If the file
     * cannot be created the camera is not launched, as the decode would read a stale path.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = BitmapUtility.createImageFile(this);
            capturePath = "file:" + photoFile.getAbsolutePath();
        } catch (IOException ex) {
            Toast.makeText(this, "Unable to take a photo.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Continue only if the File was successfully created
        if (photoFile != null) {
            // The authority string has to match the FileProvider declared for the app, or
            // getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(this, "com.pelsanix.consumer.capture", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }

        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Asks any app that offers image content through a chooser. The result arrives in
     * onActivityResult under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.registration_select_file)), SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. On denial, or for any other request code,
        // nothing happens and no picker opens.
        if (requestCode == PermissionUtility.REQUEST_EXTERNAL_STORAGE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (mImageTypeChosen == REQUEST_CAMERA) {
                cameraIntent();
                return;
            } else if (mImageTypeChosen == SELECT_FILE) {
                galleryIntent();
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result other than RESULT_OK is ignored, so a cancelled camera or gallery leaves
        // the current picture, and a page that did not finish with OK leaves the bundle as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            } else {
                // Any other request code is taken as the next page returning. Its bundle replaces
                // the held one, so values entered on later pages are kept when the user comes
                // back.
                Bundle returnedBundle = data.getBundleExtra(getString(R.string.reg_bundle_key));
                if (returnedBundle != null) {
                    mRegistrationBundle = returnedBundle;
                }
            }
        }
    }

    /**
     * Decoding runs on a background thread while the image, the view and capturePath are updated
     * together back on the UI thread, so storeValuesInBundle never sees a new image with an old
     * path. On success the bitmap is saved to internal storage and capturePath is replaced with
     * that saved path, which is what storeValuesInBundle later passes on.
     */
    private void onSelectFromGalleryResult(Intent data) {
        ThreadingUtility.runTaskOnBackgroundThread(() -> {
            // Decoding runs off the main thread; the bitmap is then handed to the UI thread below.
            Bitmap image = BitmapUtility.onSelectFromGallery(this, data);

            runOnUiThread(() -> {
                // The screen may have been destroyed while the image was decoded.
                if (mProfileImageView == null) return;

                mProfileImage = image;
                if (mProfileImage != null) {
                    //saving image to internal cache, get path
                    capturePath = BitmapUtility.saveToInternalStorage(this, mProfileImage);

                    mProfileImageView.setImageBitmap(mProfileImage);
                } else {
                    runOnUiThread(() -> Toast.makeText(this, "Unable to use selected image.", Toast.LENGTH_SHORT).show());
                }
            });
        });
    }

    /**
     * Decodes the file the camera wrote to, found through capturePath set in cameraIntent. The
     * returned Intent is not read, because the output went to EXTRA_OUTPUT. Success and failure
     * are then handled exactly as in the gallery path.
     */
    private void onCaptureImageResult(Intent data) {
        ThreadingUtility.runTaskOnBackgroundThread(() -> {
            // capturePath still holds the "file:" camera path at this point, because it is
            // replaced only on the UI thread after decoding.
            Bitmap image = BitmapUtility.onCaptureImage(this, capturePath);

            runOnUiThread(() -> {
                // The screen may have been destroyed while the image was decoded.
                if (mProfileImageView == null) return;

                mProfileImage = image;
                if (mProfileImage != null) {
                    //saving image to internal cache, get path
                    capturePath = BitmapUtility.saveToInternalStorage(this, mProfileImage);

                    mProfileImageView.setImageBitmap(mProfileImage);
                } else {
                    runOnUiThread(() -> Toast.makeText(this, "Unable to use selected image.", Toast.LENGTH_SHORT).show());
                }
            });


        });
    }

    /**
     * The chosen button gets a white background and dark text, and the other one a transparent
     * background and white text. It is called both from the bundle restore and from the two gender
     * buttons.
     */
    private void setSelectedGender(boolean isMale) {
        mIsGenderMale = isMale;

        if (mIsGenderMale) {
            mMaleButton.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            mMaleButton.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimaryDark)));

            mFemaleButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            mFemaleButton.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        } else {
            mMaleButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            mMaleButton.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));

            mFemaleButton.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            mFemaleButton.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimaryDark)));
        }
    }

}
