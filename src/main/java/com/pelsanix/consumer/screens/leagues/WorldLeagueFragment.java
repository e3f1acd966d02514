/*
 * Runs the world league screen: four metric tabs (distance, speed, sprints, sprint distance), a
 * ranked player list, a pinned cell for the active player, and percentile and coach labels.
 * onCreateView binds the views, builds the tabs and selects distance, then starts two view model
 * requests whose observers fill per-metric maps. setSelectedMetric is where tabs switch: it
 * restyles the tabs and, once the league maps exist, rebuilds the adapter, pinned cell, unit
 * header and coach text for the new metric. Because the maps arrive asynchronously,
 * setSelectedMetric checks them for null, while the observers read the metric that is selected
 * when their response lands.
 */
package com.pelsanix.consumer.screens.leagues;

import android.arch.lifecycle.LifecycleFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.LeagueMetric;
import com.pelsanix.consumer.core.enumeration.LeagueType;
import com.pelsanix.consumer.core.models.league.LeaguePlayerData;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.NumericUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.utility.StringUtility;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class WorldLeagueFragment extends LifecycleFragment
{
    /**
     * Filled in onCreateView; setSelectedMetric, refreshLeagueTabs and setUpTabClickListeners
     * iterate it, so it must exist before the first selection.
     */
    private LinkedList<LeagueTab> mLeagueTabs;

    // percentile labels
    private TextView mDistancePercentileLabel;
    private TextView mSpeedPercentileLabel;
    private TextView mSprintsPercentileLabel;
    private TextView mSprintDistancePercentileLabel;

    /**
     * Unit label per metric, shown in the header's metric column; sprints use "#" instead of a
     * resource string.
     */
    private HashMap<LeagueMetric, String> mMetricsMaps;

    private ImageView mActivePlayerRankIcon;
    private TextView mActivePlayerRankLabel;
    private TextView mActivePlayerMetricLabel;
    private TextView mActivePlayerNameLabel;
    private TextView mActivePlayerPositionLabel;
    private TextView mHeaderMetricLabel;

    /**
     * Null only until the first setSelectedMetric call in onCreateView; it is the key used for
     * every per-metric map lookup.
     */
    private LeagueMetric mSelectedLeagueMetric;

    /**
     * Ranking list per metric, set when league data arrives. It stays null until then, and
     * setSelectedMetric uses that to skip the list update.
     */
    private HashMap<LeagueMetric, List<LeaguePlayerData>> mLeagueDataMap;
    /**
     * The active player's own entry per metric, shown in the pinned cell above the list.
     */
    private HashMap<LeagueMetric, LeaguePlayerData> mCurrentPlayerDataMap;
    private WorldLeagueAdapter mWorldLeagueAdapter;

    private ListView mWorldLeagueListView;
    private View mActivePlayerCell;
    private TextView mWorldLeagueErrorLabel;
    private TextView mDistanceTabLabel;
    private TextView mSpeedTabLabel;
    private TextView mSprintsTabLabel;
    private TextView mSprintDistanceTabLabel;
    private View mDistanceTab;
    private View mSpeedTab;
    private View mSprintsTab;
    private View mSprintDistanceTab;
    private TextView mSmartCoachLabel;
    /**
     * Coach message per metric from the percentile response, which may arrive before or after the
     * league data.
     */
    private HashMap<LeagueMetric, String> mSmartCoachMap;
    /**
     * League type sent to the view model. It stays SEASON unless the arguments give a value, and
     * it also decides whether the offline warning is shown.
     */
    private int mLeagueType = LeagueType.SEASON.getLeagueType();

    /**
     * Copied from the hosting activity in onCreateView, which casts that activity to
     * LeaguesActivity.
     */
    public LeaguesViewModel leaguesViewModel;

    /**
     * Layout weight of the metric column, shared by the header, the pinned cell and every adapter
     * row so their columns line up.
     */
    public static final float LAST_CELL_WEIGHT = 0.25f;

    /**
     * Drops view references and clears the maps, then destroys the adapter. Its onDestroy clears
     * the ranking list it shows, which is the same list object that was a value in mLeagueDataMap.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mSmartCoachLabel = null;
        mSprintsPercentileLabel = null;
        mSpeedPercentileLabel = null;
        mDistancePercentileLabel = null;
        mWorldLeagueErrorLabel = null;
        mHeaderMetricLabel = null;
        mActivePlayerMetricLabel = null;
        mActivePlayerPositionLabel = null;
        mActivePlayerNameLabel = null;
        mActivePlayerRankLabel = null;
        mSprintDistanceTabLabel = null;
        mSprintsTabLabel = null;
        mSpeedTabLabel = null;
        mDistanceTabLabel = null;
        mSprintDistancePercentileLabel = null;
        mActivePlayerRankIcon = null;
        mSprintDistanceTab = null;
        mSprintsTab = null;
        mSpeedTab = null;
        mDistanceTab = null;
        mActivePlayerCell = null;
        leaguesViewModel = null;
        mSelectedLeagueMetric = null;
        mWorldLeagueListView = null;

        if (mLeagueDataMap != null)
        {
            mLeagueDataMap.clear();
            mLeagueDataMap = null;
        }

        if (mCurrentPlayerDataMap != null)
        {
            mCurrentPlayerDataMap.clear();
            mCurrentPlayerDataMap = null;
        }

        if (mMetricsMaps != null)
        {
            mMetricsMaps.clear();
            mMetricsMaps = null;
        }

        if (mSmartCoachMap != null)
        {
            mSmartCoachMap.clear();
            mSmartCoachMap = null;
        }

        if (mLeagueTabs != null)
        {
            mLeagueTabs.clear();
            mLeagueTabs = null;
        }

        if (mWorldLeagueAdapter != null)
        {
            mWorldLeagueAdapter.onDestroy();
            mWorldLeagueAdapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must come first, because the data requests at the end of this method call
        // leaguesViewModel.
        leaguesViewModel = ((LeaguesActivity) getActivity()).leaguesViewModel;

        View view = inflater.inflate(R.layout.fragment_world_league, container, false);

        LoggingUtility.write("onCreateView began.");

        // set up the current player cell
        mActivePlayerCell = view.findViewById(R.id.currentPlayerCell);
        mActivePlayerRankLabel = mActivePlayerCell.findViewById(R.id.rankLabel);
        mActivePlayerRankIcon = mActivePlayerCell.findViewById(R.id.rankImage);
        mActivePlayerNameLabel = mActivePlayerCell.findViewById(R.id.nameLabel);
        mActivePlayerPositionLabel = mActivePlayerCell.findViewById(R.id.positionLabel);
        mActivePlayerMetricLabel = mActivePlayerCell.findViewById(R.id.metricLabel);

        ImageView deleteFriendImage = mActivePlayerCell.findViewById(R.id.deleteFriendImage);

        // The pinned cell is styled once here and stays invisible until league data arrives;
        // setCurrentPlayerData later changes only its content.
        LeagueTableHelper.setCurrentPlayerCellStyle(getContext(), mActivePlayerCell, mActivePlayerRankLabel, mActivePlayerNameLabel, mActivePlayerPositionLabel, mActivePlayerMetricLabel, deleteFriendImage);
        mActivePlayerCell.setVisibility(View.INVISIBLE);

        mSmartCoachLabel = view.findViewById(R.id.worldLeagueCoachMessage);

        mDistanceTab = view.findViewById(R.id.leagueDistanceTab);
        mSpeedTab = view.findViewById(R.id.leagueSpeedTab);
        mSprintsTab = view.findViewById(R.id.leagueSprintsTab);
        mSprintDistanceTab = view.findViewById(R.id.leagueSprintDistanceTab);

        mDistancePercentileLabel = view.findViewById(R.id.leaguesDistancePercentileLabel);
        mSpeedPercentileLabel = view.findViewById(R.id.leaguesSpeedPercentileLabel);
        mSprintsPercentileLabel = view.findViewById(R.id.leaguesSprintsPercentileLabel);
        mSprintDistancePercentileLabel = view.findViewById(R.id.leaguesSprintDistancePercentileLabel);

        mDistanceTabLabel = view.findViewById(R.id.leaguesDistanceTabLabel);
        mSpeedTabLabel = view.findViewById(R.id.leaguesSpeedTabsLabel);
        mSprintsTabLabel = view.findViewById(R.id.leaguesSprintsTabLabel);
        mSprintDistanceTabLabel = view.findViewById(R.id.leaguesSprintDistanceTabsLabel);

        // The header row is found first, so headerMetricLabel is looked up only among that row's
        // descendants.
        mHeaderMetricLabel = view.findViewById(R.id.worldLeagueHeader).findViewById(R.id.headerMetricLabel);

        LeagueTableHelper.setLayoutWeight(mHeaderMetricLabel, LAST_CELL_WEIGHT);
        LeagueTableHelper.setLayoutWeight(mActivePlayerMetricLabel, LAST_CELL_WEIGHT);

        // listview which holds all the players in the league
        mWorldLeagueListView = view.findViewById(R.id.worldLeagueListView);

        mWorldLeagueErrorLabel = view.findViewById(R.id.worldLeagueErrorLabel);

        // add different league tabs
        mLeagueTabs = new LinkedList<>();
        mLeagueTabs.add(new LeagueTab(LeagueMetric.DISTANCE, mDistanceTab, mDistanceTabLabel, mDistancePercentileLabel));
        mLeagueTabs.add(new LeagueTab(LeagueMetric.SPEED, mSpeedTab, mSpeedTabLabel, mSpeedPercentileLabel));
        mLeagueTabs.add(new LeagueTab(LeagueMetric.SPRINTS, mSprintsTab, mSprintsTabLabel, mSprintsPercentileLabel));
        mLeagueTabs.add(new LeagueTab(LeagueMetric.SPRINT_DISTANCE, mSprintDistanceTab, mSprintDistanceTabLabel, mSprintDistancePercentileLabel));

        // The selection is cleared first, so tabs made again for a surviving fragment are styled
        // too. On a first view only the tab styling happens now: the data maps are still null, so
        // the adapter step is skipped. mLeagueTabs must be filled before this call.
        mSelectedLeagueMetric = null;
        setSelectedMetric(LeagueMetric.DISTANCE);
        setUpTabClickListeners();

        Bundle bundle = this.getArguments();

        if (bundle != null)
        {
            // The key is a string resource, so the caller must use the same resource. The value
            // falls back to SEASON when the key is missing.
            mLeagueType = bundle.getInt(getContext().getString(R.string.leagues_league_type_key), LeagueType.SEASON.getLeagueType());
        }

        // Both requests start after mLeagueType is read from the arguments, so they use that
        // value. Each observer is bound to this fragment's lifecycle.
        getWorldLeagueData();
        getPercentileData(mLeagueType);

        return view;
    }

    private void getWorldLeagueData()
    {
        // Shown at half opacity; the observer hides it again after either branch has run.
        AnimationUtility.displayLoadingOverlay(getActivity(), View.VISIBLE, 0.5f, 500);

        // Each non-null response rebuilds all three maps and the adapter from scratch, for the
        // metric selected at that moment.
        leaguesViewModel.getLeagueData(leaguesViewModel.getActivePlayerId(), mLeagueType).observe(this, leagueDataResponse -> {
            if (leagueDataResponse != null)
            {
                LoggingUtility.write("getWorldLeagueData - Response received.");

                mLeagueDataMap = new HashMap<>();
                // The response's topSpeed lists feed the SPEED key, here and in the two maps
                // below.
                mLeagueDataMap.put(LeagueMetric.DISTANCE, leagueDataResponse.rankings.distance);
                mLeagueDataMap.put(LeagueMetric.SPEED, leagueDataResponse.rankings.topSpeed);
                mLeagueDataMap.put(LeagueMetric.SPRINTS, leagueDataResponse.rankings.sprints);
                mLeagueDataMap.put(LeagueMetric.SPRINT_DISTANCE, leagueDataResponse.rankings.sprintDistance);

                // The first adapter is built from the rankings of the tab selected by now, which
                // may have been tapped before the data arrived. Decimals are off only for sprints.
                mWorldLeagueAdapter = new WorldLeagueAdapter(getContext(), mLeagueDataMap.get(mSelectedLeagueMetric), leaguesViewModel.getActivePlayerId(), mSelectedLeagueMetric != LeagueMetric.SPRINTS);
                mWorldLeagueListView.setAdapter(mWorldLeagueAdapter);

                mCurrentPlayerDataMap = new HashMap<>();
                mCurrentPlayerDataMap.put(LeagueMetric.DISTANCE, leagueDataResponse.playerData.distance);
                mCurrentPlayerDataMap.put(LeagueMetric.SPEED, leagueDataResponse.playerData.topSpeed);
                mCurrentPlayerDataMap.put(LeagueMetric.SPRINTS, leagueDataResponse.playerData.sprints);
                mCurrentPlayerDataMap.put(LeagueMetric.SPRINT_DISTANCE, leagueDataResponse.playerData.sprintDistance);

                mMetricsMaps = new HashMap<>();
                mMetricsMaps.put(LeagueMetric.DISTANCE, StringUtility.getStringResourceByName(leagueDataResponse.units.distance, StringUtility.METRIC_PREFIX));
                mMetricsMaps.put(LeagueMetric.SPEED, StringUtility.getStringResourceByName(leagueDataResponse.units.topSpeed, StringUtility.METRIC_PREFIX));
                mMetricsMaps.put(LeagueMetric.SPRINTS, "#");
                mMetricsMaps.put(LeagueMetric.SPRINT_DISTANCE, StringUtility.getStringResourceByName(leagueDataResponse.units.sprintDistance, StringUtility.METRIC_PREFIX));

                // Header units follow the selected tab, just like the adapter built above.
                mHeaderMetricLabel.setText(mMetricsMaps.get(mSelectedLeagueMetric));

                // Uses the selected tab's entry, which matches the first adapter built above.
                setCurrentPlayerData(mCurrentPlayerDataMap.get(mSelectedLeagueMetric));
                mActivePlayerCell.setVisibility(View.VISIBLE);
                mWorldLeagueErrorLabel.setVisibility(View.GONE);
            }
            else
            {
                // A null response shows the error label. The offline warning is added only when
                // offline mode is on and this is the season league, and only if the fragment still
                // has an activity.
                mWorldLeagueErrorLabel.setVisibility(View.VISIBLE);

                if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext()) && LeagueType.SEASON.getLeagueType() == mLeagueType)
                {
                    LeaguesActivity leaguesActivity = (LeaguesActivity) getActivity();

                    if (leaguesActivity != null)
                    {
                        leaguesActivity.showOfflineWarning(PelsaNixApplication.getAppContext().getString(R.string.warning_data_not_download), PelsaNixApplication.getAppContext().getString(R.string.warning_online_to_download_action), false);
                    }
                }
            }

            // Runs after both branches, so the overlay never stays up once a response is observed.
            AnimationUtility.displayLoadingOverlay(getActivity(), View.GONE, 1.0f, 0);
        });
    }

    private void getPercentileData(int leagueType)
    {
        // Percentiles are cut toward zero before "%" is added, e.g. 87.6 shows "87%". The coach
        // label shows the message of the tab selected when the response arrives.
        leaguesViewModel.getPercentileData(leagueType).observe(this, leaguePercentileResponse -> {
            if (leaguePercentileResponse != null)
            {
                mDistancePercentileLabel.setText(String.valueOf((int) leaguePercentileResponse.distance.percentile) + "%");
                mSpeedPercentileLabel.setText(String.valueOf((int) leaguePercentileResponse.topSpeed.percentile) + "%");
                mSprintsPercentileLabel.setText(String.valueOf((int) leaguePercentileResponse.sprints.percentile) + "%");
                mSprintDistancePercentileLabel.setText(String.valueOf((int) leaguePercentileResponse.sprintDistance.percentile) + "%");

                // Stored so that later tab switches can show the matching message without another
                // request.
                mSmartCoachMap = new HashMap<>();
                mSmartCoachMap.put(LeagueMetric.DISTANCE, leaguePercentileResponse.distance.message);
                mSmartCoachMap.put(LeagueMetric.SPEED, leaguePercentileResponse.topSpeed.message);
                mSmartCoachMap.put(LeagueMetric.SPRINTS, leaguePercentileResponse.sprints.message);
                mSmartCoachMap.put(LeagueMetric.SPRINT_DISTANCE, leaguePercentileResponse.sprintDistance.message);
                mSmartCoachLabel.setText(mSmartCoachMap.get(mSelectedLeagueMetric));
            }
        });
    }

    private void getSmartCoachMessage()
    {
        // Sets the coach label to one message, whatever tab is selected. A later tab switch
        // replaces it from mSmartCoachMap if that map has been set.
        leaguesViewModel.getLeagueSmartCoachMessage().observe(this, leagueSmartCoachResponse -> {
            if (leagueSmartCoachResponse != null)
            {
                LoggingUtility.write("getSmartCouchMessage - Received response.");
                mSmartCoachLabel.setText(leagueSmartCoachResponse.message);
            }
        });
    }

    /**
     * Stores the new metric first, so the adapter, header and pinned cell below all read it.
     * Logging and analytics run on every call, even a tap on the tab already selected, but UI work
     * runs only when the metric changes. Example: tapping Speed while Distance is selected clears
     * Distance's flag, sets Speed's, restyles all four tabs and, if data has arrived, swaps in a
     * new adapter with decimals on.
     */
    private void setSelectedMetric(LeagueMetric metric)
    {
        LeagueMetric oldMetric = mSelectedLeagueMetric;
        mSelectedLeagueMetric = metric;

        LoggingUtility.write("User viewing '" + metric.toString() + "' tab.");

        // getActivity is null while the fragment is detached; reporting is skipped then.
        if (getActivity() != null)
        {
            AnalyticsUtility.reportUnixTimestamp(getActivity().getApplication(),
                                                 "Click",
                                                 "LeagueMetric - Viewing " + metric.toString() + " tab");
        }

        if (mSelectedLeagueMetric != oldMetric)
        {
            // reflect changes on UI
            for (LeagueTab leagueTab : mLeagueTabs)
            {
                // On the first call oldMetric is null, so no tab is cleared and only the new one
                // is set.
                if (leagueTab.leagueMetric == oldMetric)
                {
                    leagueTab.isSelected = false;
                }

                if (leagueTab.leagueMetric == mSelectedLeagueMetric)
                {
                    leagueTab.isSelected = true;
                }
            }

            refreshLeagueTabs();

            // All three maps come from the same league response, so before it arrives only the
            // tabs change, and the data observer later builds the adapter for the metric selected
            // by then.
            if (mLeagueDataMap != null && mCurrentPlayerDataMap != null && mMetricsMaps != null)
            {
                // A new adapter replaces the old one rather than swapping its list. The old one is
                // not destroyed here, so its list, still held in mLeagueDataMap, keeps its entries
                // for later tab switches.
                mWorldLeagueAdapter = new WorldLeagueAdapter(getContext(), mLeagueDataMap.get(mSelectedLeagueMetric), leaguesViewModel.getActivePlayerId(), mSelectedLeagueMetric != LeagueMetric.SPRINTS);
                mWorldLeagueListView.setAdapter(mWorldLeagueAdapter);

                setCurrentPlayerData(mCurrentPlayerDataMap.get(mSelectedLeagueMetric));
                mHeaderMetricLabel.setText(mMetricsMaps.get(mSelectedLeagueMetric));
            }

            if (mSmartCoachMap != null)
            {
                mSmartCoachLabel.setText(mSmartCoachMap.get(mSelectedLeagueMetric));
            }
        }
    }

    /**
     * Fills the pinned cell from the entry the caller looked up with mSelectedLeagueMetric; the
     * score format also depends on that field, so the two must match. playerData is dereferenced
     * without a check and must not be null.
     */
    private void setCurrentPlayerData(LeaguePlayerData playerData)
    {
        mActivePlayerRankLabel.setText(playerData.rank > 0 ? String.valueOf(playerData.rank) : "");
        LeagueTableHelper.setRankIcon(getContext(), mActivePlayerRankIcon, playerData.changeRank, playerData.rank);
        mActivePlayerNameLabel.setText(playerData.name);
        mActivePlayerPositionLabel.setText(StringUtility.getStringResourceByName(playerData.position, StringUtility.ABBR_POSITION_PREFIX));

        // Sprints cut toward zero (14.0 shows "14"). Other metrics always go through the rounding
        // formatter, even for a zero score, unlike the adapter rows.
        if (mSelectedLeagueMetric == LeagueMetric.SPRINTS)
        {
            mActivePlayerMetricLabel.setText(String.valueOf((int)playerData.score));
        }
        else
        {
            mActivePlayerMetricLabel.setText(NumericUtility.getRoundedFormattedValue(playerData.score));
        }
    }

    private void refreshLeagueTabs()
    {
        // Restyles every tab from its isSelected flag, so the look always follows the flags that
        // setSelectedMetric last set.
        for (LeagueTab tab : mLeagueTabs)
        {
            if (tab.isSelected)
            {
                LeagueTableHelper.setTabSelectedStyle(getContext(), tab.background, tab.metricLabel, tab.percentileLabel);
            }
            else
            {
                LeagueTableHelper.setDefaultTabStyle(getContext(), tab.background, tab.metricLabel, tab.percentileLabel);
            }
        }
    }

    private void setUpTabClickListeners()
    {
        // Each listener captures its own tab and routes that tab's metric through
        // setSelectedMetric; the listeners are set once each time the view is created.
        for (LeagueTab tab : mLeagueTabs)
        {
            tab.background.setOnClickListener(view -> setSelectedMetric(tab.leagueMetric));
        }
    }
}
