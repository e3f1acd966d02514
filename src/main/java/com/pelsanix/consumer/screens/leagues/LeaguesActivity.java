/*
 * Runs the leagues screen: a four-page swiper of season, month, team-of-the-week and friends
 * league pages under a tab strip, plus an overlay listing pending friend invites. The shared
 * LeaguesViewModel is created in onCreate before the pager, so page fragments can read it from the
 * public field. Invites flow from its notifications() LiveData through a filter into a
 * FriendsRequestAdapter. The adapter's accept or delete callbacks come back here and answer the
 * request through the view model. The pager adapter holds the friends page so an accepted invite
 * can reload that list, and a page can take over back presses through setOnBackPressedListener.
 */
package com.pelsanix.consumer.screens.leagues;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.LeagueType;
import com.pelsanix.consumer.core.enumeration.MenuItem;
import com.pelsanix.consumer.core.enumeration.NotificationType;
import com.pelsanix.consumer.core.models.league.UserNotification;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.screens.BaseActivity;
import com.pelsanix.consumer.screens.leagues.friends.FriendsFragment;
import com.pelsanix.consumer.screens.leagues.friends.FriendsRequestAdapter;

import java.util.LinkedList;

public class LeaguesActivity extends BaseActivity implements FriendsRequestAdapter.OnFriendRequestsListener {

    private LeaguesPagerAdapter mLeaguesPagerAdapter;
    private ViewPager pager;
    private FriendsRequestAdapter mFriendRequestAdapter;
    private ListView mFriendRequestsListView;
    private View mFriendRequestOverlay;
    /**
     * When set, this replaces the default back action; see onBackPressed.
     */
    private OnBackPressedListener mBackListener;
    /**
     * Public so hosted fragments such as TeamOfTheWeekFragment read this same instance; it is
     * assigned in onCreate before any page is built.
     */
    public LeaguesViewModel leaguesViewModel;
    private Button mDismissButton;
    /**
     * Indexed by pager position, so the order must match the pages built in
     * LeaguesPagerAdapter.getItem: season, month, team of the week, friends.
     */
    private String[] pageTitles;

    /**
     * Runs before the activity is attached to a context, so the screen title is read through the
     * application context.
     */
    public LeaguesActivity() {
        super(PelsaNixApplication.getAppContext().getString(R.string.menu_leagues), MenuItem.Leagues);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        pager = null;

        // The list's adapter is detached before the friend-request adapter releases its own
        // resources, and then every field is dropped.
        if(mFriendRequestsListView != null)
            mFriendRequestsListView.setAdapter(null);

        if(mFriendRequestAdapter != null)
            mFriendRequestAdapter.onDestroyAdapter();

        mLeaguesPagerAdapter = null;
        mFriendRequestAdapter = null;
        mFriendRequestsListView = null;
        mFriendRequestOverlay = null;
        mBackListener = null;
        leaguesViewModel = null;
        mDismissButton = null;
        pageTitles = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leagues);

        // ViewModelProviders scopes the instance to this activity, so it survives rotation and is
        // the same object the page fragments read from leaguesViewModel.
        leaguesViewModel = ViewModelProviders.of(this).get(LeaguesViewModel.class);

        AnalyticsUtility.sendScreen(getApplication(), "LeaguesActivity");

        mFriendRequestOverlay = findViewById(R.id.friendRequestsOverlay);
        mFriendRequestsListView = findViewById(R.id.friendRequestsListView);
        mDismissButton = findViewById(R.id.dismissButton);
        // Dismiss only hides the overlay; the requests stay unanswered and the adapter is kept.
        mDismissButton.setOnClickListener(v -> mFriendRequestOverlay.setVisibility(View.GONE));

        // The view model field must already be set here, since the observer is registered through
        // it.
        checkIfFriendRequests();

        initLeaguesPageViewer();

        // The window is neither resized nor panned when the keyboard opens, so the pager and tabs
        // keep their size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // pageTitles is filled later in onCreate but before any page change can be
                // reported, so positions 0 to 3 index it safely.
                LoggingUtility.write("Navigated to " + LeaguesActivity.this.pageTitles[position]);
                AnalyticsUtility.reportUnixTimestamp(getApplication(), "Leagues", "Navigated to " + LeaguesActivity.this.pageTitles[position]);
                setPageTitle(pageTitles[position]);

                // Closes any keyboard left open by the page just left; getSystemService can return
                // null, hence the check.
                InputMethodManager inputMethodManager = (InputMethodManager) LeaguesActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(pager.getWindowToken(), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        pageTitles = new String[] {
                getString(R.string.leagues_season_league),
                getString(R.string.leagues_month_league),
                getString(R.string.leagues_team_of_week_title),
                getString(R.string.leagues_friends_league_title),
        };
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The title of page 0 is set here because ViewPager reports no selection for its starting
        // page.
        hideRightBarIcon();

        if(pageTitles != null && pageTitles.length > 0)
            setPageTitle(pageTitles[0]);
    }

    @Override
    public void onBackPressed() {
        // A listener, once set, fully replaces the default back action until it is cleared with
        // null.
        if (mBackListener != null) {
            mBackListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void setOnBackPressedListener(OnBackPressedListener backPressedListener) {
        mBackListener = backPressedListener;
    }

    private void checkIfFriendRequests() {
        // Each emission rebuilds the invite list from scratch. A null list, which notifications()
        // gives for an empty or missing response, hides the overlay. A list with no FRIEND_INVITE
        // entries leaves the overlay as it was.
        leaguesViewModel.notifications().observe(this, notifications -> {
            if(notifications != null) {
                LinkedList<UserNotification> friendRequests = new LinkedList<>();

                // Only keep friend invite notifications
                for(UserNotification userNotification : notifications) {
                    // Compared as ints against the enum's numeric code; for example, five
                    // notifications with two invites among them yield a two-row adapter.
                    if(userNotification.notificationType == NotificationType.FRIEND_INVITE.getNotificationType())
                        friendRequests.add(userNotification);
                }

                // Every emission that carries invites builds a new adapter in place of the earlier
                // one.
                if(friendRequests.size() > 0) {
                    this.mFriendRequestAdapter = new FriendsRequestAdapter(LeaguesActivity.this, friendRequests, LeaguesActivity.this);
                    mFriendRequestsListView.setAdapter(mFriendRequestAdapter);
                    mFriendRequestOverlay.setVisibility(View.VISIBLE);
                }
            } else{
                mFriendRequestOverlay.setVisibility(View.GONE);
            }
        });
    }

    private void initLeaguesPageViewer() {
        pager = findViewById(R.id.leagues_viewpager);
        mLeaguesPagerAdapter = new LeaguesPagerAdapter(getSupportFragmentManager());
        // With four pages, a limit of 3 keeps every other page alive from any position (page 0
        // reaches page 3), so no page fragment is destroyed while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(mLeaguesPagerAdapter);
        // The page margin, with clipToPadding off, lets neighbouring pages show within the
        // padding.
        pager.setPageMargin((int) getResources().getDimension(R.dimen._18sdp));
        pager.setClipToPadding(false);

        TabLayout tabLayout = findViewById(R.id.leagues_tab_layout);
        // Tabs take their text from getPageTitle, which returns empty strings; the second argument
        // rebuilds the tabs if the adapter's data changes.
        tabLayout.setupWithViewPager(pager, true);
    }

    @Override
    public void onAcceptFriendClicked(int id, boolean hasMoreNotifications) {
        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Friend - Accepting Friend Request");
        leaguesViewModel.respondToFriendRequest(id, true).observe(this, jsonPrimitive -> {

            // The friends page reloads once the server answers; refreshFriendsList does nothing if
            // getItem never built that page.
            if (mLeaguesPagerAdapter != null) mLeaguesPagerAdapter.refreshFriendsList();
            if (!hasMoreNotifications){
                mFriendRequestOverlay.setVisibility(View.GONE);
                // Runs only once no invites remain in the overlay.
                checkIfHasNotifications();
            }
        });
    }

    @Override
    public void onDeleteFriendClicked(int id, boolean hasMoreNotifications) {
        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Friend - Deleting Friend Request");
        leaguesViewModel.respondToFriendRequest(id, false).observe(this, jsonPrimitive -> {
            if (!hasMoreNotifications) {
                mFriendRequestOverlay.setVisibility(View.GONE);
                checkIfHasNotifications();
            }
        });
    }

    /**
     * Implemented by pages that need to intercept back presses while shown.
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    private static class LeaguesPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must equal the number of cases in getItem and the length of pageTitles.
         */
        private static int NUMBER_PAGES = 4;
        private FriendsFragment mFriendsFragment;

        LeaguesPagerAdapter(FragmentManager fragmentManager) { super(fragmentManager); }

        /**
         * Returns false and does nothing until getItem has created the friends page.
         * FragmentPagerAdapter calls getItem only when its fragment manager holds no fragment for
         * that position.
         */
        public boolean refreshFriendsList() {
            if(mFriendsFragment == null) return false;

            mFriendsFragment.getFriendsLeagueData();

            return true;
        }

        @Override
        public int getCount() {
            return NUMBER_PAGES;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle =new Bundle();

            switch (position)
            {
                case 0:
                    fragment = new WorldLeagueFragment();
                    bundle.putInt(PelsaNixApplication.getAppContext().getString(R.string.leagues_league_type_key), LeagueType.SEASON.getLeagueType());
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new WorldLeagueFragment();
                    bundle.putInt(PelsaNixApplication.getAppContext().getString(R.string.leagues_league_type_key), LeagueType.ROLLING.getLeagueType());
                    fragment.setArguments(bundle);
                    break;
                case 2:
                    fragment = new TeamOfTheWeekFragment();
                    break;
                case 3: {
                    mFriendsFragment = new FriendsFragment();
                    fragment = mFriendsFragment;
                    break;
                }
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }
}
