package com.pelsanix.consumer.screens.leagues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;
import com.pelsanix.consumer.stub.BackendStub;
import com.pelsanix.consumer.stubs.pod.PodStandIn;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The leagues screen (drawer LEAGUES): world season and month leagues, team of the week, friends league, friend requests. */
public class LeaguesActivityTest extends JobTest {

    /** A 1 x 1 PNG, as a profile photo. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * Set by each test before upload, which takes its snapshots, session files and device ID from
     * it.
     */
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
        // Sam uploads last and is the signed-in player, whose row is pinned below the table.
        upload(signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString(), "S", 9, 0);

        LeaguesActivity leagues = openLeagues(false);
        View season = page(leagues, 0).getView(), month = page(leagues, 1).getView();
        ListView table = season.findViewById(R.id.worldLeagueListView);
        // The count check keeps the row assertions from running on a half-filled adapter.
        waitUntil("season table", () -> table.getAdapter() != null && table.getAdapter().getCount() == 3);
        // Rank icons compare each player with the earlier standing: up for Bob, down for Ann, and
        // a dash for Sam, who has no earlier rank.
        assertRow(table, 0, "Bob P", R.mipmap.ic_chevron_up);
        assertRow(table, 1, "Ann P", R.mipmap.ic_chevron_down);
        assertRow(table, 2, "Sam P", R.drawable.ic_dash);
        View own = season.findViewById(R.id.currentPlayerCell);
        assertEquals(View.VISIBLE, own.getVisibility());
        // The pinned cell repeats Sam's place in the table, 3 of 3.
        assertEquals("3", text(own, R.id.rankLabel));
        assertEquals("Sam P", text(own, R.id.nameLabel));
        // The percentile label is waited for on its own rather than assumed filled along with the
        // table.
        waitUntil("percentiles", () -> text(season, R.id.leaguesDistancePercentileLabel).equals("33%"));
        // The coach text is passed as the failure message, so a failing run shows what it said.
        assertTrue(text(season, R.id.worldLeagueCoachMessage), text(season, R.id.worldLeagueCoachMessage).contains("distance"));

        // The sprints tab shows counts and its own coach text.
        season.findViewById(R.id.leagueSprintsTab).performClick();
        // The header's metric label reads # for sprint counts.
        assertEquals("#", text(season.findViewById(R.id.worldLeagueHeader), R.id.headerMetricLabel));
        assertTrue(text(season, R.id.worldLeagueCoachMessage).contains("sprints"));

        ListView monthTable = month.findViewById(R.id.worldLeagueListView);
        // The month page loads its own table and percentiles, awaited the same way as the season
        // page.
        waitUntil("month table", () -> monthTable.getAdapter() != null && monthTable.getAdapter().getCount() == 3);
        waitUntil("month percentiles", () -> text(month, R.id.leaguesDistancePercentileLabel).equals("33%"));
    }

    @Test
    public void aTabPickedBeforeTheTableArrivesGetsItsOwnTable() throws Exception {
        pod = PodStandIn.start();
        String sam = signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString();
        upload(sam, "S", 9, 0);
        // The expected sprint count is read straight from the league data (leagueType 1) with
        // Sam's token, so the screen is compared with the server.
        int sprints = call("LeagueManager.php", "getLeagueData", jsonOf("leagueType", 1), sam).getAsJsonObject()
                .getAsJsonObject("playerData").getAsJsonObject("sprints").get("score").getAsInt();

        // The stand-in answers no call while its store is held: the tab is tapped before the table arrives.
        Field store = BackendStub.class.getDeclaredField("db");
        store.setAccessible(true);
        LeaguesActivity leagues;
        synchronized (store.get(null)) {
            leagues = launch(LeaguesActivity.class);
            // fragment, unlike page, does not wait, so the tap happens at once while the store is
            // still held.
            fragment(leagues, 0).getView().findViewById(R.id.leagueSprintsTab).performClick();
        }
        View season = fragment(leagues, 0).getView();
        ListView table = season.findViewById(R.id.worldLeagueListView);
        // Once the lock is released the table arrives and must follow the tab picked before it
        // came.
        waitUntil("season table", () -> table.getAdapter() != null);
        // Row 0 is Sam, the only player, so his row and the pinned cell must both show the sprint
        // count.
        assertEquals(String.valueOf(sprints), text(table.getAdapter().getView(0, null, table), R.id.metricLabel));
        assertEquals(String.valueOf(sprints), text(season.findViewById(R.id.currentPlayerCell), R.id.metricLabel));
    }

    @Test
    public void teamOfTheWeekLaysTheWeeksBestOnThePitchByPosition() throws Exception {
        pod = PodStandIn.start();
        String ann = player("ann@example.com", "Ann", 4);
        // The photo is sent as a data URI holding the 1 x 1 PNG.
        call("ProfileManager.php", "setProfileImage", jsonOf("encodedImage", "data:image/png;base64," + PNG), ann);
        upload(ann, "A", 8, 0);
        upload(player("bob@example.com", "Bob", 3), "B", 9, 0);
        upload(player("cat@example.com", "Cat", 2), "C", 7, 0);
        upload(player("dan@example.com", "Dan", 2), "D", 8, 10); // not in the last seven days
        signedInPlayer("sam@example.com", "secret1");

        LeaguesActivity leagues = launch(LeaguesActivity.class);
        ((ViewPager) leagues.findViewById(R.id.leagues_viewpager)).setCurrentItem(2);
        ViewGroup pitch = page(leagues, 2).getView().findViewById(R.id.totwContainer);
        // The pitch fills in the background, so the wait covers both the line count and the third
        // line's four cards.
        waitUntil("three lines of cards", () -> pitch.getChildCount() == 3 && ((ViewGroup) pitch.getChildAt(2)).getChildCount() == 4);
        // The first line has two slots: Ann, the only attacker, and an empty one whose name label
        // is gone.
        assertEquals(2, ((ViewGroup) pitch.getChildAt(0)).getChildCount());
        assertCard(pitch, 0, 0, "Ann P");
        assertCard(pitch, 0, 1, null);
        assertCard(pitch, 1, 0, "Bob P");
        // Cat is the week's only defender, since Dan's older session keeps him off, so the second
        // defender slot is empty.
        assertCard(pitch, 2, 0, "Cat P");
        assertCard(pitch, 2, 1, null);
        // Its drawable is awaited below: an intrinsic width of 1 matches the uploaded 1 x 1 image.
        ImageView annPhoto = ((ViewGroup) pitch.getChildAt(0)).getChildAt(0).findViewById(R.id.totwCardImage);
        // Ann's card shows her 1 x 1 photo, cut to a circle.
        waitUntil("Ann's photo", () -> annPhoto.getDrawable() != null && annPhoto.getDrawable().getIntrinsicWidth() == 1);
    }

    @Test
    public void teamOfTheWeekKeepsOneSetOfCardsWhenTheScreenIsMadeAgain() throws Exception {
        pod = PodStandIn.start();
        upload(player("ann@example.com", "Ann", 4), "A", 8, 0);
        signedInPlayer("sam@example.com", "secret1");

        ActivityController<LeaguesActivity> screen = Robolectric.buildActivity(LeaguesActivity.class).setup();
        // Waits for the first set of cards, so the recreate has cards to carry over.
        waitUntil("cards", () -> ((ViewGroup) page(screen.get(), 2).getView().findViewById(R.id.totwContainer)).getChildCount() == 3);
        screen.recreate(); // as on turning the phone
        // screen.get() now returns the new activity; the pitch is looked up there again, as views
        // from before belong to the old one.
        ViewGroup pitch = page(screen.get(), 2).getView().findViewById(R.id.totwContainer);
        waitUntil("cards again", () -> pitch.getChildCount() == 3);
        // The ten cards on the pitch are the only ones kept: none is left from before with no line to go in.
        List<Fragment> cards = new ArrayList<>(screen.get().getSupportFragmentManager().getFragments());
        // Cards may sit in the activity's fragment manager or in the page's child manager, so both
        // are gathered.
        cards.addAll(page(screen.get(), 2).getChildFragmentManager().getFragments());
        cards.removeIf(card -> !(card instanceof PlayerCardFragment));
        // Ten is the full pitch: two cards in the first line, four in the third, and so four in
        // the second.
        assertEquals(10, cards.size());
    }

    @Test
    public void friendsLeagueSearchesSendsARequestAndRemovesAFriend() throws Exception {
        pod = PodStandIn.start();
        String ann = player("ann@example.com", "Ann", 4);
        upload(ann, "A", 8, 0);
        upload(player("bob@example.com", "Bob", 3), "B", 9, 0);
        JsonObject sam = signedInPlayer("sam@example.com", "secret1");
        String token = sam.get("sessionToken").getAsString();
        upload(token, "S", 7, 0);
        // Ann and Sam are friends before the screen opens; Bob is not, so he can be found and
        // asked.
        befriend(ann, sam);

        LeaguesActivity leagues = launch(LeaguesActivity.class);
        ((ViewPager) leagues.findViewById(R.id.leagues_viewpager)).setCurrentItem(3);
        View friends = page(leagues, 3).getView();
        ListView table = friends.findViewById(R.id.friendsListView);
        // Two rows, Ann then Sam; Bob, not a friend, is absent.
        waitUntil("friends league", () -> table.getAdapter() != null && table.getAdapter().getCount() == 2);
        assertEquals("Ann P", text(table.getAdapter().getView(0, null, table), R.id.nameLabel));
        assertEquals("Sam P", text(table.getAdapter().getView(1, null, table), R.id.nameLabel));

        // One letter does not search; two do.
        SearchView search = friends.findViewById(R.id.friendsSearchView);
        ListView found = friends.findViewById(R.id.searchFriendsListView);
        // setQuery with submit false only changes the text, so the search runs from the
        // text-change path.
        search.setQuery("b", false);
        assertEquals(View.INVISIBLE, found.getVisibility());
        search.setQuery("bo", false);
        waitUntil("Bob found", () -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
        View bob = found.getAdapter().getView(0, null, found);
        assertEquals("Bob P", text(bob, R.id.playerNameLabel));
        // Tapping the status icon sends the request; the toast confirms it and the results list
        // closes.
        bob.findViewById(R.id.friendRequestStatusImage).performClick();
        waitUntil("request sent", () -> leagues.getString(R.string.leagues_friend_request_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, found.getVisibility());
        search.setQuery("bob", false);
        // Searching again shows Bob with the pending icon, matched by the resource its drawable
        // was created from.
        waitUntil("pending icon", () -> found.getVisibility() == View.VISIBLE && shadowOf(((ImageView) found.getAdapter().getView(0, null, found)
                .findViewById(R.id.friendRequestStatusImage)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_add_player_pending);
        // Back closes the search before the screen.
        leagues.onBackPressed();
        assertEquals(View.INVISIBLE, found.getVisibility());
        assertFalse(leagues.isFinishing());

        // Removing Ann asks first.
        table.getAdapter().getView(0, null, table).findViewById(R.id.deleteFriendImage).performClick();
        // Ann is removed only once the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("Ann removed", () -> table.getAdapter().getCount() == 1 && leagues.getString(R.string.leagues_friend_removed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sam P", text(table.getAdapter().getView(0, null, table), R.id.nameLabel));
    }

    @Test
    public void friendsLeagueReportsNoRequestOrRemovalThatFailed() throws Exception {
        pod = PodStandIn.start();
        String ann = player("ann@example.com", "Ann", 4);
        upload(ann, "A", 8, 0);
        player("bob@example.com", "Bob", 3);
        JsonObject sam = signedInPlayer("sam@example.com", "secret1");
        upload(sam.get("sessionToken").getAsString(), "S", 7, 0);
        befriend(ann, sam);

        LeaguesActivity leagues = launch(LeaguesActivity.class);
        View friends = page(leagues, 3).getView();
        ListView table = friends.findViewById(R.id.friendsListView), found = friends.findViewById(R.id.searchFriendsListView);
        waitUntil("friends league", () -> table.getAdapter() != null && table.getAdapter().getCount() == 2);
        ((SearchView) friends.findViewById(R.id.friendsSearchView)).setQuery("bo", false);
        waitUntil("Bob found", () -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);

        // From here both the request to Bob and Ann's removal fail.
        BackendStub.stop(); // the server can no longer be reached
        found.getAdapter().getView(0, null, found).findViewById(R.id.friendRequestStatusImage).performClick();
        table.getAdapter().getView(0, null, table).findViewById(R.id.deleteFriendImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sleep gives both failed calls time to come back, and idle then runs what they posted
        // to the main thread.
        Thread.sleep(1000); // both calls fail
        idle();
        // No toast at all: neither the request-sent nor the friend-removed message appears for a
        // failed call.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void friendRequestsShowOverTheLeaguesToAcceptOrDelete() throws Exception {
        pod = PodStandIn.start();
        String bob = player("bob@example.com", "Bob", 3), cat = player("cat@example.com", "Cat", 2);
        upload(bob, "B", 8, 0);
        upload(cat, "C", 9, 0);
        JsonObject sam = signedInPlayer("sam@example.com", "secret1");
        upload(sam.get("sessionToken").getAsString(), "S", 7, 0);
        call("FriendshipService.php", "sendFriendRequest", jsonOf("userID", sam.get("userID").getAsInt()), bob);
        // Bob and Cat both ask Sam, and neither request is answered before the screen opens.
        call("FriendshipService.php", "sendFriendRequest", jsonOf("userID", sam.get("userID").getAsInt()), cat);

        // Opened from the sessions drawer, which must show the dot for the two waiting requests.
        LeaguesActivity leagues = openLeagues(true);
        ListView requests = leagues.findViewById(R.id.friendRequestsListView);
        // The overlay lists both requests while the drawer dot stays on.
        waitUntil("requests", () -> leagues.findViewById(R.id.friendRequestsOverlay).getVisibility() == View.VISIBLE && requests.getAdapter().getCount() == 2 && dot(leagues));
        // Both rows are built before either tap; the Cat row is tapped after Bob's acceptance has
        // changed the list.
        View fromBob = requests.getAdapter().getView(0, null, requests), fromCat = requests.getAdapter().getView(1, null, requests);
        assertEquals("Bob P", text(fromBob, R.id.requestPlayerNameLabel));
        // The meta line joins nationality and position; Bob's position 3 reads Midfielder.
        assertEquals("British, Midfielder", text(fromBob, R.id.requestPlayerMetaLabel));
        assertEquals("Cat P", text(fromCat, R.id.requestPlayerNameLabel));

        fromBob.findViewById(R.id.requestAcceptButton).performClick();
        ListView table = page(leagues, 3).getView().findViewById(R.id.friendsListView);
        // Accepting puts Bob in the friends league on page 3, above Sam.
        waitUntil("Bob in the friends league", () -> table.getAdapter() != null && table.getAdapter().getCount() == 2);
        assertEquals("Bob P", text(table.getAdapter().getView(0, null, table), R.id.nameLabel));
        fromCat.findViewById(R.id.requestDeleteButton).performClick();
        // With no request left, the overlay is gone and the drawer dot is off.
        waitUntil("overlay and drawer dot gone", () -> leagues.findViewById(R.id.friendRequestsOverlay).getVisibility() == View.GONE && !dot(leagues));
        // The server keeps no notification for Sam: one request was accepted and one deleted.
        assertEquals(0, requestsOf(sam).size());
    }

    /** Ann asks and Sam accepts: friends before the test's visit. */
    private static void befriend(String token, JsonObject sam) throws Exception {
        // Ann's request returns its notificationID, which Sam confirms with his own token.
        int note = call("FriendshipService.php", "sendFriendRequest", jsonOf("userID", sam.get("userID").getAsInt()), token)
                .getAsJsonObject().get("notificationID").getAsInt();
        call("NotificationService.php", "performed", jsonOf("notificationID", note, "confirmed", true), sam.get("sessionToken").getAsString());
    }

    private static JsonArray requestsOf(JsonObject player) throws Exception {
        // Reads the notifications waiting for the player, with the player's own token.
        return call("NotificationService.php", "getNotifications", jsonOf("userID", player.get("userID").getAsInt()),
                player.get("sessionToken").getAsString()).getAsJsonObject().getAsJsonArray("notifications");
    }

    private static void assertCard(ViewGroup pitch, int line, int slot, String name) {
        TextView label = ((ViewGroup) pitch.getChildAt(line)).getChildAt(slot).findViewById(R.id.totwCardName);
        // A null name means an empty slot, whose name label is GONE.
        assertEquals(name == null ? View.GONE : View.VISIBLE, label.getVisibility());
        if (name != null) assertEquals(name, label.getText().toString());
    }

    /** Registers a player with a position (2 defender, 3 midfielder, 4 attacker); returns the session token. */
    private static String player(String email, String firstName, int positionID) throws Exception {
        // The last name Player is what the tables show as the initial P, as in "Ann P".
        String token = registerPlayer(email, "secret1", firstName, "Player", true).get("sessionToken").getAsString();
        call("ProfileManager.php", "setProfileData", jsonOf("positionID", positionID), token);
        return token;
    }

    /** Uploads one of the pod stand-in's sessions from the player's own pod, moved the given days earlier. */
    private void upload(String token, String podSuffix, int session, int daysEarlier) throws Exception {
        ByteBuffer snapshot = ByteBuffer.wrap(pod.snapshots.get(session).clone()).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 14 is the start field; a day is 864000 tenths, so 10 days takes 8,640,000 off.
        snapshot.putInt(14, snapshot.getInt(14) - daysEarlier * 864000); // start in tenths of a second
        uploadSession(token, pod.deviceId + podSuffix, session, snapshot.array(), pod.sessionFile(session));
    }

    /** Opens the leagues from the drawer of the sessions screen, whose LEAGUES item shows a dot when friend requests wait. */
    private static LeaguesActivity openLeagues(boolean dot) {
        SessionsActivity sessions = launch(SessionsActivity.class);
        ListView menu = sessions.findViewById(R.id.navList);
        // Waiting for the expected dot also waits for the drawer to finish loading before the tap.
        waitUntil("drawer dot " + dot, () -> dot(sessions) == dot);
        int item = leaguesItem(menu);
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        return follow(sessions, LeaguesActivity.class);
    }

    private static boolean dot(Activity screen) {
        ListView menu = screen.findViewById(R.id.navList);
        // True when the LEAGUES row's dot image is visible.
        return menu.getAdapter().getView(leaguesItem(menu), null, menu).findViewById(R.id.menuItemImageView).getVisibility() == View.VISIBLE;
    }

    private static int leaguesItem(ListView menu) {
        int item = 0;
        while (!text(menu.getAdapter().getView(item, null, menu), R.id.menuItemLabel).equalsIgnoreCase(menu.getContext().getString(R.string.menu_leagues))) item++;
        return item;
    }

    private static Fragment page(LeaguesActivity leagues, int position) {
        // A pager page exists only once the adapter has made it, so this waits for the fragment
        // and its view.
        waitUntil("page " + position, () -> fragment(leagues, position) != null && fragment(leagues, position).getView() != null);
        return fragment(leagues, position);
    }

    private static Fragment fragment(LeaguesActivity leagues, int position) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so a page is
        // found without touching the adapter.
        return leagues.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.leagues_viewpager + ":" + position);
    }

    private static void assertRow(ListView table, int position, String name, int rankIcon) {
        View row = table.getAdapter().getView(position, null, table);
        // Rank labels are 1-based: row 0 shows 1.
        assertEquals(String.valueOf(position + 1), text(row, R.id.rankLabel));
        assertEquals(name, text(row, R.id.nameLabel));
        // The rank icon is identified by the resource ID Robolectric recorded for its drawable.
        assertEquals(rankIcon, shadowOf(((ImageView) row.findViewById(R.id.rankImage)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row.findViewById(R.id.deleteFriendImage).getVisibility()); // no removing in world leagues
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
