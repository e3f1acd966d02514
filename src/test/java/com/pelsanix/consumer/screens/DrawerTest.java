package com.pelsanix.consumer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.screens.leagues.LeaguesActivity;
import com.pelsanix.consumer.screens.season.MainActivity;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;
import com.pelsanix.consumer.screens.settings.SettingsActivity;
import com.pelsanix.consumer.screens.sync.SyncActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs in a player, has a second player send them a friend request, and opens the season screen
 * to check its drawer. The LEAGUES row must show a dot while the request waits, and each of the
 * five rows must start its own screen, checked through the intents Robolectric records.
 */
public class DrawerTest extends JobTest {

    @Test
    public void eachItemOpensItsScreenAndLeaguesShowsAWaitingFriendRequest() throws Exception {
        JsonObject me = signedInPlayer("sam@example.com", "secret1");
        String friend = registerPlayer("alex@example.com", "secret2", "Alex", "Friend", true).get("sessionToken").getAsString();
        // The request goes from the friend's token to the signed-in player's user ID.
        call("FriendshipService.php", "sendFriendRequest", jsonOf("userID", me.get("userID").getAsInt()), friend);

        MainActivity season = launch(MainActivity.class);
        ListView menu = season.findViewById(R.id.navList);
        // The dot appears only once the drawer has loaded the waiting request, so the test polls
        // for it.
        waitUntil("leagues dot", () -> row(menu, 2).findViewById(R.id.menuItemImageView).getVisibility() == View.VISIBLE);
        assertEquals(season.getString(R.string.menu_leagues).toUpperCase(), ((TextView) row(menu, 2).findViewById(R.id.menuItemLabel)).getText().toString());
        assertEquals(View.GONE, row(menu, 1).findViewById(R.id.menuItemImageView).getVisibility());

        Class<?>[] screens = {MainActivity.class, SessionsActivity.class, LeaguesActivity.class, SettingsActivity.class, SyncActivity.class};
        assertEquals(screens.length, menu.getAdapter().getCount());
        // Runs from the last row back, so row 0, the screen already shown, is clicked last.
        for (int i = screens.length - 1; i >= 0; i--) {
            menu.performItemClick(row(menu, i), i, i);
            // Takes the next recorded intent off Robolectric's queue, so each click is matched to
            // the screen it started.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // SEASON is the screen shown: it is finished and started afresh.
        assertTrue(season.isFinishing());
    }

    private static View row(ListView menu, int position) {
        // A null convert view builds a fresh row, showing the adapter's state at the moment of the
        // call.
        return menu.getAdapter().getView(position, null, menu);
    }
}
