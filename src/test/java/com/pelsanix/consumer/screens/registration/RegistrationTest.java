/*
 * Walks account creation through its pages: credentials or a provider sign-in lead to player
 * details, then to position, nationality and terms, and finally to the pairing prompt. Each full
 * flow ends by reading the new profile from the server with the token AppAccountManager saved, so
 * the checks cover what was really registered, not only what the screens show. Page two is also
 * tested for language restarts that keep entered data, for a photo picked from a content URI or
 * passed in as a provider picture, and for closing while a photo is read. The helpers chain:
 * signUpWith yields page two, finishSignUp runs pageThree and submits, fetch polls the served
 * avatar.
 */
package com.pelsanix.consumer.screens.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.WebviewDialog;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.screens.sync.SyncRegistrationActivity;
import com.pelsanix.consumer.stub.BackendStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.SignInActivity;

/** Creating an account: by email (J6), and through the Facebook and Google sign-in stand-ins. */
public class RegistrationTest extends JobTest {

    @Test
    public void registersByEmailAndLandsOnThePairingPrompt() throws Exception {
        // An existing account with this address is what makes the second submission below fail on
        // the server.
        registerPlayer("used@example.com", "secret1", "Alex", "Owner", true);
        RegistrationActivity credentials = launch(RegistrationActivity.class);
        TextView error = credentials.findViewById(R.id.regErrorLabel);
        // Mismatched passwords are caught on the screen: the error is already set once
        // submitCredentials has idled, with no waiting.
        submitCredentials(credentials, "new@example.com", "secret1", "secret2");
        assertEquals(credentials.getString(R.string.registration_error), error.getText().toString());
        // Matching passwords with a taken address pass the local checks, so the refusal comes from
        // the server and must be waited for.
        submitCredentials(credentials, "used@example.com", "secret1", "secret1");
        waitUntil("email in use", () -> credentials.getString(R.string.registration_error_email_already_exists).contentEquals(error.getText()));
        submitCredentials(credentials, "new@example.com", "secret1", "secret1");

        RegPlayerDetailsActivity details = follow(credentials, RegPlayerDetailsActivity.class);
        // Next with empty names shows the error label and starts nothing; peeking leaves the
        // started-activity queue intact.
        details.findViewById(R.id.regPDNextButton).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.regPDErrorLabel).getVisibility());
        assertNull(shadowOf(details).peekNextStartedActivity());
        ((EditText) details.findViewById(R.id.regPDFirstnameEditText)).setText("Jo");
        ((EditText) details.findViewById(R.id.regPDSurnameEditText)).setText("Kicker");
        // The female button is expected to reach the server as genderID 2, asserted below.
        details.findViewById(R.id.regPDFemaleButton).performClick();
        details.findViewById(R.id.regPDNextButton).performClick();

        RegPlayerDetails2Activity more = pageThree(details);
        more.findViewById(R.id.regPDPositionButton).performClick();
        // Midfielder and Irish are expected back as positionID 3 and nationalityID 1 in the
        // profile checked at the end.
        pick("Midfielder");
        more.findViewById(R.id.regPDNationalityButton).performClick();
        pick("Irish");
        // Submitting with the terms unticked is refused: the checkbox gets a background and no
        // screen starts.
        more.findViewById(R.id.regPD2SubmitButton).performClick();
        assertNotNull(more.findViewById(R.id.regPDTermsConditionsCheckbox).getBackground());
        assertNull(shadowOf(more).peekNextStartedActivity());
        more.findViewById(R.id.regPDTermsConditionsCheckbox).performClick();
        more.findViewById(R.id.regPD2SubmitButton).performClick();
        // The pairing prompt appears only after registration succeeded, and AppAccountManager then
        // holds the new email and token.
        follow(more, SyncRegistrationActivity.class);

        AppAccountManager account = new AppAccountManager(RuntimeEnvironment.getApplication());
        assertEquals("new@example.com", account.getEmail());
        JsonObject profile = call("ProfileManager.php", "getProfileData", new JsonObject(), account.getToken()).getAsJsonObject();
        assertEquals("Jo", profile.get("firstName").getAsString());
        assertEquals("Kicker", profile.get("surname").getAsString());
        // The display name is the first name plus the surname's initial: Jo and Kicker give Jo K.
        assertEquals("Jo K", profile.get("displayName").getAsString());
        assertEquals(2, profile.get("genderID").getAsInt());
        assertEquals(3, profile.get("positionID").getAsInt());
        assertEquals(1, profile.get("nationalityID").getAsInt());
        // No weight is entered on any page, so 70 is the default that ends up in the profile.
        assertEquals(70, profile.get("weight").getAsInt());
    }

    @Test
    public void pageThreeOffersTheServersListsAndOpensItsTermsPages() throws Exception {
        // Page three is opened directly with only the email extra, so its lists must come from the
        // server without pages one and two.
        RegPlayerDetails2Activity more = launch(RegPlayerDetails2Activity.class, new Intent().putExtra(
                RuntimeEnvironment.getApplication().getString(R.string.reg_email_key), "new@example.com"));
        // The defaults: the server's first position, and nationality 2.
        waitUntil("lists", () -> "British".contentEquals(((TextView) more.findViewById(R.id.regPDNationalityButton)).getText())
                && "Goalkeeper".contentEquals(((TextView) more.findViewById(R.id.regPDPositionButton)).getText()));
        more.findViewById(R.id.regPDPositionButton).performClick();
        ListView positions = ShadowDialog.getLatestDialog().findViewById(R.id.bottomDialogListView);
        // The position dialog offers exactly as many entries as the server's position list for
        // sportID 1.
        assertEquals(call("UtilService.php", "getPositions", jsonOf("sportID", 1), null).getAsJsonArray().size(), positions.getAdapter().getCount());
        // Dismissing it keeps this dialog from being the latest one while openedPage looks for the
        // web dialog.
        ShadowDialog.getLatestDialog().dismiss();

        TextView links = more.findViewById(R.id.regPDTCLabel);
        // Spans are read in text order: the first opens the terms page and the second the privacy
        // page, both under the API address.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(API + "terms.html", openedPage(spans[0], links));
        assertEquals(API + "privacy.html", openedPage(spans[1], links));
    }

    @Test
    public void registersWithFacebookAndWithGoogle() throws Exception {
        // The provider account brings a birth date, which page two already shows formatted before
        // anything is entered.
        RegPlayerDetailsActivity facebook = signUpWith(launch(RegistrationActivity.class), R.id.regFacebookButton);
        assertEquals("April 17, 1996", ((TextView) facebook.findViewById(R.id.regPDDobButton)).getText().toString());
        JsonObject profile = finishSignUp(facebook);
        assertEquals(1, profile.get("genderID").getAsInt());
        assertEquals("Player", profile.get("surname").getAsString());

        // The account is now registered: signing up with it again is refused.
        RegistrationActivity again = launch(RegistrationActivity.class);
        // Signing up again with the registered account makes signUpWith return null, with the
        // already-exists message on the error label.
        assertNull(signUpWith(again, R.id.regGoogleButton));
        assertEquals(again.getString(R.string.registration_error_email_already_exists), ((TextView) again.findViewById(R.id.regErrorLabel)).getText().toString());

        BackendStub.start(); // a server that does not know the account yet
        // On the fresh server the Google path goes through, and signUpWith has already checked the
        // names were pre-filled.
        JsonObject google = finishSignUp(signUpWith(launch(RegistrationActivity.class), R.id.regGoogleButton));
        assertEquals("Sam", google.get("firstName").getAsString());
    }

    @Test
    public void pageTwoRestartsInThePickedLanguageKeepingWhatWasEntered() {
        // Built with the email and password extras page one passes on.
        Intent handedOn = new Intent(RuntimeEnvironment.getApplication(), RegPlayerDetailsActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.reg_email_key), "jo@example.com")
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.reg_password_key), "secret1");
        RegPlayerDetailsActivity details = launch(RegPlayerDetailsActivity.class, handedOn);
        ((EditText) details.findViewById(R.id.regPDFirstnameEditText)).setText("Jo");
        // Picking a language restarts page two instead of updating it in place, so the new screen
        // is followed and checked.
        details.findViewById(R.id.regPDChangeLanguageLabel).performClick();
        pick("Français");
        RegPlayerDetailsActivity french = follow(details, RegPlayerDetailsActivity.class);
        // The app-wide locale code changes, and the restarted page shows French text while keeping
        // the first name typed before.
        assertEquals("fr", PelsaNixApplication.getLocaleCode());
        assertEquals("Suivant", ((TextView) french.findViewById(R.id.regPDNextButton)).getText().toString());
        assertEquals("Jo", ((EditText) french.findViewById(R.id.regPDFirstnameEditText)).getText().toString());
    }

    @Test
    public void aBirthDateBefore1970IsKeptOverALanguageChangeAndRegistered() throws Exception {
        RegPlayerDetailsActivity details = launch(RegPlayerDetailsActivity.class, new Intent()
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.reg_email_key), "old@example.com")
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.reg_password_key), "secret1"));
        details.findViewById(R.id.regPDDobButton).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dateDialogDatePicker)).updateDate(1965, 4, 20);
        picker.findViewById(R.id.dateDialogDoneLabel).performClick();
        details.findViewById(R.id.regPDChangeLanguageLabel).performClick();
        pick("English");
        RegPlayerDetailsActivity again = follow(details, RegPlayerDetailsActivity.class);
        assertEquals("May 20, 1965", ((TextView) again.findViewById(R.id.regPDDobButton)).getText().toString());

        ((EditText) again.findViewById(R.id.regPDFirstnameEditText)).setText("Jo");
        ((EditText) again.findViewById(R.id.regPDSurnameEditText)).setText("Kicker");
        Calendar dob = Calendar.getInstance();
        // The profile's dob is multiplied by 1000 to get the milliseconds Calendar needs; a 1965
        // date lies before 1970, so the value is negative and must survive the round trip.
        dob.setTimeInMillis(finishSignUp(again).get("dob").getAsLong() * 1000);
        assertEquals(1965, dob.get(Calendar.YEAR));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsThePhotoChosenOnPageTwoAsTheAvatar() throws Exception {
        // A 64 by 48 PNG is registered with the shadow content resolver for a content URI, so the
        // page reads real image bytes when that URI comes back as the picked photo.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));

        // Page 2 as page 1 hands it on.
        Intent handedOn = new Intent(RuntimeEnvironment.getApplication(), RegPlayerDetailsActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.reg_email_key), "photo@example.com")
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.reg_password_key), "secret1");
        RegPlayerDetailsActivity details = launch(RegPlayerDetailsActivity.class, handedOn);
        details.findViewById(R.id.regPDProfileImageImageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // choose an existing photo
        ShadowActivity.IntentForResult gallery = shadowOf(details).getNextStartedActivityForResult();
        // The page asks through a chooser; answering it with the URI as data is what starts the
        // read.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        shadowOf(details).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView shown = details.findViewById(R.id.regPDProfileImageImageView);
        // Width 64 confirms the decoded photo, not some other drawable, is in the view.
        waitUntil("photo shown", () -> shown.getDrawable() instanceof BitmapDrawable && shown.getDrawable().getIntrinsicWidth() == 64);
        ((EditText) details.findViewById(R.id.regPDFirstnameEditText)).setText("Jo");
        ((EditText) details.findViewById(R.id.regPDSurnameEditText)).setText("Kicker");
        finishSignUp(details);

        // The avatar address comes from the player id saved at registration; the upload is
        // asynchronous, so the URL is polled until it answers 200.
        URL avatar = new URL(AppAccountManager.getPlayerProfileImageURL(new AppAccountManager(RuntimeEnvironment.getApplication()).getPlayerId()));
        waitUntil("avatar", () -> fetch(avatar) != null);
        Bitmap served = BitmapFactory.decodeStream(new ByteArrayInputStream(fetch(avatar)));
        // Both dimensions matching shows the served avatar kept the photo's 64 by 48 size.
        assertEquals(64, served.getWidth());
        assertEquals(48, served.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theProvidersPictureShowsOnPageTwoAlsoAfterALanguageChange() throws Exception {
        // A temporary PNG of the same 64 by 48 size is passed as a file URI in the image URL
        // extra, the way a provider's picture arrives.
        File picture = File.createTempFile("picture", ".png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RegPlayerDetailsActivity details = launch(RegPlayerDetailsActivity.class, new Intent()
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.reg_email_key), "sam.player@example.com")
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.reg_imageUrl_key), Uri.fromFile(picture).toString()));
        System.gc(); // while the picture loads
        shownPicture(details);

        details.findViewById(R.id.regPDChangeLanguageLabel).performClick();
        pick("English");
        // After the language restart the new page shows the picture again, and its bitmap is still
        // usable rather than recycled.
        assertFalse(shownPicture(follow(details, RegPlayerDetailsActivity.class)).isRecycled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageTwoClosedWhileAPickedPhotoIsReadIsSafe() throws Exception {
        ActivityController<RegPlayerDetailsActivity> page = Robolectric.buildActivity(RegPlayerDetailsActivity.class, new Intent()
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.reg_email_key), "photo@example.com")).setup();
        page.get().findViewById(R.id.regPDProfileImageImageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // choose an existing photo
        // The first action answers the pending chooser request with the picked URI; the second
        // destroys the page.
        closeWhileAPickedPhotoIsRead(picked -> shadowOf(page.get()).receiveResult(shadowOf(page.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked)), page::destroy);
    }

    /** Waits until page 2 shows the 64 px wide picture (Picasso hands its results over 200 ms late); returns it. */
    private static Bitmap shownPicture(RegPlayerDetailsActivity details) {
        ImageView shown = details.findViewById(R.id.regPDProfileImageImageView);
        waitUntil("picture shown", () -> {
            // The main looper's clock is paused, so each poll advances it 200 ms to let batched
            // results be delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 64;
        });
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    /** Taps the link (again, until the server's addresses have arrived); returns the page the WebviewDialog loads. */
    private static String openedPage(ClickableSpan link, TextView label) {
        // A one-element array lets the lambda hand the loaded URL back out.
        String[] page = new String[1];
        waitUntil("page", () -> {
            link.onClick(label);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a WebviewDialog counts; any other latest dialog gives null, and the next poll
            // taps again.
            page[0] = dialog instanceof WebviewDialog ? shadowOf((WebView) dialog.findViewById(R.id.dialogWebview)).getLastLoadedUrl() : null;
            return page[0] != null;
        });
        return page[0];
    }


    private static byte[] fetch(URL url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A non-200 reply returns null so waitUntil keeps polling; an I/O failure fails the
            // test at once.
            if (connection.getResponseCode() != 200) return null;
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in through the stand-in sign-in screen the button starts; returns page 2, or null when the account is refused. */
    private static RegPlayerDetailsActivity signUpWith(RegistrationActivity screen, int button) {
        idle();
        screen.findViewById(button).performClick();
        // The provider button starts the sign-in for a result; that intent is consumed here and
        // replayed to the registration screen with the result the sign-in screen set during setup.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        shadowOf(screen).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        TextView error = screen.findViewById(R.id.regErrorLabel);
        // The outcome is either the error label or a started details page; started only peeks, so
        // follow below still finds the intent.
        waitUntil("account checked", () -> error.getVisibility() == View.VISIBLE || started(RegPlayerDetailsActivity.class));
        if (error.getVisibility() == View.VISIBLE) return null;
        RegPlayerDetailsActivity details = follow(screen, RegPlayerDetailsActivity.class);
        // Names come pre-filled from the sign-in account on either provider path.
        assertEquals("Sam", ((EditText) details.findViewById(R.id.regPDFirstnameEditText)).getText().toString());
        assertEquals("Player", ((EditText) details.findViewById(R.id.regPDSurnameEditText)).getText().toString());
        return details;
    }

    /** Goes on from page 2 to the pairing prompt; returns the new account's profile on the server. */
    private static JsonObject finishSignUp(RegPlayerDetailsActivity details) throws Exception {
        details.findViewById(R.id.regPDNextButton).performClick();
        RegPlayerDetails2Activity more = pageThree(details);
        // The terms must be ticked, or the submit is refused without starting the pairing prompt.
        more.findViewById(R.id.regPDTermsConditionsCheckbox).performClick();
        more.findViewById(R.id.regPD2SubmitButton).performClick();
        follow(more, SyncRegistrationActivity.class);
        // The token saved by the registration reads back the profile the server stored.
        String token = new AppAccountManager(RuntimeEnvironment.getApplication()).getToken();
        return call("ProfileManager.php", "getProfileData", new JsonObject(), token).getAsJsonObject();
    }

    /** Page 3, once the stand-in's positions and nationalities have arrived (a submit before sends -1, which the server refuses). */
    private static RegPlayerDetails2Activity pageThree(RegPlayerDetailsActivity details) {
        RegPlayerDetails2Activity more = follow(details, RegPlayerDetails2Activity.class);
        // Both buttons show prompt text until their lists load, so each wait ends when the label
        // differs from its prompt.
        waitUntil("positions", () -> !more.getString(R.string.registration_select_position).contentEquals(((TextView) more.findViewById(R.id.regPDPositionButton)).getText()));
        waitUntil("nationalities", () -> !more.getString(R.string.registration_select_nationality).contentEquals(((TextView) more.findViewById(R.id.regPDNationalityButton)).getText()));
        return more;
    }

    private static boolean started(Class<?> screen) {
        // Peeking at the application's queue leaves the intent in place for a later follow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    private static void submitCredentials(Activity screen, String email, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.regUsernameEditText)).setText(email);
        ((EditText) screen.findViewById(R.id.regPasswordEditText)).setText(password);
        ((EditText) screen.findViewById(R.id.regPasswordConfirmEditText)).setText(confirmation);
        screen.findViewById(R.id.regSubmitButton).performClick();
        // Idling after the tap lets local validation errors be checked right away; server replies
        // still need waitUntil.
        idle();
    }
}
