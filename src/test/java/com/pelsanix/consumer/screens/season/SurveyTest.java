/*
 * Drives the survey dialogs against a signed-in player: the dashboard survey, the effort survey
 * raised for one session, the never-show-again path, and the values a SurveyModal sends for
 * questions left untouched. The first two tests check the server through pending, which counts
 * what getPendingSurveys still returns for the player, with a null session for the dashboard
 * survey or a session id for that session's survey. A count of zero is taken to mean the answers,
 * or the opt-out, were stored. survey() looks at the newest dialog, so it only finds a survey
 * after the screen that raises one has been launched.
 */
package com.pelsanix.consumer.screens.season;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.NeverShowAgainDialog;
import com.pelsanix.consumer.components.SurveyModal;
import com.pelsanix.consumer.core.models.surveys.SurveyResponse;
import com.pelsanix.consumer.screens.session_details.SessionDetailsActivity;
import com.pelsanix.consumer.screens.sessions.SessionCardsAdapter;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;
import com.pelsanix.consumer.stubs.pod.PodStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SurveyTest extends JobTest {

    @Test
    public void answersOnTheDashboardAndForASessionAreSavedOnce() throws Exception {
        // The login object supplies both the sessionToken used for uploads and the playerID that
        // pending reads later.
        JsonObject login = signedInPlayer("sam@example.com", "secret1");
        String token = login.get("sessionToken").getAsString();
        PodStandIn pod = PodStandIn.start();
        // Uploading pod snapshot 7 gives the player exactly one session, and its id keys the
        // per-session survey checked below.
        int session = uploadSession(token, pod.deviceId, 7, pod.snapshots.get(7), pod.sessionFile(7));

        launch(MainActivity.class);
        // Nothing in the test opens the dashboard survey; it is expected to come up on its own
        // once MainActivity starts.
        Dialog survey = survey();
        assertEquals("How are you feeling this week?", ((TextView) survey.findViewById(R.id.surveyTitleTextView)).getText().toString());
        ((LinearLayout) survey.findViewById(R.id.surveyRatingValuesContainer)).getChildAt(6).performClick(); // "7" on 1..10
        // The label text follows the picked value, so a 7 on this scale must read "OK".
        assertEquals("OK", ((TextView) survey.findViewById(R.id.surveyLabelText)).getText().toString());
        survey.findViewById(R.id.surveyNextButton).performClick(); // Submit
        // With a null sessionID only dashboard surveys are counted, and zero left means the
        // submitted answer was stored.
        waitUntil("dashboard answers saved", () -> pending(login, null) == 0);

        SessionsActivity sessions = launch(SessionsActivity.class);
        StickyListHeadersListView list = sessions.findViewById(R.id.cardsList);
        // One uploaded session must give exactly one card, and the null check also waits for the
        // adapter to be attached.
        waitUntil("card", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ((SessionCardsAdapter) list.getAdapter()).getView(0, null, list).performClick();
        follow(sessions, SessionDetailsActivity.class);
        // Opening the details raises the effort survey as a second SurveyModal, which survey()
        // returns as the newest dialog.
        Dialog rpe = survey();
        assertEquals("How hard was this session?", ((TextView) rpe.findViewById(R.id.surveyTitleTextView)).getText().toString());
        ((LinearLayout) rpe.findViewById(R.id.surveyRatingValuesContainer)).getChildAt(8).performClick(); // "8" on 0..10
        assertEquals("Hard", ((TextView) rpe.findViewById(R.id.surveyLabelText)).getText().toString());
        rpe.findViewById(R.id.surveyNextButton).performClick();
        // The count is now taken for this session only, so the dashboard answers saved earlier do
        // not affect it.
        waitUntil("session answers saved", () -> pending(login, session) == 0);
        assertFalse(rpe.isShowing());
    }

    @Test
    public void neverShowAgainStopsTheDashboardSurvey() throws Exception {
        JsonObject login = signedInPlayer("sam@example.com", "secret1");
        launch(MainActivity.class);
        // Closing the survey with its icon, rather than answering it, is what brings up the
        // never-show-again question.
        survey().findViewById(R.id.surveyCloseIcon).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(NeverShowAgainDialog.class, ask.getClass());
        ask.findViewById(R.id.checkBox).performClick();
        ask.findViewById(R.id.dontShowOkButton).performClick();
        // The survey was never answered, so a zero count here can only come from the ticked box
        // and the OK being stored.
        waitUntil("survey skipped for good", () -> pending(login, null) == 0);
        assertFalse(ask.isShowing());
    }

    /** A two-question survey as getPendingSurveys sends it; the second, 0..20, is labelled 0 1 2 ... 10 ... 18 19 20. */
    @Test
    public void untouchedQuestionsAreAnsweredWithTheirDefaultAndAMarkerIsNoAnswer() {
        // Gson's fromJson on a String reads leniently, which is why the single-quoted JSON parses.
        SurveyResponse two = new Gson().fromJson("{'surveyText':'Week','questions':["
                + "{'questionText':'Fit?','rangeMin':1,'rangeMax':10,'rangeDefault':5,'questionLabels':[]},"
                + "{'questionText':'Sleep?','rangeMin':0,'rangeMax':20,'rangeDefault':10,'questionLabels':[]}]}", SurveyResponse.class);
        // A one-element array lets the anonymous listener hand back the answers it receives.
        SurveyResponse[] sent = new SurveyResponse[1];
        // A bare Activity hosts the dialog, so no server is involved and only onSetSurveyAnswers
        // records anything.
        Dialog survey = new SurveyModal(Robolectric.buildActivity(Activity.class).setup().get(), two, new SurveyModal.ISurveyListener() {
            public void onSetSurveyAnswers(SurveyResponse answers) { sent[0] = answers; }
            public void onCancelSurvey(boolean isComplete, boolean neverAgain) { }
            public void onNeverShowAgainPressed() { }
        });
        survey.show();
        // Next with nothing picked moves on to the second question, leaving the first at its
        // default of 5.
        survey.findViewById(R.id.surveyNextButton).performClick();
        ((LinearLayout) survey.findViewById(R.id.surveyRatingValuesContainer)).getChildAt(3).performClick(); // "..."
        survey.findViewById(R.id.surveyNextButton).performClick(); // Submit
        // The untouched first question is sent as its rangeDefault, 5, and the "..." marker picked
        // on the second is no answer, so it keeps 10.
        assertEquals("5", sent[0].questions.get(0).value);
        assertEquals("10", sent[0].questions.get(1).value);
    }

    private static Dialog survey() {
        // The check needs both conditions: the newest dialog must be a SurveyModal, and it must
        // actually be showing.
        waitUntil("survey", () -> ShadowDialog.getLatestDialog() instanceof SurveyModal && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A null sessionId counts dashboard surveys; a session id counts those for that session.
     */
    private static int pending(JsonObject login, Integer sessionId) {
        try {
            return call("SurveyService.php", "getPendingSurveys", jsonOf("playerID", login.get("playerID").getAsInt(), "squadID", null,
                    "fullResponse", true, "sessionID", sessionId), login.get("sessionToken").getAsString()).getAsJsonArray().size();
        } catch (Exception e) {
            // Any call failure becomes an AssertionError, so it fails the test instead of being
            // read as a count.
            throw new AssertionError(e);
        }
    }
}
