/*
 * Drives the login screen end to end against the backend stub: it fills the form or taps the
 * provider buttons, follows the screen each action starts, then checks what AppAccountManager
 * stored and what the server reports for the saved token. The forgotten-password flow is reached
 * through the login screen's own link. The tests lean on JobTest helpers to launch screens, wait
 * on conditions and call the server directly. submit and signIn are the local steps that feed
 * input into a running LoginActivity.
 */
package com.pelsanix.consumer.screens.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.screens.BaseActivity;
import com.pelsanix.consumer.screens.season.MainActivity;
import com.pelsanix.consumer.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.SignInAccount;
import standin.SignInActivity;

/** Log in by email, Facebook or Google; the forgotten-password screen it leads to. */
public class LoginActivityTest extends JobTest {

    @Test
    public void emailLoginSavesTheAccountAndOpensTheSeason() throws Exception {
        // The registration reply carries the new player's id, kept to compare with the id the
        // login saves locally.
        int userId = registerPlayer("sam@example.com", "secret1", "Sam", "Player", true).get("userID").getAsInt();
        LoginActivity login = launch(LoginActivity.class);
        submit(login, "sam@example.com", "secret1");
        MainActivity season = follow(login, MainActivity.class);
        // The season's counts come only to calls that carry the token.
        TextView games = season.findViewById(R.id.txtGameCount);
        waitUntil("the season's counts", () -> ("0 " + season.getString(R.string.season_games)).contentEquals(games.getText()));
        // A fresh AppAccountManager on the application reads back what the login stored.
        AppAccountManager account = new AppAccountManager(RuntimeEnvironment.getApplication());
        assertEquals("sam@example.com", account.getEmail());
        assertEquals(userId, account.getUserId());
        // A direct call with the saved token shows the server accepts it; the agreement flag is
        // true because the player was registered above with the last argument true.
        assertTrue(call("UserAgreementsService.php", "getAgreementState", jsonOf(), account.getToken()).getAsJsonObject().get("hasAgreedToLatestTC").getAsBoolean());
    }

    @Test
    public void wrongPasswordIsRefusedAndAnInvalidEmailIsNotSent() throws Exception {
        registerPlayer("sam@example.com", "secret1", "Sam", "Player", true);
        LoginActivity login = launch(LoginActivity.class);
        // Only the password differs from the registration, so the server refuses; the
        // invalid-credentials text arrives asynchronously and is waited for.
        submit(login, "sam@example.com", "secret2");
        TextView error = login.findViewById(R.id.regErrorLabel);
        waitUntil("the error", () -> login.getString(R.string.error_invalid_credentials).contentEquals(error.getText()));

        // An address without a full domain is rejected on the form itself: the error sits on the
        // email field, the button stays enabled and no email is saved to the account.
        submit(login, "sam@example", "secret1");
        assertEquals(login.getString(R.string.error_invalid_email), ((EditText) login.findViewById(R.id.username)).getError().toString());
        assertTrue("no call started", login.findViewById(R.id.button).isEnabled());
        assertNull(new AppAccountManager(RuntimeEnvironment.getApplication()).getEmail());
    }

    @Test
    public void aFailedServerLookupShowsAnErrorAndFreesTheForm() {
        LoginActivity login = launch(LoginActivity.class);
        // The stub is stopped after the screen is up, so only the login request fails; the screen
        // reports it with the same invalid-credentials text as a wrong password and re-enables the
        // button for another try.
        BackendStub.stop();
        submit(login, "sam@example.com", "secret1");
        TextView error = login.findViewById(R.id.regErrorLabel);
        waitUntil("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(login.getString(R.string.error_invalid_credentials), error.getText().toString());
        assertTrue(login.findViewById(R.id.button).isEnabled());
    }

    @Test
    public void closingWhileTheOfflineBannerSlidesAwayIsSafe() {
        // setup() takes the screen through create, start and resume, so the banner is laid out
        // before the connectivity broadcast arrives.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        View banner = login.get().findViewById(R.id.noInternetView);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the connection is back
        // Frame by frame until the banner is sliding away; the screen closes then.
        while (banner.getTranslationY() == BaseActivity.NO_INTERNET_OFFSCREEN_Y) shadowOf(Looper.getMainLooper()).runOneTask();
        // Destroying mid-animation and then running the queued work is the whole check: the test
        // passes if nothing throws.
        login.destroy();
        idle();
    }

    @Test
    public void facebookAndGoogleLogInTheAccountRegisteredThatWay() throws Exception {
        // The account is registered up front with the id_token from SignInAccount, so both
        // provider logins below find an account on the server.
        String idToken = SignInAccount.load().getProperty("id_token");
        call("AccountService.php", "registerNewUser", jsonOf("email", "sam.player@example.com", "userFirstName", "Sam", "userLastName", "Player",
                "dob", 829699200L, "agreedTC", true, "registrationType", 4, "externalToken", idToken), null);
        AppAccountManager account = new AppAccountManager(RuntimeEnvironment.getApplication());

        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.loginFacebookButton).performClick();
        signIn(login);
        follow(login, MainActivity.class);
        // The provider path stores its own fixed name as the account email, not the registered
        // address.
        assertEquals("FacebookUser", account.getEmail());

        // Removing the saved account lets the second login start signed out.
        account.removeUserAccount();
        login = launch(LoginActivity.class);
        login.findViewById(R.id.loginGoogleButton).performClick();
        signIn(login);
        follow(login, MainActivity.class);
        assertEquals("GoogleLoginUser", account.getEmail());
    }

    @Test
    public void forgottenPasswordSendsTheResetForAKnownEmailOnly() throws Exception {
        registerPlayer("sam@example.com", "secret1", "Sam", "Player", true);
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        EditText email = forgot.findViewById(R.id.fpEmailEditText);
        TextView label = forgot.findViewById(R.id.fpResetDescriptionLabel);
        String description = label.getText().toString();
        // Both an empty field and an address with nothing after the @ are refused before any
        // request: the field error is set and the description label keeps its original text.
        for (String refused : new String[]{"", "sam@"}) {
            email.setText(refused);
            forgot.findViewById(R.id.fpSubmitButton).performClick();
            idle();
            assertEquals(forgot.getString(R.string.error_invalid_email), email.getError().toString());
            assertEquals(description, label.getText().toString());
        }
        email.setText("sam@example.com");
        forgot.findViewById(R.id.fpSubmitButton).performClick();
        // Only an accepted address changes the label, to the reset help text, once the server has
        // answered; the field then carries no error.
        waitUntil("the sent message", () -> forgot.getString(R.string.forgot_password_reset_help).contentEquals(label.getText()));
        assertNull(email.getError());
    }

    /**
     * Fills both fields and taps the button without idling, so callers either check synchronous
     * validation at once or wait for the server's outcome themselves.
     */
    private static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button).performClick();
    }

    /** Runs the sign-in screen the login started and hands its answer back, as Android does. */
    private static void signIn(Activity login) {
        // Taking the pending request consumes it from the login's queue; the same intent is passed
        // back in receiveResult so the login can match the answer to its request.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        // Result code and data are whatever the sign-in screen set during setup; idle() then lets
        // the login process them.
        shadowOf(login).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
    }
}
