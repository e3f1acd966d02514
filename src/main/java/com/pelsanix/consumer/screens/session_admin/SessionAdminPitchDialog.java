/*
 * Shows a full-screen dialog with a satellite map where the user places, moves, rotates and
 * resizes a pitch rectangle over a recorded route, then saves it through the view model. The
 * constructor wires the views and asks for the map, and onMapReady loads the session's positional
 * data. That data sets the origin for every metre-to-LatLng conversion, so nothing is drawn before
 * it arrives. Spinner choices, the Add button, the size fields and map touches all change
 * currentUserPitch and end in updatePitch, which redraws the route once and the pitch image and
 * its eight anchor icons each time. dismiss reports to the listener and releases views, map and
 * data.
 */
package com.pelsanix.consumer.screens.session_admin;

import android.app.Dialog;
import android.app.FragmentManager;
import android.arch.lifecycle.LifecycleActivity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.PitchAnchorEnum;
import com.pelsanix.consumer.core.enumeration.PitchTypeEnum;
import com.pelsanix.consumer.core.models.Tuple;
import com.pelsanix.consumer.core.models.session_admin.PitchOriginLatLon;
import com.pelsanix.consumer.core.models.session_admin.UserPitch;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.HeatMapUtility;
import com.pelsanix.consumer.screens.session_admin.map_interceptor.InterceptSupportMapFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Dialog that edits one UserPitch at a time on a map, and reports the result through
 * OnPitchInteractionListener.
 */
public class SessionAdminPitchDialog extends Dialog implements OnMapReadyCallback {

    // Constants
    private final int initialZoom = 2;
    /**
     * Lower bound in metres applied by capPitchWidth to both width and length.
     */
    private final int MIN_PITCH_WIDTH = 10;
    /**
     * Upper bound in metres applied by capPitchWidth to both width and length.
     */
    private final int MAX_PITCH_WIDTH = 300;
    /**
     * Longest pitch title, in characters, that isValidPitch accepts.
     */
    private final int MAX_PITCH_TITLE = 20;
    private final double radToDeg = 180 / Math.PI;
    private final double degToRad = Math.PI / 180;
    /**
     * Used by getCoordinate, drawRoute and the zoom calculation to turn metre offsets into
     * degrees.
     */
    private final double earthRadius = 6378137; //radius in metres
    /**
     * Anchor icons are this fraction of the pitch's shorter side; a 60 by 100 metre pitch gets
     * 16.5 metre icons.
     */
    private final float ICON_SCALE_RATIO = 0.275f;
    private final float MAX_ZOOM_LEVEL = 17.289f;

    // Fields
    private EditText mPitchNameEditText;
    private EditText mWidthEditText;
    private EditText mLengthEditText;
    private Button mCancelButton;
    private Button mSaveButton;
    private ImageView mPitchLocationButton;
    private ImageView mCloseButton;
    private ImageView mAddNewPitchButton;
    public static boolean mIsMapTouched;
    /**
     * Eight anchor overlays indexed by PitchAnchorEnum raw value: indices 0 to 3 show the rotate
     * icon and 4 to 7 the scale icon. Being static, the array is shared by every instance, so the
     * constructor gives it a new array and dismiss sets it to null.
     */
    public static GroundOverlay[] pitchAnchors = new GroundOverlay[8]; //Check if static is causing memory heavy?
    /**
     * The pitch image overlay now on the map; drawPitch removes it before adding the replacement,
     * so only one pitch image is shown.
     */
    public static GroundOverlay mapOverlay;
    public static GroundOverlay currentOverlay;
    /**
     * Map positions of the eight anchors, rebuilt by each drawPitch call in the order
     * calculateAnchors returns them and read by raw enum value.
     */
    private List<LatLng> anchorCoords;
    private List<LatLng> pitchBounds;
    private List<LatLng> iconBounds;
    private List<UserPitch> userPitches;
    /**
     * Width and length from the last draw; if the new size differs, drawPitch recomputes the icon
     * size.
     */
    private Tuple<Integer, Integer> oldSize;
    /**
     * Zero means no pitch has been chosen yet. onMapReady keeps a non-zero id across later data
     * deliveries while that pitch still exists.
     */
    private int selectedPitchId = 0;
    private BitmapDescriptor rotateIcon, scaleIcon;
    /**
     * True until the first drawPitch, which forces the camera move and builds the pitch image.
     */
    private boolean firstDraw = true;
    private boolean showEdit = true;
    private GroundOverlayOptions pitchOverlay;
    protected int sessionId;
    private PitchOriginLatLon originLatLon;
    /**
     * Route points as metre offsets from the origin, index 0 east and index 1 north.
     */
    private float[][] lonLatDataMetres;

    // Resources
    private ArrayAdapter<UserPitch> pitchAdapter;
    private SessionAdminViewModel viewModel;
    private UserPitch currentUserPitch;
    private Context mContext;
    private LifecycleActivity mParentActivity;
    private OnPitchInteractionListener mListener;
    private boolean isDismissed;
    private String suggestedPitchName;

    // Map Elements
    private GoogleMap mMap;

    /**
     * Side length of each anchor icon in metres, not pixels.
     */
    private float iconScale = 0;
    /**
     * Pitch centre as a LatLng; it is the camera target and the position of the pitch overlay.
     */
    private LatLng targetCoordinates;
    /**
     * pitchTypeChanged builds up across events until drawPitch clears it; mIgnorePitchSelection
     * makes the next spinner callback skip reloading; isPolyLinesDrawn stops the route being added
     * twice.
     */
    private boolean pitchTypeChanged, mIgnorePitchSelection, isPolyLinesDrawn;
    private Spinner pitchSpinner;
    private List<Polyline> polylines;
    /**
     * Zoom at which one map pixel covers about one metre at the origin's latitude, computed once
     * per data load.
     */
    private float zoomLevel;

    /**
     * Anchor grabbed by the current gesture; while it is set, moves rotate or resize instead of
     * dragging.
     */
    private PitchAnchorEnum mSelectedAnchor = null;
    /**
     * Screen point of the previous drag event, used to turn each move into a metre offset.
     */
    private Point mPreviousTranslation = null;
    private boolean mIsPitchSelected;

    public SessionAdminPitchDialog(LifecycleActivity parentActivity,
                                   SessionAdminViewModel sessionAdminViewModel,
                                   int sessionIdentifier, OnPitchInteractionListener listener) {
        // The application context is kept for toasts, resources and the adapter, and the activity
        // for fragment lookups, LiveData owners and analytics.
        super(parentActivity, R.style.Bottom_Dialog_Pitch_Theme);

        anchorCoords = new LinkedList<>();
        pitchBounds = new LinkedList<>();
        iconBounds = new LinkedList<>();
        pitchOverlay = new GroundOverlayOptions();

        mContext = parentActivity.getApplicationContext();
        mParentActivity = parentActivity;

        // Removes any map fragment still registered under the map id in the activity before the
        // layout is set, so the lookup below finds the fragment for this dialog.
        removeMapFragment();

        setContentView(R.layout.fragment_session_admin_pitch);

        AnalyticsUtility.reportUnixTimestamp(mParentActivity.getApplication(), "Pitch", "Pitch Opened");

        viewModel = sessionAdminViewModel;
        sessionId = sessionIdentifier;
        mListener = listener;

        // Load icon images
        rotateIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_rotate);
        scaleIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_scale);

        // Gives this dialog a fresh static array, so anchors from an earlier instance are not
        // removed or reused by drawPitch.
        pitchAnchors = new GroundOverlay[8];

        // Find spinner object
        pitchSpinner = findViewById(R.id.pitchSpinner);
        pitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Clears the text of the spinner's selected view, so the chosen pitch's name is
                // shown only in the name field; the view can be null, hence the check.
                TextView textView = (TextView) view;
                if (textView != null)
                    textView.setText(null);

                // When onMapReady has just added a new pitch itself, this callback is skipped once
                // so the new pitch is not replaced by reloading the selection.
                if (!mIgnorePitchSelection) {
                    // A pitch of another type is drawn with its own image.
                    pitchTypeChanged |= currentUserPitch != null && ((UserPitch) parent.getSelectedItem()).pitchTypeID != currentUserPitch.pitchTypeID;
                    currentUserPitch = (UserPitch) parent.getSelectedItem();
                    mPitchNameEditText.setText(currentUserPitch.title);

                    // Reset zoom
                    mMap.setMinZoomPreference(initialZoom);

                    // A pitch's centre is stored in metres from the origin, so it is converted
                    // before the camera and overlay move to it.
                    targetCoordinates = getCoordinate(currentUserPitch.centreXPosition,
                            currentUserPitch.centreYPosition);

                    mLengthEditText.setText(String.valueOf(currentUserPitch.length));
                    mWidthEditText.setText(String.valueOf(currentUserPitch.width));

                    // Passing true moves the camera to the newly chosen pitch.
                    updatePitch(true);
                }

                // Reset after every callback, so the skip flag covers only one selection.
                mIgnorePitchSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mPitchNameEditText = findViewById(R.id.pitchNameEditText);
        // Only the Done action is handled. The title is copied into the pitch and the adapter
        // refreshed, so the spinner entry shows the new name, then the keyboard is hidden.
        mPitchNameEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            boolean handled = false;
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    // Clear focus
                    mPitchNameEditText.clearFocus();
                    currentUserPitch.title = mPitchNameEditText.getText().toString();
                    pitchAdapter.notifyDataSetChanged();

                    // Hide keyboard
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)
                                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    handled = true;
                    break;
            }
            return handled;
        });

        mLengthEditText = findViewById(R.id.pitchLengthEditText);
        mWidthEditText = findViewById(R.id.pitchWidthEditText);
        mAddNewPitchButton = findViewById(R.id.pitchEditImageView);
        // Creates a blank pitch with the suggested name and selects it; see addNewPitch.
        mAddNewPitchButton.setOnClickListener(v -> addNewPitch());
        GenericUtility.increaseButtonHitArea(mAddNewPitchButton);

        mPitchLocationButton = findViewById(R.id.pitchLocationButton);
        mPitchLocationButton.setOnClickListener(v -> moveCameraToPitchCenter());
        mCloseButton = findViewById(R.id.pitchCloseButton);
        mCloseButton.setOnClickListener(v -> dismiss());
        mCancelButton = findViewById(R.id.pitchCancelButton);
        mCancelButton.setOnClickListener(v -> dismiss());
        mSaveButton = findViewById(R.id.pitchSaveButton);
        mSaveButton.setOnClickListener(v -> savePitchAction());

        // Display pitch name and options
        mPitchNameEditText.setVisibility(View.VISIBLE);
        pitchSpinner.setVisibility(View.VISIBLE);

        // Instantiate map element with event listeners
        InterceptSupportMapFragment fragment = (InterceptSupportMapFragment) mParentActivity.
                getFragmentManager().findFragmentById(R.id.map);

        // The map arrives through onMapReady, which loads the data and enables the controls.
        fragment.getMapAsync(this);
        // Every touch on the map fragment goes to handleTouchEvent, which drives anchor rotation,
        // resizing and pitch dragging.
        fragment.setNonConsumingTouchListener(this::handleTouchEvent);

        Window w = getWindow();
        if (w != null) {
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Runs on any editor action; non-numeric or empty text throws inside the try and leaves
        // the width unchanged. Returning false leaves the keyboard action to its default handling.
        mWidthEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            try {
                int width = Integer.parseInt(textView.getText().toString());
                updateWidth(width);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        });

        // Same handling as the width field, but for length, which is clamped by the same bounds.
        mLengthEditText.setOnEditorActionListener((textView, i, keyEvent) -> {
            try {
                int length = Integer.parseInt(textView.getText().toString());
                updateLength(length);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        });

        // Disable components until map is ready
        mPitchNameEditText.setEnabled(false);
        mSaveButton.setEnabled(false);
        mAddNewPitchButton.setEnabled(false);
        mLengthEditText.setEnabled(false);
        mWidthEditText.setEnabled(false);
        mPitchLocationButton.setEnabled(false);

        // Set backgrounds for the buttons
        mSaveButton.setBackground(DrawableUtility.
                getRoundedButton(mContext, R.id.blueButton));
        mCancelButton.setBackground(DrawableUtility.
                getRoundedButton(mContext, R.id.adminRed));

        // Update stroke and display the progress overlay
        GenericUtility.setStroke(mPitchNameEditText, 2, ContextCompat.getColor(mContext, R.color.textSecondary));
        // Shows the progress overlay at half opacity over 300 ms; onMapReady hides it when data
        // arrives or fails.
        displayLoadingOverlay(View.VISIBLE, 0.5f, 300);
    }

    @Override
    public void dismiss() {
        // isDismissed is set after the dialog closes, and observers check it so that results
        // arriving later do nothing.
        super.dismiss();

        if(mParentActivity != null)
            AnalyticsUtility.reportUnixTimestamp(mParentActivity.getApplication(), "Click", "Pitch - Close");

        isDismissed = true;
        removeMapFragment();

        // The listener is told once and then dropped, so a repeated dismiss does not notify it
        // again.
        if (mListener != null) {
            mListener.onDismiss();
            mListener = null;
        }

        originLatLon = null;
        viewModel = null;

        currentUserPitch = null;
        mapOverlay = null;
        currentOverlay = null;
        mSelectedAnchor = null;
        mPreviousTranslation = null;

        mContext = null;
        mParentActivity = null;

        mCancelButton = mSaveButton = null; mCloseButton = null;

        // The static references are cleared, so the shared fields do not keep this dialog's
        // overlays after it closes.
        pitchAnchors = null;

        pitchOverlay = null;
        lonLatDataMetres = null;
        targetCoordinates = null;

        mPitchLocationButton = null;
        mAddNewPitchButton = null;
        scaleIcon = rotateIcon = null;

        mWidthEditText = null;
        mLengthEditText = null;
        mPitchNameEditText = null;

        if (pitchSpinner != null) {
            pitchSpinner.setAdapter(null);
            pitchSpinner = null;
        }

        // Clearing the map removes the route, the pitch image and the anchor overlays before the
        // map reference is dropped.
        if (mMap != null) {
            mMap.clear();
            mMap.setMyLocationEnabled(false);
            mMap = null;
        }

        if (polylines != null && polylines.size() > 0) {
            polylines.clear();
            polylines = null;
        }

        if (anchorCoords != null && anchorCoords.size() > 0) {
            anchorCoords.clear();
            anchorCoords = null;
        }

        if (pitchBounds != null && pitchBounds.size() > 0) {
            pitchBounds.clear();
            pitchBounds = null;
        }

        if (iconBounds != null && iconBounds.size() > 0) {
            iconBounds.clear();
            iconBounds = null;
        }

        if (userPitches != null && userPitches.size() > 0) {
            userPitches.clear();
            userPitches = null;
        }

        if (pitchAdapter != null && pitchAdapter.getCount() > 0) {
            pitchAdapter.clear();
            pitchAdapter = null;
        }
    }

    /**
     * Looks up the map fragment by id in the activity's fragment manager and removes it if
     * present; with none present it does nothing.
     */
    private void removeMapFragment() {
        FragmentManager fragmentManager = mParentActivity.getFragmentManager();
        InterceptSupportMapFragment mapFragment = (InterceptSupportMapFragment) fragmentManager.findFragmentById(R.id.map);

        if (mapFragment != null)
            fragmentManager.beginTransaction().remove(mapFragment).commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called once the map fragment from the constructor is ready; the map is stored before the
        // observer below, because every drawing method uses it.
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        // Configure zoom and map UI controls
        mMap.setMinZoomPreference(initialZoom);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        // The LiveData is tied to the activity's lifecycle, so this block can run more than once.
        // A null result while still open shows an error and closes the dialog.
        viewModel.getPositionalData(sessionId, viewModel.getPlayerId()).observe(mParentActivity, data -> {
            if (data != null && !isDismissed) {
                // Store the suggested pitch name
                if (data.pitchTitleSuggestions.length > 0)
                    suggestedPitchName = data.pitchTitleSuggestions[0];

                // The origin must be set first: getCoordinate, drawRoute and the zoom calculation
                // all measure from it.
                originLatLon = data.originLatLon;

                // Store the target coordinates
                targetCoordinates = new LatLng(originLatLon.latitude, originLatLon.longitude);
                zoomLevel = getZoomLevelWhereMetresEqualPixels();

                // Store pitch information
                userPitches = Arrays.asList(data.userPitches);
                lonLatDataMetres = data.longLatDataMetres;

                // Update the selected pitch if the stored pitch is no longer available
                if (selectedPitchId != 0) {
                    boolean selectedPitchAvailable = false;
                    for (UserPitch userPitch : userPitches) {
                        if (userPitch.pitchID == selectedPitchId) {
                            selectedPitchAvailable = true;
                            break;
                        }
                    }

                    if (!selectedPitchAvailable)
                        selectedPitchId = data.selectedPitchID;
                } else {
                    selectedPitchId = data.selectedPitchID;
                }

                // Create a complete list of pitches
                List<UserPitch> userPitchList = new LinkedList<>();
                for (UserPitch pitch : userPitches) {
                    userPitchList.add(pitch);

                    // The pitch whose id matches becomes current, and its centre and size set the
                    // camera target and the size compared in drawPitch.
                    if (pitch.pitchID == selectedPitchId) {
                        currentUserPitch = pitch;

                        targetCoordinates = getCoordinate(pitch.centreXPosition, pitch.centreYPosition);
                        oldSize = new Tuple<>(pitch.width, pitch.length);
                    }
                }

                userPitches = userPitchList;

                // Sorted by UserPitch's natural order before it backs the adapter, so spinner
                // positions follow that order.
                Collections.sort(userPitches); // Ascending default

                // Bind events to pitch drop down list
                pitchAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item,
                        userPitches);
                pitchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                pitchSpinner.setAdapter(pitchAdapter);

                // With no match, the first pitch is used unless the server's id is -1 or the list
                // is empty, in which case a new blank pitch is created.
                if (currentUserPitch == null) {
                    if (selectedPitchId != -1 && userPitches != null && userPitches.size() > 0) {
                        currentUserPitch = userPitches.get(0);
                    } else {
                        addNewPitch();

                        // addNewPitch has already loaded the new pitch, so the spinner callback
                        // set off by its selection is skipped.
                        mIgnorePitchSelection = true;
                    }
                }

                if (currentUserPitch != null) {
                    int defaultIndex = pitchAdapter.getPosition(currentUserPitch);
                    pitchSpinner.setSelection(defaultIndex);
                }

                // Moves the camera to the current pitch and draws route, pitch and anchors for the
                // first time.
                updatePitch(true);

                mSaveButton.setEnabled(true);

                if (currentUserPitch != null) {
                    if (currentUserPitch.title != null)
                        mPitchNameEditText.setText(currentUserPitch.title);

                    mLengthEditText.setText(String.valueOf(currentUserPitch.length));
                    mWidthEditText.setText(String.valueOf(currentUserPitch.width));
                }

                mAddNewPitchButton.setEnabled(true);
                mLengthEditText.setEnabled(true);
                mWidthEditText.setEnabled(true);
                mPitchNameEditText.setEnabled(true);
                mPitchLocationButton.setEnabled(true);

                displayLoadingOverlay(View.GONE, 0.5f, 300);
            } else if (!isDismissed) {
                Toast.makeText(mContext,
                        getContext().getString(R.string.session_admin_pitch_error_opening_editor),
                        Toast.LENGTH_SHORT).show();
                dismiss();

                displayLoadingOverlay(View.GONE, 0.5f, 300);
            }
        });
    }

    /**
     * Replaces the current pitch with a new UserPitch carrying the suggested title, adds it to the
     * list and spinner, selects it and redraws with a camera move. Needs onMapReady to have set
     * the list, adapter and origin.
     */
    private void addNewPitch() {
        if(mParentActivity != null)
            AnalyticsUtility.reportUnixTimestamp(mParentActivity.getApplication(), "Click", "Pitch - Add");

        UserPitch previousPitch = currentUserPitch;
        currentUserPitch = new UserPitch();
        // A change of pitch type is recorded so drawPitch rebuilds the image for the new type.
        pitchTypeChanged |= previousPitch != null && previousPitch.pitchTypeID != currentUserPitch.pitchTypeID;
        currentUserPitch.title = suggestedPitchName;
        mPitchNameEditText.setText(currentUserPitch.title);

        targetCoordinates = getCoordinate(currentUserPitch.centreXPosition, currentUserPitch.centreYPosition);

        // Removes any list entry with the new pitch's id, so the list holds it only once.
        for (UserPitch userPitch : userPitches) {
            if (userPitch.pitchID == currentUserPitch.pitchID)
                userPitches.remove(userPitch);
        }

        userPitches.add(currentUserPitch);
        pitchAdapter.notifyDataSetChanged();

        int defaultIndex = pitchAdapter.getPosition(currentUserPitch);
        pitchSpinner.setSelection(defaultIndex);

        updatePitch(true);
    }

    /**
     * Validates the title, then saves the current pitch's position, size, rotation and type
     * through the view model. Controls stay disabled until the response arrives. A non-null
     * response reports the saved id and closes the dialog; a null one shows an error and enables
     * the controls again.
     */
    private void savePitchAction() {
        if(mParentActivity != null)
            AnalyticsUtility.reportUnixTimestamp(mParentActivity.getApplication(), "Click", "Pitch - Save");

        if (isValidPitch()) {
            enableControls(false);
            displayLoadingOverlay(View.VISIBLE, 0.5f, 300);
            viewModel.savePitchData(sessionId, currentUserPitch.pitchID, 0, currentUserPitch.title,
                    currentUserPitch.pitchTypeID, currentUserPitch.centreXPosition, currentUserPitch.centreYPosition,
                    currentUserPitch.length, currentUserPitch.width, currentUserPitch.rotation, false)
                    .observe(mParentActivity, response -> {

                        if (response != null && !isDismissed) {
                            Toast.makeText(mContext,
                                    getContext().getString(R.string.session_admin_pitch_saved),
                                    Toast.LENGTH_SHORT).show();

                            if(mParentActivity != null)
                                AnalyticsUtility.reportUnixTimestamp(mParentActivity.getApplication(), "Pitch", "Save - Success");

                            // The id comes from the response, so a new pitch is reported with the
                            // id assigned on save.
                            if (mListener != null)
                                mListener.onPitchSaved(response.pitchID, currentUserPitch.title);

                            displayLoadingOverlay(View.GONE, 0.5f, 300);
                            mSaveButton.setEnabled(true);

                            dismiss();
                        } else if (!isDismissed) {

                            if(mParentActivity != null)
                                AnalyticsUtility.reportUnixTimestamp(mParentActivity.getApplication(), "Pitch", "Save - Error Saving Pitch");

                            Toast.makeText(mContext,
                                    getContext().getString(R.string.session_admin_pitch_error),
                                    Toast.LENGTH_SHORT).show();
                            displayLoadingOverlay(View.GONE, 0.5f, 300);
                            enableControls(true);
                        }
                    });
        } else {
            if(mParentActivity != null)
                AnalyticsUtility.reportUnixTimestamp(mParentActivity.getApplication(), "Pitch", "Save - Invalid Pitch");

            //Display validation message for incorrect pitch name.
            Toast.makeText(mContext,
                    getContext().getString(R.string.session_admin_pitch_invalid),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the edit and action controls on or off together while a save is pending; the location
     * button is left as it is.
     */
    private void enableControls(boolean isEnabled) {
        mSaveButton.setEnabled(isEnabled);
        mCancelButton.setEnabled(isEnabled);
        mCloseButton.setEnabled(isEnabled);
        mPitchNameEditText.setEnabled(isEnabled);
        mWidthEditText.setEnabled(isEnabled);
        mLengthEditText.setEnabled(isEnabled);
        mAddNewPitchButton.setEnabled(isEnabled);

    }

    /**
     * A title of 1 to 20 characters passes and is copied into the pitch. A longer or empty title
     * gives the name field a red stroke and returns false, as does a missing pitch.
     */
    private boolean isValidPitch() {
        if (currentUserPitch != null) {
            String title = mPitchNameEditText.getText().toString();

            if (title.length() > 0 && title.length() <= MAX_PITCH_TITLE) {
                GenericUtility.setStroke(mPitchNameEditText, 2, ContextCompat.getColor(mContext, R.color.textSecondary));
                currentUserPitch.title = title;

                return true;

            } else {
                GenericUtility.setStroke(mPitchNameEditText, 2, ContextCompat.getColor(mContext, R.color.errorRed));
            }
        }

        return false;
    }

    /**
     * Camera moves happen only on the first draw, after a type change, or when asked. Touch-driven
     * edits pass false, so the view stays put while the user drags.
     */
    protected void updatePitch(boolean shouldSetCamera) {

        if (currentUserPitch != null) {
            if (firstDraw  || pitchTypeChanged || shouldSetCamera) {
                // The second move also sets zoomLevel, so about one pixel covers one metre around
                // the pitch.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(targetCoordinates.latitude, targetCoordinates.longitude)));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom (new LatLng(targetCoordinates.latitude, targetCoordinates.longitude), zoomLevel));
            }

            drawRoute();
            drawPitch();
        }
    }

    /**
     * Recentres on the pitch at the metre-per-pixel zoom, without redrawing.
     */
    private void moveCameraToPitchCenter() {
        if (mMap != null && targetCoordinates != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom (new LatLng(targetCoordinates.latitude, targetCoordinates.longitude), zoomLevel));
    }

    /**
     * Converts the route from metre offsets to LatLng with the same flat approximation as
     * getCoordinate. Index 0 is the east offset and index 1 the north offset. With no points the
     * flag stays false, so a later call tries again.
     */
    protected void drawRoute() {
        if (!isPolyLinesDrawn) {
            polylines = new LinkedList<>();
            List<LatLng> allPointsList = new LinkedList<>();

            float originLatitude = originLatLon.latitude;
            float originLongitude = originLatLon.longitude;

            for (float[] lonLatData : lonLatDataMetres) {
                float longitude = (float) (originLongitude + (lonLatData[0] / (float) earthRadius) * radToDeg / Math.cos(originLatitude * degToRad));
                float latitude = (float) (originLatitude + (lonLatData[1] / (float) earthRadius) * radToDeg);

                LatLng latLng = new LatLng(latitude, longitude);
                allPointsList.add(latLng);
            }

            if (allPointsList.size() > 0) {
                //Async this
                Polyline polyLine = mMap.addPolyline(new PolylineOptions()
                        .addAll(allPointsList)
                        .width(1)
                        .color(Color.BLUE));

                polylines.add(polyLine);

                isPolyLinesDrawn = true;
            }
        }
    }

    /**
     * Recomputes anchor positions, rebuilds the pitch image only when needed, recomputes icon size
     * when type or size changes, then replaces the anchor icons and the pitch overlay on the map.
     */
    protected void drawPitch() {
        if (currentUserPitch != null) {
            boolean removeMapImage = pitchTypeChanged;

            //Move this to a view model storing long time data
            List<Tuple<Double, Double>> anchors = currentUserPitch.calculateAnchors();
            anchorCoords.clear();

            for (Tuple<Double, Double> anchor : anchors)
                anchorCoords.add(getCoordinate(anchor.x, anchor.y));

            // Building the bitmap is skipped unless the type changed, so drags and resizes reuse
            // the existing image options.
            if (firstDraw || pitchTypeChanged) {
                Bitmap bitmap = HeatMapUtility.retrievePitchImage(PitchTypeEnum.getPitchFromInt(currentUserPitch.pitchTypeID),
                        true, false);

                pitchOverlay = new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .clickable(true)
                        .transparency(.5f);
            }

            Tuple<Integer, Integer> newSize = new Tuple<>(currentUserPitch.width, currentUserPitch.length);
            // For a 60 by 100 metre pitch the icons become 60 × 0.275 = 16.5 metres wide.
            if (pitchTypeChanged || !newSize.equals(oldSize)) {
                //Only update the icon scale when the pitch type or size changed
                iconScale = Math.min(currentUserPitch.width, currentUserPitch.length) * ICON_SCALE_RATIO;

                iconBounds.clear();
                iconBounds.add(targetCoordinates);
                iconBounds.add(getCoordinate(0, iconScale)); //Top Left Corner
                iconBounds.add(getCoordinate(iconScale, 0)); //Bottom Right Corner
                iconBounds.add(getCoordinate(iconScale, iconScale)); //Top Right Corner
            }

            // The flags are cleared only after both checks above have used them.
            pitchTypeChanged = false;
            firstDraw = false;
            oldSize = newSize;

            // Rotate the overlay here
            double rotation = 90 - (currentUserPitch.rotation * radToDeg);
            pitchOverlay.position(targetCoordinates, currentUserPitch.width, currentUserPitch.length);
            pitchOverlay.bearing((float) rotation);

            //Update the location of the buttons
            if (showEdit) {
                // Each old anchor is removed before its replacement is added, so only eight icons
                // are ever on the map. Each icon adds its own offset to the pitch bearing.
                for (int i = 0; i < 8; i++) {

                    //Remove UI items before removing candidate view
                    if (pitchAnchors[i] != null)
                        pitchAnchors[i].remove();

                    PitchAnchorEnum anchor = PitchAnchorEnum.getByInt(i);
                    LatLng position = getAnchorIconPosition(anchor);
                    pitchAnchors[i] = mMap.addGroundOverlay(new GroundOverlayOptions()
                            .image((i >= 0 && i <= 3) ? rotateIcon : scaleIcon) //Rotates for 0 to 3, scale for the rest
                            .position(position, iconScale, iconScale) // Size uses meters, not pixels
                            .bearing((float) (rotation + getAnchorIconRotation(PitchAnchorEnum.getByInt(i))))
                            .zIndex(3)
                            .clickable(true));
                }
            }

            if (mapOverlay != null) {
                mapOverlay.remove();
            }

            // The pitch overlay is added after the anchors, and the anchors sit above it with
            // z-index 3.
            mapOverlay = mMap.addGroundOverlay(pitchOverlay);
        }
    }

    // Recalculate the coordinates, based on the origin LatLng and the metre distance
    protected LatLng getCoordinate(double xMetres, double yMetres) {
        // latitude = la0 + (y/R) * (180/pi), in decimal degrees
        double latitude = originLatLon.latitude + (yMetres / earthRadius) * radToDeg;

        // longitude = lo0 + (x/R) / cos(la0) * (180/pi);
        // Position, decimal-degrees
        // la0        = originLatitude
        double longitude = originLatLon.longitude + (xMetres / earthRadius) * radToDeg / Math.cos(originLatLon.latitude * degToRad);
        // Flat-earth conversion around the origin: at latitude 0, 100 metres north or east is
        // about 0.000898 degrees; at latitude 60, cos halves the divisor, so 100 metres east is
        // about 0.001797 degrees.
        return new LatLng(latitude, longitude);
    }

    /**
     * Solves cos(lat)·2πR / (256·2^z) = 1 metre per pixel for z: at latitude 0 this gives about
     * 17.26, and at latitude 60 about 16.26.
     */
    protected float getZoomLevelWhereMetresEqualPixels() {
        return (float) (Math.log(Math.cos(targetCoordinates.latitude * degToRad) * 2 * Math.PI * earthRadius / 256) / Math.log(2));
    }

    // Anti-clockwise
    protected double getAnchorIconRotation(PitchAnchorEnum anchor) {
        // Gives the bearing offset in degrees for each anchor icon, added to the pitch bearing in
        // drawPitch; enum values not listed get 0.
        switch (anchor) {
            case sideTop:
            case sideBottom:
                return 0;
            case sideLeft:
            case sideRight:
                return 90;
            case cornerTopLeft:
                return 90;
            case cornerTopRight:
                return 180;
            case cornerBottomLeft:
                return 0;
            case cornerBottomRight:
                return -90;
        }

        return 0;
    }

    /**
     * Needs drawPitch to have filled anchorCoords first.
     */
    protected LatLng getAnchorIconPosition(PitchAnchorEnum anchor) {
        return anchorCoords.get(anchor.rawValue());
    }

    /**
     * Converts the touch point to a LatLng and returns the first anchor overlay whose bounds
     * contain it, or null when no anchor was hit.
     */
    private GroundOverlay getSelectPitchAnchor(int x, int y) {
        GroundOverlay result = null;

        for (GroundOverlay pitchAnchor : pitchAnchors) {
            if (pitchAnchor.getBounds().contains(mMap.getProjection().fromScreenLocation(new Point(x, y)))) {
                result = pitchAnchor;
                break;
            }
        }

        return result;
    }

    private double pointDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    public Point subtractPoint(Point lhs, Point rhs) {
        return new Point(lhs.x - rhs.x, lhs.y - rhs.y);
    }

    /**
     * Called for each map touch. Down on an anchor starts rotating or resizing, down inside the
     * pitch starts a drag, moves apply the change, and up ends it. Returns false while an anchor
     * or drag gesture is active and true otherwise.
     */
    private boolean handleTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        if (mMap != null && currentUserPitch != null) {
            // Clearing on up means the up event itself neither edits nor starts a new gesture.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mSelectedAnchor = null;
                mIsPitchSelected = false;
            }

            if (mSelectedAnchor != null) {
                GroundOverlay selectedCandidate = pitchAnchors[mSelectedAnchor.rawValue()];

                // Angles and distances are measured in screen pixels around the pitch centre.
                Point pitchCentre = mMap.getProjection().toScreenLocation(mapOverlay.getPosition());
                Point anchorPoint = mMap.getProjection().toScreenLocation(selectedCandidate.getPosition());

                switch (mSelectedAnchor) {
                    //Rotation
                    case cornerTopRight:
                    case cornerBottomRight:
                    case cornerTopLeft:
                    case cornerBottomLeft:

                        // Rotation follows the angle the finger sweeps around the centre. With the
                        // anchor at (100, 0) and the touch at (0, 100), the change is π/2, the
                        // rotation drops by π/2, and the bearing turns 90 degrees clockwise.
                        anchorPoint = subtractPoint(anchorPoint, pitchCentre);
                        Point touchPoint = subtractPoint(new Point((int) x, (int) y), pitchCentre);
                        double anchorAngle = Math.atan2(anchorPoint.y, anchorPoint.x);
                        double touchAngle = Math.atan2(touchPoint.y, touchPoint.x);
                        double angleChange = touchAngle - anchorAngle;
                        // Screen y points down, so subtracting the screen angle turns the pitch
                        // the way the finger moves.
                        currentUserPitch.rotation = (float) (currentUserPitch.rotation - angleChange);

                        // Wrap the rotation by a full turn once it passes -pi radians
                        if (currentUserPitch.rotation <= -Math.PI)
                            currentUserPitch.rotation += 2 * Math.PI;

                        // For example, a rotation of -3.2 becomes about 3.083.
                        updatePitch(false);
                        break;
                    case sideRight:
                    case sideLeft:

                        // Width scales by how far the touch is from the centre compared with the
                        // anchor. An anchor 100 px away, a touch 120 px away and width 60 give 72
                        // metres, then clamped to 10 to 300.
                        double anchorWidthDistance = pointDistance(pitchCentre.x, pitchCentre.y, anchorPoint.x, anchorPoint.y);
                        double touchWidthDistance = pointDistance(pitchCentre.x, pitchCentre.y, x, y);
                        double widthRatio = (touchWidthDistance / anchorWidthDistance);

                        currentUserPitch.width = (int) (currentUserPitch.width * widthRatio);
                        currentUserPitch.width = capPitchWidth(currentUserPitch.width);
                        mWidthEditText.setText(String.valueOf(currentUserPitch.width));
                        updatePitch(false);
                        break;
                    case sideBottom:
                    case sideTop:
                        double anchorLengthDistance = pointDistance(pitchCentre.x, pitchCentre.y, anchorPoint.x, anchorPoint.y);
                        double touchLengthDistance = pointDistance(pitchCentre.x, pitchCentre.y, x, y);
                        double lengthRatio = (touchLengthDistance / anchorLengthDistance);

                        // Length is clamped by the same bounds as width.
                        currentUserPitch.length = (int) (currentUserPitch.length * lengthRatio);
                        currentUserPitch.length = capPitchWidth(currentUserPitch.length);
                        mLengthEditText.setText(String.valueOf(currentUserPitch.length));

                        updatePitch(false);
                        break;
                }

                return false;
            }

            if (mIsPitchSelected) {
                if (mPreviousTranslation != null) {

                    // The move is split into an east part and a north part, each measured in
                    // metres along one axis from the previous point; the sign comes from the
                    // direction of the coordinate change.
                    LatLng previousLatLng = mMap.getProjection().fromScreenLocation(mPreviousTranslation);
                    LatLng currentLatLng = mMap.getProjection().fromScreenLocation(new Point((int) x, (int) y));

                    LatLng horizontallyTransLatLng = new LatLng(previousLatLng.latitude, currentLatLng.longitude);
                    LatLng verticallyTransLatLng = new LatLng(currentLatLng.latitude, previousLatLng.longitude);

                    double horizontalMoveX = SphericalUtil.computeDistanceBetween(previousLatLng, horizontallyTransLatLng);
                    double verticalMoveY = SphericalUtil.computeDistanceBetween(previousLatLng, verticallyTransLatLng);

                    if (previousLatLng.longitude > currentLatLng.longitude)
                        horizontalMoveX = -horizontalMoveX;

                    if (previousLatLng.latitude > currentLatLng.latitude)
                        verticalMoveY = -verticalMoveY;

                    //Updates both longitude and latitude
                    currentUserPitch.centreXPosition += horizontalMoveX;
                    currentUserPitch.centreYPosition += verticalMoveY;

                    targetCoordinates = getCoordinate(currentUserPitch.centreXPosition, currentUserPitch.centreYPosition);

                    updatePitch(false);
                }

                // Saved on every drag event, including the first, so each move is measured from
                // the last event.
                mPreviousTranslation = new Point((int) x, (int) y);

                return false;
            }

            // Anchors are tested before the pitch body, so a touch on an icon overlapping the
            // pitch grabs the anchor rather than dragging.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                GroundOverlay result = getSelectPitchAnchor((int) x, (int) y);
                if (result != null) {
                    //Find which anchor was touched
                    if (result.equals(pitchAnchors[PitchAnchorEnum.cornerBottomLeft.rawValue()]))
                        mSelectedAnchor = PitchAnchorEnum.cornerBottomLeft;
                    else if (result.equals(pitchAnchors[PitchAnchorEnum.cornerBottomRight.rawValue()]))
                        mSelectedAnchor = PitchAnchorEnum.cornerBottomRight;
                    else if (result.equals(pitchAnchors[PitchAnchorEnum.cornerTopLeft.rawValue()]))
                        mSelectedAnchor = PitchAnchorEnum.cornerTopLeft;
                    else if (result.equals(pitchAnchors[PitchAnchorEnum.cornerTopRight.rawValue()]))
                        mSelectedAnchor = PitchAnchorEnum.cornerTopRight;
                    else if (result.equals(pitchAnchors[PitchAnchorEnum.sideBottom.rawValue()]))
                        mSelectedAnchor = PitchAnchorEnum.sideBottom;
                    else if (result.equals(pitchAnchors[PitchAnchorEnum.sideLeft.rawValue()]))
                        mSelectedAnchor = PitchAnchorEnum.sideLeft;
                    else if (result.equals(pitchAnchors[PitchAnchorEnum.sideRight.rawValue()]))
                        mSelectedAnchor = PitchAnchorEnum.sideRight;
                    else if (result.equals(pitchAnchors[PitchAnchorEnum.sideTop.rawValue()]))
                        mSelectedAnchor = PitchAnchorEnum.sideTop;
                } else if (mapOverlay.getBounds().contains(mMap.getProjection().fromScreenLocation(new Point((int) x, (int) y)))) {
                    //Touch inside the pitch starts dragging it
                    mIsPitchSelected = true;
                    mPreviousTranslation = new Point((int) x, (int) y);
                }
            }
        }

        return true;
    }

    /**
     * Clamps typed width to 10 to 300 metres, writes the clamped value back to the field, and
     * redraws without moving the camera.
     */
    private void updateWidth(int width) {
        if (currentUserPitch != null) {
            currentUserPitch.width = capPitchWidth(width);
            mWidthEditText.setText(String.valueOf(currentUserPitch.width));
            updatePitch(false);
        }
    }

    /**
     * Same handling as updateWidth, using the same bounds, for length.
     */
    private void updateLength(int length) {
        if (currentUserPitch != null) {
            currentUserPitch.length = capPitchWidth(length);
            mLengthEditText.setText(String.valueOf(currentUserPitch.length));
            updatePitch(false);
        }
    }

    /**
     * When showing, the overlay is brought in front of the content; when hiding, it is sent to the
     * back. Then it is animated to the given visibility and alpha.
     */
    private void displayLoadingOverlay(int animationType, float alpha,
                                       int durationMillis) {
        View viewOverlay = findViewById(R.id.progress_overlay);
        if (animationType == View.VISIBLE)
            viewOverlay.bringToFront();
        else
            AnimationUtility.sendViewToBack(viewOverlay);

        if (viewOverlay != null)
            AnimationUtility.animateView(viewOverlay, animationType, alpha, durationMillis);
    }

    /**
     * Clamps to the 10 to 300 range used for both sides: 5 becomes 10, 350 becomes 300, and 120
     * stays 120.
     */
    private int capPitchWidth(int input) {
        if (input <= MIN_PITCH_WIDTH)
            input = MIN_PITCH_WIDTH;
        else if (input >= MAX_PITCH_WIDTH)
            input = MAX_PITCH_WIDTH;

        return input;
    }

    /**
     * Callbacks to the host: onPitchSaved gets the id from the save response and the saved title;
     * onDismiss comes once from dismiss.
     */
    protected interface OnPitchInteractionListener {

        void onPitchSaved(int pitchId, String pitchTitle);

        void onDismiss();
    }
}
