package com.pelsanix.consumer.screens.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.screens.sync.SyncRegistrationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Creating an account: by email (J6), and through the Facebook and Google sign-in stand-ins. */
public class RegistrationTest extends JobTest {

    @Test
    public void registersByEmailAndLandsOnThePairingPrompt() throws Exception {
        registerPlayer("used@example.com", "secret1", "Alex", "Owner", true);
        RegistrationActivity credentials = launch(RegistrationActivity.class);
        TextView error = credentials.findViewById(R.id.regErrorLabel);
        submitCredentials(credentials, "new@example.com", "secret1", "secret2");
        assertEquals(credentials.getString(R.string.registration_error), error.getText().toString());
        submitCredentials(credentials, "used@example.com", "secret1", "secret1");
        waitUntil("email in use", () -> credentials.getString(R.string.registration_error_email_already_exists).contentEquals(error.getText()));
        submitCredentials(credentials, "new@example.com", "secret1", "secret1");

        RegPlayerDetailsActivity details = follow(credentials, RegPlayerDetailsActivity.class);
        details.findViewById(R.id.regPDNextButton).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.regPDErrorLabel).getVisibility());
        assertNull(shadowOf(details).peekNextStartedActivity());
        ((EditText) details.findViewById(R.id.regPDFirstnameEditText)).setText("Jo");
        ((EditText) details.findViewById(R.id.regPDSurnameEditText)).setText("Kicker");
        details.findViewById(R.id.regPDFemaleButton).performClick();
        details.findViewById(R.id.regPDNextButton).performClick();

        RegPlayerDetails2Activity more = follow(details, RegPlayerDetails2Activity.class);
        waitUntil("positions", () -> !more.getString(R.string.registration_select_position).contentEquals(((TextView) more.findViewById(R.id.regPDPositionButton)).getText()));
        more.findViewById(R.id.regPD2SubmitButton).performClick();
        assertNotNull(more.findViewById(R.id.regPDTermsConditionsCheckbox).getBackground());
        assertNull(shadowOf(more).peekNextStartedActivity());
        more.findViewById(R.id.regPDTermsConditionsCheckbox).performClick();
        more.findViewById(R.id.regPD2SubmitButton).performClick();
        follow(more, SyncRegistrationActivity.class);

        AppAccountManager account = new AppAccountManager(RuntimeEnvironment.getApplication());
        assertEquals("new@example.com", account.getEmail());
        JsonObject profile = call("ProfileManager.php", "getProfileData", new JsonObject(), account.getToken()).getAsJsonObject();
        assertEquals("Jo", profile.get("firstName").getAsString());
        assertEquals("Kicker", profile.get("surname").getAsString());
        assertEquals("Jo K", profile.get("displayName").getAsString());
        assertEquals(2, profile.get("genderID").getAsInt());
        assertEquals(2, profile.get("nationalityID").getAsInt());
        assertEquals(70, profile.get("weight").getAsInt());
    }

    private static void submitCredentials(Activity screen, String email, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.regUsernameEditText)).setText(email);
        ((EditText) screen.findViewById(R.id.regPasswordEditText)).setText(password);
        ((EditText) screen.findViewById(R.id.regPasswordConfirmEditText)).setText(confirmation);
        screen.findViewById(R.id.regSubmitButton).performClick();
        idle();
    }
}
