/*
 * Season dashboard screen that loads and shows the player's profile image, distance trend charts,
 * personal bests, a strip of the last ten games and any pending survey. On post-create and on
 * restart it shows a loading overlay and asks the DashboardViewModel for each data set; each
 * result is observed with this activity as lifecycle owner, and its callback fills only its own
 * views. Trend data becomes one bar chart per metric, paged in a ViewPager, and the chart builder
 * sets the flag that decides whether the no-sessions label shows. For the English locale it also
 * checks for the tutorial and then for a survey or Playr ad modal. onDestroy drops the view
 * references and detaches the pager, and onRestart checks isDestroyed before reloading.
 */
package com.pelsanix.consumer.screens.season;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.PlayrAdModal;
import com.pelsanix.consumer.components.SurveyModal;
import com.pelsanix.consumer.core.animation.PageFadeTransformer;
import com.pelsanix.consumer.core.enumeration.GameResult;
import com.pelsanix.consumer.core.enumeration.GameType;
import com.pelsanix.consumer.core.enumeration.MenuItem;
import com.pelsanix.consumer.core.models.surveys.SurveyResponse;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.StringUtility;
import com.pelsanix.consumer.fragments.GenericViewPagerAdapter;
import com.pelsanix.consumer.screens.BaseActivity;
import com.pelsanix.consumer.screens.HelpScreenViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import static com.pelsanix.consumer.core.utility.NumericUtility.getRoundedFormattedValue;
import static com.pelsanix.consumer.core.utility.StringUtility.METRIC_PREFIX;
import static com.pelsanix.consumer.core.utility.StringUtility.getStringResourceByName;

public class MainActivity extends BaseActivity {
    /**
     * One page per generated bar chart; the adapter is removed before each trend request and
     * replaced when data arrives.
     */
    private ViewPager mChartContainer;
    private TextView mSessionScoreLabel;
    private TextView mDistanceLabel;
    private TextView mTopSpeedLabel;
    private TextView mSprintDistanceLabel;
    private TextView mSprintsLabel;
    private TextView mDistanceMetricLabel;
    private TextView mTopSpeedMetricLabel;
    private TextView mSprintDistanceMetricLabel;
    private TextView mGameCount;
    private TextView mTrainingCount;
    private TextView mNoSessionsLabel;
    /**
     * Reset to false at the start of each generateBarCharts call and set true when any metric in
     * that response has a session value. getBreakdownChart's callback reads it to toggle
     * mNoSessionsLabel. A null trend response leaves the previous value in place.
     */
    private boolean mHasChartData = false;

    private DashboardViewModel viewModel;
    private ImageView seasonProfileImage;
    private LinearLayout mLastGamesList;
    private ProgressBar mPersonalBestProgressBar;

    /**
     * Runs before the activity is attached to a context, so the title is read through
     * PelsaNixApplication.getAppContext() rather than the activity's own resources.
     */
    public MainActivity() {
        super(PelsaNixApplication.getAppContext().getString(R.string.menu_season), MenuItem.Season);
    }

    /**
     * Set in onDestroy and checked by onRestart, so a destroyed instance does not start new loads.
     */
    private boolean isDestroyed = false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        viewModel = null;
        mLastGamesList = null;
        seasonProfileImage = null;
        mPersonalBestProgressBar = null;
        mNoSessionsLabel = null;
        mTrainingCount = null;
        mGameCount = null;
        mSprintDistanceMetricLabel = null;
        mTopSpeedMetricLabel = null;
        mDistanceMetricLabel = null;
        mSprintsLabel = null;
        mSprintDistanceLabel = null;
        mTopSpeedLabel = null;
        mDistanceLabel = null;
        mSessionScoreLabel = null;
        // The pager has no adapter until trend data has arrived.
        if (mChartContainer != null) {
            // The adapter's own clear() runs before it is detached, and the pager's child views
            // are then removed.
            if (mChartContainer.getAdapter() != null)
                ((GenericViewPagerAdapter) mChartContainer.getAdapter()).clear();
            mChartContainer.setAdapter(null);
            mChartContainer.removeAllViews();
            mChartContainer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ViewModelProviders.of(this) scopes the view model to this activity, so the same instance
        // is returned across configuration changes.
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel.class);

        AnalyticsUtility.sendScreen(getApplication(), "SeasonActivity");

        // Every id below must exist in activity_main. Apart from mLastGamesList, the data
        // callbacks use these fields without null checks.
        mPersonalBestProgressBar = findViewById(R.id.personalBestProgressBar);
        mSessionScoreLabel = findViewById(R.id.personalBestLabel);
        mDistanceLabel = findViewById(R.id.distanceLabel);
        mTopSpeedLabel = findViewById(R.id.topSpeedLabel);
        mSprintDistanceLabel = findViewById(R.id.sprintDistanceLabel);
        mSprintsLabel = findViewById(R.id.sprintsLabel);
        mDistanceMetricLabel = findViewById(R.id.distanceMetricLabel);
        mTopSpeedMetricLabel = findViewById(R.id.topSpeedMetricLabel);
        mSprintDistanceMetricLabel = findViewById(R.id.sprintDistanceMetricLabel);
        mGameCount = findViewById(R.id.txtGameCount);
        mTrainingCount = findViewById(R.id.txtTrainingCount);
        mNoSessionsLabel = findViewById(R.id.seasonNoSessionsLabel);
        seasonProfileImage = findViewById(R.id.season_profileImage);
        mLastGamesList = findViewById(R.id.lastGamesList);

        mChartContainer = findViewById(R.id.chartContainer);
        // The false argument keeps the pager's normal drawing order while PageFadeTransformer
        // animates page changes.
        mChartContainer.setPageTransformer(false, new PageFadeTransformer());
        LoggingUtility.write("Generated view.");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onCreate, so every view field is bound before the data requests
        // below start.
        super.onPostCreate(savedInstanceState);


        setPageTitle(getString(R.string.menu_season));
        // Only the getLastTenGames callback hides this overlay again, with View.GONE.
        AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5f, 100);

        // get profile image
        viewModel.getProfileImage(seasonProfileImage);

        // Each request fills its own views, so the four callbacks do not depend on one another's
        // results.
        getBreakdownChart();
        getPersonalBestData();
        getLastTenGames();
        getPendingSurveys();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        PagerTitleStrip pts = findViewById(R.id.chartPagerTitle);
        // Title spacing is 23% of screen width; for a 1080 px wide screen (int)(1080 * 0.23) gives
        // 248 px.
        pts.setTextSpacing((int)(displayMetrics.widthPixels * 0.23));

        // the tutorial is only offered for the English locale
        if(PelsaNixApplication.getLocaleCode().equalsIgnoreCase("en")){
            // The comparison ignores case but is exact, so a code carrying a region suffix does
            // not pass.
            showHelpBarIcon(this::showHelp);
            getShouldShowTutorialAndSurvey();
        }

    }


    @Override
    public void onRestart() {
        super.onRestart();
        // skip reloading the views once the activity has been destroyed
        if(!isDestroyed) {
            // Repeats the data loads of onPostCreate. It does not repeat the title, the
            // title-strip spacing, the help icon or the tutorial and survey checks.
            AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5f, 100);
            viewModel.getProfileImage(seasonProfileImage);
            getBreakdownChart();
            getPersonalBestData();
            getLastTenGames();
            getPendingSurveys();
        }
    }

    private void showHelp() {
        // HelpScreenViewer gets the nine tutorial images as resource ids, in the order they are
        // listed.
        new HelpScreenViewer(this,
                new int[]{
                        R.mipmap.tutorial_intro_1,
                        R.mipmap.tutorial_intro_2,
                        R.mipmap.tutorial_intro_3,
                        R.mipmap.tutorial_intro_4,
                        R.mipmap.tutorial_intro_5,
                        R.mipmap.tutorial_intro_6,
                        R.mipmap.tutorial_intro_7,
                        R.mipmap.tutorial_intro_8,
                        R.mipmap.tutorial_intro_9}).start();
    }

    private void getShouldShowTutorialAndSurvey() {
        // The tutorial result is observed, but the survey-or-ad check below starts at once without
        // waiting for it. A null result counts as no.
        viewModel.doTutorial().observe(this, (shouldShow) -> {
            if (shouldShow != null && shouldShow) {
                showHelp();
            }
        });
        getShouldShowSurveyOrPlayrAd();
    }

    private void getShouldShowSurveyOrPlayrAd() {
        // Outcomes: canShowSurvey true with mIsSurveyVisible true shows the ad check; true with it
        // false shows nothing; false or null goes straight to the ad check.
        viewModel.canShowSurvey().observe(this, (canShowSurvey) -> {
            if (canShowSurvey != null && canShowSurvey) {
                if (mIsSurveyVisible) {
                    showPlayrAdIfNeeded();
                }
            } else {
                showPlayrAdIfNeeded();
            }
        });
    }

    private void showPlayrAdIfNeeded() {
        // Build.MODEL is passed with the request. The modal opens only for a non-null response
        // with canShow true and non-null title and text. androidLink and ctaTitle are passed on
        // even when null.
        viewModel.canShowPlayrAd(Build.MODEL).observe(this,(response)-> {
            if(response != null && response.canShow && response.title != null && response.text != null) {
                AnalyticsUtility.reportUnixTimestamp(getApplication(), "Playr Ad", "Showing Playr Ad");
                PlayrAdModal modal = new PlayrAdModal(this, response.androidLink, response.title, response.text, response.ctaTitle, new PlayrAdModal.IPlayrModalListener() {
                    @Override
                    public void onCancel() {
                        // Closing the modal records the dismissal through the view model.
                        setAdvertDismissed();
                    }

                    @Override
                    public void onPlayStoreLinkPressed(String url) {
                        // A null or invalid URL does nothing: no analytics event, no click record
                        // and no browser intent.
                        if(url != null && URLUtil.isValidUrl(url)) {
                            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Playr Ad", "Check out Playr App Button Pressed");
                            setAdvertClicked();
                            // ACTION_VIEW with the parsed URI lets the system pick the app that
                            // handles the link.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }
                    }
                });
                modal.show();
            }
        });
    }

    /**
     * Cleared by each survey listener callback and read by getShouldShowSurveyOrPlayrAd to choose
     * between showing the ad and showing nothing.
     */
    boolean mIsSurveyVisible = false;
    private void getPendingSurveys() {
        viewModel.getPendingSurveys().observe(this,(responses)-> {
            // A null or empty array shows nothing. With three responses the event reads "Retrieved
            // 3 surveys", and only responses[0] opens in a modal.
            if(responses != null && responses.length > 0) {
                AnalyticsUtility.reportUnixTimestamp(getApplication(), "Surveys", "Retrieved " + responses.length + " surveys");
                // only the first pending survey is shown
                SurveyResponse response = responses[0];
                SurveyModal modal = new SurveyModal(this, response, new SurveyModal.ISurveyListener() {
                    @Override
                    public void onCancelSurvey(boolean completedAtLeastOneQuestion, boolean didSkip) {
                        // Cases: no question answered and not skipped sends the close event and
                        // setSurveySkipped(true); no answer but skipped sends only the event; at
                        // least one answer only clears the flag.
                        mIsSurveyVisible = false;
                        if (!completedAtLeastOneQuestion) {
                            AnalyticsUtility.reportUnixTimestamp(getApplication(), "NPS Survey", "Survey closed");
                            if (!didSkip) {
                                setSurveySkipped(true);
                            }
                        }
                    }
                    @Override
                    public void onSetSurveyAnswers(SurveyResponse surveyResponse) {
                        mIsSurveyVisible = false;
                        // Answers are saved before the submit event is sent, and the event names
                        // the survey by surveyKey.
                        setSurveyAnswers(surveyResponse);
                        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Surveys", "Survey " + surveyResponse.surveyKey + " Submitted");
                    }

                    @Override
                    public void onNeverShowAgainPressed() {
                        AnalyticsUtility.reportUnixTimestamp(getApplication(), "NPS Survey", "Survey never show again selected");
                        mIsSurveyVisible = false;
                        // Passes false here, while a plain close passes true. The argument is
                        // canShowAgain, and it is forwarded unchanged.
                        setSurveySkipped(false);
                    }
                });
                modal.show();
            }
        });
    }

    final void setAdvertDismissed() {
        // The returned result is observed with an empty callback, so its outcome is never read.
        viewModel.setAdvertDismissed().observe(this, (result)-> {
        });
    }

    final void setAdvertClicked() {
        // As with dismissal, the click record is observed with an empty callback.
        viewModel.setAdvertClicked().observe(this, (result)-> {
        });
    }

    final void setSurveySkipped(boolean canShowAgain) {
        // Goes to the view model's dashboardRepository directly, forwards canShowAgain unchanged
        // and logs each result it receives.
        viewModel.dashboardRepository.setSurveySkipped(canShowAgain).observe(this, (result)-> {
            Log.d("NPSSurvey", "Setting Skipped");
        });
    }

    final void setSurveyAnswers(SurveyResponse response) {
        // The surveyID and questions are passed along with -1 for both middle arguments. A true
        // result logs success, and any other Boolean logs an error.
        viewModel.saveSurveyAnswers(response.surveyID, -1, -1, response.questions).observe(this, (success)-> {
            if(success.equals(true)) {
                Log.d("Surveys", "Survey answers saved");
            }
            else {
                Log.e("Surveys", "Survey answers could not be saved");
            }
        });
    }

    private void getPersonalBestData() {
        // The progress bar takes the session score directly. Distance, top speed and sprint
        // distance go through getRoundedFormattedValue, and the unit labels are string resources
        // looked up by unit name with METRIC_PREFIX.
        viewModel.getPersonalBestData().observe(this,(response) -> {
            if(response != null)
            {
                LoggingUtility.write("Received getPersonalBestData response");
                mPersonalBestProgressBar.setProgress(response.personalBestSessionScore);
                mSessionScoreLabel.setText(String.valueOf(response.personalBestSessionScore));
                mDistanceLabel.setText(getRoundedFormattedValue(response.personalBestDistance));
                mTopSpeedLabel.setText(getRoundedFormattedValue(response.personalBestTopSpeed));
                mSprintDistanceLabel.setText(getRoundedFormattedValue(response.personalBestSprintDistance));
                mSprintsLabel.setText(String.valueOf(response.personalBestSprints));
                mDistanceMetricLabel.setText(getStringResourceByName(response.units.distance, METRIC_PREFIX));
                mTopSpeedMetricLabel.setText(getStringResourceByName(response.units.topSpeed, METRIC_PREFIX));
                mSprintDistanceMetricLabel.setText(getStringResourceByName(response.units.sprintDistance, METRIC_PREFIX));

            }
            else {
                // On a null response only the five value labels reset to "0". The progress bar and
                // unit labels keep whatever they showed before.
                mSessionScoreLabel.setText("0");
                mDistanceLabel.setText("0");
                mTopSpeedLabel.setText("0");
                mSprintDistanceLabel.setText("0");
                mSprintsLabel.setText("0");
            }

        });
    }

    private void getLastTenGames() {
        viewModel.getPlayerOverview().observe(this,(response) -> {
            if(response != null) {
                LoggingUtility.write("Received getLastTenGames response.");
                // Sorts newest first by timestampStart (o2 before o1), so index 0 is the most
                // recent game.
                Collections.sort(response.lastTenGames, (o1, o2) -> Long.compare(o2.timestampStart, o1.timestampStart));
                mGameCount.setText(Integer.toString(response.sessionCounts.gameCount) + " " + getString(R.string.season_games));
                mTrainingCount.setText(Integer.toString(response.sessionCounts.trainingCount) + " " + getString(R.string.season_training));

                int reqGames = 10;

                // set layout weight proportional to expected total
                float weight = (float) 100 / reqGames / 100;

                if (mLastGamesList != null) {
                    // Old slots are removed first so a reload does not add a second set of ten.
                    mLastGamesList.removeAllViews();

                }
                // Views are added from i = 9 down to 0, so the newest game (i = 0) ends up
                // rightmost. With three games, i = 9..3 add seven grey seasonGameNone slots, then
                // i = 2, 1, 0 are coloured by result.
                for (int i = reqGames-1; i >=0; i--) {
                    View view = new View(getApplicationContext());
                    // Zero width together with the weight lets the LinearLayout split the row
                    // evenly.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);


                    // add margins for everything except right-most item
                    if (i != 0) {
                        params.setMarginEnd((int) getResources().getDimension(R.dimen._4sdp));
                    }
                    view.setLayoutParams(params);
                    if (i < response.lastTenGames.size()) {
                        view.setBackgroundColor(getGameColour(response.lastTenGames.get(i).resultType));
                    }
                    else {
                        view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.seasonGameNone));
                    }
                    mLastGamesList.addView(view);
                }
            }
            // Runs for null and non-null responses alike, so the overlay always clears once this
            // result arrives.
            AnimationUtility.displayLoadingOverlay(this, View.GONE, 1.0f, 0);
        });
    }

    private void getBreakdownChart()
    {
        if(mChartContainer != null)
        {
            // Removing the adapter means no old charts stay visible while the new trend data
            // loads.
            mChartContainer.setAdapter(null);
        }
        viewModel.getDistanceTrendData().observe(this,(distanceTrendData) -> {
            if(distanceTrendData != null) {
                LinkedList genericFragments = new LinkedList<>();
                genericFragments.addAll(Arrays.asList(generateBarCharts(distanceTrendData)));
                // Pages appear in the order of the "metrics" array.
                mChartContainer.setAdapter(new GenericViewPagerAdapter(getSupportFragmentManager(), genericFragments));
            }
            // Also runs when the data is null, and then uses the flag left by the last response
            // that built charts.
            mNoSessionsLabel.setVisibility(this.mHasChartData ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Builds one chart per entry in "metrics". The "units" object must contain a key for every
     * metric. A metric whose session array is missing gets a chart with no bars.
     */
    private BarChart[] generateBarCharts(JsonObject distanceTrendData) {
        List<BarChart> generatedCharts = new LinkedList<>();

        // The casts need "metrics" and "sessionTypes" to be JSON arrays when present. A missing
        // "units" makes getAsJsonObject fail.
        JsonArray metrics = (JsonArray) distanceTrendData.get("metrics");
        JsonArray sessionTypes = (JsonArray) distanceTrendData.get("sessionTypes");
        JsonObject units = distanceTrendData.get("units").getAsJsonObject();
        // Set again from this response alone, so a reload with no sessions shows the label.
        mHasChartData = false;


        for (JsonElement metricEl : metrics) {
            String metric = metricEl.getAsString();
            String unit = units.get(metric).getAsString();
            // Upper-cases the first letter to build the data key: "topSpeed" becomes "TopSpeed",
            // so it reads "sessionTopSpeed" and falls back to "sessionTopSpeeds".
            metric = Character.toUpperCase(metric.charAt(0)) + metric.substring(1);
            BarDataSet dataSet;
            List<BarEntry> values = new ArrayList<>();
            List<Integer> barColors = new ArrayList<>();
            BarChart chart = getDefaultChartContainer();

            Description desc = new Description();
            // The description is disabled, so its title text is set but not drawn on the chart.
            desc.setEnabled(false);
            desc.setText(getChartTitleByMetricName(StringUtility.splitCamelCase(metric)).toUpperCase());
            chart.setDescription(desc);
            LoggingUtility.write("Generating '" + StringUtility.splitCamelCase(metric).toUpperCase() + "' chart.");
            // Load the correct values based on the current chart
            JsonArray sessionData = (JsonArray) distanceTrendData.get(String.format("session%s", metric));
            if (sessionData == null) {
                // try using the plural version
                sessionData = (JsonArray) distanceTrendData.get(String.format("session%s%s", metric, "s"));
            }
            if (sessionData == null) {
                sessionData = new JsonArray();
            }
            // mHasChartData turns true once any chart of this response has data.
            if(sessionData != null && sessionData.size() > 0) {
                mHasChartData = true;
            }
            // Adding existing entries to the dataset
            float maxValue = 0f;
            // Walks sessionData backwards and places element i at x = size-1-i. With four values,
            // i = 3 goes to x = 0 and i = 0 to x = 3, so the first array element is drawn
            // rightmost. sessionTypes is read with the same i and needs at least as many entries.
            for (int i = sessionData.size() - 1; i >= 0; i--) {
                values.add(new BarEntry(sessionData.size() - 1 - i, sessionData.get(i).getAsFloat()));
                // A GAME session type is drawn in the game colour; every other value is drawn as
                // training.
                barColors.add(sessionTypes.get(i).getAsInt() == GameType.GAME.getGameType() ? ContextCompat.getColor(getApplicationContext(), R.color.session_card_game) : ContextCompat.getColor(getApplicationContext(), R.color.session_card_training));

                // Captures the max value
                if (sessionData.get(i).getAsFloat() > maxValue) {
                    maxValue = sessionData.get(i).getAsFloat();
                }
            }

            dataSet = new BarDataSet(values, metric);
            dataSet.setColors(barColors);
            dataSet.setDrawValues(false);
            dataSet.setDrawIcons(false);

            BarData data = new BarData(dataSet);
            // Bars span 0.75 of the unit x spacing, which leaves a 0.25 gap between neighbours.
            data.setBarWidth(0.75f);

            LimitLine lower = new LimitLine(0f);
            // The label is the upper-cased season_max string followed by the rounded maximum and
            // the unit name.
            LimitLine upper = new LimitLine(maxValue, String.format(getString(R.string.season_max).toUpperCase() + ": %s %s", getRoundedFormattedValue(maxValue), getStringResourceByName(unit, METRIC_PREFIX)));
            upper.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            lower.setLineWidth(1f);
            lower.setLineColor(ContextCompat.getColor(getApplicationContext(), R.color.textSecondary));
            upper.setLineWidth(1f);
            upper.setLineColor(ContextCompat.getColor(getApplicationContext(), R.color.textSecondary));
            upper.setTextSize(9f);
            upper.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textSecondary));

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textSecondary));
            leftAxis.setAxisLineColor(ContextCompat.getColor(getApplicationContext(), R.color.textSecondary));
            leftAxis.setAxisLineWidth(1f);
            leftAxis.setSpaceTop(20);
            leftAxis.setValueFormatter((value, axis) -> {
                // The zero tick gets an empty label, so the baseline carries no number.
                if (value == 0) {
                    return "";
                }

                return getRoundedFormattedValue(value);
            });

            Legend legend = chart.getLegend();
            // getDefaultChartContainer disables the legend; it is turned back on here with one
            // custom entry showing only the unit name instead of the data set label.
            legend.setEnabled(true);
            legend.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textSecondary));
            LegendEntry legendEntry = new LegendEntry();
            legendEntry.label = getStringResourceByName(unit, METRIC_PREFIX);
            legend.setCustom(new LegendEntry[]{legendEntry});
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            legend.setDrawInside(false);
            legend.setXOffset(-15f);
            legend.setYOffset(0f);


            // Both limit lines go on the left axis, which getDefaultChartContainer set to draw
            // them in front of the bars.
            leftAxis.addLimitLine(upper);
            leftAxis.addLimitLine(lower);

            chart.setData(data);
            generatedCharts.add(chart);
        }


        return generatedCharts.toArray(new BarChart[generatedCharts.size()]);
    }

    private BarChart getDefaultChartContainer() {
        // Shared chart setup: it fills the pager page, hides grid lines and x labels, hides the
        // right axis, starts the left axis at 0 and disables touch. generateBarCharts then sets
        // the legend, description and limit lines per metric.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        BarChart chart = new BarChart(getApplicationContext());
        chart.setLayoutParams(params);

        chart.setFitsSystemWindows(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawTopYLabelEntry(true);
        leftAxis.setDrawLimitLinesBehindData(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawLimitLinesBehindData(false);
        xAxis.setCenterAxisLabels(false);


        // With the axis minimum fixed at 0, bars always grow from zero.
        chart.getAxisLeft().setAxisMinimum(0f);

        YAxis yRAxis = chart.getAxisRight();
        yRAxis.setDrawLabels(false);
        yRAxis.setDrawAxisLine(false);
        yRAxis.setDrawGridLines(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(false);

        return chart;
    }

    private int getGameColour(int result) {
        // WIN, DRAW and LOSS get their own colours. Any other result gets seasonGameNone, the same
        // colour as an empty slot.
        GameResult gr = GameResult.getGameResultFromInt(result);
        switch (gr) {
            case WIN:
                return ContextCompat.getColor(getApplicationContext(), R.color.seasonGameWin);
            case DRAW:
                return ContextCompat.getColor(getApplicationContext(), R.color.seasonGameDraw);
            case LOSS:
                return ContextCompat.getColor(getApplicationContext(), R.color.seasonGameLoss);
            default:
                return ContextCompat.getColor(getApplicationContext(), R.color.seasonGameNone);
        }
    }

    private String getChartTitleByMetricName(String metricName) {
        // Matches ignore case against "distance", "top speed", "sprints" and "sprint distance".
        // Any other name is returned unchanged and becomes the title as it stands.
        if (metricName.equalsIgnoreCase("distance")) {
            return getString(R.string.season_distance);
        }
        else if (metricName.equalsIgnoreCase("top speed")) {
            return getString(R.string.metric_top_speed_abbrv);
        }
        else if (metricName.equalsIgnoreCase("sprints")) {
            return getString(R.string.season_sprints);
        }
        else if (metricName.equalsIgnoreCase("sprint distance")) {
            return getString(R.string.session_details_sprint_distance);
        }
        return metricName;
    }
}
