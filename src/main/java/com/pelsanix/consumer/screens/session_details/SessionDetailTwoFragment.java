/*
 * Shows a session's heatmaps and its five-minute bar charts inside SessionDetailsActivity, reading
 * all data through the activity's shared view model. onCreateView observes the session splits to
 * build one heatmap (training) or two half heatmaps (game) in a single fragment transaction, and
 * separately observes the five-minute trend to fill a ViewPager with four bar charts. Each heatmap
 * reports back through a loaded listener, and once both load flags are true the activity is told
 * through setHeatmapsLoaded. Taps on a heatmap flip both maps together and briefly fade in a label
 * naming the selected team. onDestroy detaches listeners and empties the pager adapter before
 * dropping the pager.
 */
package com.pelsanix.consumer.screens.session_details;

import android.arch.lifecycle.LifecycleFragment;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.animation.PageFadeTransformer;
import com.pelsanix.consumer.core.enumeration.GameType;
import com.pelsanix.consumer.core.enumeration.SessionSplitType;
import com.pelsanix.consumer.core.models.session_details.FiveMinuteResponse;
import com.pelsanix.consumer.core.models.session_details.SessionSplit;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.NumericUtility;
import com.pelsanix.consumer.core.utility.StringUtility;
import com.pelsanix.consumer.fragments.GenericViewPagerAdapter;
import com.pelsanix.consumer.fragments.HeatmapFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Description: This fragment shows the 5 minute charts and heatmaps for the
 * {@link SessionDetailsActivity}
 */

public class SessionDetailTwoFragment extends LifecycleFragment {

    /**
     * Pager holding one page per bar chart; its adapter is replaced each time trend data arrives.
     */
    private ViewPager mFiveMinuteChartContainer;
    private TextView mFiveMinuteErrorLabel;
    private TextView mSelectedPitchLabel;
    /**
     * Set by the splits observer; the tap handler and onDestroy only act on a heatmap that is not
     * null.
     */
    private HeatmapFragment firstHalfHeatMap;
    private HeatmapFragment secondHalfHeatMap;
    private View mPitchHeader;
    private PagerTitleStrip pagerTitleStrip;

    /**
     * Owned by SessionDetailsActivity and borrowed in onCreateView, so every observation here
     * shares the activity's cached data.
     */
    private SessionDetailsViewModel sessionDetailsViewModel;

    /**
     * Load flags for the two heatmaps; isDataLoaded needs both true. They start false and nothing
     * in this class sets them back to false.
     */
    private boolean mFirstLoaded = false;
    private boolean mSecondLoaded = false;
    /**
     * Raw GameType integer from the arguments; decides header visibility, one or two heatmaps,
     * which ID drives the trend, and bar colouring.
     */
    private int mSessionType;

    /**
     * Activity IDs of the first and second half, filled from GAME splits; -1 until a split of that
     * half has been seen.
     */
    private int mFirstHalfActivityId = -1;
    private int mSecondHalfActivityId = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping references lets the views be collected along with the fragment.
        sessionDetailsViewModel = null;
        mSelectedPitchLabel = null;
        mFiveMinuteErrorLabel = null;
        mPitchHeader = null;


        if (pagerTitleStrip != null) {
            pagerTitleStrip.removeAllViews();
            pagerTitleStrip = null;
        }

        if (firstHalfHeatMap != null) {
            // Listeners are cleared so the heatmap fragments no longer call back into this
            // fragment.
            firstHalfHeatMap.setHeatmapTouchListener(null);
            firstHalfHeatMap.setHeatmapLoadedListener(null);
            firstHalfHeatMap = null;
        }

        if (secondHalfHeatMap != null) {
            secondHalfHeatMap.setHeatmapTouchListener(null);
            secondHalfHeatMap.setHeatmapLoadedListener(null);
            secondHalfHeatMap = null;
        }

        // Make sure fragment pager children are destroyed before destroying ViewPager
        if (mFiveMinuteChartContainer != null) {
            // Adapter is only cleared when it holds pages; the cast assumes the adapter was set by
            // getFiveMinuteTrendData.
            if (mFiveMinuteChartContainer.getAdapter() != null && mFiveMinuteChartContainer.getAdapter().getCount() > 0) {
                GenericViewPagerAdapter adapter = (GenericViewPagerAdapter) mFiveMinuteChartContainer.getAdapter();

                adapter.clear();
            }

            // Detaching the adapter after clearing it ensures the pager does not ask for pages
            // that were just removed.
            mFiveMinuteChartContainer.setAdapter(null);
            mFiveMinuteChartContainer.removeAllViews();
            mFiveMinuteChartContainer = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_session_detail_two, container, false);

        // Initialize view model
        SessionDetailsActivity activity = (SessionDetailsActivity) getActivity();
        // Assumes the host is always SessionDetailsActivity; any other host fails on this cast.
        sessionDetailsViewModel = activity.sessionDetailsViewModel;

        // Get arguments
        final int sessionID = getArguments().getInt(getString(R.string.session_card_sessionId));
        final int activityID = getArguments().getInt(getString(R.string.session_card_activity_id));
        // Only games read this split ID; it feeds the five-minute trend instead of activityID.
        final int fiveMinuteActivityID = getArguments().getInt(getString(R.string.session_card_game_split_id));
        mSessionType = getArguments().getInt(getString(R.string.session_card_session_type));

        // Get UI references
        mSelectedPitchLabel = view.findViewById(R.id.pitchSelectionLabel);
        mPitchHeader = view.findViewById(R.id.pitchHeaderLayout);
        // The pitch header, which hosts the team label, is only shown for games.
        mPitchHeader.setVisibility(mSessionType == GameType.GAME.getGameType() ? View.VISIBLE:View.GONE);

        // Try to load heatmap halves, don't always expect to have them available
        if (sessionID > 0) {
            // Observer is tied to this fragment's lifecycle, so it stops when the fragment is
            // destroyed; a null or empty array changes nothing on screen.
            sessionDetailsViewModel.getSessionSplits(sessionID).observe(this, new Observer<SessionSplit[]>() {
                @Override
                public void onChanged(@Nullable SessionSplit[] sessionSplits) {
                    // Reset before the heatmaps are rebuilt
                    firstHalfHeatMap = null;
                    secondHalfHeatMap = null;

                    if(sessionSplits != null && sessionSplits.length > 0) {
                        LoggingUtility.write("Retrieved session splits for SessionID: " + sessionID);

                        // All heatmap replacements from one callback go into this transaction and
                        // are committed together.
                        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                        for(SessionSplit sessionSplit : sessionSplits) {
                            // Depending on the session type either need to add 1 or both views
                            final int viewId = (sessionSplit.type == SessionSplitType.SECOND_HALF.getSessionSplitType() ? R.id.heatMapTwo : R.id.heatMapOne);

                            // Only game sessions record half IDs, which the block after the loop
                            // then uses.
                            if(mSessionType == GameType.GAME.getGameType()) {

                                // Remember the activity IDs of both halves
                                if(sessionSplit.type == SessionSplitType.FIRST_HALF.getSessionSplitType()) {
                                    mFirstHalfActivityId = sessionSplit.activityId;
                                } else if(sessionSplit.type == SessionSplitType.SECOND_HALF.getSessionSplitType()) {
                                    mSecondHalfActivityId = sessionSplit.activityId;
                                }
                            }

                            // Training sessions show only one heatmap: the first ALL split builds
                            // it, and the null checks stop any later ALL split from replacing it
                            // within this callback.
                            if(firstHalfHeatMap == null && secondHalfHeatMap == null
                                    && mSessionType == GameType.TRAINING.getGameType() && sessionSplit.type == SessionSplitType.ALL.getSessionSplitType()) {
                                // For training, the split's own type (ALL) and activity ID are
                                // passed to the heatmap.
                                firstHalfHeatMap = HeatmapFragment.newInstance(viewId, sessionSplit.activityId, sessionSplit.type, false);
                                // Clear the container before adding the fragment
                                ((ViewGroup) view.findViewById(R.id.heatMapOne)).removeAllViews();
                                firstHalfHeatMap.setHeatmapTouchListener(SessionDetailTwoFragment.this::changeHeatmap);

                                firstHalfHeatMap.setHeatmapLoadedListener(heatmapFragment -> {
                                    mFirstLoaded = true;
                                    notifyParentHeatmapsLoaded();
                                });

                                // Force these to true since the second map isn't being loaded
                                mSecondLoaded = true;

                                transaction.replace(R.id.heatMapOne, firstHalfHeatMap);

                                // Hide the second heatmap and center the first one
                                final int totalHeatmapWidth = view.findViewById(R.id.heatMapTwo).getWidth();
                                view.findViewById(R.id.heatMapTwo).setVisibility(View.GONE);

                                final View mapContainer = view.findViewById(R.id.heatMapsContainer);
                                final int padding = totalHeatmapWidth / 2;
                                mapContainer.setPadding(padding, 0, padding, 0);
                            }
                        }

                        // Runs after the loop so both half IDs are known; if a half had no split,
                        // its ID keeps its earlier value, which is -1 on the first callback.
                        if(mSessionType == GameType.GAME.getGameType()) {
                            firstHalfHeatMap = HeatmapFragment.newInstance(R.id.heatMapOne, mFirstHalfActivityId, SessionSplitType.FIRST_HALF.getSessionSplitType(), false);
                            ((ViewGroup) view.findViewById(R.id.heatMapOne)).removeAllViews();
                            firstHalfHeatMap.setHeatmapTouchListener(SessionDetailTwoFragment.this::changeHeatmap);
                            // Each half sets its own flag, so the parent is notified only after
                            // whichever half loads last.
                            firstHalfHeatMap.setHeatmapLoadedListener(heatmapFragment -> {
                                mFirstLoaded = true;
                                notifyParentHeatmapsLoaded();
                            });

                            transaction.replace(R.id.heatMapOne, firstHalfHeatMap);

                            secondHalfHeatMap = HeatmapFragment.newInstance(R.id.heatMapTwo, mSecondHalfActivityId, SessionSplitType.SECOND_HALF.getSessionSplitType(), false);
                            ((ViewGroup) view.findViewById(R.id.heatMapTwo)).removeAllViews();
                            secondHalfHeatMap.setHeatmapTouchListener(SessionDetailTwoFragment.this::changeHeatmap);
                            secondHalfHeatMap.setHeatmapLoadedListener(heatmapFragment -> {
                                mSecondLoaded = true;
                                notifyParentHeatmapsLoaded();
                            });

                            transaction.replace(R.id.heatMapTwo, secondHalfHeatMap);
                        }

                        // A single commit applies every replace queued above, so both containers
                        // update together.
                        transaction.commit();
                    }
                }
            });
        }

        mFiveMinuteChartContainer = view.findViewById(R.id.fiveMinuteChartContainer);
        // PageFadeTransformer drives the transition between chart pages.
        mFiveMinuteChartContainer.setPageTransformer(false, new PageFadeTransformer());
        mFiveMinuteErrorLabel = view.findViewById(R.id.fiveChartErrorLabel);

        // Games use the split ID for the five minute trend
        int trendActivityId = GameType.getTypeFromInt(mSessionType) == GameType.GAME ? fiveMinuteActivityID : activityID;

        // Zero or negative IDs skip the request, leaving the pager empty and the error label as
        // laid out.
        if (trendActivityId > 0) {
            getFiveMinuteTrendData(trendActivityId);
        }

        // Change spacing between pager tabs
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        pagerTitleStrip = view.findViewById(R.id.fiveMinuteChartPagerTitle);
        // Tab title spacing scales with screen width: on a 1080 px wide screen this gives (int)
        // 248.4 = 248 px.
        pagerTitleStrip.setTextSpacing((int) (metrics.widthPixels * 0.23));

        return view;
    }

    /**
     * Checks to see if the child views have all loaded. If so they will notify the parent activity.
     */
    private void notifyParentHeatmapsLoaded() {

        // Called from both heatmaps' loaded listeners; the parent is notified only once both flags
        // are true.
        if(isDataLoaded()) {
            SessionDetailsActivity activity = (SessionDetailsActivity)getActivity();

            // Same cast as in onCreateView; the host must be SessionDetailsActivity.
            activity.setHeatmapsLoaded();
        }
    }

    /**
     * @return Returns if the child heatmap views have loaded their data.
     */
    public boolean isDataLoaded() {

        // For training sessions mSecondLoaded is forced true, so this follows the single map
        // alone.
        return mFirstLoaded && mSecondLoaded;
    }

    /**
     * Toggles the heatmap image to the opposing team colors
     * @param currentHeatmapFragment The heatmap fragment that had the on click event
     * @param teamTypeString The team type string for the passed fragment
     */
    private void changeHeatmap(HeatmapFragment currentHeatmapFragment, String teamTypeString) {

        // The tap is reported to analytics even when the maps have not loaded yet.
        AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(), "Click", "Session Details - Heatmap Tapped");

        // Taps are ignored until both maps have loaded.
        if(!isDataLoaded()) {
            return;
        }

        if(firstHalfHeatMap != null) {
            // Both maps change together so the two halves always show the same team colours.
            firstHalfHeatMap.changeMap();
        }

        if(secondHalfHeatMap != null) {
            secondHalfHeatMap.changeMap();
        }

        // Notify user the pitch color changed for the selected team
        mSelectedPitchLabel.setText(teamTypeString);
        mSelectedPitchLabel.setVisibility(View.VISIBLE);

        // Label fades in over 800 ms; its end listener starts the fade-out, so the label is
        // visible for about 1.6 s in total.
        final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);

        fadeInAnimation.setDuration(800);
        fadeInAnimation.setStartOffset(0);

        final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);

        fadeOutAnimation.setDuration(800);
        fadeOutAnimation.setStartOffset(0);

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Fade-out is chained here instead of using a start offset, so it begins exactly
                // when the fade-in ends.
                mSelectedPitchLabel.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Hiding the label after the fade keeps it from taking space once it is invisible.
                mSelectedPitchLabel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mSelectedPitchLabel.startAnimation(fadeInAnimation);
    }

    /**
     * Requests the trend data for the five minute charts and attempts to generate the charts
     *
     * @param activityID The activity ID to request the trend data for
     */
    private void getFiveMinuteTrendData(final int activityID) {
        // Observed with this fragment's lifecycle; each new response builds a new adapter and
        // replaces the pager's current one.
        sessionDetailsViewModel.getFiveMinuteTrend(activityID).observe(this, new Observer<FiveMinuteResponse>() {
            @Override
            public void onChanged(@Nullable FiveMinuteResponse fiveMinuteResponse) {
                // A null response shows the error label and leaves the existing adapter in place.
                if (fiveMinuteResponse != null) {
                    LoggingUtility.write("Retrieved five minute trend data for ActivityID: " + activityID);
                    mFiveMinuteErrorLabel.setVisibility(View.GONE);

                    LoggingUtility.write("Finished generating '" + fiveMinuteResponse.defaultMetric + "' chart.");

                    final LinkedList<View> charts = new LinkedList<>();
                    // The pager adapter receives the four-element chart array in order, one page
                    // per element.
                    charts.addAll(Arrays.asList(generateBarCharts(fiveMinuteResponse)));
                    // Uses getFragmentManager(), the manager this fragment itself belongs to.
                    GenericViewPagerAdapter chartAdapter = new GenericViewPagerAdapter(getFragmentManager(), charts);

                    mFiveMinuteChartContainer.setAdapter(chartAdapter);
                } else {
                    mFiveMinuteErrorLabel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Generates and returns 4 Bar charts displaying the following: Distance, Top Speed, Sprints, Sprint Distance.
     *
     * @param fiveMinuteResponse The five minute trend response object to generate the charts
     * @return Returns an array of Bar charts with the aforementioned types of data
     */
    private BarChart[] generateBarCharts(final FiveMinuteResponse fiveMinuteResponse) {
        // Chart order here sets pager page order: distance, top speed, sprints, sprint distance.
        final List<BarChart> charts = new LinkedList<>();
        charts.add(
                createChartFromKeyData(getString(R.string.session_details_distance).toUpperCase(),
                        fiveMinuteResponse.metricsKVP.distance, fiveMinuteResponse.metricAverages.distance, fiveMinuteResponse.units.distance));
        charts.add(
                createChartFromKeyData(getString(R.string.metric_top_speed_abbrv).toUpperCase(),
                        fiveMinuteResponse.metricsKVP.topSpeed, fiveMinuteResponse.metricAverages.topSpeed, fiveMinuteResponse.units.topSpeed));
        charts.add(
                createChartFromKeyData(getString(R.string.session_details_sprints).toUpperCase(),
                        fiveMinuteResponse.metricsKVP.sprints, fiveMinuteResponse.metricAverages.sprints, ""));
        charts.add(
                createChartFromKeyData(getString(R.string.session_details_sprint_distance).toUpperCase(),
                        fiveMinuteResponse.metricsKVP.sprintDistance, fiveMinuteResponse.metricAverages.sprintDistance, fiveMinuteResponse.units.sprintDistance));

        // Always four elements; an element is null when that metric had no data points.
        return charts.toArray(new BarChart[charts.size()]);
    }

    /**
     * Creates a chart based on the passed key and associated data. It checks for invalid state before attempting to do anything with the data.
     *
     * @param key            The key label for the chart
     * @param dataPoints     The float array of data points
     * @param seasonAverage The season average
     * @param unittype       Unit type for the chart
     * @return Returns a Bar Chart object, or null when there are no data points.
     */
    private BarChart createChartFromKeyData(final String key, final float[] dataPoints, final float seasonAverage, final String unittype) {

        LoggingUtility.write("Generating '" + key + "' chart.");
        // Null or empty arrays produce no chart; the caller receives null for that slot.
        if (dataPoints == null || dataPoints.length == 0) {
            return null;
        }

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final float density = metrics.density;

        final List<BarEntry> entries = new ArrayList<>();
        final List<Integer> colors = new ArrayList<>();

        // Starts from the shared default styling; the code below adds the data, limit lines and
        // legend.
        final BarChart chartContainer = getDefaultChartContainer();

        final Description description = new Description();

        // The description keeps the key as text but is not drawn.
        description.setEnabled(false);
        description.setText(key);

        chartContainer.setDescription(description);

        // Bars at index half or above are coloured as the second half; with 18 points half is 9,
        // so bars 9 to 17 differ, and with 19 points bar 9 is the first second-half bar.
        final int half = dataPoints.length / 2;

        float maxMetricValue = 0f;
        for (int i = 0; i < dataPoints.length; i++) {
            // X positions are the array indexes, so bars are evenly spaced one unit apart.
            entries.add(new BarEntry(i, dataPoints[i]));

            // Shade the second half differently for non-training sessions
            if (i >= half && GameType.getTypeFromInt(mSessionType) != GameType.TRAINING) {
                colors.add(ContextCompat.getColor(getContext(), R.color.session_details_second_half_chart));
            } else {
                colors.add(ContextCompat.getColor(getContext(), R.color.session_card_training));
            }

            // The maximum starts at 0, so if no value is above 0 the max line sits on the zero
            // line.
            if (dataPoints[i] > maxMetricValue) {
                maxMetricValue = dataPoints[i];
            }
        }

        final BarDataSet dataSet = new BarDataSet(entries, key);

        // One colour per entry, added in the same order as the entries, so colours line up with
        // bars by index.
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);
        dataSet.setDrawIcons(false);

        final BarData data = new BarData(dataSet);
        // A width of 0.75 of the one-unit spacing leaves a 0.25 gap between neighbouring bars.
        data.setBarWidth(0.75f);

        // Unlabelled line at zero marks the chart's baseline.
        LimitLine zeroLimitLine = new LimitLine(0);
        zeroLimitLine.setLineWidth(1f);
        zeroLimitLine.setLineColor(ContextCompat.getColor(getContext(), R.color.textSecondary));

        // The line is drawn at the largest bar in this response, not at the seasonAverage
        // parameter, which is never read. The label joins the rounded maximum with the unit text
        // looked up by name.
        LimitLine maxLimitLine = new LimitLine(maxMetricValue, String.format(getString(R.string.season_max).toUpperCase() + ": %s %s", NumericUtility.getRoundedFormattedValue(maxMetricValue), StringUtility.getStringResourceByName(unittype, StringUtility.METRIC_PREFIX)));
        // Label sits above the line on the left so it does not cover the bars.
        maxLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        maxLimitLine.setLineWidth(1f);
        maxLimitLine.setLineColor(ContextCompat.getColor(getContext(), R.color.textSecondary));
        maxLimitLine.setTextSize(9);
        maxLimitLine.setTextColor(ContextCompat.getColor(getContext(), R.color.textSecondary));

        // Both lines are on the left axis; the default container draws them in front of the data.
        chartContainer.getAxisLeft().addLimitLine(maxLimitLine);
        chartContainer.getAxisLeft().addLimitLine(zeroLimitLine);

        final YAxis yAxis = chartContainer.getAxisLeft();
        yAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.textSecondary));
        yAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.textSecondary));
        yAxis.setAxisLineWidth(1f);
        // Adds 20 percent headroom above the tallest bar so the max line's label fits.
        yAxis.setSpaceTop(20);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The zero label is blanked because the zero limit line already marks that value.
                if (value == 0) {
                    return "";
                } else {
                    return NumericUtility.getRoundedFormattedValue(value);
                }
            }
        });

        // The default container disables the legend; it is turned back on here to show the unit.
        final Legend chartLegend = chartContainer.getLegend();
        chartLegend.setEnabled(true);
        chartLegend.setTextColor(ContextCompat.getColor(getContext(), R.color.textSecondary));
        final LegendEntry entry = new LegendEntry();
        entry.label = StringUtility.getStringResourceByName(unittype, StringUtility.METRIC_PREFIX);
        // A custom single entry replaces the dataset-based legend, so only the unit label is
        // shown.
        chartLegend.setCustom(new LegendEntry[]{entry});
        chartLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        chartLegend.setDrawInside(false);
        // Negative X offset moves the legend by 15 units from its default position.
        chartLegend.setXOffset(-15);
        chartLegend.setYOffset(0f);

        chartContainer.setData(data);


        return chartContainer;
    }

    /**
     * Returns a default styled BarChart object.
     *
     * @return Returns a Bar chart object
     */
    private BarChart getDefaultChartContainer() {
        // Fills its pager page in both directions.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final BarChart chart = new BarChart(getContext());

        chart.setLayoutParams(params);

        final YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(false);
        // Solely used for the axis line
        leftAxis.setDrawAxisLine(true);
        // The top label is drawn so the axis shows a value at its upper end.
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawLimitLinesBehindData(false);

        final XAxis xLabels = chart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        xLabels.setDrawGridLines(false);
        // X labels are hidden because the bars are indexes rather than named periods.
        xLabels.setDrawLabels(false);
        xLabels.setDrawLimitLinesBehindData(false);
        xLabels.setCenterAxisLabels(true);

        // A zero minimum keeps the bars starting from the zero limit line.
        chart.getAxisLeft().setAxisMinimum(0f);

        // Disable right side entirely
        final YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        final Legend legend = chart.getLegend();
        // Disabled by default; createChartFromKeyData turns it back on with a custom entry.
        legend.setEnabled(false);

        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);

        final Description desc = chart.getDescription();
        desc.setEnabled(false);

        // Disable panning/zooming
        chart.setTouchEnabled(false);

        return chart;
    }
}
