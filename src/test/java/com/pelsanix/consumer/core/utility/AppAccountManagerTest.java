package com.pelsanix.consumer.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Saves a user through one AppAccountManager, then checks through fresh instances that the values
 * survive and that removing the account clears them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppAccountManagerTest {

    /** The signed-in user is kept in Android's AccountManager: a new instance (app restart) sees it until logout. */
    @Test
    public void userKeptAcrossRestartUntilLogout() {
        // The two trailing flags get different values so that the getters below would catch them
        // read crossed over.
        new AppAccountManager(RuntimeEnvironment.getApplication())
                .saveUser("player@example.org", "AAAAAA", "tok-1", 7, 42, false, true);

        AppAccountManager restarted = new AppAccountManager(RuntimeEnvironment.getApplication());
        assertTrue(restarted.userExists());
        assertEquals("player@example.org", restarted.getEmail());
        assertEquals("tok-1", restarted.getToken());
        assertEquals(7, restarted.getUserId());
        assertEquals(42, restarted.getPlayerId());
        assertTrue(restarted.getIsTeam());
        assertFalse(restarted.getIsExternalLogin());

        assertTrue(restarted.removeUserAccount());
        // After removal a new instance finds no user: the token reads null and the user ID 0.
        AppAccountManager afterLogout = new AppAccountManager(RuntimeEnvironment.getApplication());
        assertFalse(afterLogout.userExists());
        assertNull(afterLogout.getToken());
        assertEquals(0, afterLogout.getUserId());
    }
}
