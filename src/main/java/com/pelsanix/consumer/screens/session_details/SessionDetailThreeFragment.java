/*
 * Shows one session's metrics split into first and second halves, with a feedback title and text.
 * onCreateView finds the labels and progress bars, reads the session ID from the fragment
 * arguments and starts observing the host activity's view model for that ID. Each non-null update
 * fills in the effort, value and unit labels for both halves. It then hands each metric's pair of
 * percentages to setHalfSplitProgressBar, which fills both bars and gives the larger one the main
 * tint. onDestroyView drops every view reference and the view model, so they hold values only
 * while a view exists.
 */
package com.pelsanix.consumer.screens.session_details;

import android.arch.lifecycle.LifecycleFragment;
import android.arch.lifecycle.Observer;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.session_details.SessionHalfSplitsResponse;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.NumericUtility;
import com.pelsanix.consumer.core.utility.StringUtility;

/**
 * This class represents the fragment for the third panel in our Session Details page.
 * It is responsible for retrieving and displaying the data related to the Smart Coach Splits
 * for the current session.
 */
public class SessionDetailThreeFragment extends LifecycleFragment {
    /**
     * Borrowed from the host activity in onCreateView and cleared in onDestroyView, so it is
     * non-null only while this fragment has a view.
     */
    private SessionDetailsViewModel sessionDetailsViewModel;
    /**
     * Show the gameEffort figure of each half as plain text.
     */
    private TextView mFirstHalfLabel, mSecondHalfLabel;
    private TextView mSmartCoachTitleLabel, mSmartCoachDescriptionLabel;
    /**
     * Each measured metric has a value label and a separate unit label for each half; the units
     * come from the response, not from the layout.
     */
    private TextView mFirstDistanceValueLabel, mFirstDistanceMetricLabel;
    private TextView mSecondDistanceValueLabel, mSecondDistanceMetricLabel;
    private TextView mFirstTopSpeedValueLabel, mFirstTopSpeedMetricLabel;
    private TextView mSecondTopSpeedValueLabel, mSecondTopSpeedMetricLabel;
    /**
     * Sprints are a count, so unlike the other metrics they have no unit labels.
     */
    private TextView mFirstSprintsValueLabel, mSecondSprintsValueLabel;
    private TextView mFirstSprintDistanceValueLabel, mFirstSprintDistanceMetricLabel;
    private TextView mSecondSprintDistanceValueLabel, mSecondSprintDistanceMetricLabel;

    /**
     * Kept in first/second pairs per metric; each pair is always filled together by
     * setHalfSplitProgressBar so that the tints stay consistent within the pair.
     */
    private ProgressBar mFirstDistanceProgressBar, mSecondDistanceProgressBar, mFirstTopSpeedProgressBar;
    private ProgressBar mSecondTopSpeedProgressBar, mFirstSprintsProgressBar, mSecondSprintsProgressBar;
    private ProgressBar mFirstSprintDistanceProgressBar, mSecondSprintDistanceProgressBar;

    /**
     * Taken from the fragment arguments; if the key is missing, Bundle.getInt returns 0, and that
     * ID is then requested.
     */
    private int mSessionID;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * session ID travels in the arguments rather than as a constructor parameter.
     */
    public SessionDetailThreeFragment() {
        // Required empty public constructor
    }

    /**
     * After this runs, no field below may be touched until onCreateView has run again and
     * reassigned them all.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Views are released with the view, so a fragment whose view is torn down (on the back
        // stack) keeps none of them.
        sessionDetailsViewModel = null;

        mSecondSprintDistanceMetricLabel = null;
        mSecondSprintDistanceValueLabel = null;
        mFirstSprintDistanceMetricLabel = null;
        mFirstSprintDistanceValueLabel = null;

        mSecondSprintsValueLabel = null;
        mFirstSprintsValueLabel = null;

        mSecondTopSpeedMetricLabel = null;
        mSecondTopSpeedValueLabel = null;
        mFirstTopSpeedMetricLabel = null;
        mFirstTopSpeedValueLabel = null;

        mSecondDistanceMetricLabel = null;
        mSecondDistanceValueLabel = null;
        mFirstDistanceMetricLabel = null;
        mFirstDistanceValueLabel = null;

        mSmartCoachDescriptionLabel = null;
        mSmartCoachTitleLabel = null;

        mSecondHalfLabel = null;
        mFirstHalfLabel = null;

        mSecondSprintDistanceProgressBar = null;
        mFirstSprintDistanceProgressBar = null;

        mSecondSprintsProgressBar = null;
        mFirstSprintsProgressBar = null;

        mSecondTopSpeedProgressBar = null;
        mFirstTopSpeedProgressBar = null;

        mSecondDistanceProgressBar = null;
        mFirstDistanceProgressBar = null;
    }

    /**
     * The steps run in a fixed order: the view model is fetched by casting the host to
     * SessionDetailsActivity (any other host throws ClassCastException), then the views are looked
     * up, then the ID is read, and only then does observation start. onChanged writes straight
     * into these fields, so they must be set before it can fire.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_session_detail_three, container, false);
        // Get reference to parent activity view model
        sessionDetailsViewModel = ((SessionDetailsActivity)getActivity()).sessionDetailsViewModel;
        // Initialize Labels
        mFirstHalfLabel = view.findViewById(R.id.firstHalfLabel);
        mSecondHalfLabel = view.findViewById(R.id.secondHalfLabel);
        mSmartCoachTitleLabel = view.findViewById(R.id.smartCoachSplitsTitle);
        mSmartCoachDescriptionLabel = view.findViewById(R.id.smartCoachSplitsDescription);
        mFirstDistanceValueLabel = view.findViewById(R.id.firstDistanceLabel);
        mFirstDistanceMetricLabel = view.findViewById(R.id.firstDistanceMetricLabel);
        mSecondDistanceValueLabel = view.findViewById(R.id.secondDistanceLabel);
        mSecondDistanceMetricLabel =view.findViewById(R.id.secondDistanceMetricLabel);
        mFirstTopSpeedValueLabel = view.findViewById(R.id.firstTopSpeedLabel);
        mFirstTopSpeedMetricLabel = view.findViewById(R.id.firstTopSpeedMetricLabel);
        mSecondTopSpeedValueLabel = view.findViewById(R.id.secondTopSpeedLabel);
        mSecondTopSpeedMetricLabel = view.findViewById(R.id.secondTopSpeedMetricLabel);
        mFirstSprintsValueLabel = view.findViewById(R.id.firstSprintsLabel);
        mSecondSprintsValueLabel = view.findViewById(R.id.secondSprintsLabel);
        mFirstSprintDistanceValueLabel = view.findViewById(R.id.firstSprintDistanceLabel);
        mFirstSprintDistanceMetricLabel = view.findViewById(R.id.firstSprintDistanceMetricLabel);
        mSecondSprintDistanceValueLabel = view.findViewById(R.id.secondSprintDistanceLabel);
        mSecondSprintDistanceMetricLabel = view.findViewById(R.id.secondSprintDistanceMetricLabel);
        //Initialize Progress Bars
        mFirstDistanceProgressBar = view.findViewById(R.id.firstDistanceProgressBar);
        mSecondDistanceProgressBar = view.findViewById(R.id.secondDistanceProgressBar);
        mFirstTopSpeedProgressBar = view.findViewById(R.id.firstTopSpeedProgressBar);
        mSecondTopSpeedProgressBar = view.findViewById(R.id.secondTopSpeedProgressBar);
        mFirstSprintsProgressBar = view.findViewById(R.id.firstSprintsProgressBar);
        mSecondSprintsProgressBar = view.findViewById(R.id.secondSprintsProgressBar);
        mFirstSprintDistanceProgressBar = view.findViewById(R.id.firstSprintDistanceProgressBar);
        mSecondSprintDistanceProgressBar = view.findViewById(R.id.secondSprintDistanceProgressBar);
        // Get Session ID
        getSessionCardBundleValues();
        // Get and Display the Session Half Split metrics
        getHalfSplitMetrics(this.mSessionID);
        // Return updated panel
        return view;
    }

    /**
     * get the session ID from bundle parameter
     */
    private void getSessionCardBundleValues() {
        // The fragment must have been created with an arguments bundle carrying the session ID.
        Bundle bundle = this.getArguments();
        // The key is a string resource, so it has to match the key that whoever built the bundle
        // used.
        mSessionID = bundle.getInt(getString(R.string.session_card_sessionId));
    }

    /**
     * Observes the session half split metric data from the view model corresponding
     * to the session ID passed into the function and displays it.
     * @param sessionID                 The session ID of the requested session half split metric data.
     */
    private void getHalfSplitMetrics(final int sessionID) {
       // The observer is bound to the lifecycle of the view that onCreateView is building, so it
       // goes with that view and a recreated view has only its own.
       sessionDetailsViewModel.getHalfSplitMetrics(sessionID).observe(getViewLifecycleOwner(), new Observer<SessionHalfSplitsResponse>() {
           @Override
           public void onChanged(@Nullable SessionHalfSplitsResponse sessionHalfSplitsResponse) {
               // A null value changes nothing, so the panel keeps whatever it showed last.
               if (sessionHalfSplitsResponse != null) {
                   LoggingUtility.write("Retrieved half split metrics for SessionID: " + sessionID);
                   // gameEffort is shown unformatted, unlike the distance and speed values below,
                   // which go through NumericUtility.
                   mFirstHalfLabel.setText(String.valueOf(sessionHalfSplitsResponse.halves.first.gameEffort));
                   mSecondHalfLabel.setText(String.valueOf(sessionHalfSplitsResponse.halves.second.gameEffort));
                   mSmartCoachTitleLabel.setText(sessionHalfSplitsResponse.feedbackTitle);
                   mSmartCoachDescriptionLabel.setText(sessionHalfSplitsResponse.feedback);
                   // Center single-line feedback text
                   if (mSmartCoachDescriptionLabel.getLineCount() == 1) {
                       mSmartCoachDescriptionLabel.setGravity(4);
                       // Only feedback that ends up on one line is centered, and nothing here
                       // resets gravity or alignment, so a later multi-line update keeps the
                       // centered settings.
                       mSmartCoachDescriptionLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                   }
                   // Distance, top speed and sprint distance go through the same rounding and
                   // formatting helper, so both halves display with the same precision.
                   mFirstDistanceValueLabel.setText(NumericUtility.getRoundedFormattedValue(sessionHalfSplitsResponse.halves.first.distance.value));
                   mSecondDistanceValueLabel.setText(NumericUtility.getRoundedFormattedValue(sessionHalfSplitsResponse.halves.second.distance.value));
                   mFirstTopSpeedValueLabel.setText(NumericUtility.getRoundedFormattedValue(sessionHalfSplitsResponse.halves.first.topSpeed.value));
                   mSecondTopSpeedValueLabel.setText(NumericUtility.getRoundedFormattedValue(sessionHalfSplitsResponse.halves.second.topSpeed.value));
                   // The cast truncates toward zero, so a sprint value of 3.9 is shown as "3", not
                   // "4".
                   mFirstSprintsValueLabel.setText(String.valueOf((int)sessionHalfSplitsResponse.halves.first.sprints.value));
                   mSecondSprintsValueLabel.setText(String.valueOf((int)sessionHalfSplitsResponse.halves.second.sprints.value));
                   mFirstSprintDistanceValueLabel.setText(NumericUtility.getRoundedFormattedValue(sessionHalfSplitsResponse.halves.first.sprintDistance.value));
                   mSecondSprintDistanceValueLabel.setText(NumericUtility.getRoundedFormattedValue(sessionHalfSplitsResponse.halves.second.sprintDistance.value));

                   // A unit name from the response is resolved to a localized string resource with
                   // METRIC_PREFIX; both halves use the same unit, so each pair of labels gets the
                   // same text.
                   mFirstDistanceMetricLabel.setText(StringUtility.getStringResourceByName(sessionHalfSplitsResponse.units.distance, StringUtility.METRIC_PREFIX));
                   mSecondDistanceMetricLabel.setText(StringUtility.getStringResourceByName(sessionHalfSplitsResponse.units.distance, StringUtility.METRIC_PREFIX));

                   mFirstTopSpeedMetricLabel.setText(StringUtility.getStringResourceByName(sessionHalfSplitsResponse.units.topSpeed, StringUtility.METRIC_PREFIX));
                   mSecondTopSpeedMetricLabel.setText(StringUtility.getStringResourceByName(sessionHalfSplitsResponse.units.topSpeed, StringUtility.METRIC_PREFIX));

                   mFirstSprintDistanceMetricLabel.setText(StringUtility.getStringResourceByName(sessionHalfSplitsResponse.units.sprintDistance, StringUtility.METRIC_PREFIX));
                   mSecondSprintDistanceMetricLabel.setText(StringUtility.getStringResourceByName(sessionHalfSplitsResponse.units.sprintDistance, StringUtility.METRIC_PREFIX));
                   // Update Progress Bars with Half Split Metric percentages
                   setHalfSplitProgressBar(mFirstDistanceProgressBar, mSecondDistanceProgressBar, sessionHalfSplitsResponse.halves.first.distance.percentage, sessionHalfSplitsResponse.halves.second.distance.percentage);
                   setHalfSplitProgressBar(mFirstTopSpeedProgressBar, mSecondTopSpeedProgressBar, sessionHalfSplitsResponse.halves.first.topSpeed.percentage, sessionHalfSplitsResponse.halves.second.topSpeed.percentage);
                   setHalfSplitProgressBar(mFirstSprintsProgressBar, mSecondSprintsProgressBar, sessionHalfSplitsResponse.halves.first.sprints.percentage, sessionHalfSplitsResponse.halves.second.sprints.percentage);
                   setHalfSplitProgressBar(mFirstSprintDistanceProgressBar, mSecondSprintDistanceProgressBar, sessionHalfSplitsResponse.halves.first.sprintDistance.percentage, sessionHalfSplitsResponse.halves.second.sprintDistance.percentage);
               }
           }
       });

    }

    /**
     * Sets each bar's progress to its half's percentage, then compares the two raw percentages to
     * choose tints. Example: 60 and 40 fill the bars to 60 and 40 and give the first bar
     * progress_tint and the second progress_tint_lower. The tint choice depends only on the two
     * percentages, not on the underlying metric values.
     */
    private void setHalfSplitProgressBar(ProgressBar firstProgressBar, ProgressBar secondProgressBar, int firstValue, int secondValue) {
        firstProgressBar.setProgress(firstValue);
        secondProgressBar.setProgress(secondValue);
        // If first half is higher, give it the main tint and the second the lower tint
        if (firstValue > secondValue) {
            firstProgressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.progress_tint)));
            secondProgressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.progress_tint_lower)));
            // else second half gets the main tint
        } else {
            // Ties fall here as well: with 50 and 50 the second half gets the main tint and the
            // first gets the lower one.
            firstProgressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.progress_tint_lower)));
            secondProgressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.progress_tint)));
        }
    }

}
