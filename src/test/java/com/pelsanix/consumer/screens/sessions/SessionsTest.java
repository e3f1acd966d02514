/*
 * Checks the session list against sessions uploaded from PodStandIn. Cards are grouped under month
 * headers, and a card's header colour follows whether its session has been set up. A pull to
 * refresh picks up details changed on the server, and tapping a card that is not set up leads from
 * its details to SessionAdminActivity. The two helpers find a card by session ID and read its
 * header colour, so the assertions hold whatever order the adapter gives the cards.
 */
package com.pelsanix.consumer.screens.sessions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.sessions.SessionCardResponse;
import com.pelsanix.consumer.screens.session_admin.SessionAdminActivity;
import com.pelsanix.consumer.screens.session_details.SessionDetailsActivity;
import com.pelsanix.consumer.stubs.pod.PodStandIn;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SessionsTest extends JobTest {

    @Test
    public void listsCardsUnderMonthsAndOpensSetUpFirst() throws Exception {
        String token = signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString();
        PodStandIn pod = PodStandIn.start();
        // Only session 7's server ID is kept, because it is the one set up later; sessions 8 and 9
        // stay untouched so that one of them can be opened as a card that is not set up.
        int first = uploadSession(token, pod.deviceId, 7, pod.snapshots.get(7), pod.sessionFile(7));
        for (int n : new int[]{8, 9}) uploadSession(token, pod.deviceId, n, pod.snapshots.get(n), pod.sessionFile(n));
        SessionsActivity sessions = launch(SessionsActivity.class);
        StickyListHeadersListView list = sessions.findViewById(R.id.cardsList);
        waitUntil("cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        SessionCardsAdapter cards = (SessionCardsAdapter) list.getAdapter();
        // The expected header is built from the first card's own start time with an English month
        // name, so the check does not depend on when the sessions were recorded.
        String month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date(((SessionCardResponse) cards.getItem(0)).startTime));
        assertEquals(month, ((TextView) cards.getHeaderView(0, null, list).findViewById(R.id.sessionsHeaderLabel)).getText());
        int card = position(cards, first);
        // A freshly uploaded session has no type yet, so its card header takes the unknown colour.
        assertEquals(ContextCompat.getColor(sessions, R.color.session_card_unknown), headerColour(cards, card, list));

        // Set up on the web meanwhile: a pull to refresh shows it as a game.
        call("SessionGroupsService.php", "setSessionDetails", jsonOf("sessionID", first, "sessionType", 1, "sessionTitle", "Cup final"), token);
        sessions.onRefresh();
        // The adapter is fetched anew on each poll and the card's position is looked up again,
        // because a refresh may replace the adapter and reorder its cards.
        waitUntil("refreshed card", () -> "Cup final".equals(((SessionCardResponse) list.getAdapter().getItem(position((SessionCardsAdapter) list.getAdapter(), first))).title));
        cards = (SessionCardsAdapter) list.getAdapter();
        assertEquals(ContextCompat.getColor(sessions, R.color.session_card_game), headerColour(cards, position(cards, first), list));

        // A session not set up opens its details, which send the player to set it up first.
        int other = position(cards, first) == 0 ? 1 : 0;
        cards.getView(other, null, list).performClick();
        SessionDetailsActivity details = follow(sessions, SessionDetailsActivity.class);
        assertEquals(SessionAdminActivity.class.getName(), shadowOf(details).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Linear scan by session ID; when no card matches, it fails the test with an AssertionError
     * rather than returning a sentinel position.
     */
    private static int position(SessionCardsAdapter cards, int sessionId) {
        for (int i = 0; i < cards.getCount(); i++) if (((SessionCardResponse) cards.getItem(i)).sessionID == sessionId) return i;
        throw new AssertionError("no card for session " + sessionId);
    }

    private static int headerColour(SessionCardsAdapter cards, int position, StickyListHeadersListView list) {
        // Builds a new row view for the position and reads its header's background; the cast
        // expects the adapter to paint that header with a plain ColorDrawable.
        return ((ColorDrawable) cards.getView(position, null, list).findViewById(R.id.cardHeaderWithTitle).getBackground()).getColor();
    }
}
