package com.pelsanix.consumer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsanix.consumer.components.BottomDialogSelector;
import com.pelsanix.consumer.core.models.DialogModel;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.PtekCacheManager;
import com.pelsanix.consumer.stub.BackendStub;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Base of the job tests: the backend stand-in runs from an empty store for each test; the app is driven through its
 * screens. The backend helpers here only prepare what another user or an earlier visit would have left on the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /**
     * Every script helper posts to this base URL plus the script name.
     */
    protected static final String API = BackendStub.DOMAIN + "/" + BackendStub.API_FOLDER + "/webinterface/";

    @Before
    public void startBackend() throws Exception {
        BackendStub.start();
        // Each test has its own application and a server whose player ids start again: Picasso's cache starts again too.
        Field picasso = Picasso.class.getDeclaredField("singleton");
        // The field is private, so reflection must open it; setting it to null makes Picasso build
        // a new instance against this test's application.
        picasso.setAccessible(true);
        picasso.set(null, null);
        // The app's response cache keeps the first application's store: it starts empty too.
        PtekCacheManager.clear();
        // The host's media framework reads the intro video's size from its header: Robolectric's needs telling.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset video");
        // Every opened file descriptor maps to this one key, so any video the app reads reports
        // 160 x 284.
        ShadowMediaMetadataRetriever.addMetadata("asset video", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata("asset video", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "284");
    }

    @After
    public void stopBackend() {
        BackendStub.stop();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network replies come from other threads); fails after 15 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline is checked only after the condition fails, so a condition that becomes true
        // on the last pass still succeeds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // Sleeping gives other threads time to post their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity to resumed, as Android does for an intent. */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits until the app (through the activity or the application context) starts the screen, and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // A one-element array, because the lambda can only capture effectively final variables.
        Intent[] started = new Intent[1];
        waitUntil("start of " + screen.getSimpleName(), () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Started intents for other screens are taken off the queue and dropped while waiting.
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return launch(screen, started[0]);
    }

    /** Picks the item with the name in the open selector (BottomDialogSelector), as a tap does (the choice lands 50 ms later). */
    protected static void pick(String item) {
        waitUntil("selector with " + item, () -> ShadowDialog.getLatestDialog() instanceof BottomDialogSelector
                && ShadowDialog.getLatestDialog().isShowing());
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.bottomDialogListView);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((DialogModel) items.getAdapter().getItem(i)).getItemName().equals(item)) {
                items.getAdapter().getView(i, null, items).performClick();
                // Idling 100 ms covers the choice that lands 50 ms after the tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    /**
     * Has the gallery hand over a photo (a 64 x 48 PNG) slowly: delivers the pick, and closes the screen while the photo is
     * still being read; then lets the reading end and runs what the screen posted.
     */
    protected static void closeWhileAPickedPhotoIsRead(Consumer<Uri> deliver, Runnable close) throws Exception {
        // The URI only serves as the key for the stream supplier registered below.
        Uri picked = Uri.parse("content://media/external/images/media/8");
        CountDownLatch closed = new CountDownLatch(1);
        Thread[] reader = new Thread[1];
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            // The supplier runs on the app's reading thread; it is recorded so the test can wait
            // for it to end.
            reader[0] = Thread.currentThread();
            try {
                // The read is held until close.run() has returned, so the photo only arrives after
                // the screen is closed.
                closed.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            return new ByteArrayInputStream(png.toByteArray());
        });
        deliver.accept(picked);
        waitUntil("photo being read", () -> reader[0] != null);
        close.run();
        closed.countDown();
        // Joining first ensures that whatever the reader posted is already queued when idle() runs
        // it.
        reader[0].join();
        idle();
    }

    /** Posts a wrapped call ({method, parameters}) or, with a null method, a plain body; returns the answer's data. */
    protected static JsonElement call(String script, String method, JsonObject parameters, String token) throws Exception {
        // With a method the body wraps the parameters; e.g. method "x" with {"a":1} gives
        // {"method":"x","parameters":{"a":1}}.
        String body = method == null ? parameters.toString() : "{\"method\":\"" + method + "\",\"parameters\":" + parameters + "}";
        JsonObject answer = new JsonParser().parse(new String(post(script, "application/json", body.getBytes(StandardCharsets.UTF_8), token, null),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Gson returns null when the answer has no "data" member.
        return answer.get("data");
    }

    /** Registers a player by email on the backend and logs in: returns the login answer (sessionToken, userID, playerID). */
    protected static JsonObject registerPlayer(String email, String password, String firstName, String lastName, boolean agreed) throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("userFirstName", firstName);
        user.addProperty("userLastName", lastName);
        // First name plus last initial; e.g. Sam Player gives "Sam P".
        user.addProperty("displayName", firstName + " " + lastName.charAt(0));
        user.addProperty("dob", 631152000L); // 1 Jan 1990
        user.addProperty("weight", 75);
        user.addProperty("sportID", 1);
        user.addProperty("positionID", 1);
        user.addProperty("nationalityID", 2);
        user.addProperty("genderID", 1);
        user.addProperty("agreedTC", agreed);
        user.addProperty("optedInMarketing", false);
        call("AccountService.php", "registerNewUser", user, null);
        JsonObject login = new JsonObject();
        login.addProperty("userName", email);
        login.addProperty("password", password);
        login.addProperty("ignoreStatus", true);
        JsonObject answer = call("Login.php", null, login, null).getAsJsonObject();
        // Only a player registered as agreeing also accepts the latest agreement, using the token
        // from this login.
        if (agreed) call("UserAgreementsService.php", "agreeToLatest", jsonOf("agreedMarketing", false), answer.get("sessionToken").getAsString());
        return answer;
    }

    /** Registers a player and keeps them as the app's signed-in account, as a login on this phone would have. */
    protected static JsonObject signedInPlayer(String email, String password) throws Exception {
        JsonObject login = registerPlayer(email, password, "Sam", "Player", true);
        new AppAccountManager(RuntimeEnvironment.getApplication()).saveUser(email, password, login.get("sessionToken").getAsString(),
                login.get("userID").getAsInt(), login.get("playerID").getAsInt(), false, false);
        return login;
    }

    /** Uploads one pod session as the sync screen does (multipart sendData); returns the server's session id. */
    protected static int uploadSession(String token, String deviceUuid, int sessionNumber, byte[] snapshotRecord, byte[] sessionFile) throws Exception {
        // The boundary must not appear inside sessionFile.
        String boundary = "jobtest-boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Multipart lines end in CRLF; ISO-8859-1 writes each character as exactly one byte.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"temp.dat\"; filename=\"temp.dat\"\r\n"
                + "Content-Type: text/csv\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        body.write(sessionFile);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // Alternating header names and values. NO_WRAP keeps the Base64 snapshot on one line, as a
        // header value cannot contain line breaks.
        String[] headers = {"method", "uploadBluetoothFile", "deviceuuid", deviceUuid, "sessionnumber", String.valueOf(sessionNumber),
                "firmwareversion", "1.0", "snapshot", Base64.encodeToString(snapshotRecord, Base64.NO_WRAP)};
        JsonObject answer = new JsonParser().parse(new String(post("MobileAppService.php", "multipart/form-data; boundary=" + boundary,
                body.toByteArray(), token, headers), StandardCharsets.UTF_8)).getAsJsonObject();
        // The failure message shows the whole answer, error included.
        assertNotNull(answer.toString(), answer.get("data"));
        return answer.getAsJsonObject("data").get("sessionId").getAsInt();
    }

    protected static JsonObject jsonOf(Object... keysAndValues) {
        JsonObject json = new JsonObject();
        // Arguments alternate key and value; an odd count throws at i + 1. A null value becomes
        // JSON null, and any object that is not a number or boolean is stored through toString().
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Number) json.addProperty((String) keysAndValues[i], (Number) value);
            else if (value instanceof Boolean) json.addProperty((String) keysAndValues[i], (Boolean) value);
            else json.addProperty((String) keysAndValues[i], value == null ? null : value.toString());
        }
        return json;
    }

    private static byte[] post(String script, String contentType, byte[] body, String token, String[] headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + script).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        // Without a token the request goes out with no X-XSRF-TOKEN header.
        if (token != null) connection.setRequestProperty("X-XSRF-TOKEN", token);
        for (int i = 0; headers != null && i < headers.length; i += 2) connection.setRequestProperty(headers[i], headers[i + 1]);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // For status 400 and above the error body is read instead, because getInputStream would
        // throw; the caller then sees the server's error JSON.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in.readAllBytes();
        }
    }
}
