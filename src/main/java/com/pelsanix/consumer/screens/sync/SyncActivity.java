/*
 * Reads the mode from the intent, gets a SyncViewModel and renders every state it publishes
 * through showState. showState resets the widgets, then sets the label, button text and click
 * action through show(). Retry buttons, returns from system screens and a granted location
 * permission all go through connect(). ReadyToSync leads to startTransfer, which observes progress
 * while the state is Syncing. Done pairs the sorted snapshots with the server ids by index to
 * build cards.
 */
package com.pelsanix.consumer.screens.sync;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.GameResult;
import com.pelsanix.consumer.core.enumeration.MenuItem;
import com.pelsanix.consumer.core.models.Snapshot;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.screens.BaseActivity;
import com.pelsanix.consumer.screens.season.MainActivity;
import com.pelsanix.consumer.screens.session_details.SessionDetailsActivity;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Pairs a pod to the account (extra pairMode) or syncs the paired pod's new sessions, showing each
 * SyncViewState with the action it allows; synced sessions are shown as cards.
 */
public class SyncActivity extends BaseActivity {

    /**
     * onRequestPermissionsResult only reconnects for this request code.
     */
    private static final int REQUEST_LOCATION = 71;

    private SyncViewModel syncViewModel;
    private boolean pairMode;
    /**
     * Decides whether finishing pairing restarts the app at MainActivity or just returns RESULT_OK
     * to the caller.
     */
    private boolean firstTimeUser;

    private TextView mStatusLabel;
    private ProgressBar mProgressBar;
    private Button mActionButton;
    private LinearLayout mCardsContainer;

    /**
     * The title goes through the application context because an activity's own resources are not
     * available while it is being constructed.
     */
    public SyncActivity() {
        super(PelsaNixApplication.getAppContext().getString(R.string.menu_sync), MenuItem.Sync);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        AnalyticsUtility.sendScreen(getApplication(), "SyncActivity");

        // A missing extra means false, so a plain start syncs rather than pairs.
        pairMode = getIntent().getBooleanExtra("pairMode", false);
        firstTimeUser = getIntent().getBooleanExtra("firstTimeUser", false);

        mStatusLabel = findViewById(R.id.syncStatusLabel);
        mProgressBar = findViewById(R.id.syncProgressBar);
        mActionButton = findViewById(R.id.syncActionButton);
        mCardsContainer = findViewById(R.id.syncedSessionsContainer);

        // The view model survives configuration changes. Observing with this activity as the
        // lifecycle owner ties showState's updates to the activity's lifecycle.
        syncViewModel = ViewModelProviders.of(this, new SyncViewModelFactory()).get(SyncViewModel.class);
        syncViewModel.syncViewState().observe(this, this::showState);

        // A recreated screen keeps the view model and whatever it is doing.
        if (savedInstanceState == null) {
            syncViewModel.connectPod(pairMode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        syncViewModel = null;
        mStatusLabel = null;
        mProgressBar = null;
        mActionButton = null;
        mCardsContainer = null;
    }

    /**
     * Each call first resets the shared widgets (button shown and enabled, bar hidden and
     * indeterminate), so a case only sets what differs. For example, the determinate bar from a
     * transfer does not carry into the next state.
     */
    private void showState(SyncViewState state) {
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        mActionButton.setVisibility(View.VISIBLE);
        mActionButton.setEnabled(true);

        switch (state) {
            case BluetoothRequired:
                // If this state is still current when the activity restarts, onRestart retries.
                show(R.string.sync_status_bluetooth_required, R.string.sync_button_turn_on_bluetooth,
                        () -> startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)));
                break;
            case LocationRequired:
                show(R.string.sync_status_location_required, R.string.sync_button_turn_on_location, () -> {
                    // When the view model reports location services ready, the runtime permission
                    // is requested, with the answer handled in onRequestPermissionsResult.
                    // Otherwise the system location settings open.
                    if (syncViewModel.isLocationServicesReady()) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
                    } else {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                break;
            case DeviceRegistered:
                show(R.string.sync_status_registered, R.string.sync_button_continue, () -> {
                    // A first-time user starts a fresh task at MainActivity, which clears the back
                    // stack. NEW_TASK is also needed because the start goes through the
                    // application context.
                    if (firstTimeUser) {
                        GenericUtility.ChangeActivity(getApplicationContext(), MainActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                break;
            case AlreadyRegistered:
                show(R.string.sync_status_already_registered, R.string.sync_button_try_again, this::connect);
                break;
            case ReadyToSync:
                // The number of snapshots held picks the text. For example, 3 gives the plural
                // form with 3 filled in, while 0 offers only Done.
                int newSessions = syncViewModel.getSnapshots().size();
                if (newSessions == 0) {
                    show(R.string.sync_status_no_new_sessions, R.string.sync_button_done, this::finish);
                } else {
                    show(getResources().getQuantityString(R.plurals.sync_status_ready, newSessions, newSessions), R.string.sync_button_sync, this::startTransfer);
                }
                break;
            case Syncing:
                // The label starts at 0 percent; startTransfer's observer then updates it and the
                // bar.
                mStatusLabel.setText(getString(R.string.sync_status_syncing, 0));
                mProgressBar.setVisibility(View.VISIBLE);
                mActionButton.setVisibility(View.GONE);
                break;
            case Done:
                show(R.string.sync_status_done, R.string.sync_button_view_sessions,
                        () -> GenericUtility.ChangeActivity(this, SessionsActivity.class));
                // Done also lists what was uploaded as cards under the status.
                showSyncedSessions();
                break;
            case ConnectionError:
                show(R.string.sync_status_connection_error, R.string.sync_button_try_again, this::connect);
                break;
            case Retry:
            // All three states offer the same retry through connect.
            case ScanTimeout:
            case NotReady:
                show(R.string.sync_status_retry, R.string.sync_button_try_again, this::connect);
                break;
            default:
                // Initializing, Scanning, Refresh: looking for or talking to the pod.
                mStatusLabel.setText(pairMode ? R.string.sync_status_searching_pair : R.string.sync_status_searching);
                mProgressBar.setVisibility(View.VISIBLE);
                mActionButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * This overload takes a string resource; the other takes already formatted text, such as the
     * plural in ReadyToSync.
     */
    private void show(int status, int button, Runnable action) {
        show(getString(status), button, action);
    }

    private void show(CharSequence status, int button, Runnable action) {
        mStatusLabel.setText(status);
        mActionButton.setText(button);
        // Replaces the previous listener, so the button only runs the current state's action.
        mActionButton.setOnClickListener(v -> action.run());
    }

    /**
     * Removes cards from an earlier sync, then reconnects in the same mode the screen started
     * with.
     */
    private void connect() {
        mCardsContainer.removeAllViews();
        syncViewModel.connectPod(pairMode);
    }

    private void startTransfer() {
        // Each call subscribes a new observer. Values are ignored once the view model has left
        // Syncing, so a late update cannot overwrite the Done or error screen.
        syncViewModel.startSessionTransfer().observe(this, progress -> {
            if (progress != null && syncViewModel.getCurrentViewState() == SyncViewState.Syncing) {
                mProgressBar.setIndeterminate(false);
                // Progress is capped at 100, so a reported 104 shows as 100 on both the bar and
                // the label.
                mProgressBar.setProgress(Math.min(progress, 100));
                mStatusLabel.setText(getString(R.string.sync_status_syncing, Math.min(progress, 100)));
            }
        });
    }

    /**
     * Sessions are uploaded in the order of PodPeripheral.getSnapshots (oldest first), so the
     * snapshots sorted that way pair up with the server ids in syncedSessions.
     */
    private void showSyncedSessions() {
        // Sorting a copy leaves the view model's list as it is.
        List<Snapshot> uploaded = new ArrayList<>(syncViewModel.getSnapshots());
        Collections.sort(uploaded);
        // After this reversal of Snapshot's natural order, index i must be the i-th uploaded
        // session.
        Collections.reverse(uploaded);
        mCardsContainer.removeAllViews();
        // The loop stops at the shorter list, so a snapshot without a server id, or an id without
        // a snapshot, gets no card.
        for (int i = 0; i < uploaded.size() && i < syncViewModel.syncedSessions.size(); i++) {
            Snapshot snapshot = uploaded.get(i);
            int sessionId = syncViewModel.syncedSessions.get(i);
            long start = snapshot.getSessionDate().getTime();
            // Distance is divided by 1000, so 5234 shows "5.23 km". Speed times 0.036 turns cm/s
            // into km/h, so 1000 gives "36.0 km/h". Locale.UK keeps the decimal point. The end
            // time adds BleDuration as seconds: 3600 ends one hour after start.
            SessionCardFragment card = SessionCardFragment.createSessionCard(this, sessionId, snapshot.PowerPlays(),
                    snapshot.getSessionDate(),
                    String.format(Locale.UK, "%.2f km", snapshot.TotalDistance() / 1000.0),
                    // top speed is in cm/s
                    String.format(Locale.UK, "%.1f km/h", snapshot.TopSpeed() * 0.036),
                    GameResult.NONE, start, start + snapshot.BleDuration() * 1000L);
            // commitNow adds the fragment synchronously, so its view already exists when the click
            // listener is set.
            getSupportFragmentManager().beginTransaction().add(R.id.syncedSessionsContainer, card).commitNow();
            card.getView().setOnClickListener(v -> openSession(sessionId));
        }
    }

    /**
     * A newly synced session is not set up yet, so the details screen sends the user to set it up.
     */
    private void openSession(int sessionId) {
        Bundle bundle = new Bundle();
        // The keys come from string resources that the details screen is expected to read back.
        bundle.putInt(getString(R.string.session_card_sessionId), sessionId);
        bundle.putBoolean(getString(R.string.session_card_is_setup), false);
        bundle.putBoolean(getString(R.string.session_card_is_from_card), false);
        GenericUtility.ChangeActivity(this, SessionDetailsActivity.class, bundle);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the Bluetooth or location settings: try again with what was switched on.
        SyncViewState state = syncViewModel.getCurrentViewState();
        // Only the two states that send the user to system screens trigger a retry; a running sync
        // or a result screen is left alone.
        if (state == SyncViewState.BluetoothRequired || state == SyncViewState.LocationRequired) {
            connect();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission, fine location, is checked. An empty result or a
        // denial leaves LocationRequired on screen for another tap.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            connect();
        }
    }
}
