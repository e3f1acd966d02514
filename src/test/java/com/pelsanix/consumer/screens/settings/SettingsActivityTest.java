/*
 * Drives each Settings job through the real screen against the backend reached by call(): profile
 * fields, the avatar from camera or gallery, measurement units, the password, privacy, language,
 * and the terms and privacy pages. Each test signs a player in and opens Settings through
 * loaded(). It works the views and dialogs with the helpers at the bottom, then checks the stored
 * account, a login call or a second loaded() screen. That way a save is proven by what comes back,
 * not by what the first screen still shows. The dialog helpers act on Robolectric's latest dialog,
 * so each step first waits for the right dialog to be showing.
 */
package com.pelsanix.consumer.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.CustomMessageDialog;
import com.pelsanix.consumer.components.WebviewDialog;
import com.pelsanix.consumer.screens.season.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The Settings jobs (drawer SETTINGS); the pod row is covered by PodJobsTest, logging out by the auth tests. */
public class SettingsActivityTest extends JobTest {

    @Test
    public void profileDetailsAreSavedAndShownOnTheNextLoad() throws Exception {
        String token = signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString();
        SettingsActivity settings = loaded();
        assertEquals("Sam P", text(settings, R.id.settingDisplayNameEditText));

        // An empty display name is refused: nothing is sent (sending disables Save until the answer).
        setText(settings, R.id.settingDisplayNameEditText, "");
        settings.findViewById(R.id.settingSaveProfileButton).performClick();
        idle();
        // Save still being enabled after the main looper idles shows that no request went out, and
        // the server's unchanged display name confirms it.
        assertTrue(settings.findViewById(R.id.settingSaveProfileButton).isEnabled());
        assertEquals("Sam P", account(token).get("displayName").getAsString());

        setText(settings, R.id.settingFirstNameEditText, "Samuel");
        setText(settings, R.id.settingLastNameEditText, "Keeper");
        setText(settings, R.id.settingDisplayNameEditText, "Sammy");
        settings.findViewById(R.id.settingsGenderButton).performClick();
        pick("Female");
        settings.findViewById(R.id.settingsNationalityButton).performClick();
        pick("Irish");
        settings.findViewById(R.id.settingsWeightButton).performClick();
        pick("82");
        settings.findViewById(R.id.settingPositionButton).performClick();
        pick("Defender");
        settings.findViewById(R.id.settingsDobButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dateDialogDatePicker)).updateDate(1995, 7, 6);
        // DatePicker months are zero-based, so the month 7 set just above is the August that the
        // reloaded button shows.
        picker.findViewById(R.id.dateDialogDoneLabel).performClick();
        settings.findViewById(R.id.settingSaveProfileButton).performClick();
        // Waiting for the saved message ensures the request has finished before a second screen
        // loads the profile.
        message(settings.getString(R.string.setting_saved));

        // A new Settings instance reads everything back from the server, so these checks fail if a
        // field was only kept in the first screen's views.
        SettingsActivity again = loaded();
        assertEquals("Samuel", text(again, R.id.settingFirstNameEditText));
        assertEquals("Keeper", text(again, R.id.settingLastNameEditText));
        assertEquals("Sammy", text(again, R.id.settingDisplayNameEditText));
        assertEquals("August 6, 1995", text(again, R.id.settingsDobButton));
        // Gender and position are compared with string resources, while the picker offered literal
        // labels; nationality and weight are shown exactly as picked.
        assertEquals(again.getString(R.string.gender_female), text(again, R.id.settingsGenderButton));
        assertEquals("Irish", text(again, R.id.settingsNationalityButton));
        assertEquals("82", text(again, R.id.settingsWeightButton));
        assertEquals(again.getString(R.string.setting_position_defender), text(again, R.id.settingPositionButton));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takenPhotoIsUploadedAndShownAsTheAvatar() throws Exception {
        signedInPlayer("sam@example.com", "secret1");
        SettingsActivity settings = loaded();
        settings.findViewById(R.id.settingsEditImageIcon).performClick();
        choose(settings.getString(R.string.registration_take_photo));
        // Choosing the photo option must start the camera for a result, and that intent's
        // EXTRA_OUTPUT tells where the screen expects the picture.
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera app writes a 300x200 photo where it was told to, and reports success.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The JPEG is written into the app's external Pictures directory under the output Uri's
        // last path segment, so the screen finds it where it pointed the camera.
        try (OutputStream out = new FileOutputStream(new File(settings.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, as from a real camera that was given EXTRA_OUTPUT, so the
        // screen has to read the picture from the file.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);

        // Uploaded, then reloaded from the server as a 200x200 circle (Picasso batches its results on a 200 ms delay).
        ImageView avatar = settings.findViewById(R.id.settingsProfileImage);
        waitUntil("the photo as avatar", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A width of 200 rules out the 300-pixel photo itself being shown, so passing means
            // the avatar came back through the upload and reload.
            return avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200;
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void closingWhileAChosenPhotoIsReadIsSafe() throws Exception {
        signedInPlayer("sam@example.com", "secret1");
        // An ActivityController is used instead of launch so that the test holds the destroy step
        // and can close the screen at the moment it chooses.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.settingsEditImageIcon).performClick();
        choose(settings.get().getString(R.string.choose_existing_photo));
        Intent gallery = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        // The shared helper gets two actions: one hands a picked image's Uri to the screen as the
        // gallery result, the other destroys the screen while that image is still being read.
        closeWhileAPickedPhotoIsRead(picked -> shadowOf(settings.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked)), settings::destroy);
    }

    @Test
    public void chosenUnitsAreSavedAndTheDashboardShowsThem() throws Exception {
        signedInPlayer("sam@example.com", "secret1");
        SettingsActivity settings = loaded();
        settings.findViewById(R.id.settingsMetricDistanceButton).performClick();
        pick(settings.getString(R.string.metric_mi));
        settings.findViewById(R.id.settingsSprintDistanceButton).performClick();
        pick(settings.getString(R.string.metric_yd));
        settings.findViewById(R.id.settingsMetricSpeedButton).performClick();
        pick(settings.getString(R.string.metric_mph));
        // One Save button sends all three unit choices together.
        settings.findViewById(R.id.settingSaveMetricButton).performClick();
        message(settings.getString(R.string.setting_saved_metric_units));

        MainActivity dashboard = launch(MainActivity.class);
        // The dashboard fills its units after starting, so the distance label is waited for; once
        // it shows miles, the other two labels are checked once.
        waitUntil("miles on the dashboard", () -> "mi".contentEquals(((TextView) dashboard.findViewById(R.id.distanceMetricLabel)).getText()));
        assertEquals("yd", ((TextView) dashboard.findViewById(R.id.sprintDistanceMetricLabel)).getText().toString());
        assertEquals("mph", ((TextView) dashboard.findViewById(R.id.topSpeedMetricLabel)).getText().toString());
    }

    @Test
    public void newPasswordNeedsAMatchingRepeatAndTheCurrentOne() throws Exception {
        signedInPlayer("sam@example.com", "secret1");
        SettingsActivity settings = loaded();
        String error = settings.getString(R.string.setting_password_error);
        setText(settings, R.id.settingPasswordEditText, "newpass1");
        setText(settings, R.id.settingPasswordConfirmEditText, "newpass2");
        settings.findViewById(R.id.settingPasswordButton).performClick();
        // A repeat that does not match fails on the phone, before any current-password prompt
        // appears.
        message(error);

        setText(settings, R.id.settingPasswordConfirmEditText, "newpass1");
        settings.findViewById(R.id.settingPasswordButton).performClick();
        // With a matching repeat the screen asks for the current password, and a wrong one gives
        // the same error text as a mismatch.
        confirmCurrentPassword("wrong12");
        message(error);

        // The fields still hold the new password, so the retry needs only the correct current
        // password.
        settings.findViewById(R.id.settingPasswordButton).performClick();
        confirmCurrentPassword("secret1");
        message(settings.getString(R.string.setting_password_success));
        // login returns a JSON object only on success, so the new password must log in and the old
        // one must not.
        assertTrue(login("sam@example.com", "newpass1").isJsonObject());
        assertFalse(login("sam@example.com", "secret1").isJsonObject());
    }

    @Test
    public void privacyIsSavedAndShownOnTheNextLoad() throws Exception {
        String token = signedInPlayer("sam@example.com", "secret1").get("sessionToken").getAsString();
        SettingsActivity settings = loaded();
        // Tapping the private option saves at once with no separate Save; the message and the
        // server's isPrivate value of 1 both confirm it.
        settings.findViewById(R.id.settingPrivacyPrivateButton).performClick();
        message(settings.getString(R.string.setting_privacy_saved));
        assertEquals(1, account(token).get("isPrivate").getAsInt());

        SettingsActivity again = loaded();
        assertEquals(again.getString(R.string.setting_privacy_private_description), text(again, R.id.settingPrivacyDescription));
    }

    @Test
    public void pickedLanguageIsSentSavedAndTheScreenRestartsInIt() throws Exception {
        signedInPlayer("sam@example.com", "secret1");
        SettingsActivity settings = loaded();
        settings.findViewById(R.id.settingChangeLanguageLabel).performClick();
        pick("Français");
        // Picking a language restarts Settings, so the French texts are read from the new instance
        // that follow returns.
        SettingsActivity french = follow(settings, SettingsActivity.class);

        assertEquals("fr", PelsaNixApplication.getLocaleCode());
        assertEquals("Enregistrer le profil", ((Button) french.findViewById(R.id.settingSaveProfileButton)).getText().toString());
        // The server's login answer carries the chosen locale, showing that the language was sent
        // to the account and not only applied on the phone.
        assertEquals("fr", login("sam@example.com", "secret1").getAsJsonObject().getAsJsonObject("locale").get("code").getAsString());
    }

    @Test
    public void termsAndPrivacyPolicyOpenTheServersPages() throws Exception {
        signedInPlayer("sam@example.com", "secret1");
        SettingsActivity settings = loaded();
        assertEquals(API + "terms.html", shownPage(settings, R.id.settingTsAndCsLabel));
        // The terms dialog is closed with its own back button before the privacy label is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogBackButton).performClick();
        assertEquals(API + "privacy.html", shownPage(settings, R.id.settingPrivacyPolicyLabel));
    }

    /** Launches Settings and waits until the profile and the units have loaded. */
    private static SettingsActivity loaded() {
        SettingsActivity settings = launch(SettingsActivity.class);
        // Weight and display name come from the profile and speed from the units, so waiting on
        // all three covers both loads.
        waitUntil("settings loaded", () -> !text(settings, R.id.settingsWeightButton).isEmpty()
                && !text(settings, R.id.settingsMetricSpeedButton).isEmpty() && !text(settings, R.id.settingDisplayNameEditText).isEmpty());
        return settings;
    }

    /** Taps the label until its WebviewDialog shows (a tap before the links have arrived does nothing); returns the page it loaded. */
    private static String shownPage(SettingsActivity settings, int label) {
        waitUntil("page dialog", () -> {
            // The tap is repeated on every poll; the first tap after the links arrive opens the
            // dialog and ends the wait.
            settings.findViewById(label).performClick();
            return ShadowDialog.getLatestDialog() instanceof WebviewDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        // The URL is the one the dialog's WebView last loaded, read through its Robolectric
        // shadow.
        return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogWebview)).getLastLoadedUrl();
    }

    /** Answers the current-password prompt. */
    private static void confirmCurrentPassword(String password) {
        // Waiting until the support AlertDialog is showing keeps the password from being typed
        // into a dialog that is not yet up.
        waitUntil("password prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.dialogPasswordEditText)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the password request and its answer run before the caller waits for the
        // message.
        idle();
    }

    /** Taps the item in the open list dialog. */
    private static void choose(String item) {
        waitUntil("dialog with " + item, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their toString text, so the label must equal an adapter item
            // exactly.
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // performItemClick runs the dialog's item listener as a user tap would, with the
                // position also passed as the row ID.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // Reached only when no item matches, so a renamed option fails here with its label in the
        // message.
        throw new AssertionError("no " + item);
    }

    /** The login answer: the session object, or the error text. */
    private static JsonElement login(String email, String password) throws Exception {
        return call("Login.php", null, jsonOf("userName", email, "password", password, "ignoreStatus", true), null);
    }

    private static JsonObject account(String token) throws Exception {
        // The account as the server stores it, read with the player's session token; tests compare
        // saved fields against it.
        return call("UserService.php", "getUserAccountDetails", new JsonObject(), token).getAsJsonObject();
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static void setText(SettingsActivity settings, int id, String text) {
        ((TextView) settings.findViewById(id)).setText(text);
    }

    /** Waits for the brief message (it fades out by itself after 1.5 s). */
    private static void message(String text) {
        // Only the latest dialog is checked, so the expected message must be the most recent
        // dialog when a poll runs.
        waitUntil("message " + text, () -> ShadowDialog.getLatestDialog() instanceof CustomMessageDialog
                && text.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessageLabel)).getText()));
    }

}
