/*
 * Runs the pod's jobs end to end against PodStandIn and the backend. It covers pairing after
 * sign-up, the already-registered and Bluetooth or location states of SyncActivity, a drawer sync
 * that uploads only new sessions, a screen closed at once, a card's day in the phone's zone, a
 * count of 128 sessions, and removal from Settings. Pod traffic reaches the screens through the
 * main looper, so the sync steps wait with awaitFast while the server-only steps use waitUntil. A
 * pod is paired either on screen or directly with the pairUnit call, and sync state is read from
 * the status label and the action button.
 */
package com.pelsanix.consumer.screens.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelsanix.consumer.JobTest;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.GameResult;
import com.pelsanix.consumer.screens.season.MainActivity;
import com.pelsanix.consumer.screens.sessions.SessionsActivity;
import com.pelsanix.consumer.screens.settings.SettingsActivity;
import com.pelsanix.consumer.stubs.pod.PodStandIn;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The pod's jobs: pair it (after sign-up; Settings offers pairing again after removal), sync its sessions (drawer SYNC),
 * remove it (Settings).
 */
public class PodJobsTest extends JobTest {

    @Test
    public void scanAfterSignUpPairsThePodAndSettingsShowsItsSerial() throws Exception {
        signedInPlayer("pair@example.com", "secret1");
        PodStandIn pod = PodStandIn.start();
        SyncRegistrationActivity registration = launch(SyncRegistrationActivity.class);
        registration.findViewById(R.id.regSyncScanButton).performClick();
        SyncActivity sync = follow(registration, SyncActivity.class);

        // The registered status shows that pairing reached the server, and the button on that
        // state leads on to MainActivity.
        awaitFast("registered", () -> status(sync).equals(sync.getString(R.string.sync_status_registered)));
        button(sync).performClick();
        follow(sync, MainActivity.class);

        SettingsActivity settings = launch(SettingsActivity.class);
        // Settings gets the serial from the server, so it must match the pod's deviceId once
        // loaded, and the pod button then offers removal.
        waitUntil("the pod's serial", () -> pod.deviceId.contentEquals(((TextView) settings.findViewById(R.id.settingsSerialLabel)).getText()));
        assertEquals(settings.getString(R.string.setting_remove_pod), ((Button) settings.findViewById(R.id.settingPodButton)).getText().toString());
    }

    /** The already-registered state comes when the connection timeout ends: the screen's 45 s are cut to 10 here. */
    @Test
    public void podOnAnotherPlayerShowsAlreadyRegistered() throws Exception {
        // A different player pairs the pod first through the server, so when the current player
        // connects, the pod is already taken.
        String other = registerPlayer("owner@example.com", "secret1", "Alex", "Owner", true).get("sessionToken").getAsString();
        PodStandIn pod = PodStandIn.start();
        call("MobileAppService.php", "pairUnit", jsonOf("deviceUID", pod.deviceId, "bleAddress", pod.mac), other);
        signedInPlayer("pair@example.com", "secret1");

        SyncActivity sync = launch(SyncActivity.class, new Intent().putExtra("pairMode", true));
        // ViewModelProviders.of(sync) returns the activity's own SyncViewModel, so this connect
        // call drives the status label that the test reads.
        ViewModelProviders.of(sync).get(SyncViewModel.class).connectPod(true, 10);
        awaitFast("already registered", () -> status(sync).equals(sync.getString(R.string.sync_status_already_registered)));
        assertEquals(sync.getString(R.string.sync_button_try_again), button(sync).getText().toString());
    }

    @Test
    public void screenSaysWhenBluetoothOrLocationIsOff() throws Exception {
        signedInPlayer("pair@example.com", "secret1");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Location permissions are granted and Bluetooth is off, so Bluetooth is the only reason
        // the screen can show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter).setEnabled(false);
        SyncActivity bluetoothOff = launch(SyncActivity.class, new Intent().putExtra("pairMode", true));
        waitUntil("Bluetooth required", () -> status(bluetoothOff).equals(bluetoothOff.getString(R.string.sync_status_bluetooth_required)));
        assertEquals(bluetoothOff.getString(R.string.sync_button_turn_on_bluetooth), button(bluetoothOff).getText().toString());

        // The reverse case: Bluetooth is on and the location permissions are denied, checked on a
        // freshly launched SyncActivity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter).setEnabled(true);
        SyncActivity locationOff = launch(SyncActivity.class, new Intent().putExtra("pairMode", true));
        waitUntil("location required", () -> status(locationOff).equals(locationOff.getString(R.string.sync_status_location_required)));
        assertEquals(locationOff.getString(R.string.sync_button_turn_on_location), button(locationOff).getText().toString());
    }

    /** Session 7 was uploaded on an earlier sync, so only 8 and 9 are read and sent. */
    @Test
    public void drawerSyncUploadsTheNewSessionsAndPowersThePodOff() throws Exception {
        String token = signedInPlayer("sync@example.com", "secret1").get("sessionToken").getAsString();
        PodStandIn pod = PodStandIn.start();
        call("MobileAppService.php", "pairUnit", jsonOf("deviceUID", pod.deviceId, "bleAddress", pod.mac), token);
        // Uploading session 7 through the server marks it as already synced before the screen
        // connects.
        uploadSession(token, pod.deviceId, 7, pod.snapshots.get(7), pod.sessionFile(7));

        MainActivity main = launch(MainActivity.class);
        ListView drawer = main.findViewById(R.id.navList);
        // The SYNC entry is taken to be the last row of the drawer.
        int syncRow = drawer.getCount() - 1;
        drawer.performItemClick(drawer.getAdapter().getView(syncRow, null, drawer), syncRow, syncRow);
        SyncActivity sync = follow(main, SyncActivity.class);

        // The ready text is the plural form for a count of two, matching sessions 8 and 9.
        awaitFast("two new sessions", () -> status(sync).equals(sync.getResources().getQuantityString(R.plurals.sync_status_ready, 2, 2)));
        button(sync).performClick();
        boolean[] progressShown = {false};
        awaitFast("sync complete", () -> {
            // The percentage may show only between polls, so any match seen is kept with |=; the
            // pattern needs a first digit from 1 to 9, so a 0% status alone does not count.
            progressShown[0] |= status(sync).matches("Syncing sessions: [1-9][0-9]*%");
            return status(sync).equals(sync.getString(R.string.sync_status_done));
        });
        assertTrue("progress shown", progressShown[0]);
        // After the upload the screen powers the pod off, which PodStandIn records in poweredOff.
        awaitFast("pod powered off", () -> pod.poweredOff);
        ViewGroup synced = sync.findViewById(R.id.syncedSessionsContainer);
        assertEquals(2, synced.getChildCount());
        Set<Double> syncedKm = new HashSet<>();
        // Sync cards show distances with a " km" suffix, which is stripped here to compare numbers
        // with the list's bare figures.
        for (int i = 0; i < synced.getChildCount(); i++) syncedKm.add(Double.valueOf(text(synced.getChildAt(i), R.id.lblDistance).replace(" km", "")));

        button(sync).performClick();
        SessionsActivity sessions = follow(sync, SessionsActivity.class);
        StickyListHeadersListView list = sessions.findViewById(R.id.cardsList);
        // Three cards are expected: session 7 from before plus the two just synced.
        waitUntil("session cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // One session gives one set of figures: the list shows the sync cards' distances and the minutes that the pod recorded.
        Set<Double> listedKm = new HashSet<>();
        Set<String> minutes = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            View card = list.getAdapter().getView(i, null, list);
            listedKm.add(Double.valueOf(text(card, R.id.lblDistance)));
            // The greedy pattern drops everything up to the last "(", so only the bracketed
            // duration is compared.
            minutes.add(text(card, R.id.cardSessionTimeMeta).replaceAll(".*\\(", "("));
        }
        // containsAll is used instead of equals because the list also holds session 7, which was
        // not among the synced cards.
        assertTrue(syncedKm + " listed in " + listedKm, listedKm.containsAll(syncedKm));
        assertEquals(Set.of("(20 mins)", "(30 mins)", "(15 mins)"), minutes);

        MainActivity dashboard = launch(MainActivity.class);
        // The dashboard must leave its no-sessions state and show a distance other than 0 once the
        // synced sessions count.
        waitUntil("dashboard distance", () -> dashboard.findViewById(R.id.seasonNoSessionsLabel).getVisibility() != View.VISIBLE
                && !"0".contentEquals(((TextView) dashboard.findViewById(R.id.distanceLabel)).getText()));
    }

    /** Closed before the paired pods arrive: the screen connects to no pod and leaves no timer thread behind. */
    @Test
    public void syncScreenClosedAtOnceLeavesNothingRunning() throws Exception {
        String token = signedInPlayer("sync@example.com", "secret1").get("sessionToken").getAsString();
        PodStandIn pod = PodStandIn.start();
        call("MobileAppService.php", "pairUnit", jsonOf("deviceUID", pod.deviceId, "bleAddress", pod.mac), token);
        // The threads alive before the screen opens are recorded, so that only threads started
        // afterwards are examined.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(SyncActivity.class).create().destroy();
        // Three seconds of idling every 20 ms give any delayed connect or timer the chance to
        // start.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) idle();
        // No GATT was opened to the pod's address, so the screen never connected.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(pod.mac)).getBluetoothGatts().isEmpty());
        Set<Thread> after = Thread.getAllStackTraces().keySet();
        after.removeAll(before);
        // Executors' default thread factory names its threads with a "pool-" prefix, so no new
        // thread with that prefix means no executor thread outlived the screen.
        assertTrue(after.toString(), after.stream().noneMatch(t -> t.getName().startsWith("pool-")));
    }

    /** A synced session's card shows the day that the phone's clock showed at its start (Paris: UTC+1 in winter). */
    @Test
    public void syncCardShowsTheSessionDayInThePhonesZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is switched only for this test and restored in
        // finally to leave other tests their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            signedInPlayer("sync@example.com", "secret1");
            SyncActivity sync = launch(SyncActivity.class);
            // The calendar is built after the switch, so its 23:30 is Paris wall time, one hour
            // before midnight; the card also gets a 30-minute span (1800000 ms) from that start.
            Date start = new GregorianCalendar(2024, Calendar.JANUARY, 15, 23, 30).getTime();
            SessionCardFragment card = SessionCardFragment.createSessionCard(sync, 1, 2, start, "4.20 km", "25.0 km/h",
                    GameResult.NONE, start.getTime(), start.getTime() + 1800000);
            // commitNow attaches the fragment at once, so its view exists for the check that
            // follows.
            sync.getSupportFragmentManager().beginTransaction().add(R.id.syncedSessionsContainer, card).commitNow();
            assertEquals("15 Jan 2024", text(card.getView(), R.id.cardSessionDate));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The snapshot reply's header holds the count, 128 here: it is read as unsigned, high byte first. */
    @Test
    public void podHolding128SessionsOffersThemAll() throws Exception {
        String token = signedInPlayer("sync@example.com", "secret1").get("sessionToken").getAsString();
        PodStandIn pod = PodStandIn.start();
        call("MobileAppService.php", "pairUnit", jsonOf("deviceUID", pod.deviceId, "bleAddress", pod.mac), token);
        // Numbers 10 to 134 add 125 copies of record 7, which with sessions 7, 8 and 9 make 128,
        // the first count that does not fit in a signed byte.
        for (int number = 10; number < 135; number++) {
            byte[] record = pod.snapshots.get(7).clone();
            // Each copy carries its own number in byte 1, matching its key, so the records stay
            // distinct.
            record[1] = (byte) number;
            pod.snapshots.put(number, record);
        }

        SyncActivity sync = launch(SyncActivity.class);
        // No session was uploaded first, so all 128 should be offered as new.
        awaitFast("128 new sessions", () -> status(sync).equals(sync.getResources().getQuantityString(R.plurals.sync_status_ready, 128, 128)));
    }

    @Test
    public void removingThePodUnpairsItAndOffersPairingAgain() throws Exception {
        String token = signedInPlayer("remove@example.com", "secret1").get("sessionToken").getAsString();
        // The pairing is made on the server with fixed identifiers, since removal needs no pod to
        // be present.
        call("MobileAppService.php", "pairUnit", jsonOf("deviceUID", "PX00001001", "bleAddress", "C4:7F:51:00:10:01"), token);
        SettingsActivity settings = launch(SettingsActivity.class);
        Button podButton = settings.findViewById(R.id.settingPodButton);
        waitUntil("the pod's serial", () -> "PX00001001".contentEquals(((TextView) settings.findViewById(R.id.settingsSerialLabel)).getText()));

        podButton.performClick();
        // Idling lets the confirmation dialog appear before its positive button is pressed.
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("Pair pod", () -> settings.getString(R.string.setting_pair_pod).contentEquals(podButton.getText()));
        assertEquals(View.GONE, settings.findViewById(R.id.settingsSerialLabel).getVisibility());
        // The server's list of paired units is empty once the removal has gone through.
        assertEquals(0, call("MobileAppService.php", "getListOfPairedUnits", new JsonObject(), token).getAsJsonArray().size());

        // The second tap waits until the button is enabled again.
        waitUntil("pod button enabled", podButton::isEnabled);
        podButton.performClick();
        Intent pairing = shadowOf(settings).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), pairing.getComponent().getClassName());
        // With no pod paired, the same button starts SyncActivity with pairMode set.
        assertTrue(pairing.getBooleanExtra("pairMode", false));
    }

    private static String status(SyncActivity sync) {
        return ((TextView) sync.findViewById(R.id.syncStatusLabel)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Button button(SyncActivity sync) {
        return sync.findViewById(R.id.syncActionButton);
    }

    /**
     * Like waitUntil, but idles the main looper every millisecond (bound 60 s): the pod's packets pass through it, and
     * the RxJava buffers on the way hold 16.
     */
    private static void awaitFast(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any idling, so one that is already true returns at once,
        // and the timeout assert runs before each idle.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(1)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
    }
}
