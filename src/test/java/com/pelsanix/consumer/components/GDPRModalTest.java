/*
 * Checks the agreement modal that the intro screen raises for a saved account whose player has not
 * agreed to the terms. Each test registers such a player through call(), saves them as the device
 * account, launches IntroActivity and waits for the GDPRModal dialog. One test ticks the terms and
 * accepts. The other uses a player about thirteen, whose ill-formed parent email is rejected
 * before a well-formed one goes through. Both then follow the intro screen into MainActivity and
 * read the agreement state back from the server with the player's token.
 */
package com.pelsanix.consumer.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.screens.login.IntroActivity;
import com.pelsanix.consumer.screens.season.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The agreement modal at launch for a player who has not agreed to the latest terms. */
public class GDPRModalTest extends JobTest {

    @Test
    public void acceptIsOfferedOnceTheTermsAreTickedAndLetsThePlayerIn() throws Exception {
        String token = storedPlayer(631152000L); // born 1990
        IntroActivity intro = launch(IntroActivity.class);
        GDPRModal modal = modal();
        View accept = modal.findViewById(R.id.gdprAcceptButton);
        // Accept stays disabled until the terms box is ticked, so the click below only counts once
        // the tick has enabled it.
        assertFalse(accept.isEnabled());
        modal.findViewById(R.id.gdprTermsConditionsCheckbox).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        follow(intro, MainActivity.class);
        assertTrue(agreement(token).get("hasAgreedToLatestTC").getAsBoolean());
    }

    @Test
    public void underSixteenSendsTheParentsEmail() throws Exception {
        // Date of birth in seconds, 13 years of 365 days before now (13 × 365 × 86400 =
        // 409,968,000 s), which puts the player under sixteen.
        String token = storedPlayer(System.currentTimeMillis() / 1000 - 13L * 365 * 86400);
        IntroActivity intro = launch(IntroActivity.class);
        GDPRModal modal = modal();
        EditText parentEmail = modal.findViewById(R.id.gdprParentEmailInput);
        assertEquals(View.VISIBLE, parentEmail.getVisibility());
        // No dot in the domain part, so submitting it must show the error text.
        parentEmail.setText("parent@example");
        modal.findViewById(R.id.gdprSubmitEmailButton).performClick();
        assertEquals(View.VISIBLE, modal.findViewById(R.id.gdprParentEmailErrorText).getVisibility());
        parentEmail.setText("parent@example.com");
        modal.findViewById(R.id.gdprSubmitEmailButton).performClick();
        follow(intro, MainActivity.class);
        // The parent-email path is checked through awaitingParentalAgreement, not
        // hasAgreedToLatestTC.
        assertTrue(agreement(token).get("awaitingParentalAgreement").getAsBoolean());
    }

    /** Registers a player who has not agreed yet and keeps them as the phone's account; returns their token. */
    private static String storedPlayer(long dob) throws Exception {
        call("AccountService.php", "registerNewUser", jsonOf("email", "sam@example.com", "password", "secret1", "userFirstName", "Sam",
                "userLastName", "Player", "dob", dob, "agreedTC", false), null);
        JsonObject login = call("Login.php", null, jsonOf("userName", "sam@example.com", "password", "secret1"), null).getAsJsonObject();
        // The launched intro screen reads this saved account, and its token is the one used
        // afterwards to query the agreement.
        new AppAccountManager(RuntimeEnvironment.getApplication()).saveUser("sam@example.com", "AAAAAA", login.get("sessionToken").getAsString(),
                login.get("userID").getAsInt(), login.get("playerID").getAsInt(), false, false);
        return login.get("sessionToken").getAsString();
    }

    private static GDPRModal modal() {
        // The modal appears asynchronously, so this polls until the latest dialog is a showing
        // GDPRModal; the cast below relies on that.
        waitUntil("the agreement modal", () -> ShadowDialog.getLatestDialog() instanceof GDPRModal && ShadowDialog.getLatestDialog().isShowing());
        return (GDPRModal) ShadowDialog.getLatestDialog();
    }

    private static JsonObject agreement(String token) throws Exception {
        return call("UserAgreementsService.php", "getAgreementState", jsonOf(), token).getAsJsonObject();
    }
}
