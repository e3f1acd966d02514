/*
 * Checks the season dashboard against data put on the backend directly: a signed-in player,
 * sessions uploaded from PodStandIn's recordings, session details, a profile image and survey
 * state. Each test launches MainActivity, waits for its asynchronous loads, then checks counts,
 * the recent-games strip, the charts, the tutorial overlay or the Playr offer dialog. Afterwards
 * the server is queried again to confirm what the screen's actions sent back.
 */
package com.pelsanix.consumer.screens.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.PlayrAdModal;
import com.pelsanix.consumer.stubs.pod.PodStandIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends JobTest {

    @Test
    public void showsTheSeasonFromUploadedSessions() throws Exception {
        // The sign-in reply's session token is used for every direct server call below.
        String token = signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString();
        MainActivity empty = launch(MainActivity.class);
        // With nothing uploaded the screen shows the no-sessions label; it is finished before data
        // is added, so the next launch loads afresh.
        waitUntil("no sessions label", () -> empty.findViewById(R.id.seasonNoSessionsLabel).getVisibility() == View.VISIBLE);
        empty.finish();

        // An 8 by 8 PNG sent as a data URI becomes the profile image; its width is what identifies
        // it in the avatar check at the end.
        call("ProfileManager.php", "setProfileImage", jsonOf("encodedImage", "data:image/png;base64," + png(8)), token);
        PodStandIn pod = PodStandIn.start();
        // Three sessions are uploaded; only 7 and 8 are then given sessionType 1, so the dashboard
        // counts two games and one training session, number 9.
        int won = uploadSession(token, pod.deviceId, 7, pod.snapshots.get(7), pod.sessionFile(7));
        int lost = uploadSession(token, pod.deviceId, 8, pod.snapshots.get(8), pod.sessionFile(8));
        uploadSession(token, pod.deviceId, 9, pod.snapshots.get(9), pod.sessionFile(9));
        // resultType 0 on session 7 and 2 on session 8 are expected to show as a win and a loss in
        // the strip.
        call("SessionGroupsService.php", "setSessionDetails", jsonOf("sessionID", won, "sessionType", 1, "resultType", 0, "sessionTitle", "Cup"), token);
        call("SessionGroupsService.php", "setSessionDetails", jsonOf("sessionID", lost, "sessionType", 1, "resultType", 2, "sessionTitle", "League"), token);

        MainActivity season = launch(MainActivity.class);
        TextView games = season.findViewById(R.id.txtGameCount);
        waitUntil("counts", () -> games.getText().length() > 0);
        assertEquals("2 " + season.getString(R.string.season_games), games.getText().toString());
        assertEquals("1 " + season.getString(R.string.season_training), ((TextView) season.findViewById(R.id.txtTrainingCount)).getText().toString());
        TextView distance = season.findViewById(R.id.distanceLabel);
        waitUntil("personal bests", () -> distance.getText().length() > 0);
        // Grouping commas are stripped so a value such as 1,234.5 still parses.
        assertTrue(Double.parseDouble(distance.getText().toString().replace(",", "")) > 0);
        assertEquals("km", ((TextView) season.findViewById(R.id.distanceMetricLabel)).getText().toString());

        // Ten blocks, the newest game right-most: session 8 (lost) was recorded after session 7 (won).
        LinearLayout strip = season.findViewById(R.id.lastGamesList);
        // The strip has ten blocks; with two games only the last two are coloured, and the rest,
        // such as block 0, show the no-game colour.
        assertEquals(10, strip.getChildCount());
        assertEquals(ContextCompat.getColor(season, R.color.seasonGameLoss), colour(strip.getChildAt(9)));
        assertEquals(ContextCompat.getColor(season, R.color.seasonGameWin), colour(strip.getChildAt(8)));
        assertEquals(ContextCompat.getColor(season, R.color.seasonGameNone), colour(strip.getChildAt(0)));

        ViewPager charts = season.findViewById(R.id.chartContainer);
        waitUntil("charts", () -> charts.getAdapter() != null);
        assertEquals(4, charts.getAdapter().getCount());
        // instantiateItem builds the first chart page directly, without scrolling the pager.
        BarChart chart = (BarChart) charts.getAdapter().instantiateItem(charts, 0);
        assertTrue(chart.getAxisLeft().getLimitLines().get(0).getLabel(), chart.getAxisLeft().getLimitLines().get(0).getLabel().startsWith("MAX: "));
        BarDataSet bars = chart.getData().getDataSets().get(0);
        // Three bars for the three sessions; bar 0 has the game colour and bar 2 the training
        // colour of session 9.
        assertEquals(3, bars.getEntries().size());
        assertEquals(ContextCompat.getColor(season, R.color.session_card_game), bars.getColor(0));
        assertEquals(ContextCompat.getColor(season, R.color.session_card_training), bars.getColor(2));
        assertEquals(View.GONE, season.findViewById(R.id.seasonNoSessionsLabel).getVisibility());
        ImageView avatar = season.findViewById(R.id.season_profileImage);
        // Picasso batches its results on a 200 ms delay of the (paused) clock.
        waitUntil("avatar", () -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); return avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8; });
    }

    @Test
    public void showsTheTutorialOnTheFirstVisitOnlyAndFromTheHelpIcon() throws Exception {
        signedInPlayer("sam@example.com", "secret1");
        MainActivity first = launch(MainActivity.class);
        View overlay = first.findViewById(R.id.helpOverlay);
        waitUntil("tutorial", () -> overlay.getVisibility() == View.VISIBLE);
        ImageView page = first.findViewById(R.id.helpImageView);
        // Nine tutorial pages are shown in order, page n being the mipmap tutorial_intro_n; the
        // ninth Next hides the overlay.
        for (int n = 1; n <= 9; n++) {
            assertEquals(first.getResources().getIdentifier("tutorial_intro_" + n, "mipmap", first.getPackageName()),
                    shadowOf(page.getDrawable()).getCreatedFromResId());
            first.findViewById(R.id.helpNextButton).performClick();
        }
        assertEquals(View.GONE, overlay.getVisibility());
        first.finish();

        // On the second launch the overlay stays hidden until the help icon is tapped, and the
        // close button hides it again.
        MainActivity again = launch(MainActivity.class);
        View help = again.findViewById(R.id.helpOverlay);
        TextView games = again.findViewById(R.id.txtGameCount);
        waitUntil("dashboard", () -> games.getText().length() > 0);
        Thread.sleep(1000); // the doTutorial answer, sent with the others
        idle();
        assertEquals(View.GONE, help.getVisibility());
        again.findViewById(R.id.toggleHelp).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        again.findViewById(R.id.helpCloseButton).performClick();
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void offersPlayrOnceTheSurveyIsSkippedAndOpensItsLink() throws Exception {
        String token = signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString();
        PodStandIn pod = PodStandIn.start();
        uploadSession(token, pod.deviceId, 7, pod.snapshots.get(7), pod.sessionFile(7));
        call("NPSSurveyService.php", "setSurveySkipped", jsonOf("canShowAgain", false), token); // an earlier visit's "never show again"

        MainActivity season = launch(MainActivity.class);
        // With a session uploaded and the survey skipped without a repeat, the launch shows the
        // PlayrAdModal.
        waitUntil("offer", () -> ShadowDialog.getLatestDialog() instanceof PlayrAdModal);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("TRACK EVERY GAME", ((TextView) offer.findViewById(R.id.playrAdTitleTextView)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the button ignores taps in the first 2 s after boot
        // The done button sends a view intent for the store link and reports the click, after
        // which the server no longer allows the offer.
        offer.findViewById(R.id.playrAdDoneButton).performClick();
        Intent browser = shadowOf(season).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.playr", browser.getDataString());
        waitUntil("click recorded", () -> !offerAllowed(token));
        // The no-thanks text closes the dialog.
        offer.findViewById(R.id.playrAdNoThanksTextView).performClick();
        assertFalse(offer.isShowing());
    }

    /**
     * Wraps the checked call in an AssertionError so it can run inside a waitUntil lambda.
     */
    private static boolean offerAllowed(String token) {
        try {
            return call("PlayrAdService.php", "canShowPlayrAd", jsonOf("deviceModel", "robolectric"), token).getAsJsonObject().get("canShow").getAsBoolean();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Encodes a new, all-black square of the given size as base64 PNG text for a data URI.
     */
    private static String png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /**
     * Block colours are read from ColorDrawable backgrounds; any other background type fails the
     * cast.
     */
    private static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
