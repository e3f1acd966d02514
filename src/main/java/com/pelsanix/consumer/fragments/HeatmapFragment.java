/*
 * Shows a session heatmap as a script-drawn WebView over a pitch bitmap set as the host
 * container's background. Two overlays can be added to that container: sprint arrows painted into
 * a bitmap, and a column of zonal percentages. onCreate reads the factory arguments and
 * onCreateView builds the WebView. Once the page finishes loading, triggerWebViewChanges takes
 * data from HeatmapDataContainer (smart-coach mode) or from SessionDetailsViewModel LiveData and
 * renders it through generateHeatMap. changeMap then steps currentMap from 0 (heatmap) to 1
 * (sprints) to 2 (zones) and back, and toggleDisplay shows one layer at a time.
 */
package com.pelsanix.consumer.fragments;

import android.arch.lifecycle.LifecycleFragment;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.PitchTypeEnum;
import com.pelsanix.consumer.core.enumeration.SportType;
import com.pelsanix.consumer.core.models.Tuple;
import com.pelsanix.consumer.core.models.heatmap.HeatMap;
import com.pelsanix.consumer.core.models.heatmap.PowerPlay;
import com.pelsanix.consumer.core.models.heatmap.PowerPlayEntry;
import com.pelsanix.consumer.core.models.heatmap.WebViewWrapper;
import com.pelsanix.consumer.core.models.session_details.SessionSplit;
import com.pelsanix.consumer.core.utility.HeatMapUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.screens.session_details.HeatmapDataContainer;
import com.pelsanix.consumer.screens.session_details.SessionDetailsViewModel;

import java.util.LinkedList;
import java.util.List;

/**
 * A fragment representing a heatmap.
 * Use the {@link HeatmapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HeatmapFragment extends LifecycleFragment {
    // View Constructors
    protected WebViewWrapper heatMap;

    // Data Constructors
    protected boolean isLandscape;
    /**
     * Used only outside smart-coach mode, as the key for both ViewModel requests and as the split
     * data's activity id.
     */
    protected int activityId;
    protected int activityType;
    /**
     * Id of a view in the hosting activity, looked up through getActivity() in onCreate and again
     * in onCreateView; it receives the pitch background, the overlays and the no-data message.
     */
    protected int viewContainerId;
    /**
     * Set once heatmap data has been rendered; changeMap does nothing while it is false, so the
     * no-data message never gets overlays.
     */
    protected boolean mIsHeatmapAvailable = false;
    protected boolean mIsDataLoaded = false; // False if sprints and zonal data is not loaded.
    /**
     * Picks the data source; Bundle.getBoolean defaults to false, so only the second factory turns
     * it on.
     */
    protected boolean mIsSmartCoach = false;
    /**
     * Holds (height, width) in that order, as the second factory stores them; when present it
     * replaces the size measured from the pitch in generateHeatMap.
     */
    protected Tuple<Integer, Integer> mHeatmapDimensions;

    // Models
    protected HeatMap heatMapModel;

    // Android Objects
    protected ViewGroup viewContainer;
    /**
     * The layer most recently produced; generateHeatMap compares it with heatMap to tell whether
     * an overlay is showing, and generateZonal takes its row sizes from it.
     */
    protected View currentView;
    /**
     * Both overlays are built once and cached; the generate methods return them on later calls
     * instead of rebuilding.
     */
    protected View zonalMap;
    protected View sprintMap;
    /**
     * Replaced by generateHeatMap with the image for the model's pitch type, and recycled in
     * onDestroy.
     */
    protected Bitmap pitch;
    protected TextView titleView;

    // State Tracking
    protected int currentMap;
    /**
     * Receives the name of the map the next changeMap call will produce; a tap does not switch
     * maps by itself.
     */
    protected OnHeatmapTouchListener mHeatmapTouchListener;
    /**
     * Notified when loading ends in the ViewModel path, whether or not a heatmap was found.
     */
    protected OnHeatmapLoadedListener mHeatmapLoadedListener;
    protected SessionDetailsViewModel viewModel;

    /**
     * Only set in smart-coach mode; chooses which data set HeatmapDataContainer returns.
     */
    protected HeatmapDataContainer.HeatmapHalf mHeatmapHalf;

    public interface OnHeatmapTouchListener {
        void onHeatmapChanged(HeatmapFragment heatmap, String mapType);
    }

    public interface OnHeatmapLoadedListener {
        void onHeatmapLoaded(HeatmapFragment heatmap);
    }

    /**
     * Arguments are keyed by string resources so onCreate can read them back with the same
     * getString calls. This variant leaves the smart-coach flag unset, so data later comes from
     * the ViewModel for activityId.
     */
    public static HeatmapFragment newInstance(@IdRes int viewContainerId, int activityId, int activityType,
                                              boolean isLandscape) {
        HeatmapFragment fragment = new HeatmapFragment();
        Bundle args = new Bundle();
        args.putInt(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_activityId), activityId);
        args.putInt(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_activityType), activityType);
        args.putBoolean(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_isLandscape), isLandscape);
        args.putInt(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_container), viewContainerId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Smart-coach variant: no activity id is stored, heatmapHalf is an int turned back into a
     * HeatmapHalf by getTypeFromInt, and height and width fix the heatmap size instead of
     * measuring the pitch.
     */
    public static HeatmapFragment newInstance(@IdRes int viewContainerId, boolean isLandscape,
                                              int heatmapHalf, int height,
                                              int width) {
        HeatmapFragment fragment = new HeatmapFragment();
        Bundle args = new Bundle();

        args.putBoolean(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_isSmartCoach),
                        true);
        args.putBoolean(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_isLandscape),
                        isLandscape);
        args.putInt(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_container),
                    viewContainerId);
        args.putInt(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_heatmap_half),
                    heatmapHalf);
        args.putInt(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_height), height);
        args.putInt(PelsaNixApplication.getAppContext().getString(R.string.heatMap_arg_width), width);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();

            mIsSmartCoach = arguments.getBoolean(getString(R.string.heatMap_arg_isSmartCoach));

            if (mIsSmartCoach) {
                mHeatmapHalf = HeatmapDataContainer.HeatmapHalf.getTypeFromInt(
                        arguments.getInt(getString(R.string.heatMap_arg_heatmap_half)));
                mHeatmapDimensions = new Tuple<>(arguments.getInt(getString(R.string.heatMap_arg_height)),
                                                 arguments.getInt(getString(R.string.heatMap_arg_width)));
            } else {
                activityId = arguments.getInt(getString(R.string.heatMap_arg_activityId));
                activityType = arguments.getInt(getString(R.string.heatMap_arg_activityType));
            }

            isLandscape = arguments.getBoolean(getString(R.string.heatMap_arg_isLandscape));

            viewContainerId = arguments.getInt(getString(R.string.heatMap_arg_container));
            // The hosting activity's hierarchy must already contain this id at this point.
            viewContainer = getActivity().findViewById(viewContainerId);

            // Pitch shown before any data arrives; the portrait flag is the inverse of
            // isLandscape, as in every pitch call here.
            pitch = HeatMapUtility.retrievePitchImage(PitchTypeEnum.Pitch, !isLandscape, true);

            // Check for optional parameters
            int titleViewId = arguments.getInt(getString(R.string.heatMap_arg_optional_titleView), 0);
            // The optional title id defaults to 0, so it is only looked up when a positive id was
            // stored.
            if (titleViewId > 0)
                titleView = getActivity().findViewById(titleViewId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The ViewModel is scoped to this fragment, and its LiveData is later observed with this
        // fragment as lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(SessionDetailsViewModel.class);
        viewContainer = getActivity().findViewById(viewContainerId);
        // The pitch sits in the container background; the WebView is made transparent below so the
        // heat layer draws over it.
        viewContainer.setBackground(new BitmapDrawable(getResources(), pitch));

        // Heat Map Base
        heatMap = new WebViewWrapper(getContext());
        heatMap.setPadding(0, 0, 0, 0);
        heatMap.setInitialScale(100);
        // Needed because the heat layer is drawn by the script that generateHeatMap evaluates in
        // the loaded page.
        heatMap.getSettings().setJavaScriptEnabled(true);
        heatMap.setBackgroundColor(Color.TRANSPARENT);
        heatMap.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                LinearLayout.LayoutParams.MATCH_PARENT));
        // Data is only requested from onPageFinished, so the script in generateHeatMap runs
        // against the fully loaded page.
        heatMap.loadUrl("file:///android_asset/HeatMap.html");
        heatMap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // heatmap could have been destroyed while loading, so check for null webview (destroyed)

                if (heatMap != null) {
                    triggerWebViewChanges();
                }
            }
        });

        // The WebView is this fragment's view and the first current layer.
        currentView = heatMap;

        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel = null;
        titleView = null;
        mHeatmapTouchListener = null;
        mHeatmapLoadedListener = null;
        heatMapModel = null;
        currentView = null;
        if (viewContainer != null) {
            // The sprint and zonal overlays were added to the container, which outlives the
            // fragment, so they are taken out of it with their touch listeners.
            viewContainer.removeView(zonalMap);
            viewContainer.removeView(sprintMap);
        }
        zonalMap = null;
        sprintMap = null;
        if (pitch != null) {
            // Recycling frees the pitch pixels at once instead of waiting for garbage collection.
            pitch.recycle();
            pitch = null;
        }
        if (viewContainer != null) {
            // The pitch background is cleared so the container stops showing it once the fragment
            // is gone.
            viewContainer.setBackgroundColor(Color.TRANSPARENT);
            viewContainer = null;
        }
        // heatMap is nulled last; the onPageFinished and evaluateJavascript callbacks check it for
        // null and skip their work once it is gone.
        if (heatMap != null) {
            heatMap.setOnTouchListener(null);
            heatMap.removeAllViews();
            heatMap = null;
        }
    }

    public void setHeatmapTouchListener(OnHeatmapTouchListener listener) {
        this.mHeatmapTouchListener = listener;
    }

    public void setHeatmapLoadedListener(OnHeatmapLoadedListener listener) {
        this.mHeatmapLoadedListener = listener;
    }

    /**
     * Builds heatMapModel and renders it. Smart-coach mode fills a fixed outdoor full-size soccer
     * pitch with data from HeatmapDataContainer and renders at once; the other mode waits for the
     * ViewModel.
     */
    protected void triggerWebViewChanges() {
        if (mIsSmartCoach) {
            heatMapModel = new HeatMap();
            heatMapModel.isIndoor = false;
            heatMapModel.isPitchSet = true;
            heatMapModel.pitchType = PitchTypeEnum.Pitch;
            heatMapModel.pitchUrl = "images/pitches/footballFull.png";
            heatMapModel.sportType = SportType.soccer.getSportId();
            heatMapModel.heatMapData = HeatmapDataContainer.get()
                                                           .getHeatmapData(mHeatmapHalf);
            mIsHeatmapAvailable = true;
            currentView = generateHeatMap(heatMapModel);
        } else {
            // The callback only runs while this fragment is active and may run again whenever the
            // data changes.
            viewModel.getHeatMapData(activityId).observe(this, response -> {
                // A null response or an empty point array takes the no-data branch.
                if (response != null && response.heatMapData.length > 0) {
                    heatMapModel = new HeatMap();
                    heatMapModel.splitData = new SessionSplit();
                    heatMapModel.splitData.activityId = activityId;
                    heatMapModel.splitData.type = activityType;
                    heatMapModel.isIndoor = response.isIndoor;
                    heatMapModel.isPitchSet = response.pitchIsSet;
                    heatMapModel.pitchType = PitchTypeEnum.getPitchFromInt(response.pitchType.pitchTypeID);
                    heatMapModel.pitchUrl = response.pitchType.url;
                    heatMapModel.sportType = response.playerSportID;
                    heatMapModel.zonal = response.zonal;
                    heatMapModel.heatMapData = response.heatMapData;

                    mIsHeatmapAvailable = true;

                    // The heatmap is rendered before sprint data is requested, so it appears
                    // without waiting for the second request.
                    currentView = generateHeatMap(heatMapModel);

                    viewModel.getSprintsData(activityId).observe(this, sprintResponse -> {
                        if (sprintResponse != null && sprintResponse.powerPlays != null
                            && sprintResponse.powerPlays.length > 0) {
                            List<PowerPlay> powerPlays = new LinkedList<>();

                            // Sprint points arrive in pitch units and are divided by pitch length
                            // (x) and width (y) into fractions; x 52.5 on a pitch length of 105
                            // gives 0.5, which generateSprints later scales to pixels.
                            float pitchLength = sprintResponse.pitch.length;
                            float pitchWidth = sprintResponse.pitch.width;

                            for (PowerPlayEntry entry : sprintResponse.powerPlays) {
                                powerPlays.add(new PowerPlay(entry.start.x / pitchLength,
                                                             entry.start.y / pitchWidth,
                                                             entry.start.timestamp,
                                                             entry.end.x / pitchLength,
                                                             entry.end.y / pitchWidth,
                                                             entry.end.timestamp,
                                                             entry.speed));
                            }

                            heatMapModel.sprintData = powerPlays.toArray(new PowerPlay[0]);
                        }

                        // Set even when no sprints came back, so taps are accepted and the sprint
                        // overlay shows an empty bitmap.
                        mIsDataLoaded = true;

                        if (mHeatmapLoadedListener != null)
                            mHeatmapLoadedListener.onHeatmapLoaded(this);
                    });
                } else {
                    // Display No Heat Map Data Available
                    TextView tv = new TextView(getContext());
                    tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.heatMap_zone_other));
                    tv.setText(getContext().getString(R.string.session_details_no_heatmap_available));
                    tv.setTextColor(Color.WHITE);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                   getResources().getDimension(R.dimen.heatmap_no_heatmap_available_text_size));
                    tv.setPadding(4, 20, 4, 20);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                         RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    tv.setLayoutParams(params);

                    viewContainer.addView(tv);

                    // With the heatmap marked unavailable changeMap does nothing, but loading
                    // still counts as finished so taps and the loaded listener are released.
                    mIsHeatmapAvailable = false;
                    mIsDataLoaded = true;

                    if (mHeatmapLoadedListener != null)
                        mHeatmapLoadedListener.onHeatmapLoaded(this);

                    LoggingUtility.write("No heat map data available.");
                }
            });
        }
    }

    /**
     * Renders the heat layer by running script in the WebView and sets currentMap to 0. When an
     * overlay is showing, the WebView already holds its drawing, so nothing is rerun and
     * toggleDisplay only makes it visible. Pitch type and size are read and written on
     * heatMapModel while the script uses data; every call here passes heatMapModel, so both name
     * one object.
     */
    protected View generateHeatMap(HeatMap data) {
        // Get the heat map
        currentMap = 0;

        // Return the existing heat map if another map is currently shown.
        if (heatMap != null && viewContainer != null && currentView != heatMap)
            return heatMap;

        // Create image of pitch
        pitch = HeatMapUtility.retrievePitchImage(heatMapModel.pitchType, !isLandscape);
        // Replaces the background set in onCreateView with the image for the model's pitch type.
        viewContainer.setBackground(new BitmapDrawable(getResources(), pitch));

        // Stored smart-coach dimensions are used directly; otherwise the size is measured from the
        // pitch bitmap and the laid-out container.
        heatMapModel.heatMapSize =
                mIsSmartCoach && mHeatmapDimensions != null ?
                mHeatmapDimensions :
                HeatMapUtility.getPitchSize(pitch, viewContainer, !isLandscape);

        // The script receives the size, the model's maximum value and the points already mapped to
        // that size and orientation.
        String javascript = HeatMapUtility.getJavascriptExecution(data.heatMapSize, data.getMaxValue(),
                                                                  data.heatMapPoints(data.heatMapSize, isLandscape),
                                                                  isLandscape);

        // Runs after the script finishes; the touch listener is only attached then, and the scale
        // is reset to 1.
        heatMap.evaluateJavascript(javascript, s -> {
            if (heatMap != null) {
                LoggingUtility.write("Content height=" + heatMap.getContentHeight());
                heatMap.setOnTouchListener(onTouchListener());
                // reset heatmap scale.
                heatMap.setScaleY(1);
                heatMap.setScaleX(1);
            } else {
                // destroyed??
                LoggingUtility.write("Javascript callback but heatmap destroyed (null)");
            }
        });
        LoggingUtility.write(javascript);

        currentView = heatMap;
        return currentView;

    }

    // Generates the sprints layer
    protected View generateSprints(HeatMap data) {
        // Set before the cache check, so a cached overlay still counts as shown for
        // getNextMapTypeName and toggleDisplay.
        currentMap = 1;

        // Return the existing sprint map if already generated
        if (sprintMap != null)
            return sprintMap;

        // Create our object.
        ImageView sprintOverlay = new ImageView(getContext());
        // Sized to the container's current pixels, so the container must be laid out;
        // Bitmap.createBitmap throws for a zero width or height.
        Bitmap powerPlayBitmap = Bitmap.createBitmap(viewContainer.getWidth(), viewContainer.getHeight(),
                                                     Bitmap.Config.ARGB_8888);

        if (data.sprintData != null && data.sprintData.length > 0) {
            // Draw the sprints onto a bitmap which is then shown in a view.
            Canvas pitchCanvas = new Canvas(powerPlayBitmap);

            float height = powerPlayBitmap.getHeight();
            float width = powerPlayBitmap.getWidth();

            // All points are flipped; in portrait the x and y axes are swapped as well.
            float startX;
            float startY;

            float endX;
            float endY;

            Tuple<Float, Float> start;
            Tuple<Float, Float> end;

            for (PowerPlay sprint : data.sprintData) {
                // Fractions are mirrored by 1 - value. In landscape a start of (0.25, 0.4) on a
                // 1000 by 600 bitmap becomes (0.75, 0.6) and then (750, 360); in portrait the
                // mirrored y goes to the horizontal axis and x to the vertical, giving (0.6 *
                // width, 0.75 * height).
                startX = 1 - sprint.getStartX();
                startY = 1 - sprint.getStartY();

                endX = 1 - sprint.getEndX();
                endY = 1 - sprint.getEndY();

                if (isLandscape) {
                    start = new Tuple<>(startX * width, startY * height);
                    end = new Tuple<>(endX * width, endY * height);
                } else {
                    start = new Tuple<>(startY * width, startX * height);
                    end = new Tuple<>(endY * width, endX * height);
                }

                // Do PowerPlay conversion

                Path powerPlay = bezierPathWithArrowFromPoint(start.x, start.y, end.x, end.y, 2, 8, 8);
                // The arrow is built from the origin along +x with this length, then rotated and
                // moved onto the sprint. For start (100, 100) and end (400, 500) the length is
                // 500, cos 0.6 and sin 0.8, so the tip (500, 0) lands on (400, 500).
                float length = (float) Math.hypot(end.x - start.x, end.y - start.y);
                powerPlay.transform(transformForStartPoint(start.x, end.x, start.y, end.y, length));

                // Do drawing
                Paint line = new Paint();
                line.setAntiAlias(true);
                line.setStyle(Paint.Style.FILL);
                line.setStrokeWidth(5);
                line.setColor(determineSprintArrowColour(sprint.getSpeed(), 6, 7));

                Paint border = new Paint();
                border.setAntiAlias(true);
                border.setStyle(Paint.Style.STROKE);
                border.setStrokeWidth(5);
                border.setColor(Color.BLACK);

                // The black outline is stroked first and the fill drawn over it, so the fill hides
                // the inner half of the stroke and the outer half stays as a border.
                pitchCanvas.drawPath(powerPlay, border);
                pitchCanvas.drawPath(powerPlay, line);
                powerPlay.close();
            }
        }

        // Set the bitmap on the overlay.
        sprintOverlay.setImageBitmap(powerPlayBitmap);

        // Gets the same tap handling as the WebView, so a tap on either layer reports the next
        // map.
        sprintOverlay.setOnTouchListener(onTouchListener());

        // Attach the image view to the container.
        viewContainer.addView(sprintOverlay);

        // Save the view.
        sprintMap = sprintOverlay;

        currentView = sprintMap;

        return currentView;
    }

    protected View generateZonal(HeatMap data) {
        // Rows are only built when there is data and a current view to size them from; later calls
        // return the cached layout.
        currentMap = 2;

        if (zonalMap != null)
            return zonalMap;

        if (currentView != null && data != null) {

            // The maximum starts at 0, so when every zone is 0 each row matches it; tied zones all
            // get the best colour.
            float maxValue = 0;

            for (int i = 0; i < data.zonal.length; i++) {
                maxValue = Math.max(maxValue, data.zonal[i]);
            }

            LinearLayout zonalImageLayout = new LinearLayout(getContext());
            zonalImageLayout.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Added from the last index to the first, so the highest index becomes the top row of
            // the vertical layout.
            for (int i = data.zonal.length - 1; i >= 0; i--) {
                TextView zoneDisplay = new TextView(getContext());

                ViewGroup.LayoutParams tParams = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                zoneDisplay.setBackgroundColor(ContextCompat.getColor(getContext(),
                                                                      data.zonal[i] == maxValue
                                                                      ? R.color.heatMap_zone_best
                                                                      : R.color.heatMap_zone_other));

                zoneDisplay.setId(i);
                // The percentage is truncated, not rounded: 37.8 is shown as 37%.
                zoneDisplay.setText(Integer.toString((int) data.zonal[i]) + "%");
                zoneDisplay.setTextColor(Color.WHITE);
                zoneDisplay.setGravity(Gravity.CENTER);
                zoneDisplay.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        getResources().getDimension(R.dimen.heatmap_zonal_text_size));
                // Reached through changeMap, currentView is the sprint overlay, which has the
                // container's size; each row takes its full width and a third of its height.
                zoneDisplay.setWidth(currentView.getWidth());
                zoneDisplay.setHeight(currentView.getHeight() / 3);
                zoneDisplay.setLayoutParams(tParams);
                zoneDisplay.setPadding(10, 10, 10, 10);

                if (i != 0)
                    params.addRule(RelativeLayout.BELOW, i - 1);

                zonalImageLayout.addView(zoneDisplay);
            }

            viewContainer.addView(zonalImageLayout);

            zonalMap = zonalImageLayout;
        }

        zonalMap.setOnTouchListener(onTouchListener());

        currentView = zonalMap;
        return currentView;
    }

    /**
     * Builds the tap handler shared by all three layers.
     */
    protected View.OnTouchListener onTouchListener() {
        return (v, event) -> {
            // Only call the listener once the heat map is ready.
            if (event.getAction() == MotionEvent.ACTION_UP && mIsDataLoaded) {
                // Location of view on screen.
                int[] location = new int[2];
                // The release is tested against the view's on-screen bounds in raw screen
                // coordinates, so a finger that slid off the view before lifting is ignored; a
                // view at (0, 200) sized 1080 by 600 accepts a release at (540, 500).
                v.getLocationOnScreen(location);
                int viewX = location[0];
                int viewY = location[1];

                // Location of motion event on screen.
                float touchX = event.getRawX();
                float touchY = event.getRawY();

                // The bounds are strict, so a release exactly on an edge pixel does not count.
                if (touchX > viewX && touchX < viewX + v.getWidth() && touchY > viewY && touchY < viewY + v.getHeight()) {
                    if (mHeatmapTouchListener != null)
                        mHeatmapTouchListener.onHeatmapChanged(this, getNextMapTypeName());
                    return true;
                }
                return false;
            }
            // All other events, and any event before loading ends, are consumed too, so the
            // layer's own touch handling, such as WebView scrolling or zooming, never receives
            // them.
            return true;
        };
    }

    /**
     * Names the map nextMap would produce from currentMap: 0 leads to sprints, 1 to action zones,
     * anything else back to the heatmap.
     */
    private String getNextMapTypeName() {
        switch (currentMap) {
            case 1:
                return getContext().getString(R.string.session_details_map_type_action_zones);
            case 0:
                return getContext().getString(R.string.session_details_map_type_sprints);
            default:
                return getContext().getString(R.string.session_details_map_type_heatmap);
        }
    }

    /**
     * Advances to the layer after the current one and keeps what nextMap returns as currentView.
     */
    public void changeMap() {
        if (mIsHeatmapAvailable)
            currentView = nextMap();
    }

    protected View nextMap() {
        View requestedView;

        // Without a current view or model the heatmap is regenerated, whatever currentMap says.
        if (currentView == null || heatMapModel == null) {
            requestedView = generateHeatMap(heatMapModel);
        } else {
            // Each case builds the layer after the one shown, and the generate method updates
            // currentMap before toggleDisplay reads it: from 0 generateSprints sets 1, from 1
            // generateZonal sets 2, from 2 generateHeatMap sets 0.
            switch (currentMap) {
                case 0: {
                    Log.d(getClass().getName(), "Retrieving sprints map");
                    requestedView = generateSprints(heatMapModel);
                    break;
                }
                case 1: {
                    Log.d(getClass().getName(), "Retrieving zonal map");
                    requestedView = generateZonal(heatMapModel);
                    break;
                }
                default: {
                    Log.d(getClass().getName(), "Retrieving heat map");
                    requestedView = generateHeatMap(heatMapModel);
                    break;
                }
            }
        }

        toggleDisplay(currentMap);

        return requestedView;
    }

    /**
     * Shows sprints for state 1, zones for 2 and the heatmap for any other value, hiding the rest.
     * Layers not built yet are null and skipped; INVISIBLE keeps each view's place in the layout.
     */
    protected void toggleDisplay(int state) {
        if (state == 1) {
            // Hide the proper views.
            if (heatMap != null)
                heatMap.setVisibility(View.INVISIBLE);

            if (zonalMap != null)
                zonalMap.setVisibility(View.INVISIBLE);

            // Display the target view.
            if (sprintMap != null)
                sprintMap.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            if (heatMap != null)
                heatMap.setVisibility(View.INVISIBLE);

            if (sprintMap != null)
                sprintMap.setVisibility(View.INVISIBLE);

            if (zonalMap != null)
                zonalMap.setVisibility(View.VISIBLE);
        } else {
            if (sprintMap != null)
                sprintMap.setVisibility(View.INVISIBLE);

            if (zonalMap != null)
                zonalMap.setVisibility(View.INVISIBLE);

            if (heatMap != null)
                heatMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Determines the colour for a sprint.
     *
     * @param speed
     *         Sprints final speed.
     * @param stage2_start
     *         Speed at which the colour starts to move from orange towards red.
     * @param stage2_end
     *         Speed at which the colour is fully red.
     * @return Colour code.
     */
    private int determineSprintArrowColour(double speed, float stage2_start, float stage2_end) {
        // Below 6 the arrow is pale yellow. Above that, A maps speed to 0 at stage2_start and 1 at
        // stage2_end, and green falls from 165 to 0 while red stays 230. With 6 and 7, speed 6.5
        // gives A 0.5 and green 82 after the int cast, so (230, 82, 0); speed 6 gives (230, 165,
        // 0), and any speed from 7 up is held at (230, 0, 0). The yellow cut-off is the literal
        // 6.0, equal to the stage2_start generateSprints passes.
        double r, g, b;

        if (speed < 6.0) {
            r = 255;
            g = 255;
            b = 170;
        } else {
            double A = (speed - stage2_start) / (stage2_end - stage2_start);

            r = 230;
            g = Math.max(0, -165 * A + 165);
            b = 0;
        }

        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Creates a straight arrow path with the length of the line from start point to end point. The arrow
     * dimensions are fixed (line width 2, head width 8, head length 8).
     *
     * @param startX
     *         Start X.
     * @param startY
     *         Start Y.
     * @param endX
     *         End X.
     * @param endY
     *         End Y.
     * @param lineWidth
     *         Width of line.
     * @param arrowHeadWidth
     *         Width of Arrow head.
     * @param arrowHeadLength
     *         Length of Arrow head.
     * @return Path of line.
     */
    private Path bezierPathWithArrowFromPoint(float startX, float startY, float endX, float endY, float lineWidth,
                                              float arrowHeadWidth, float arrowHeadLength) {
        // Calculate length
        float length = (float) Math.hypot(endX - startX, endY - startY);

        // This is where the paths points are going to be stored.
        Path path = new Path();

        // This method returns a path that represents an arrow, but set up so that it starts at the origin, heading horizontally
        // towards the right. And then we transform it later for the required gradient and start point.
        path = getAxisAlignedArrowPoints(path, length, 2, 8, 8);
        return path;
    }

    /**
     * Gets the axis aligned arrow points starting at the origin.
     *
     * @param max
     *         Max.
     * @param tailRadius
     *         Tail radius.
     * @param headRadius
     *         Head radius.
     * @param headLength
     *         Head length.
     * @return Path.
     */
    private Path getAxisAlignedArrowPoints(Path path, float max, float tailRadius, float headRadius, float headLength) {
        // A new Path starts at the origin, so the outline runs from the tail at (0, 0) to the tip
        // at (max, 0). The shaft is tailRadius thick and the head takes headLength off the end:
        // with max 100, head length 8 and headRadius 8, the head base is at x 92 and spans y -4 to
        // 4.
        float bodyLength = max - headLength;
        path.lineTo(0, tailRadius / 2);
        path.lineTo(bodyLength, tailRadius / 2);
        path.lineTo(bodyLength, headRadius / 2);
        path.lineTo(max, 0);
        path.lineTo(bodyLength, -headRadius / 2);
        path.lineTo(bodyLength, -tailRadius / 2);
        path.lineTo(0, -tailRadius / 2);
        path.lineTo(0, 0);
        return path;
    }

    /**
     * This method calculates the transform that needs to be applied in order to send our refrence points starting at the origin back to martch what was originally intended.
     */
    private Matrix transformForStartPoint(float startX, float endX, float startY, float endY, float length) {
        // These two points represent the two points that the arrow is to pass through. Our start point will be start,
        // and our end point will be end.
        float cos = (endX - startX) / length;
        float sin = (endY - startY) / length;

        Matrix matrix = new Matrix();
        Matrix secondMatrix = new Matrix();
        secondMatrix.setValues(new float[]{ cos, -sin, startX, sin, cos, startY, 0, 0, 1 });
        // Post-concatenating onto an identity matrix leaves the result equal to secondMatrix.
        matrix.postConcat(secondMatrix);
        return matrix;
    }
}
