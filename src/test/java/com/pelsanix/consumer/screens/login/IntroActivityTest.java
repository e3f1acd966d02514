package com.pelsanix.consumer.screens.login;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.screens.season.MainActivity;
import com.pelsanix.consumer.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Launch with a stored account (no account: AppStartTest). */
public class IntroActivityTest extends JobTest {

    /** The stand-in knows the player only by the stored token: reaching the season screen means it was sent. */
    @Test
    public void storedAccountLogsInWithItsTokenAndOpensTheSeason() throws Exception {
        // The player is stored on the device before launch, so the intro screen takes the
        // stored-account path.
        signedInPlayer("sam@example.com", "secret1");
        follow(launch(IntroActivity.class), MainActivity.class);
    }

    @Test
    public void aFailedServerLookupAfterTheTokenLoginOpensTheWelcomeScreen() throws Exception {
        signedInPlayer("sam@example.com", "secret1");
        // The screen is only created, not started. This leaves room to stop the server after the
        // token login but before the lookup that follows it.
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).create();
        // The token login's answer (the app names the user to its crash reporter) waits for the screen to start:
        // the server goes before the lookup that follows it.
        waitUntil("the token login", () -> ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(log -> log.msg.startsWith("user id")));
        BackendStub.stop();
        follow(intro.start().resume().get(), WelcomeActivity.class);
    }

    @Test
    public void offlineWithAStoredPlayerGoesStraightIn() throws Exception {
        signedInPlayer("sam@example.com", "secret1");
        BackendStub.stop();
        // With no network as well as no server, the stored player still gets in even though no
        // call can succeed.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        follow(launch(IntroActivity.class), MainActivity.class);
    }
}
