/*
 * Signs a player in, seeds a session cookie and lets Settings fill the response cache. It then
 * logs out from Settings and checks that the account, the cookies and the cached answer are all
 * gone. Finally it checks that a fresh IntroActivity goes straight to WelcomeActivity.
 */
package com.pelsanix.consumer.screens.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.PtekCacheManager;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.login.IntroActivity;
import com.pelsanix.consumer.screens.login.WelcomeActivity;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogoutTest extends JobTest {

    @Test
    public void logOutClearsTheAccountCookiesAndCacheAndTheNextLaunchWelcomes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedInPlayer("sam@example.com", "secret1");
        RetrofitUtility.setCookies(app, new HashSet<>(List.of("PHPSESSID=abc; path=/")));
        SettingsActivity settings = launch(SettingsActivity.class);
        // The cache key is the JSON body of the units request that Settings makes while loading;
        // waiting for it proves the cache holds an entry before logout is tested.
        String cached = "{\"method\":\"getUserMetricUnits\",\"parameters\":{\"method\":\"getUserMetricUnits\"}}";
        waitUntil("a cached answer", () -> PtekCacheManager.read(cached, null) != null);

        settings.findViewById(R.id.settingLogoutLabel).performClick();
        follow(settings, WelcomeActivity.class);
        assertFalse(new AppAccountManager(app).userExists());
        assertTrue(RetrofitUtility.getCookies(app).isEmpty());
        assertNull(PtekCacheManager.read(cached, null));

        // With no account left, launching the intro screen again must forward to the welcome
        // screen instead of entering the app.
        follow(launch(IntroActivity.class), WelcomeActivity.class);
    }
}
