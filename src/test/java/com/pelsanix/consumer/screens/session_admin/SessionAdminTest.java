/*
 * Covers the session set-up screen, SessionAdminActivity, as reached from a session's details. The
 * tests check its dialogs for type, result, game time and pitch; saving and deleting; failures
 * when the session is gone from the server; and placing a pitch on the map. sessionOfOnePlayer
 * signs in, uploads one pod session and fills the token and sessionId fields that later server
 * calls need, so it must run first in each test. A details screen started for result is replayed
 * into SessionAdminActivity by launching it with the captured intent. Its result is handed back
 * with receiveResult, which lets the tests check how the details screen reacts. drag and withText
 * find and touch views by screen position or by text where no id is used.
 */
package com.pelsanix.consumer.screens.session_admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.DeleteDialog;
import com.pelsanix.consumer.components.GameTimeDialog;
import com.pelsanix.consumer.core.enumeration.PitchAnchorEnum;
import com.pelsanix.consumer.core.enumeration.PitchTypeEnum;
import com.pelsanix.consumer.core.utility.HeatMapUtility;
import com.pelsanix.consumer.screens.session_details.SessionDetailViewPager;
import com.pelsanix.consumer.screens.session_details.SessionDetailsActivity;
import com.pelsanix.consumer.screens.sessions.SessionCardsAdapter;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;
import com.pelsanix.consumer.stubs.pod.PodStandIn;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SessionAdminTest extends JobTest {
    /**
     * Set by sessionOfOnePlayer and sent with every direct server call in the tests.
     */
    private String token;
    /**
     * The uploaded session's id as returned by uploadSession, used to address that session on the
     * server.
     */
    private int sessionId;

    private void sessionOfOnePlayer() throws Exception {
        token = signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString();
        PodStandIn pod = PodStandIn.start();
        // Pod snapshot 8 is uploaded, so each test starts with one session belonging to this
        // player.
        sessionId = uploadSession(token, pod.deviceId, 8, pod.snapshots.get(8), pod.sessionFile(8));
    }

    private SessionsActivity sessionsOfOnePlayer() throws Exception {
        sessionOfOnePlayer();
        return launch(SessionsActivity.class);
    }

    private static SessionDetailsActivity openCard(SessionsActivity sessions, int count) {
        StickyListHeadersListView list = sessions.findViewById(R.id.cardsList);
        // Waiting for exactly count cards also waits for the list's adapter to be attached before
        // the first card is clicked.
        waitUntil("cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        ((SessionCardsAdapter) list.getAdapter()).getView(0, null, list).performClick();
        return follow(sessions, SessionDetailsActivity.class);
    }

    @Test
    public void setsUpSessionThroughItsDialogs() throws Exception {
        SessionDetailsActivity details = openCard(sessionsOfOnePlayer(), 1);
        // Opening a session that is not set up makes the details screen start the set-up for a
        // result on its own, and that request is captured here.
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        SessionAdminActivity admin = launch(SessionAdminActivity.class, request.intent);
        pick("Game");
        pick("Draw");
        // Picking a game result leads straight to the game-time dialog; the test waits for it
        // because it is raised after the pick is handled.
        waitUntil("game time", () -> ShadowDialog.getLatestDialog() instanceof GameTimeDialog);
        Dialog gameTime = ShadowDialog.getLatestDialog();
        gameTime.findViewById(R.id.dialogFirstDurationContainer).performClick();
        pick("12");
        gameTime.findViewById(R.id.dialogDoneLabel).performClick();
        waitUntil("pitch dialog", () -> ShadowDialog.getLatestDialog() instanceof SessionAdminPitchDialog);
        // Cancelling the pitch dialog leaves the session without a pitch, which the save below
        // still accepts.
        ShadowDialog.getLatestDialog().findViewById(R.id.pitchCancelButton).performClick();
        idle();

        EditText name = admin.findViewById(R.id.adminSessionNameEditText);
        name.setText("");
        admin.findViewById(R.id.adminSaveBottomButton).performClick();
        idle();
        // An empty name is refused on the device with a toast, and the screen stays open.
        assertEquals("Error: Session Name is empty", ShadowToast.getTextOfLatestToast());
        assertFalse(admin.isFinishing());

        name.setText("Cup final");
        admin.findViewById(R.id.adminSaveBottomButton).performClick();
        // The screen finishing is taken as the sign that the save reached the server.
        waitUntil("saved", admin::isFinishing);
        JsonObject saved = call("SessionGroupsService.php", "getSessionDetails", jsonOf("sessionID", sessionId), token).getAsJsonObject();
        assertEquals(1, saved.get("sessionType").getAsInt());
        assertEquals(1, saved.get("resultType").getAsInt());
        // The 12 picked for the first half is stored in milliseconds: 12 × 60000 = 720000.
        assertEquals(12 * 60000, saved.get("firstHalfDuration").getAsLong());
        assertEquals(4, saved.getAsJsonArray("splits").size());

        // Handing the set-up result back lets the details screen rebuild for a game, which gives
        // three pages.
        shadowOf(details).receiveResult(request.intent, shadowOf(admin).getResultCode(), shadowOf(admin).getResultIntent());
        idle();
        assertEquals(3, ((SessionDetailViewPager) details.findViewById(R.id.session_viewpager)).getAdapter().getCount());
    }

    /** Set up as training, then turned: the details screen keeps the new title and does not ask for the set-up again. */
    @Test
    public void setUpSessionStaysSetUpWhenDetailsAreRecreated() throws Exception {
        SessionsActivity sessions = sessionsOfOnePlayer();
        StickyListHeadersListView list = sessions.findViewById(R.id.cardsList);
        waitUntil("cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((SessionCardsAdapter) list.getAdapter()).getView(0, null, list).performClick();
        // The details screen is built through an ActivityController so that the same activity can
        // be recreated later.
        ActivityController<SessionDetailsActivity> details = Robolectric.buildActivity(SessionDetailsActivity.class,
                shadowOf(sessions).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult request = shadowOf(details.get()).getNextStartedActivityForResult();
        SessionAdminActivity admin = launch(SessionAdminActivity.class, request.intent);
        pick("Training");
        waitUntil("pitch dialog", () -> ShadowDialog.getLatestDialog() instanceof SessionAdminPitchDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.pitchCancelButton).performClick();
        ((EditText) admin.findViewById(R.id.adminSessionNameEditText)).setText("Drills");
        admin.findViewById(R.id.adminSaveBottomButton).performClick();
        waitUntil("saved", admin::isFinishing);
        shadowOf(details.get()).receiveResult(request.intent, shadowOf(admin).getResultCode(), shadowOf(admin).getResultIntent());
        idle();

        // Clearing the started activities before recreating means any request seen afterwards can
        // only come from the recreated screen.
        shadowOf(details.get()).clearNextStartedActivities();
        details.recreate();
        idle();
        // A set-up session must not start the set-up screen again, and a training session shows
        // two pages, not the three of a game.
        assertNull(shadowOf(details.get()).getNextStartedActivityForResult());
        assertEquals(2, ((SessionDetailViewPager) details.get().findViewById(R.id.session_viewpager)).getAdapter().getCount());
        assertNotNull(withText(details.get().getWindow().getDecorView(), "Drills"));
        TextView distance = details.get().findViewById(R.id.distanceProgressLabel);
        waitUntil("metrics", () -> distance.getText().toString().endsWith("%"));
    }

    @Test
    public void deletesSessionFromItsSettings() throws Exception {
        SessionsActivity sessions = sessionsOfOnePlayer();
        // Marking the session as set up on the server first means the details screen opens without
        // asking, so the set-up comes only from the cog.
        call("SessionGroupsService.php", "setSessionDetails", jsonOf("sessionID", sessionId, "sessionType", 0, "sessionTitle", "Drills"), token);
        SessionDetailsActivity details = openCard(sessions, 1);
        // The cog of the top bar opens the set-up screen for a result.
        withText(details.getWindow().getDecorView(), details.getString(R.string.fa_cogs)).performClick();
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        SessionAdminActivity admin = launch(SessionAdminActivity.class, request.intent);
        // The delete icon first asks for confirmation in a DeleteDialog; nothing is deleted until
        // its confirm button is pressed.
        admin.findViewById(R.id.adminDeleteImageView).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteDialog);
        confirm.findViewById(R.id.dialogAdminConfirmButton).performClick();
        waitUntil("deleted", admin::isFinishing);
        shadowOf(details).receiveResult(request.intent, shadowOf(admin).getResultCode(), shadowOf(admin).getResultIntent());
        idle();
        // The result of a deletion closes the details screen, since its session no longer exists.
        assertTrue(details.isFinishing());
        // Back on the list, it reloads without the session.
        sessions.onRestart();
        // onRestart is called directly to make the list reload; the card count must fall to zero,
        // and the server must list no cards either.
        StickyListHeadersListView list = sessions.findViewById(R.id.cardsList);
        waitUntil("card gone", () -> list.getAdapter().getCount() == 0);
        assertEquals(0, call("SessionSummaryManager.php", "getSessionCards", new JsonObject(), token).getAsJsonObject().getAsJsonArray("cards").size());
    }

    /** Deleted on the web while open: a save fails and says so, with or without the session's details. */
    @Test
    public void saveOfSessionGoneFromServerFailsAndStaysOpen() throws Exception {
        SessionsActivity sessions = sessionsOfOnePlayer();
        call("SessionGroupsService.php", "setSessionDetails", jsonOf("sessionID", sessionId, "sessionType", 0, "sessionTitle", "Drills"), token);
        SessionDetailsActivity details = openCard(sessions, 1);
        View cog = withText(details.getWindow().getDecorView(), details.getString(R.string.fa_cogs));
        cog.performClick();
        SessionAdminActivity admin = launch(SessionAdminActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        EditText name = admin.findViewById(R.id.adminSessionNameEditText);
        // Waiting for the title to load ensures the screen holds the session's details before the
        // session is deleted behind it.
        waitUntil("details", () -> "Drills".contentEquals(name.getText()));
        // Deleting straight on the server leaves the open screen unaware, so the save must fail.
        call("SessionSummaryManager.php", "deleteSession", jsonOf("sessionID", sessionId), token);
        admin.findViewById(R.id.adminSaveBottomButton).performClick();
        waitUntil("save failed", () -> "Error saving session".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(admin.isFinishing());
        // After the failure the save button is enabled again, so the user can retry.
        assertTrue(admin.findViewById(R.id.adminSaveBottomButton).isEnabled());

        // Opened again, the screen gets no details; a name typed and saved fails the same way.
        ShadowToast.reset();
        cog.performClick();
        SessionAdminActivity again = launch(SessionAdminActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        ((EditText) again.findViewById(R.id.adminSessionNameEditText)).setText("Drills");
        again.findViewById(R.id.adminSaveBottomButton).performClick();
        idle();
        // With no details loaded, the screen still tries the save, and it fails with the same
        // message.
        assertEquals("Error saving session", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    /**
     * A fixed screen size and density keep map pixels and metres in a known ratio; the drags below
     * rely on this.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void placesPitchOnTheMap() throws Exception {
        sessionOfOnePlayer();
        call("SessionGroupsService.php", "setSessionDetails", jsonOf("sessionID", sessionId, "sessionType", 0, "sessionTitle", "Drills"), token);
        // A pitchID of -1 stores a new pitch for the session, which the pitch dialog later offers
        // as a saved choice.
        call("SessionSummaryManager.php", "savePitchData", jsonOf("sessionID", sessionId, "pitchID", -1, "title", "Old ground", "pitchTypeID", 6, "length", 100, "width", 60), token);
        SessionDetailsActivity details = openCard(launch(SessionsActivity.class), 1);
        withText(details.getWindow().getDecorView(), details.getString(R.string.fa_cogs)).performClick();
        SessionAdminActivity admin = launch(SessionAdminActivity.class, shadowOf(details).getNextStartedActivityForResult().intent);
        admin.findViewById(R.id.adminLocationContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The save button being enabled is taken as the sign that the pitch has been drawn on the
        // map.
        waitUntil("pitch on the map", () -> dialog.findViewById(R.id.pitchSaveButton).isEnabled());
        TextView name = dialog.findViewById(R.id.pitchNameEditText), length = dialog.findViewById(R.id.pitchLengthEditText);
        TextView width = dialog.findViewById(R.id.pitchWidthEditText);
        // The pitch saved on an earlier visit (a tennis court) can be picked; the pencil adds a new football pitch (120 x 90 m
        // on the session's origin). Each is drawn with its type's picture.
        Spinner saved = dialog.findViewById(R.id.pitchSpinner);
        // Entry 0 of the spinner is the pitch saved earlier, and picking it fills the fields with
        // its name and length.
        saved.setSelection(0);
        idle();
        assertEquals("Old ground", name.getText().toString());
        assertEquals("100", length.getText().toString());
        // Comparing bitmap widths shows which type's picture the overlay is drawn with.
        assertEquals(HeatMapUtility.retrievePitchImage(PitchTypeEnum.Tennis, true, false).getWidth(), drawnPitchWidth(admin));
        // The pencil replaces the choice with a new pitch 120 long, drawn with the Pitch picture.
        dialog.findViewById(R.id.pitchEditImageView).performClick();
        idle();
        assertEquals("120", length.getText().toString());
        assertEquals(HeatMapUtility.retrievePitchImage(PitchTypeEnum.Pitch, true, false).getWidth(), drawnPitchWidth(admin));

        // Drag the pitch 40 px (40 m at this zoom) east, pull its east side 30 m out, turn a corner a quarter clockwise.
        drag(admin, dialog, SessionAdminPitchDialog.mapOverlay, 40, 0);
        // Pulling the bottom side anchor 30 px takes the length from 120 to 180.
        drag(admin, dialog, SessionAdminPitchDialog.pitchAnchors[PitchAnchorEnum.sideBottom.rawValue()], 30, 0);
        assertEquals("180", length.getText().toString());
        // The corner drag of (-45, 135) px turns the pitch; the saved rotation is then checked
        // against -π/2.
        drag(admin, dialog, SessionAdminPitchDialog.pitchAnchors[PitchAnchorEnum.cornerBottomRight.rawValue()], -45, 135);
        width.setText("70");
        // The width typed only takes effect on the editor's done action, which is why it is sent
        // explicitly.
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // An empty name or one over 20 characters is refused; a good one is saved and shown on the set-up screen.
        for (String refused : new String[]{"", "Twenty-one characters"}) {
            name.setText(refused);
            dialog.findViewById(R.id.pitchSaveButton).performClick();
            // Both an empty name and the 21-character one are refused with the same toast, and the
            // dialog stays open.
            assertEquals(admin.getString(R.string.session_admin_pitch_invalid), ShadowToast.getTextOfLatestToast());
        }
        name.setText("Home ground");
        dialog.findViewById(R.id.pitchSaveButton).performClick();
        // The dialog closing is taken as the sign that the pitch was saved.
        waitUntil("pitch saved", () -> !dialog.isShowing());
        assertEquals("Home ground", ((TextView) admin.findViewById(R.id.adminPitchLabel)).getText().toString());
        JsonObject pitch = null;
        for (JsonElement p : call("SessionSummaryManager.php", "getPositionalData", jsonOf("sessionID", sessionId), token).getAsJsonObject().getAsJsonArray("userPitches")) {
            // The saved pitch is found by its title among all of the session's pitches; if none
            // matches, pitch stays null.
            if (p.getAsJsonObject().get("title").getAsString().equals("Home ground")) pitch = p.getAsJsonObject();
        }
        assertEquals(180, pitch.get("length").getAsInt());
        assertEquals(70, pitch.get("width").getAsInt());
        assertEquals(-Math.PI / 2, pitch.get("rotation").getAsDouble(), 0.05);
        // The 40 px drag east moved the centre 40 m on x, within 2 m, and left y at 0.
        assertEquals(40, pitch.get("centreXPosition").getAsDouble(), 2);
        assertEquals(0, pitch.get("centreYPosition").getAsDouble(), 2);
    }

    /** The width in pixels of the pitch picture on the map. */
    private static int drawnPitchWidth(Activity admin) {
        // Reads the bitmap of the overlay that SessionAdminPitchDialog keeps in its static
        // mapOverlay field.
        return SessionAdminPitchDialog.mapOverlay.image.getBitmap(admin.getResources()).getWidth();
    }

    /** Drags on the map from the overlay's centre by (dx, dy) screen pixels, touching through the dialog's window. */
    private static void drag(Activity admin, Dialog dialog, GroundOverlay from, int dx, int dy) {
        GoogleMap[] map = new GoogleMap[1];
        MapFragment fragment = (MapFragment) admin.getFragmentManager().findFragmentById(R.id.map);
        // The map arrives through a callback, and idle() lets it run so that map[0] is set before
        // it is used.
        fragment.getMapAsync(m -> map[0] = m);
        idle();
        int[] at = new int[2];
        // The map view's offset in its window is added to the projected point, turning map
        // coordinates into window coordinates.
        fragment.getView().getLocationInWindow(at);
        Point start = map[0].getProjection().toScreenLocation(from.getPosition());
        View window = dialog.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The DOWN, MOVE and UP events are 50 ms apart. DOWN is at the overlay's point; MOVE
            // and UP are at that point moved by (dx, dy).
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, actions[i],
                    at[0] + start.x + (i > 0 ? dx : 0), at[1] + start.y + (i > 0 ? dy : 0), 0));
        }
        idle();
    }

    /**
     * Searches depth first and returns the first TextView whose text equals text, checking a view
     * before its children; it returns null if none matches.
     */
    private static android.view.View withText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

}
