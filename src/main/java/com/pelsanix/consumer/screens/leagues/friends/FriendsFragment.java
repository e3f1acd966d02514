/*
 * Shows a friends league table with four metric tabs, plus a user search that can send friend
 * requests, all backed by the hosting activity's LeaguesViewModel. onCreateView wires the views,
 * builds the tab list and selects DISTANCE, then getFriendsLeagueData loads rankings and unit
 * labels into two maps keyed by metric. Switching tabs rebuilds the table from those maps without
 * fetching again. A query of two or more characters shows the search list and queries users. Rows
 * of both adapters call back here to remove a friend or send a request, and each callback
 * refreshes its list when the view model's LiveData emits. Back closes the offline warning first,
 * then an open search, then the activity.
 */
package com.pelsanix.consumer.screens.leagues.friends;

import android.arch.lifecycle.LifecycleFragment;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.LeagueMetric;
import com.pelsanix.consumer.core.models.league.LeaguePlayerData;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.StringUtility;
import com.pelsanix.consumer.screens.leagues.LeagueTab;
import com.pelsanix.consumer.screens.leagues.LeagueTableHelper;
import com.pelsanix.consumer.screens.leagues.LeaguesActivity;
import com.pelsanix.consumer.screens.leagues.LeaguesViewModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements both adapter listener interfaces so that clicks in table rows and search rows are
 * routed back into this fragment.
 */
public class FriendsFragment extends LifecycleFragment implements FriendsLeagueAdapter.OnRemoveFriendListener,
        FriendsSearchAdapter.OnRequestFriendListener {

    /**
     * Taken from the hosting LeaguesActivity on every view creation, so it is null until
     * onCreateView runs.
     */
    public LeaguesViewModel leaguesViewModel;

    private ListView mFriendsListView;
    private ListView mSearchFriendsListView;
    private FriendsLeagueAdapter mFriendLeagueAdapter;
    private FriendsSearchAdapter mFriendSearchAdapter;
    private TextView mHeaderMetricLabel;
    private SearchView mFriendsSearchView;
    /**
     * Holds the tab whose rankings and unit label are shown. setSelectedMetric compares it with
     * the previous value to skip restyling when the same tab is chosen again.
     */
    private LeagueMetric mSelectedLeagueMetric;
    /**
     * Holds the rankings per metric from the last non-null response. The whole map is replaced on
     * each reload, and it stays null until the first load arrives.
     */
    private HashMap<LeagueMetric, List<LeaguePlayerData>> mFriendsLeagueDataMap;
    /**
     * Holds the header unit text per metric. SPRINTS always uses the literal "#", while the other
     * three come from the response's unit codes.
     */
    private HashMap<LeagueMetric, String> mMetricsMaps;
    /**
     * Keeps the tabs in display order. Their isSelected flags are set in setSelectedMetric and
     * read by refreshLeagueTabs.
     */
    private LinkedList<LeagueTab> mLeagueTabs;
    private View mDistanceTab;
    private View mSpeedTab;
    private View mSprintsTab;
    private View mSprintDistanceTab;
    private TextView mDistanceTabLabel;
    private TextView mSpeedTabLabel;
    private TextView mSprintsTabLabel;
    private TextView mSprintDistanceTabLabel;
    /**
     * Sets the minimum query length before a search runs. For example, "a" hides the results list,
     * while "ab" shows it and queries the server.
     */
    private final int FRIEND_SEARCH_START = 2;
    /**
     * Mirrors whether the search results list is visible. The back handler reads it so that back
     * closes the search before it finishes the activity.
     */
    private boolean mIsFriendsSearchOpen = false;

    /**
     * Empties the collections and drops the adapter and view references once the fragment is
     * destroyed. LiveData observers registered with this fragment as owner are removed at that
     * point too, so their callbacks no longer touch these fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mFriendSearchAdapter = null;
        mFriendLeagueAdapter = null;
        mSearchFriendsListView = null;
        mFriendsListView = null;
        mSprintDistanceTab = null;
        mSprintsTab = null;
        mSpeedTab = null;
        mDistanceTab = null;
        mHeaderMetricLabel = null;
        mSprintDistanceTabLabel = null;
        mSprintsTabLabel = null;
        mSpeedTabLabel = null;
        mDistanceTabLabel = null;

        if (mLeagueTabs != null) {
            mLeagueTabs.clear();
            mLeagueTabs = null;
        }
        if (mFriendsLeagueDataMap != null) {
            mFriendsLeagueDataMap.clear();
            mFriendsLeagueDataMap = null;
        }
        if (mMetricsMaps != null) {
            mMetricsMaps.clear();
            mMetricsMaps = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoggingUtility.write("Instantiating");
        // The cast requires the host activity to be a LeaguesActivity. Any other host throws
        // ClassCastException here.
        leaguesViewModel = ((LeaguesActivity) getActivity()).leaguesViewModel;
        View view = inflater.inflate(R.layout.fragment_friends, container, false);

        mFriendsListView = view.findViewById(R.id.friendsListView);
        // The label is looked up inside the friendsHeader view rather than in the whole layout.
        mHeaderMetricLabel = view.findViewById(R.id.friendsHeader).findViewById(R.id.headerMetricLabel);
        mFriendsSearchView = view.findViewById(R.id.friendsSearchView);
        styleSearchView(mFriendsSearchView);
        mSearchFriendsListView = view.findViewById(R.id.searchFriendsListView);
        // Starts with a null list, so the search list has an empty adapter (count 0) before any
        // query runs.
        mFriendSearchAdapter = new FriendsSearchAdapter(getContext(), null, this);
        mSearchFriendsListView.setAdapter(mFriendSearchAdapter);
        mFriendsSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Returning false leaves the SearchView's default handling in place. Any text shorter
            // than two characters hides the list, including clearing the field. Each longer change
            // fires a new search.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.length() >= FRIEND_SEARCH_START) {
                    mSearchFriendsListView.setVisibility(View.VISIBLE);
                    mIsFriendsSearchOpen = true;
                    searchForUsers(newText);
                } else {
                    mSearchFriendsListView.setVisibility(View.INVISIBLE);
                    mIsFriendsSearchOpen = false;
                }

                return false;
            }
        });
        // Any scroll-state change, such as starting a drag, hides the keyboard. Here "view" is the
        // fragment's root view captured from onCreateView, not the list parameter.
        mSearchFriendsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                hideKeyboard(view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mDistanceTab = view.findViewById(R.id.friendDistanceTab);
        mSpeedTab = view.findViewById(R.id.friendSpeedTab);
        mSprintsTab = view.findViewById(R.id.friendSprintsTab);
        mSprintDistanceTab = view.findViewById(R.id.friendSprintDistanceTab);
        mDistanceTabLabel = view.findViewById(R.id.friendsDistanceTabLabel);
        mSpeedTabLabel = view.findViewById(R.id.friendsSpeedTabsLabel);
        mSprintsTabLabel = view.findViewById(R.id.friendsSprintsTabLabel);
        mSprintDistanceTabLabel = view.findViewById(R.id.friendsSprintDistanceTabsLabel);

        // The order added here is the order in which tabs are styled and given click listeners.
        mLeagueTabs = new LinkedList<>();
        mLeagueTabs.add(new LeagueTab(LeagueMetric.DISTANCE, mDistanceTab, mDistanceTabLabel, null));
        mLeagueTabs.add(new LeagueTab(LeagueMetric.SPEED, mSpeedTab, mSpeedTabLabel, null));
        mLeagueTabs.add(new LeagueTab(LeagueMetric.SPRINTS, mSprintsTab, mSprintsTabLabel, null));
        mLeagueTabs.add(new LeagueTab(LeagueMetric.SPRINT_DISTANCE, mSprintDistanceTab, mSprintDistanceTabLabel, null));

        // The selection is cleared first, so tabs made again for a surviving fragment are styled
        // too. On a first view the maps are still null and no adapter is built yet. It also sends
        // a "Viewing" analytics event on every view creation.
        mSelectedLeagueMetric = null;
        setSelectedMetric(LeagueMetric.DISTANCE);
        setUpTabClickListeners();

        ((LeaguesActivity) getActivity()).setOnBackPressedListener(() -> {
            if(((LeaguesActivity) getActivity()).isShowingOfflineWarning()) {
                ((LeaguesActivity) getActivity()).removeOfflineWarning();
            } else {
                if(mIsFriendsSearchOpen) {
                    mSearchFriendsListView.setVisibility(View.INVISIBLE);
                    mIsFriendsSearchOpen = false;
                } else {
                    getActivity().finish();
                }
            }
        });

        // The fetch starts after the selection is set, so the response callback already finds
        // mSelectedLeagueMetric to be DISTANCE.
        getFriendsLeagueData();

        return view;
    }

    @Override
    public void onRemoveFriendClicked(int userID) {
        if (getActivity() != null) {
            AnalyticsUtility.reportUnixTimestamp((getActivity().getApplication()), "Click", "Friend - Remove Friend");
        }
        // The overlay shown here stays up through the reload. Each emission calls
        // getFriendsLeagueData, which shows it again and hides it only when the new table data
        // arrives.
        AnimationUtility.displayLoadingOverlay(getActivity(), View.VISIBLE, 0.5f, 500);
        // The observer runs whenever the returned LiveData emits, whatever the value. Each
        // emission reloads the table; only a removal the server made shows a toast.
        leaguesViewModel.removeFriend(userID).observe(this, data -> {
            getFriendsLeagueData();
            if (data != null)
                Toast.makeText(getContext(), getContext().getString(R.string.leagues_friend_removed), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onSendFriendRequestClicked(int userID) {
        if (getActivity() != null) {
            AnalyticsUtility.reportUnixTimestamp((getActivity().getApplication()), "Click", "Friend - Sent Friend Request");
        }

        // Unlike removal, no loading overlay is shown while the request is in flight.
        leaguesViewModel.sendFriendRequest(userID).observe(this, data -> {
            // Repeats the current query so the search rows reflect the request that was just sent,
            // then hides the list. A failed request shows no toast.
            searchForUsers(mFriendsSearchView.getQuery().toString());
            if (data != null)
                Toast.makeText(getContext(), getContext().getString(R.string.leagues_friend_request_sent), Toast.LENGTH_SHORT).show();
            mSearchFriendsListView.setVisibility(View.INVISIBLE);
            mIsFriendsSearchOpen = false;
        });
    }

    /**
     * Each call observes a new LiveData and replaces the adapter instead of updating the old one.
     * A null result gives an adapter with no rows, which hides any earlier results.
     */
    private void searchForUsers(String searchText) {
        leaguesViewModel.searchUsers(searchText).observe(this, users -> {
            if (users != null) {
                mFriendSearchAdapter = new FriendsSearchAdapter(getContext(), Arrays.asList(users), this);
            } else {

                mFriendSearchAdapter = new FriendsSearchAdapter(getContext(), null, this);
            }
            mSearchFriendsListView.setAdapter(mFriendSearchAdapter);
        });
    }

    /**
     * Shows the overlay, then hides it after any emission, including a null response. A null
     * response leaves the previous maps and table in place.
     */
    public void getFriendsLeagueData() {
        AnimationUtility.displayLoadingOverlay(getActivity(), View.VISIBLE, 0.5f, 500);

        leaguesViewModel.getFriendLeagueData(leaguesViewModel.getActivePlayerId(), true).observe(this, leagueDataResponse -> {
            if (leagueDataResponse != null) {
                mFriendsLeagueDataMap = new HashMap<>();
                mFriendsLeagueDataMap.put(LeagueMetric.DISTANCE, leagueDataResponse.rankings.distance);
                mFriendsLeagueDataMap.put(LeagueMetric.SPEED, leagueDataResponse.rankings.topSpeed);
                mFriendsLeagueDataMap.put(LeagueMetric.SPRINTS, leagueDataResponse.rankings.sprints);
                mFriendsLeagueDataMap.put(LeagueMetric.SPRINT_DISTANCE, leagueDataResponse.rankings.sprintDistance);

                mMetricsMaps = new HashMap<>();
                // Turns the server's unit codes into display strings by looking up resources under
                // METRIC_PREFIX.
                mMetricsMaps.put(LeagueMetric.DISTANCE, StringUtility.getStringResourceByName(leagueDataResponse.units.distance, StringUtility.METRIC_PREFIX));
                mMetricsMaps.put(LeagueMetric.SPEED, StringUtility.getStringResourceByName(leagueDataResponse.units.topSpeed, StringUtility.METRIC_PREFIX));
                mMetricsMaps.put(LeagueMetric.SPRINTS, "#");
                mMetricsMaps.put(LeagueMetric.SPRINT_DISTANCE, StringUtility.getStringResourceByName(leagueDataResponse.units.sprintDistance, StringUtility.METRIC_PREFIX));

                // Reads the current selection, so a reload that finishes after the user switched
                // tabs shows the newly selected tab.
                mHeaderMetricLabel.setText(mMetricsMaps.get(mSelectedLeagueMetric));
                // The last argument is 0 for SPRINTS, so counts display as whole numbers. It is 2
                // for the other metrics, and the adapter only checks whether it is non-zero.
                mFriendLeagueAdapter = new FriendsLeagueAdapter(getContext(), mFriendsLeagueDataMap.get(mSelectedLeagueMetric), leaguesViewModel.getActivePlayerId(), this, mSelectedLeagueMetric == LeagueMetric.SPRINTS ? 0 : 2);
                mFriendsListView.setAdapter(mFriendLeagueAdapter);
            }
            AnimationUtility.displayLoadingOverlay(getActivity(), View.GONE, 1.0f, 0);
        });
    }

    /**
     * Logs and reports analytics on every call, including a click on the tab that is already
     * selected, because this runs before the equality check. For example, going from DISTANCE to
     * SPEED clears the DISTANCE flag, sets the SPEED flag, and then restyles all four tabs.
     */
    private void setSelectedMetric(LeagueMetric newLeagueMetric) {
        LeagueMetric oldLeagueMetric = mSelectedLeagueMetric;
        mSelectedLeagueMetric = newLeagueMetric;
        LoggingUtility.write("User viewing '" + newLeagueMetric.toString() + "' tab.");
        if (getActivity() != null) {
            AnalyticsUtility.reportUnixTimestamp(getActivity().getApplication(), "Click", "LeagueMetric Friends - Viewing " + newLeagueMetric.toString() + " tab");
        }

        // Clicking the already selected tab stops here and leaves the styles and table untouched.
        if (mSelectedLeagueMetric == oldLeagueMetric) {
            return;
        } else {
            for (LeagueTab tab : mLeagueTabs) {
                if (tab.leagueMetric == oldLeagueMetric) {
                    tab.isSelected = false;
                }
                if (tab.leagueMetric == mSelectedLeagueMetric) {
                    tab.isSelected = true;
                }
            }

            refreshLeagueTabs();

            // If data has not arrived yet, only the tab styles change. The callback in
            // getFriendsLeagueData later builds the table for whichever tab is selected at that
            // point.
            if (mFriendsLeagueDataMap != null && mMetricsMaps != null) {
                mFriendLeagueAdapter = new FriendsLeagueAdapter(getContext(),
                        mFriendsLeagueDataMap.get(mSelectedLeagueMetric),
                        leaguesViewModel.getActivePlayerId(),
                        this,
                        mSelectedLeagueMetric == LeagueMetric.SPRINTS ? 0 : 2);
                mFriendsListView.setAdapter(mFriendLeagueAdapter);
                mHeaderMetricLabel.setText(mMetricsMaps.get(mSelectedLeagueMetric));
            }
        }
    }

    /**
     * Restyles every tab from its flag, so exactly the tabs flagged true get the selected style.
     */
    private void refreshLeagueTabs() {
        for (LeagueTab tab : mLeagueTabs) {
            if (tab.isSelected) {
                LeagueTableHelper.setTabSelectedStyle(getContext(),
                        tab.background,
                        tab.metricLabel,
                        null);
            } else {
                LeagueTableHelper.setDefaultTabStyle(getContext(),
                        tab.background,
                        tab.metricLabel,
                        null);
            }
        }
    }

    /**
     * Each lambda captures its own loop variable, so every tab selects its own metric.
     */
    private void setUpTabClickListeners() {
        for (LeagueTab tab : mLeagueTabs) {
            tab.background.setOnClickListener(view -> {
                setSelectedMetric(tab.leagueMetric);
            });
        }
    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Finds the platform SearchView's internal text field, search icon and clear icon by their
     * "android:id/..." names through getIdentifier. It then recolours them and centres the text,
     * so it depends on those views being present in the platform layout.
     */
    private void styleSearchView(SearchView searchView) {
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText searchPlate = searchView.findViewById(searchPlateId);
        searchPlate.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        searchPlate.setHintTextColor(ContextCompat.getColor(getContext(), R.color.textSecondary));
        // Gives the text field full width, wrapped height and centred gravity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        searchPlate.setLayoutParams(params);
        int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = searchView.findViewById(searchIconId);
        searchIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
        int searchClearIconId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView searchClearIcon = searchView.findViewById(searchClearIconId);
        searchClearIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimary)));
    }
}
