/*
 * Shows one session's details as swipeable pages, or first sends a session that is not set up to
 * the admin screen for a result. onCreate reads the id, type, set-up flag, title and origin from
 * the launching intent's extras. For a set-up session it builds a ViewPager whose adapter passes
 * that same Bundle to each page fragment as arguments; otherwise it opens SessionAdminActivity.
 * onActivityResult reads the admin screen's answer and either rebuilds the adapter from the
 * updated Bundle or leaves for the sessions list. onPostCreate then builds the top bar and asks
 * the view model for a survey to show in a modal.
 */
package com.pelsanix.consumer.screens.session_details;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.SurveyModal;
import com.pelsanix.consumer.core.enumeration.GameType;
import com.pelsanix.consumer.core.models.surveys.SurveyResponse;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.BaseActivity;
import com.pelsanix.consumer.screens.season.DashboardViewModel;
import com.pelsanix.consumer.screens.session_admin.SessionAdminActivity;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;

public class SessionDetailsActivity extends BaseActivity {

    /**
     * Decoded through GameType.getTypeFromInt: GAME gives three pages and the game top-bar colour,
     * any other value gives two pages and the training colour. It stays 0 until read from the
     * extras or from a save result.
     */
    private int mSessionType = 0;
    private int mSessionID;
    /**
     * Chooses between showing the pages and sending the session to the admin screen; the admin
     * screen's result refreshes it.
     */
    private boolean mIsSetup;
    private String mSessionTitle;
    /**
     * The extras Bundle of the launching intent itself, not a copy. Every adapter gets it, so
     * every page fragment gets it as arguments, and save results write into it.
     */
    private Bundle mSessionCardBundle;
    /**
     * Set by setHeatmapsLoaded and reset on every OK result; while false, selecting the second
     * page may show the loading overlay.
     */
    private boolean mIsHeatmapsLoaded;
    private SessionPagerAdapter mSessionPagerAdapter; // controls the fragments we show on each page of the ViewPager
    private SessionDetailViewPager pager;
    /**
     * Read with default false, so a missing extra sends the user back by restarting
     * SessionsActivity rather than by a plain finish.
     */
    private boolean mIsFromSessionsPage;
    /**
     * Tells setTopBarForSessionDetails whether this is the first top-bar setup; it becomes true
     * after the first call.
     */
    private boolean mIsNavigationBarSetup;

    /**
     * Matched against the action extra of the admin result. A missing action reads as 0 and
     * matches none, so such a result only updates mIsSetup and may build the pager.
     */
    public static final int SAVE_SESSION_ACTION = 1111;
    public static final int DELETE_SESSION_ACTION = 2222;
    public static final int PITCH_CHANGED = 3333;

    /**
     * Both view models are scoped to this activity through ViewModelProviders.of(this) in
     * onCreate.
     */
    public SessionDetailsViewModel sessionDetailsViewModel;
    public DashboardViewModel dashboardViewModel;

    public SessionDetailsActivity() {
        super("Session", false, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_details);

        this.sessionDetailsViewModel = ViewModelProviders.of(this).get(SessionDetailsViewModel.class);
        this.dashboardViewModel = ViewModelProviders.of(this).get(DashboardViewModel.class);

        AnalyticsUtility.sendScreen(getApplication(), "SessionDetailsActivity");

        //Retrieving the bundle broadcasted from the Sessions Page or the Status Fragment
        Bundle bundle = getIntent().getExtras();

        // With no extras there is no session to show, so no pager is built and the screen leaves
        // at once.
        if (bundle != null) {
            mSessionCardBundle = bundle;
            // A missing key reads as 0 or false, so extras without the set-up flag send the
            // session to the admin screen.
            mSessionID = bundle.getInt(getString(R.string.session_card_sessionId));
            mSessionType = bundle.getInt(getString(R.string.session_card_session_type));
            mIsSetup = bundle.getBoolean(getString(R.string.session_card_is_setup));
            mSessionTitle = bundle.getString(getString(R.string.session_card_title));
            mIsFromSessionsPage = bundle.getBoolean(getString(R.string.session_card_is_from_card), false);

            // In this branch pager stays null until onActivityResult reports the session as set
            // up.
            if (!mIsSetup) {
                goToSessionAdmin();
                LoggingUtility.write("Going to admin for session not set up, id #" + mSessionID);
            } else {
                initSessionPageViewer(bundle);
                LoggingUtility.write("Retrieving session #" + mSessionID);
            }
        } else {
            goBackToSessionsScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mSessionTitle = null;
        mSessionPagerAdapter = null;

        sessionDetailsViewModel = null;

        // The bundle is cleared as well as dropped, and it is the same object the fragments got as
        // arguments. A screen recreated after a rotation gets those fragments back, so then it is
        // only dropped.
        if (mSessionCardBundle != null) {
            if (!isChangingConfigurations()) {
                mSessionCardBundle.clear();
            }
            mSessionCardBundle = null;
        }

        // Detaching the adapter and removing the pages drops the pager's hold on the page
        // fragments and views.
        if (pager != null) {
            pager.setAdapter(null);
            pager.removeAllViews();
            pager = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result with no data changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // There are no request codes
            if (data != null) {
                mIsHeatmapsLoaded = false;

                // A missing flag counts as not set up, which sends a later save or pitch result
                // back to the sessions screen.
                mIsSetup = data.getBooleanExtra(getString(R.string.session_card_is_setup), false);

                // pager is null only when onCreate sent the session to the admin screen. It is
                // built here once, and a save result below replaces its adapter with one that uses
                // the returned type.
                if (pager == null && mIsSetup) {
                    initSessionPageViewer(mSessionCardBundle);
                }

                // The action decides what follows; 0, from a missing extra, matches no branch.
                int action = data.getIntExtra(getString(R.string.session_admin_action_type), 0);

                if (action == SAVE_SESSION_ACTION) {
                    mSessionType = data.getIntExtra(getString(R.string.session_card_session_type), 0);
                    int sessionActivityId = data.getIntExtra(getString(R.string.session_card_activity_id), 0);
                    int gameSplitId = data.getIntExtra(getString(R.string.session_card_game_split_id), 0);
                    mSessionTitle = data.getStringExtra(getString(R.string.session_card_title));
                    long sessionDate = data.getLongExtra(getString(R.string.session_card_date), 0L);
                    long sessionEndTime = data.getLongExtra(getString(R.string.session_card_end_time), 0L);

                    // This writes into the screen's copy of the intent bundle so the new adapter's
                    // fragments get the updated title, type, ids and times.
                    if (mIsSetup) {
                        mSessionCardBundle.putInt(getString(R.string.session_card_session_type), mSessionType);
                        mSessionCardBundle.putInt(getString(R.string.session_card_activity_id), sessionActivityId);
                        mSessionCardBundle.putInt(getString(R.string.session_card_game_split_id), gameSplitId);
                        mSessionCardBundle.putBoolean(getString(R.string.session_card_is_setup), mIsSetup);
                        mSessionCardBundle.putString(getString(R.string.session_card_title), mSessionTitle);
                        mSessionCardBundle.putLong(getString(R.string.session_card_date), sessionDate);
                        mSessionCardBundle.putLong((getString(R.string.session_card_end_time)), sessionEndTime);
                        // The intent keeps them too, so a recreated screen (after a rotation) reads
                        // the session as set up and does not send it to the admin screen again.
                        getIntent().replaceExtras(mSessionCardBundle);

                        // A new adapter is needed because the page count depends on the type: a
                        // type that changes from training to GAME goes from 2 to 3 pages.
                        // setupTopBar then redraws the new title and colour.
                        mSessionPagerAdapter = new SessionPagerAdapter(getSupportFragmentManager(), mSessionType, mSessionCardBundle);
                        pager.setAdapter(mSessionPagerAdapter);
                        // Navigation Bar
                        setupTopBar();
                    } else {
                        goBackToSessionsScreen();
                    }

                } else if (action == DELETE_SESSION_ACTION) {

                    goBackToSessionsScreen();
                }
                else if (action == PITCH_CHANGED) {
                    if (mIsSetup) {
                        mSessionPagerAdapter = new SessionPagerAdapter(getSupportFragmentManager(), mSessionType, mSessionCardBundle);
                        pager.setAdapter(mSessionPagerAdapter);
                    } else {
                        goBackToSessionsScreen();
                    }
                }

            }
        } else if (resultCode == Activity.RESULT_CANCELED) {

            // A cancelled admin screen for a session that was never set up leaves nothing to show;
            // a set-up session stays on this screen.
            if (!mIsSetup) {
                goBackToSessionsScreen();
            }

        }
    }

    /**
     * Called from onCreate and from the top bar's admin action. Offline, it only shows the
     * warning, and onActivityResult never runs for it. The request code is 0, which
     * onActivityResult does not check.
     */
    private void goToSessionAdmin() {
        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext()))
            showOfflineWarning();
        else {
            Bundle bundle = new Bundle();
            bundle.putInt(getApplicationContext().getString(R.string.session_card_sessionId), mSessionID);
            bundle.putBoolean(getString(R.string.session_card_is_setup), mIsSetup);
            GenericUtility.ChangeActivityForResult(SessionDetailsActivity.this, SessionAdminActivity.class, bundle, 0);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This also runs when onCreate has opened the admin screen or started leaving, so the top
        // bar is built from the title in the extras whatever the outcome.
        setupTopBar();
        checkForSurvey();
    }

    //region Public Methods

    @Override
    public void onBackPressed() {
        // While the offline warning shows, back closes it; the next back leaves the screen.
        if (isShowingOfflineWarning()) {
            removeOfflineWarning();
        } else {
            goBackToSessionsScreen();
        }
    }

    /**
     * Once set, selecting the second page no longer shows the loading overlay, and any overlay now
     * showing is hidden.
     */
    public void setHeatmapsLoaded() {
        mIsHeatmapsLoaded = true;
        AnimationUtility.displayLoadingOverlay(SessionDetailsActivity.this, View.GONE, 1.0f, 0);
    }

    //endregion

    //region Private Methods

    private void goBackToSessionsScreen() {
        // Coming from the sessions page, that page is still below this one, so finishing returns
        // to it. Otherwise SessionsActivity is started in a cleared task, making it the only
        // screen, before this one finishes.
        if (mIsFromSessionsPage)
            finish();
        else {
            GenericUtility.ChangeActivity(getApplicationContext(),
                    SessionsActivity.class, null,
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        }
    }

    private void setupTopBar() {
        int trainingColor = ContextCompat.getColor(getApplicationContext(),R.color.session_card_training);
        int topColor = trainingColor;
        GameType gameType = GameType.getTypeFromInt(mSessionType);
        // Only a type that maps to GameType.GAME gets the game colour; every other value keeps the
        // training colour.
        if( gameType == GameType.GAME ) {
            topColor = ContextCompat.getColor(getApplicationContext(),R.color.session_card_game);
        }
        setTopBarForSessionDetails(
                mSessionTitle,
                topColor,
                this::goBackToSessionsScreen,
                this::goToSessionAdmin,
                mIsNavigationBarSetup
                );
        mIsNavigationBarSetup = true;
    }

    /**
     * canShowAgain is true when the survey was closed without answers and false when the user
     * chose never to show it again.
     */
    final void setSurveySkipped(boolean canShowAgain) {
        this.dashboardViewModel.setSurveySkipped(canShowAgain).observe(this, result -> Log.d("Surveys", "Setting Skipped"));
    }

    private void checkForSurvey() {
        // The observer is bound to this activity's lifecycle, and only the first survey in the
        // returned array is shown; null or empty shows nothing.
        this.sessionDetailsViewModel.getSessionSurvey(mSessionID).observe(this, new Observer<SurveyResponse[]>() {
            @Override
            public void onChanged(@Nullable SurveyResponse[] surveyResponses) {
                if (surveyResponses != null && surveyResponses.length > 0) {
                    SurveyResponse surveyResponse = surveyResponses[0];
                    SurveyModal surveyModal = new SurveyModal(SessionDetailsActivity.this, surveyResponse, new SurveyModal.ISurveyListener() {
                        @Override
                        public void onCancelSurvey(boolean submitted_answers, boolean neverShowAgain) {
                            // Closing after submitting records nothing. Closing without answers
                            // records a skip that allows showing it again, unless neverShowAgain
                            // is set, since onNeverShowAgainPressed records that choice with
                            // false.
                            if (!submitted_answers) {
                                AnalyticsUtility.reportUnixTimestamp(SessionDetailsActivity.this.getApplication(), "Surveys", "Survey closed");
                                if (!neverShowAgain) {
                                    setSurveySkipped(true);
                                }
                            }
                        }

                        @Override
                        public void onSetSurveyAnswers(SurveyResponse completed_survey) {
                            setSurveyAnswers(completed_survey);

                            AnalyticsUtility.reportUnixTimestamp(SessionDetailsActivity.this.getApplication(), "Surveys", "Survey " + completed_survey.surveyKey + " Submitted");
                        }

                        @Override
                        public void onNeverShowAgainPressed() {
                            AnalyticsUtility.reportUnixTimestamp(SessionDetailsActivity.this.getApplication(), "Surveys", "Survey never show again selected");
                            setSurveySkipped(false);
                        }

                    });

                    surveyModal.show();
                }
            }
        });
    }


    final void setSurveyAnswers(SurveyResponse completed_survey) {
        // Saves the answers against this session's id and logs whether the save succeeded.
        this.dashboardViewModel.saveSurveyAnswers(completed_survey.surveyID, -1, this.mSessionID, completed_survey.questions).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean completed) {
                if (completed.equals(true)) {
                    Log.d("Surveys", "Survey answers saved");
                } else {
                    Log.e("Surveys", "Survey answers could not be saved");
                }
            }
        });
    }

    private void initSessionPageViewer(Bundle bundle) {

        // ViewPager and its adapters use support library fragments, so use getSupportFragmentManager
        pager = findViewById(R.id.session_viewpager);
        mSessionPagerAdapter = new SessionPagerAdapter(getSupportFragmentManager(), mSessionType, bundle);

        // With a limit of 3 and at most 3 pages, every page stays attached while swiping, so the
        // adapter's fragment references stay set during normal paging.
        pager.setOffscreenPageLimit(SessionPagerAdapter.GAME_PAGES);

        pager.setAdapter(mSessionPagerAdapter);
        pager.setPageMargin((int) getResources().getDimension(R.dimen._18sdp));
        pager.setClipToPadding(false);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On the second page, close the smart coach and show loading until the heatmaps arrive
                if (position == 1) {

                    if (mSessionPagerAdapter != null && mSessionPagerAdapter.sessionDetailOneFragment != null) {
                        mSessionPagerAdapter.sessionDetailOneFragment.closeSmartCoachIfNeeded();

                        // The overlay shows only when neither this activity's flag nor the second
                        // fragment reports its data as loaded.
                        if (!mIsHeatmapsLoaded) {
                            if (!mSessionPagerAdapter.sessionDetailTwoFragment.isDataLoaded())
                                displayLoading();
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tablayout = findViewById(R.id.session_tab_layout);
        // Passing true makes the tabs follow adapter changes, so replacing the adapter after a
        // save updates the tab count. getPageTitle returns an empty string, so the tabs carry no
        // text.
        tablayout.setupWithViewPager(pager, true);
    }

    /**
     * Does nothing before the pager is built or after onDestroy drops it.
     */
    public void setPagingEnabled(boolean enabled){
        if( pager != null )
            pager.setPagingEnabled(enabled);
    }

    private void displayLoading() {
        AnimationUtility.displayLoadingOverlay(SessionDetailsActivity.this,
                View.VISIBLE, 0.5f, 300);
    }

    /**
     * Being static, the adapter holds no reference to the activity, only to the shared Bundle and
     * the fragments it created.
     */
    private static class SessionPagerAdapter extends FragmentPagerAdapter {

        private static int GAME_PAGES = 3;
        private static int TRAINING_PAGES = 2;

        private int sessionType;
        private Bundle sessionCardBundle;

        SessionPagerAdapter(FragmentManager fragmentManager, int sessionType, Bundle bundle) {
            super(fragmentManager);
            this.sessionType = sessionType;
            sessionCardBundle = bundle;

        }

        @Override
        public int getCount() {
            if(GameType.getTypeFromInt(sessionType) == GameType.GAME) {
                return GAME_PAGES;
            }
            else {
                return TRAINING_PAGES;
            }
        }

        /**
         * These hold the latest fragment created for each position, so the activity's page
         * listener can reach the first and second pages; destroyItem clears them.
         */
        SessionDetailOneFragment sessionDetailOneFragment;
        SessionDetailTwoFragment sessionDetailTwoFragment;
        SessionDetailThreeFragment sessionDetailThreeFragment;

        @Override
        public Fragment getItem(int position) {
            // Every fragment gets the same Bundle object as its arguments, so values written into
            // it after a save reach fragments created afterwards. A position above 2 returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = sessionDetailOneFragment = new SessionDetailOneFragment();
                    break;
                case 1:

                    fragment = sessionDetailTwoFragment = new SessionDetailTwoFragment();
                    break;
                case 2:
                    fragment = sessionDetailThreeFragment = new SessionDetailThreeFragment();
                    break;

            }
            if (fragment != null) {
                fragment.setArguments(sessionCardBundle);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the matching field keeps the activity from calling into a fragment whose
            // page has been removed.
            super.destroyItem(container, position, object);

            // Drop references to destroyed fragments
            switch (position) {
                case 0:
                    sessionDetailOneFragment = null;
                    break;
                case 1:
                    sessionDetailTwoFragment = null;
                    break;
                case 2:
                    sessionDetailThreeFragment = null;

                    break;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    }

    //endregion

}
