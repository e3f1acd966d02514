package com.pelsanix.consumer.screens.session_details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LifecycleFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.session_details.SmartCoachData;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.DateUtility;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.FontManager;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.NumericUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.utility.StringUtility;
import com.pelsanix.consumer.fragments.HeatmapFragment;

import java.util.Date;

public class SessionDetailOneFragment extends LifecycleFragment {

	private SessionDetailsViewModel sessionDetailsViewModel;

	private View smartCoachHeatMapsContainer;
	private View mSmartCoachButtonsContainer;
	private View mSmartCoachOverlay;
	private View mSmartCoachContainer;
	private ProgressBar mSprintDistanceProgressBar;
	private ProgressBar mSprintsProgressBar;
	private ProgressBar mTopSpeedProgressBar;
	private ProgressBar mDistanceProgressBar;
	private ProgressBar mSessionScoreProgressBar;
	private TextView mSmartCoachHeatmapProLabel;
	private TextView mSprintDistancePercentLabel;
	private TextView mSmartCoachDescriptionLabel;
	private TextView mSmartCoachTitleLabel;
	private TextView mSmartCoachTitleIcon;
	private TextView mSmartCoachThumbsUp;
	private TextView mSmartCoachThumbsDown;
	private TextView mSprintsPercentLabel;
	private TextView mTopSpeedPercentLabel;
	private TextView mDistancePercentLabel;
	private TextView mSprintDistanceMetricLabel;
	private TextView mSprintDistanceLabel;
	private TextView mSprintsLabel;
	private TextView mTopSpeedMetricLabel;
	private TextView mTopSpeedLabel;
	private TextView mDistanceMetricLabel;
	private TextView mDistanceLabel;
	private TextView mSessionScoreLabel;
	private TextView mSessionDurationLabel;
	private TextView mSessionTimeLabel;
	private HeatmapFragment mProHeatmap;
	private HeatmapFragment mYouHeatmap;
	private boolean mIsSmartCoachMessageLoaded = false;
	private boolean mIsSmartCoachPristine = true;
	private boolean mIsSmartCoachThumbUp;
	private boolean mIsSmartCoachOpen;

	private int originalHeight;
	private int smartCoachTopMargin;
	private int metricsContainerTopMargin;

	private long mSessionStartTime;
	private long mSessionEndTime;

	private int mSessionID;
	private int mSessionActivityID;
	private int mSessionScore;

	private int mHeatmapHeight;
	private int mHeatmapWidth;

	private SmartCoachData mSmartCoachData;
	private String mSmartCoachTitle;
	private String mSmartCoachMessage;
	private AlphaAnimation mTextFadeInAnimation;

	/**
	 * Listeners are detached before the view references are dropped, so no callback can reach the
	 * nulled fields.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mSmartCoachOverlay.setOnTouchListener(null);
		mSmartCoachContainer.setOnTouchListener(null);
		mSmartCoachContainer.setOnClickListener(null);
		mSmartCoachThumbsUp.setOnClickListener(null);
		mSmartCoachThumbsDown.setOnClickListener(null);
		sessionDetailsViewModel = null;
		mTextFadeInAnimation = null;
		smartCoachHeatMapsContainer = null;
		mSmartCoachButtonsContainer = null;
		mSmartCoachOverlay = null;
		mSmartCoachContainer = null;
		mSprintDistanceProgressBar = null;
		mSprintsProgressBar = null;
		mTopSpeedProgressBar = null;
		mDistanceProgressBar = null;
		mSessionScoreProgressBar = null;
		mSmartCoachHeatmapProLabel = null;
		mSprintDistancePercentLabel = null;
		mSmartCoachDescriptionLabel = null;
		mSmartCoachTitleLabel = null;
		mSmartCoachTitleIcon = null;
		mSmartCoachThumbsUp = null;
		mSmartCoachThumbsDown = null;
		mSprintsPercentLabel = null;
		mTopSpeedPercentLabel = null;
		mDistancePercentLabel = null;
		mSprintDistanceMetricLabel = null;
		mSprintDistanceLabel = null;
		mSprintsLabel = null;
		mTopSpeedMetricLabel = null;
		mTopSpeedLabel = null;
		mDistanceMetricLabel = null;
		mDistanceLabel = null;
		mSessionScoreLabel = null;
		mSessionDurationLabel = null;
		mSessionTimeLabel = null;
		mProHeatmap = null;
		mYouHeatmap = null;
		mSmartCoachData = null;
		// Ensure Heatmap data is cleared
		HeatmapDataContainer.get().clearData();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Load view for fragment
		View view = inflater.inflate(R.layout.fragment_session_detail_one, container, false);
		// Load the font awesome font library
		final Typeface font = FontManager.getTypeface(getContext(),
				"fonts/fontawesome-webfont.ttf");

		sessionDetailsViewModel = ((SessionDetailsActivity) getActivity()).sessionDetailsViewModel;

		mTextFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		mTextFadeInAnimation.setDuration(600);
		mTextFadeInAnimation.setStartOffset(0);

		mSessionTimeLabel = view.findViewById(R.id.sessionTimeLabel);
		mSessionDurationLabel = view.findViewById(R.id.sessionDurationLabel);
		mSessionScoreLabel = view.findViewById(R.id.sessionScoreLabel);
		mSessionScoreProgressBar = view.findViewById(R.id.sessionScoreProgressBar);
		mDistanceLabel = view.findViewById(R.id.distanceLabel);
		mTopSpeedLabel = view.findViewById(R.id.topSpeedLabel);
		mSprintDistanceLabel = view.findViewById(R.id.sprintDistanceLabel);
		mSprintsLabel = view.findViewById(R.id.sprintsLabel);
		mSprintDistanceMetricLabel = view.findViewById(R.id.sprintDistanceMetricLabel);
		mDistanceMetricLabel = view.findViewById(R.id.distanceMetricLabel);
		mTopSpeedMetricLabel = view.findViewById(R.id.topSpeedMetricLabel);
		mDistancePercentLabel = view.findViewById(R.id.distanceProgressLabel);
		mTopSpeedPercentLabel = view.findViewById(R.id.topSpeedProgressLabel);
		mSprintsPercentLabel = view.findViewById(R.id.sprintsProgressLabel);
		mSprintDistancePercentLabel = view.findViewById(R.id.sprintDistanceProgressLabel);
		mDistanceProgressBar = view.findViewById(R.id.distanceProgressBar);
		mTopSpeedProgressBar = view.findViewById(R.id.topSpeedProgressBar);
		mSprintsProgressBar = view.findViewById(R.id.sprintsProgressBar);
		mSprintDistanceProgressBar = view.findViewById(R.id.sprintDistanceProgressBar);
		mSmartCoachTitleLabel = view.findViewById(R.id.adminSmartCoachTitle);
		mSmartCoachDescriptionLabel = view.findViewById(R.id.adminSmartCoachDescription);
		mSmartCoachThumbsDown = view.findViewById(R.id.sessionDetailsThumbDown);
		mSmartCoachThumbsUp = view.findViewById(R.id.sessionDetailsThumbUp);
		mSmartCoachContainer = view.findViewById(R.id.sessionDetailsSmartCoachContainer);
		mSmartCoachButtonsContainer = view.findViewById(R.id.smartCoachButtonsContainer);
		smartCoachHeatMapsContainer = view.findViewById(R.id.smartCoachHeatMapsContainer);
		mSmartCoachTitleIcon = view.findViewById(R.id.smartCoachTitleIcon);
		mSmartCoachHeatmapProLabel = view.findViewById(R.id.smartCoachHeatmapProLabel);

		mSmartCoachContainer.setBackground(
				DrawableUtility.getSmartCoachStyle(getContext(),
						R.id.roundedSmartCoachContainer));
		mSmartCoachTitleLabel.setBackground(DrawableUtility.getSmartCoachStyle(getContext(),
				R.id.roundedSmartCoachContainer));

		mSmartCoachThumbsDown.setTypeface(font);
		mSmartCoachThumbsUp.setTypeface(font);
		mSmartCoachTitleIcon.setTypeface(font);

		mSmartCoachOverlay = view.findViewById(R.id.sessionDetailsDarkOverlay);
		mSmartCoachOverlay.setVisibility(View.INVISIBLE);
		// Returning false lets the touch pass on. Only ACTION_DOWN toggles, so one tap toggles
		// once rather than once per event.
		mSmartCoachOverlay.setOnTouchListener((v, event) -> {
			v.performClick();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				toggleSmartCoachMessage();
			}
			return false;
		});

		mSmartCoachContainer.setOnClickListener(v -> {
			if (mIsSmartCoachMessageLoaded) {
				toggleSmartCoachMessage();
			}
		});

		mSmartCoachThumbsUp.setOnClickListener(v -> {
			// Clicking the already selected thumb resets the feedback to pristine
			mIsSmartCoachPristine = !mIsSmartCoachPristine && mIsSmartCoachThumbUp;
			AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(),
					"Click",
					"Session Details - Smartcoach Thumbs Up");
			setFeedback(true);
		});
		mSmartCoachThumbsDown.setOnClickListener(v -> {
			// Clicking the already selected thumb resets the feedback to pristine
			mIsSmartCoachPristine = !mIsSmartCoachPristine && !mIsSmartCoachThumbUp;
			AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(),
					"Click",
					"Session Details - Smartcoach Thumps Down");
			setFeedback(false);
		});

		setSessionCardBundleValues();

		// Display Loading overlay
		AnimationUtility.displayLoadingOverlay(getActivity(), View.VISIBLE, 0.5F, 100);
		// Load session metrics from API or offline storage
		getSessionMetricsData(mSessionActivityID);

		// Keep a low elevation until smart-coach is opened
		mSmartCoachContainer.setElevation(1);

		final View heatmapView = view.findViewById(R.id.smartCoachHeatMapOne);
		// The heatmaps are in an invisible layout
		smartCoachHeatMapsContainer.setVisibility(View.INVISIBLE);

		// This listener is used to get heatmap height and width
		heatmapView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mHeatmapHeight = heatmapView.getHeight();
						mHeatmapWidth = heatmapView.getWidth();
						// The listener removes itself after the first layout, so the size is read
						// once and later layouts cannot show the container again.
						heatmapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// The heatmaps elements have been sized. Now hide their container
						smartCoachHeatMapsContainer.setVisibility(View.GONE);

					}
				});

		return view;
	}

	public void closeSmartCoachIfNeeded() {
		if (mIsSmartCoachOpen) {
			toggleSmartCoachMessage();
		}
	}

	private void setFeedback(boolean liked) {
		// Disable the thumbs while waiting for callback
		mSmartCoachThumbsUp.setEnabled(false);
		mSmartCoachThumbsDown.setEnabled(false);

		// This reads the flag set by the click listener just before, so the listener must update
		// it before calling here. A reset sends no like value, and mIsSmartCoachThumbUp keeps its
		// previous value.
		if (mIsSmartCoachPristine) {
			sessionDetailsViewModel.resetFeedback(mSessionID)
					.observe(this, success -> {
						// Re-enable the thumbs up and down once that is completed
						mSmartCoachThumbsUp.setEnabled(true);
						mSmartCoachThumbsDown.setEnabled(true);
					});
		} else {
			mIsSmartCoachThumbUp = liked;
			sessionDetailsViewModel.setFeedback(mSessionID, mIsSmartCoachThumbUp)
					.observe(this, success -> {
						// Re-enable the thumbs up and down once that is completed
						mSmartCoachThumbsUp.setEnabled(true);
						mSmartCoachThumbsDown.setEnabled(true);
					});
		}
		// The icons update right away rather than waiting for the callback. The request result is
		// only used to re-enable the thumbs, so a failed request still shows the new choice.
		updateSmartCoachLike(mIsSmartCoachThumbUp);
	}

	private void updateSmartCoachLike(boolean thumbsUp) {
		mIsSmartCoachThumbUp = thumbsUp;
		// If the user has set the feedback on the Smart Coach
		if (!mIsSmartCoachPristine) {
			// Set the "selected" icon based on the thumbs up or down value
			mSmartCoachThumbsUp.setText(getString(thumbsUp ?
					R.string.fa_thumbs_up : R.string.fa_thumbs_o_up));
			// Opposite condition from above ("selected" icon)
			mSmartCoachThumbsDown.setText(thumbsUp ?
					getString(R.string.fa_thumbs_o_down) : getString(R.string.fa_thumbs_down));
		} else {
			mSmartCoachThumbsUp.setText(getString(R.string.fa_thumbs_o_up));
			mSmartCoachThumbsDown.setText(getString(R.string.fa_thumbs_o_down));
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Fill in the session card details for the appropriate session
	 */
	private void setSessionCardBundleValues() {
		// Retrieve the instance's bundle
		Bundle bundleArgs = this.getArguments();
		// Get session information from the bundle and set is here
		mSessionID = bundleArgs.getInt(getString(R.string.session_card_sessionId));
		mSessionActivityID = bundleArgs.getInt(getString(R.string.session_card_activity_id));
		mSessionStartTime = bundleArgs.getLong(getString(R.string.session_card_date));
		mSessionEndTime = bundleArgs.getLong(getString(R.string.session_card_end_time));
		mSessionScore = bundleArgs.getInt(getString(R.string.session_card_score));

		// Convert date into a readable format and apply to view
		mSessionTimeLabel.setText(
				DateUtility.getDateFormat("d MMM yyyy, HH:mm").format(new Date(mSessionStartTime)));
		// Calculate duration based on provided times in milli seconds
		int durationInMinutes = ((int) (mSessionEndTime - mSessionStartTime)) / 60000;
		// Minimum duration should be one minute
		durationInMinutes = (durationInMinutes == 0)
				? 1 : durationInMinutes;
		mSessionDurationLabel.setText(durationInMinutes + " " + getString(R.string.system_minutes).toLowerCase());
		// Apply progress bar value
		mSessionScoreProgressBar.setProgress(mSessionScore);
		// Apply score text to views
		mSessionScoreLabel.setText(String.valueOf(mSessionScore));

	}

	/**
	 * Gets the session metrics from the API
	 * or retrieve them from offline storage if in offline mode
	 *
	 * @param sessionActivityID The Activity ID for the session
	 */
	private void getSessionMetricsData(final int sessionActivityID) {
		// Get the SessionDetails SmartCoach info and bind them to view
		sessionDetailsViewModel.getSessionMetrics(sessionActivityID)
				.observe(this, sessionMetricsContainer -> {
					if (sessionMetricsContainer != null) {
						LoggingUtility.write("getSessionMetrics for ActivityID: "
								+ sessionActivityID + " responded.");
						// Display the message via the Smart Coach
						mSmartCoachData = sessionMetricsContainer.smartCoachMessage;

						// Check if any smart coach information was sent back
						// If nothing was sent
						if (mSmartCoachData == null &&
								sessionMetricsContainer.feedbackTitle == null ||
								mSmartCoachData == null &&
										sessionMetricsContainer.feedbackTitle.equals("")) {
							// Hide the Smart Coach container
							mSmartCoachContainer.setVisibility(View.INVISIBLE);
						}
						// If there was feedback during the session or in the smartcoach data
						else {
							// Prefer the smartcoach data object when it was sent
							if (mSmartCoachData != null) {
								// Set the smart coach title and message
								mSmartCoachTitle = mSmartCoachData.title;
								mSmartCoachMessage = mSmartCoachData.body;
							} else {
								// Set the smart coach title and message
								mSmartCoachTitle = sessionMetricsContainer.feedbackTitle;
								mSmartCoachMessage = sessionMetricsContainer.feedback;
							}

							// Fill in text for SmartCoach
							mSmartCoachTitleLabel.setText(mSmartCoachTitle);
							mSmartCoachDescriptionLabel.setText(mSmartCoachMessage);
							// Smart coach container is now visible.
							mSmartCoachContainer.setVisibility(View.VISIBLE);

							// shouldShowHeatmaps has just confirmed mSmartCoachData is non-null,
							// so its heatmap fields can be read below.
							if (shouldShowHeatmaps()) {
								// Should load heatmaps with this message
								FragmentTransaction fragmentTransaction =
										getActivity().getSupportFragmentManager().beginTransaction();
								// Load the heatmaps into the Heatmap Data Container
								HeatmapDataContainer.get().setFirstHalfHeatmap(mSmartCoachData.playerHeatMapData);
								HeatmapDataContainer.get().setSecondHalfHeatmap(mSmartCoachData.proHeatMapData);

								// Load the fragments into the container
								mYouHeatmap = HeatmapFragment.newInstance(
										R.id.smartCoachHeatMapOne,
										false,
										HeatmapDataContainer.HeatmapHalf.FIRST.getHeatmapHalf(),
										mHeatmapHeight,
										mHeatmapWidth);
								mProHeatmap = HeatmapFragment.newInstance(
										R.id.smartCoachHeatMapTwo,
										false,
										HeatmapDataContainer.HeatmapHalf.SECOND.getHeatmapHalf(),
										mHeatmapHeight,
										mHeatmapWidth);

								fragmentTransaction.replace(R.id.smartCoachHeatMapOne, mYouHeatmap);
								fragmentTransaction.replace(R.id.smartCoachHeatMapTwo, mProHeatmap);
								fragmentTransaction.commit();

								// Show the pro's name above the pro heatmap
								mSmartCoachHeatmapProLabel.setText(mSmartCoachData.proName);

								// Draw the direction of play arrow
								createDirectionPlayArrow();
							}

							// Smart Coach is considered loaded when the message has been set
							mIsSmartCoachMessageLoaded = true;
						}

						// Metrics were returned for session
						mDistanceLabel.setText(NumericUtility.getRoundedFormattedValue(sessionMetricsContainer.metricsKVP.distance.value));
						mTopSpeedLabel.setText(NumericUtility.getRoundedFormattedValue(sessionMetricsContainer.metricsKVP.topSpeed.value));
						mSprintsLabel.setText(String.valueOf((int) sessionMetricsContainer.metricsKVP.sprints.value));
						mSprintDistanceLabel.setText(NumericUtility.getRoundedFormattedValue(sessionMetricsContainer.metricsKVP.sprintDistance.value));
						mDistanceMetricLabel.setText(StringUtility.getStringResourceByName(sessionMetricsContainer.units.distance,
								StringUtility.METRIC_PREFIX));
						mTopSpeedMetricLabel.setText(StringUtility.getStringResourceByName(sessionMetricsContainer.units.topSpeed,
								StringUtility.METRIC_PREFIX));
						mSprintDistanceMetricLabel.setText(StringUtility.getStringResourceByName(sessionMetricsContainer.units.sprintDistance,
								StringUtility.METRIC_PREFIX));
						// Apply progress bar values to views
						mDistanceProgressBar.setProgress(sessionMetricsContainer.metricsKVP.distance.percentage);
						mDistancePercentLabel.setText(String.valueOf(sessionMetricsContainer.metricsKVP.distance.percentage) + "%");
						mTopSpeedProgressBar.setProgress(sessionMetricsContainer.metricsKVP.topSpeed.percentage);
						mTopSpeedPercentLabel.setText(String.valueOf(sessionMetricsContainer.metricsKVP.topSpeed.percentage) + "%");
						mSprintsProgressBar.setProgress(sessionMetricsContainer.metricsKVP.sprints.percentage);
						mSprintsPercentLabel.setText(String.valueOf(sessionMetricsContainer.metricsKVP.sprints.percentage) + "%");
						mSprintDistanceProgressBar.setProgress(sessionMetricsContainer.metricsKVP.sprintDistance.percentage);
						mSprintDistancePercentLabel.setText(String.valueOf(sessionMetricsContainer.metricsKVP.sprintDistance.percentage) + "%");

					} else {
						// Check if application is in offline mode and data was not loaded when downloading
						// system data
						if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
							SessionDetailsActivity activity =
									(SessionDetailsActivity) getActivity();

							if (activity != null) {
								activity.showOfflineWarning(
										PelsaNixApplication.getAppContext().getString(R.string.warning_data_not_download),
										PelsaNixApplication.getAppContext().getString(R.string.warning_online_to_download_action)
										, true);
							}
						}
					}

					// The loading overlay is hidden on both the null and non-null paths, so it
					// never stays up after the first response.
					AnimationUtility.displayLoadingOverlay(getActivity(), View.GONE, 1.0F, 0);
				});


		sessionDetailsViewModel.getFeedback(mSessionID)
				.observe(this, sessionFeedbackResponse -> {
					// Feedback was returned
					if (sessionFeedbackResponse != null) {
						// Is pristine until reported otherwise
						if (!sessionFeedbackResponse.isPristine) {
							mIsSmartCoachPristine = false;
							updateSmartCoachLike(sessionFeedbackResponse.liked);
						}
					}
				});

	}

	/**
	 * Moves the smart coach between the closed state and open state.
	 */
	private void toggleSmartCoachMessage() {
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}
		// Get the constraint the smart coach is within
		ConstraintLayout sessionDetailsLayout = activity.findViewById(R.id.sessionDetailsOneConstraintLayout);

		// Get a ConstraintSet on this layout
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(sessionDetailsLayout);

		// Get other views
		View metricsContainer = activity.findViewById(R.id.sessionDetailsMetricContainer);
		View scorePanel = activity.findViewById(R.id.sessionScorePanel);

		// First - bring everything into a known state by clearing the top constraints
		constraintSet.clear(mSmartCoachContainer.getId(), ConstraintSet.TOP);
		constraintSet.clear(metricsContainer.getId(), ConstraintSet.TOP);

		// if the message is currently not open
		if (!mIsSmartCoachOpen) {
			// Record this view metric
			AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(),
					"Click",
					"Session Details - Smartcoach Opened");

			// Sessions details can report if the Smart Coach has been expanded (for any reason)
			sessionDetailsViewModel.setSmartCoachExpanded(mSessionID)
					.observe(this, success -> {});

			if (shouldShowHeatmaps()) {
				AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(),
						"Click",
						"Session Details - Smartcoach With Heatmap Opened");
			}

			// Add constraints
			constraintSet.connect(
					mSmartCoachContainer.getId(),
					ConstraintSet.TOP,
					sessionDetailsLayout.getId(),
					ConstraintSet.TOP);
			// Add constraints
			constraintSet.connect(
					mSmartCoachContainer.getId(),
					ConstraintSet.BOTTOM,
					sessionDetailsLayout.getId(),
					ConstraintSet.BOTTOM);
			// Get the current height of the smart coach
			originalHeight = mSmartCoachContainer.getMeasuredHeight();
			// Get the top margin of the smart coach
			// LayoutParams needs to be used because constraint sets run after inflation
			smartCoachTopMargin = ((ConstraintLayout.LayoutParams) mSmartCoachContainer.getLayoutParams()).topMargin;
			metricsContainerTopMargin = ((ConstraintLayout.LayoutParams) metricsContainer.getLayoutParams()).topMargin;

			// Add constraints
			constraintSet.connect(
					metricsContainer.getId(),
					ConstraintSet.TOP,
					scorePanel.getId(),
					ConstraintSet.BOTTOM);

			// Push down the metrics container
			constraintSet.setMargin(
					metricsContainer.getId(),
					ConstraintSet.TOP,
					// Room for the smart coach and some for the score panel
					originalHeight + smartCoachTopMargin +
							metricsContainerTopMargin);

			toggleOverlay(true);
			mSmartCoachTitleIcon.setText(getString(R.string.fa_close));

			// Apply fade in animation on container text
			if (mTextFadeInAnimation != null) {
				mSmartCoachDescriptionLabel.startAnimation(mTextFadeInAnimation);
			}

			// The raised elevation draws the open container above the dark overlay. Closing sets
			// it back to 1.
			mSmartCoachContainer.setElevation(100);
			mSmartCoachDescriptionLabel.setVisibility(View.VISIBLE);
			mIsSmartCoachOpen = true;

		} else {
			AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(),
					"Click",
					"Session Details - Smartcoach Closed");
			// Move the metrics container up
			constraintSet.connect(
					metricsContainer.getId(),
					ConstraintSet.TOP, mSmartCoachContainer.getId(),
					ConstraintSet.BOTTOM);
			// Move it up to its original position
			constraintSet.setMargin(
					metricsContainer.getId(),
					ConstraintSet.TOP,
					metricsContainerTopMargin);

			// Move the smartCoach
			constraintSet.connect(
					mSmartCoachContainer.getId(),
					ConstraintSet.TOP, scorePanel.getId(),
					ConstraintSet.BOTTOM);
			// Release the bottom constraint
			constraintSet.clear(mSmartCoachContainer.getId(), ConstraintSet.BOTTOM);
			// Put back the original margin
			constraintSet.setMargin(
					mSmartCoachContainer.getId(),
					ConstraintSet.TOP,
					smartCoachTopMargin);

			toggleOverlay(false);
			mSmartCoachTitleIcon.setText(getString(R.string.fa_chevron_down));
			mSmartCoachContainer.setElevation(1);
			mSmartCoachDescriptionLabel.setVisibility(View.GONE);
			mIsSmartCoachOpen = false;
		}

		// Apply constraints
		TransitionManager.beginDelayedTransition(sessionDetailsLayout);
		constraintSet.applyTo(sessionDetailsLayout);
		// Set the dark overlay
		mSmartCoachOverlay.setVisibility(mIsSmartCoachOpen ? View.VISIBLE : View.INVISIBLE);

		if (getActivity() != null) {
			// Enable or disable paging based on the overlay being present
			((SessionDetailsActivity)getActivity()).setPagingEnabled(!mIsSmartCoachOpen);
		}

	}

	/**
	 * Toggles the overlay to visible or invisible based on isOverlayVisible
	 *
	 * @param isOverlayVisible True for visible, false for invisible
	 */
	private void toggleOverlay(boolean isOverlayVisible) {

		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}

		mSmartCoachOverlay.setVisibility(
				isOverlayVisible ?
						View.VISIBLE : View.INVISIBLE);

		activity.findViewById(R.id.sessionDetailsDarkOverlayBottom).setVisibility(
				isOverlayVisible ?
						View.VISIBLE : View.INVISIBLE);

		activity.findViewById(R.id.sessionDetailsDarkOverlayTop).setVisibility(
				isOverlayVisible ?
						View.VISIBLE : View.INVISIBLE);

		activity.findViewById(R.id.sessionDetailsDarkOverlayLeft).setVisibility(
				isOverlayVisible ?
						View.VISIBLE : View.INVISIBLE);

		activity.findViewById(R.id.sessionDetailsDarkOverlayRight).setVisibility(
				isOverlayVisible ?
						View.VISIBLE : View.INVISIBLE);

		mSmartCoachButtonsContainer.setVisibility(
				isOverlayVisible ?
						View.VISIBLE : View.GONE);

		if (shouldShowHeatmaps()) {
			smartCoachHeatMapsContainer.setVisibility(
					isOverlayVisible ?
							View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Check the data type to see if heatmaps should be shown
	 *
	 * @return True if the smart coach message has a content type of 2
	 */
	private boolean shouldShowHeatmaps() {
		// getActivity is checked here because the callers go on to use the activity's fragment
		// manager and views.
		return mSmartCoachData != null &&
				getActivity() != null &&
				mSmartCoachData.contentType == 2;
	}

	/**
	 * Creates the vector direction arrow for player comparison against the pro
	 */
	protected void createDirectionPlayArrow() {
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}

		// Get the container the arrow is drawn into
		ViewGroup playerDirection = activity.findViewById(R.id.smartCoachDirectionPlayContainer);
		ImageView imageView = new ImageView(getContext());

		// Use the container to determine the size of the arrow
		int viewWidth = 0;
		int viewHeight = 0;
		if (playerDirection != null) {
			viewWidth = playerDirection.getWidth();
			viewHeight = playerDirection.getHeight();
		}
		// Set default width based on dimension
		if (viewWidth <= 0) {
			viewWidth = (int) this.getResources().getDimension(R.dimen._12sdp);
		}

		// Set default height based on dimension
		if (viewHeight <= 0) {
			viewHeight = (int) this.getResources().getDimension(R.dimen._90sdp);
		}

		// Create a bitmap with the desired size
		Bitmap directionPlay = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(directionPlay);

		float tokenHeight = directionPlay.getHeight();
		float tokenWidth = directionPlay.getWidth();

		// The shaft width and the head length both scale with the width. For example, a width of
		// 20 gives a shaft 9 wide and a head 17.1 long.
		float shaftWidth = ((float) viewWidth * 0.45f);
		float arrowHeight = ((float)viewWidth * 0.45f) * 1.9f;

		// Change arrow paint color
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		if (getContext() != null) {
			paint.setColor(ContextCompat.getColor(getContext(), R.color.direction_play_arrow));
		} else {
			paint.setColor(Color.BLACK);
		}

		// The tip sits one head length above the bitmap bottom, and the head base sits one more
		// head length above the tip.
		float bottom = tokenHeight - arrowHeight;
		float rectangleTop = bottom - arrowHeight;

		// Build the arrow polygon
		Path path = new Path();
		path.lineTo(shaftWidth / 2, 0);
		path.lineTo(shaftWidth / 2, rectangleTop);
		path.lineTo((float)viewWidth / 2f, rectangleTop);
		path.lineTo(0, bottom);
		path.lineTo(-(float)viewWidth / 2f, rectangleTop);
		path.lineTo(-shaftWidth / 2, rectangleTop);
		path.lineTo(-shaftWidth / 2, 0);
		path.lineTo(0, 0);
		path.close();

		// Move the arrow to the point
		path.offset(tokenWidth / 2, arrowHeight / 2);

		// Draw the arrow
		canvas.drawPath(path, paint);
		// Rotate the completed image 180 degrees
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		// Replace the bitmap with the rotated bitmap
		directionPlay = Bitmap.createBitmap(directionPlay, 0, 0, directionPlay.getWidth(), directionPlay.getHeight(), matrix, true);
		imageView.setImageBitmap(directionPlay);
		// Add the image view to the container if it is available
		if (playerDirection != null) {
			// Without a container the image view is created but never shown.
			playerDirection.addView(imageView);
		}
	}

}
