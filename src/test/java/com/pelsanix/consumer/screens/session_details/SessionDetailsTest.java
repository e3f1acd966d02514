/*
 * Walks through the three pages of a game's details screen and checks the Smart Coach thumb, which
 * is stored on the server and shown again on reopening. Robolectric does not run the heat-map
 * page, so the test fires the page-finished and script callbacks of each WebView itself. It then
 * checks the script the app hands to HeatMap.html. The session is set up on the server as a game
 * before the list is opened, so the details screen opens straight onto its pages. tap gives a
 * WebView its parent's size before touching its middle. find collects every WebView under a view,
 * and feedback reads the stored Smart Coach feedback as raw JSON text.
 */
package com.pelsanix.consumer.screens.session_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.sessions.SessionCardResponse;
import com.pelsanix.consumer.screens.sessions.SessionCardsAdapter;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;
import com.pelsanix.consumer.stubs.pod.PodStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SessionDetailsTest extends JobTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void showsGamePagesHeatMapsAndKeepsSmartCoachFeedback() throws Exception {
        String token = signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString();
        PodStandIn pod = PodStandIn.start();
        int id = uploadSession(token, pod.deviceId, 8, pod.snapshots.get(8), pod.sessionFile(8));
        // A titled game session counts as set up, so opening it shows the game pages.
        call("SessionGroupsService.php", "setSessionDetails", jsonOf("sessionID", id, "sessionType", 1, "resultType", 0, "sessionTitle", "League game"), token);
        SessionsActivity sessions = launch(SessionsActivity.class);
        SessionDetailsActivity details = open(sessions);

        // Page 1: score, metrics with percentages; the Smart Coach thumb is sent.
        TextView distance = details.findViewById(R.id.distanceProgressLabel);
        waitUntil("metrics", () -> distance.getText().toString().endsWith("%"));
        assertTrue(((TextView) details.findViewById(R.id.distanceLabel)).getText().length() > 0);
        details.findViewById(R.id.sessionDetailsThumbUp).performClick();
        // The server's feedback is checked as raw JSON text containing the liked flag set to true.
        waitUntil("feedback stored", () -> feedback(id, token).contains("\"liked\":true"));

        // Page 2: a heat map per half, handed to HeatMap.html, and the five-minute charts.
        List<WebView> maps = new ArrayList<>();
        // Each check clears and re-collects the WebViews, so pages built later are counted; two
        // are expected, one per half.
        waitUntil("heat map pages", () -> { maps.clear(); find(details.findViewById(R.id.session_viewpager), maps); return maps.size() == 2; });
        // Robolectric loads no pages, so each map's page-finished callback is fired by hand with
        // the URL it was given.
        for (WebView map : maps) shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        waitUntil("heat maps", () -> maps.stream().allMatch(m -> shadowOf(m).getLastEvaluatedJavascript() != null));
        String script = shadowOf(maps.get(0)).getLastEvaluatedJavascript();
        // The script must call loadHeatMapData with two integers, a decimal and an array of points
        // that carry x and value.
        assertTrue(script, script.matches("(?s)loadHeatMapData\\(\\d+, \\d+, [0-9.]+, \\[\\{\"x\":.*\"value\":.*\\]\\);?"));
        assertEquals("file:///android_asset/HeatMap.html", shadowOf(maps.get(0)).getLastLoadedUrl());
        // Each script's result callback is fired with null so that the app can continue past the
        // heat maps.
        for (WebView map : maps) shadowOf(map).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        // A tap on a heat map (once both halves' sprints are in) switches both to the sprint arrows.
        ((ViewPager) details.findViewById(R.id.session_viewpager)).setCurrentItem(1, false);
        // tap always returns true, so the tap is repeated on each check until the second map is
        // hidden.
        waitUntil("sprint arrows", () -> tap(details, maps.get(0)) && maps.get(1).getVisibility() == View.INVISIBLE);
        assertEquals(details.getString(R.string.session_details_map_type_sprints),
                ((TextView) details.findViewById(R.id.pitchSelectionLabel)).getText().toString());
        ViewPager charts = details.findViewById(R.id.fiveMinuteChartContainer);
        // A set adapter with at least one page shows that the five-minute charts were built.
        waitUntil("five-minute charts", () -> charts.getAdapter() != null && charts.getAdapter().getCount() > 0);

        // Page 3: first half against second half.
        TextView firstHalf = details.findViewById(R.id.firstDistanceLabel);
        waitUntil("halves", () -> firstHalf.getText().length() > 0);
        assertTrue(((TextView) details.findViewById(R.id.secondDistanceLabel)).getText().length() > 0);

        // Reopened, the thumb shows the feedback given.
        details.finish();
        // The finished screen is replaced by a fresh one, so the thumb state must come from the
        // stored feedback.
        SessionDetailsActivity again = open(sessions);
        TextView thumb = again.findViewById(R.id.sessionDetailsThumbUp);
        waitUntil("feedback shown", () -> thumb.getText().toString().equals(again.getString(R.string.fa_thumbs_up)));
    }

    private static SessionDetailsActivity open(SessionsActivity sessions) {
        StickyListHeadersListView list = sessions.findViewById(R.id.cardsList);
        waitUntil("cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((SessionCardsAdapter) list.getAdapter()).getView(0, null, list).performClick();
        return follow(sessions, SessionDetailsActivity.class);
    }

    /**
     * Taps the middle of the view through the window. Robolectric's WebView has no provider to take its frame (it stays
     * 0x0): it is given its container's size first, as on a phone.
     */
    private static boolean tap(Activity activity, View view) {
        // The WebView stays 0x0 under Robolectric, so its right and bottom edges are set to the
        // parent's size to give it a frame.
        ReflectionHelpers.setField(view, "mRight", ((View) view.getParent()).getWidth());
        ReflectionHelpers.setField(view, "mBottom", ((View) view.getParent()).getHeight());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a 360 × 200 view at (0, 100) is tapped at (180, 200).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // DOWN and UP are sent 50 ms apart at the same point, so the touch reads as a tap and not
        // a drag.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    private static String feedback(int id, String token) {
        try {
            // The result is turned into its JSON text so the caller can search it for a field.
            return call("SmartCoachService.php", "getFeedback", jsonOf("sessionID", id), token).toString();
        } catch (Exception e) {
            // A failed call becomes an AssertionError, so it fails the test inside the waiting
            // condition.
            throw new AssertionError(e);
        }
    }

    /**
     * Collects WebViews depth first in child order; the search does not look inside a WebView.
     */
    private static void find(View view, List<WebView> out) {
        if (view instanceof WebView) out.add((WebView) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), out);
    }
}
