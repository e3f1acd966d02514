/*
 * Shows the sync registration screen with cancel and scan buttons, and reports a screen view to
 * analytics when created. Cancel returns to MainActivity, while scan opens SyncActivity. Both
 * navigations use the new-task and clear-task flags, so the old task, this screen included, is
 * removed and back does not return here.
 */
package com.pelsanix.consumer.screens.sync;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.pelsanix.consumer.BaseLocaleActivity;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.screens.season.MainActivity;

/**
 * implementation of activity to support use as part of sync registration process for new pods
 */
public class SyncRegistrationActivity extends BaseLocaleActivity {

    private Button mSyncButton;
    private Button mCancelButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The base class must set up before the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_registration);
        AnalyticsUtility.sendScreen(getApplication(), "SyncRegistrationActivity");

        // The buttons exist only after setContentView, so these lookups must stay below it.
        mCancelButton = findViewById(R.id.regSyncCancelButton);
        mSyncButton = findViewById(R.id.regSyncScanButton);

        // cancel
        mCancelButton.setOnClickListener(view -> GenericUtility.ChangeActivity(getApplicationContext(), MainActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // scan
        mSyncButton.setOnClickListener(view -> {

            final Intent intent = new Intent(getApplicationContext(), SyncActivity.class);
            final Bundle syncFragParams = new Bundle();
            syncFragParams.putBoolean("pairMode", true);
            syncFragParams.putBoolean("firstTimeUser", true);
            intent.putExtra("pairMode", true);
            intent.putExtra("firstTimeUser", true);
            // SyncActivity gets pairMode and firstTimeUser, both true, from syncFragParams passed
            // here.
            GenericUtility.ChangeActivity(getApplicationContext(), SyncActivity.class, syncFragParams, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        });

        // set styles
        mCancelButton.setBackground(DrawableUtility.getRoundedButton(getApplicationContext(), R.id.redButton));
        // Styling comes after the listeners and does not affect them.
        mSyncButton.setBackground(DrawableUtility.getRoundedButton(getApplicationContext(), R.id.blueButton));
    }
}
