package com.pelsanix.consumer.screens.leagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.league.LeaguePlayerData;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;
import com.pelsanix.consumer.stubs.pod.PodStandIn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The leagues screen (drawer LEAGUES): world season and month leagues, team of the week, friends league, friend requests. */
public class LeaguesActivityTest extends JobTest {

    private PodStandIn pod;

    @Test
    public void worldLeaguesRankPlayersWithRankChangesAndPinTheOwnRow() throws Exception {
        pod = PodStandIn.start();
        // A week ago Ann led Bob; Bob's sessions since put him ahead. Sam has one session, his first.
        upload(player("ann@example.com", "Ann", 2), "A", 8, 10);
        String bob = player("bob@example.com", "Bob", 3);
        upload(bob, "B", 9, 10);
        upload(bob, "B", 7, 0);
        upload(bob, "B", 8, 0);
        upload(signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString(), "S", 9, 0);

        LeaguesActivity leagues = openLeagues();
        View season = page(leagues, 0).getView(), month = page(leagues, 1).getView();
        ListView table = season.findViewById(R.id.worldLeagueListView);
        waitUntil("season table", () -> table.getAdapter() != null && table.getAdapter().getCount() == 3);
        assertRow(leagues, table, 0, "Bob P", R.mipmap.ic_chevron_up);
        assertRow(leagues, table, 1, "Ann P", R.mipmap.ic_chevron_down);
        assertRow(leagues, table, 2, "Sam P", R.drawable.ic_dash);
        View own = season.findViewById(R.id.currentPlayerCell);
        assertEquals(View.VISIBLE, own.getVisibility());
        assertEquals("3", text(own, R.id.rankLabel));
        assertEquals("Sam P", text(own, R.id.nameLabel));
        waitUntil("percentiles", () -> text(season, R.id.leaguesDistancePercentileLabel).equals("33%"));
        assertTrue(text(season, R.id.worldLeagueCoachMessage), text(season, R.id.worldLeagueCoachMessage).contains("distance"));

        // The sprints tab ranks by sprint count and shows its own coach text.
        season.findViewById(R.id.leagueSprintsTab).performClick();
        assertEquals("#", text(season.findViewById(R.id.worldLeagueHeader), R.id.headerMetricLabel));
        assertTrue(text(season, R.id.worldLeagueCoachMessage).contains("sprints"));

        ListView monthTable = month.findViewById(R.id.worldLeagueListView);
        waitUntil("month table", () -> monthTable.getAdapter() != null && monthTable.getAdapter().getCount() == 3);
        waitUntil("month percentiles", () -> text(month, R.id.leaguesDistancePercentileLabel).equals("33%"));
    }

    /** Registers a player with a position (2 defender, 3 midfielder, 4 attacker); returns the session token. */
    private static String player(String email, String firstName, int positionID) throws Exception {
        String token = registerPlayer(email, "secret1", firstName, "Player", true).get("sessionToken").getAsString();
        call("ProfileManager.php", "setProfileData", jsonOf("positionID", positionID), token);
        return token;
    }

    /** Uploads one of the pod stand-in's sessions from the player's own pod, moved the given days earlier. */
    private void upload(String token, String podSuffix, int session, int daysEarlier) throws Exception {
        ByteBuffer snapshot = ByteBuffer.wrap(pod.snapshots.get(session).clone()).order(ByteOrder.LITTLE_ENDIAN);
        snapshot.putInt(14, snapshot.getInt(14) - daysEarlier * 864000); // start in tenths of a second
        uploadSession(token, pod.deviceId + podSuffix, session, snapshot.array(), pod.sessionFile(session));
    }

    /** Opens the leagues from the drawer of the sessions screen. */
    private static LeaguesActivity openLeagues() {
        SessionsActivity sessions = launch(SessionsActivity.class);
        ListView menu = sessions.findViewById(R.id.navList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (text(item, R.id.menuItemLabel).equals(sessions.getString(R.string.menu_leagues).toUpperCase())) menu.performItemClick(item, i, i);
        }
        return follow(sessions, LeaguesActivity.class);
    }

    private static Fragment page(LeaguesActivity leagues, int position) {
        waitUntil("page " + position, () -> fragment(leagues, position) != null && fragment(leagues, position).getView() != null);
        return fragment(leagues, position);
    }

    private static Fragment fragment(LeaguesActivity leagues, int position) {
        return leagues.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.leagues_viewpager + ":" + position);
    }

    private static void assertRow(LeaguesActivity leagues, ListView table, int position, String name, int rankIcon) {
        ListAdapter rows = table.getAdapter();
        View row = rows.getView(position, null, table);
        assertEquals(String.valueOf(position + 1), text(row, R.id.rankLabel));
        assertEquals(name, text(row, R.id.nameLabel));
        assertEquals(rankIcon, shadowOf(((ImageView) row.findViewById(R.id.rankImage)).getDrawable()).getCreatedFromResId());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
