/*
 * Shows the player's session cards in a sticky-header list, with swipe-to-refresh and a label for
 * when there are no sessions. onCreate obtains the view model and looks up the views, and
 * onPostCreate then runs the first fetch and wires the refresh listener. Each fetch observes a new
 * LiveData from SessionsViewModel and replaces the adapter when the response has both cards and
 * units. onRestart fetches again but updates the existing adapter in place. onDestroy clears the
 * view model, adapter and view references and detaches the adapter.
 */
package com.pelsanix.consumer.screens.sessions;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.MenuItem;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.BaseActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SessionsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private StickyListHeadersListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView mNoSessionsLabel;
    private SessionCardsAdapter adapter;
    private SessionsViewModel sessionsViewModel;

    /**
     * The title comes from the application context because the activity's own resources are not
     * attached while it is being constructed.
     */
    public SessionsActivity() {
        super(PelsaNixApplication.getAppContext().getString(R.string.menu_sessions),
                MenuItem.Sessions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions);
        // ViewModelProviders returns the same SessionsViewModel for this activity across
        // configuration changes.
        sessionsViewModel = ViewModelProviders.of(this).get(SessionsViewModel.class);

        AnalyticsUtility.sendScreen(getApplication(), "SessionsActivity");

        // Look up the views used by this screen.
        listView = findViewById(R.id.cardsList);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        mNoSessionsLabel = findViewById(R.id.sessionsNoSessionLabel);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        setPageTitle(getString(R.string.menu_sessions));

        // Runs after onCreate has found the views, because the observer writes to listView,
        // swipeRefreshLayout and mNoSessionsLabel.
        getSessionCards();
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), android.R.color.holo_blue_dark));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Observers registered with this activity as lifecycle owner are removed by LiveData on
        // destroy, so no callback should reach these nulled fields afterwards.
        sessionsViewModel = null;
        adapter = null;
        mNoSessionsLabel = null;

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.removeAllViews();
            swipeRefreshLayout = null;
        }

        if (listView != null) {
            // The adapter is detached before the list is dropped, so the list no longer refers to
            // the adapter or its context.
            listView.setAdapter(null);
            listView.removeAllViews();
            listView = null;
        }
    }

    /* Refresh list: */
    @Override
    public void onRefresh() {
        LoggingUtility.write("Refreshing session cards.");
        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Sessions", "Refreshing session cards");
        // The swipe spinner stops at once, and the loading overlay shown by getSessionCards marks
        // progress instead.
        swipeRefreshLayout.setRefreshing(false);
        getSessionCards();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Each restart observes a fresh request. Cards are only refreshed when a first fetch has
        // already created the adapter. Otherwise, and for any incomplete response, the empty label
        // stays visible, with no offline warning.
        sessionsViewModel.getSessionCards().observe(this, response -> {
            int emptyViewVisibility = View.VISIBLE;

            if (response != null && response.cards != null && response.units != null && adapter != null) {
                adapter.refreshCardsList(response.cards, response.units);
                emptyViewVisibility = response.cards.length > 0 ? View.GONE : View.VISIBLE;
            }

            mNoSessionsLabel.setVisibility(emptyViewVisibility);
        });
    }

    /**
     * Fetches the session cards and displays them in the list view using SessionCardsAdapter.
     */
    private void getSessionCards() {
        // The overlay is hidden again at the end of the observer on both the success and failure
        // paths.
        AnimationUtility.displayLoadingOverlay(this, View.VISIBLE, 0.5f, 100);
        sessionsViewModel.getSessionCards().observe(this, response -> {
            if (response != null && response.cards != null && response.units != null) {
                LoggingUtility.write("Retrieved session cards.");
                // A new adapter is built for each successful fetch and replaces whatever the list
                // held before, so onRestart then updates this instance.
                adapter = new SessionCardsAdapter(response.cards, response.units, this);
                listView.setAdapter(adapter);
                // Notify the swipe to refresh:
                swipeRefreshLayout.setRefreshing(false);
                mNoSessionsLabel.setVisibility(response.cards.length > 0 ? View.GONE : View.VISIBLE);
            } else {
                // A null response or one missing cards or units shows the empty label. The warning
                // is added only when offline mode is on.
                mNoSessionsLabel.setVisibility(View.VISIBLE);
                if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
                    showOfflineWarning(PelsaNixApplication.getAppContext().getString(R.string.warning_data_not_download),
                            PelsaNixApplication.getAppContext().getString(R.string.warning_online_to_download_action), false);
                }
            }
            AnimationUtility.displayLoadingOverlay(this, View.GONE, 0.5f, 0);
        });
    }


}
