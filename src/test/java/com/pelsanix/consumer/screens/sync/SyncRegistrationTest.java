/*
 * Checks both exits of the post-sign-up sync prompt: Scan starts SyncActivity in pairing mode, and
 * Cancel then opens MainActivity with a cleared task.
 */
package com.pelsanix.consumer.screens.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.screens.season.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The prompt after sign-up (J7); what "Scan" leads to is PodJobsTest's. */
public class SyncRegistrationTest extends JobTest {

    @Test
    public void cancelOpensTheSeasonAndScanOpensPairing() throws Exception {
        signedInPlayer("new@example.com", "secret1");
        SyncRegistrationActivity prompt = launch(SyncRegistrationActivity.class);
        prompt.findViewById(R.id.regSyncScanButton).performClick();
        // Robolectric records started activities rather than running them, so this takes the
        // intent that the Scan click queued.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), scan.getComponent().getClassName());
        // With false as the default, an intent that lacks the extra also fails here.
        assertTrue(scan.getBooleanExtra("pairMode", false));

        prompt.findViewById(R.id.regSyncCancelButton).performClick();
        MainActivity season = follow(prompt, MainActivity.class);
        // Masking keeps only the CLEAR_TASK bit, so any other flags on the intent don't affect the
        // result.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, season.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
