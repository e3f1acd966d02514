/*
 * Wraps one Bluetooth LE device through RxAndroidBle so the app can read its identifier, fetch its
 * list of recorded sessions, stream one session's packets, and switch it off. Every operation goes
 * through getConnection, which reuses the link stored in the connection field or opens a new one;
 * disconnect clears that field and drops the link. requestSnapshots resets the parse state, writes
 * the snapshot command and feeds each notification to handleSnapshotData, which joins packets
 * until the expected count arrives and then parses 32-byte records into the snapshots map.
 * syncSession and the estimate getters read that map, so requestSnapshots must have stored a
 * session before it is synced.
 */
package com.pelsanix.consumer.core.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.Snapshot;
import com.pelsanix.consumer.core.models.Tuple;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.NumericUtility;
import com.pelsanix.consumer.core.utility.StringUtility;
import com.pelsanix.consumer.screens.sync.MobileSyncRepository;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.inject.Inject;

import rx.Completable;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * State here is per device and not synchronized: snapshot parsing runs on a new-thread scheduler
 * while session packets are handled on the main thread.
 */
public class PodPeripheral {

    /**
     * Each snapshot record in the snapshot reply is 32 bytes, after a 4-byte header.
     */
    private static final int SnapshotSize = 32;
    /**
     * Notification packets are at most 20 bytes, so reply lengths are rounded up to a multiple of
     * this to count packets.
     */
    private static final int PacketSize = 20;

    /**
     * Slots of the buffer array; handleSnapshotData uses slot 0 for the latest packet and slot 1
     * for the joined reply.
     */
    private static final int bufferSnapshotTempIndex = 0;
    private static final int bufferSnapshotIndex = 1;
    private static final int bufferSessionTempIndex = 2;
    private static final int bufferSessionIndex = 3;

    /**
     * Slots of the counts array used while the snapshot reply is reassembled and summed.
     */
    private static final int countMessageIndex = 0;
    private static final int countSessionIndex = 1;
    private static final int countSnapshotIndex = 2;
    private static final int countExpectedMessageIndex = 3;
    private static final int countTotalMessagesIndex = 4;
    private static final int countDatIndex = 5;
    private static final int countMaxMessagesIndex = 6;
    private static final int currentSnapshotIndex = 7;

    /**
     * The connection is stored here by getConnection's subscription and cleared by disconnect;
     * while it is non-null and the device reports connected, it is reused.
     */
    private RxBleDevice device;
    @Nullable
    private RxBleConnection connection;

    /**
     * Holds the establishConnection subscription; RxAndroidBle keeps the link open only while this
     * stays subscribed.
     */
    @Nullable
    Subscription connectionSubscription;

    @Inject
    MobileSyncRepository mobileSyncRepository;

    /**
     * Each command is the password text followed by the command text, UTF-8 encoded; syncSession
     * adds a four-digit hex session number to sessionCommand.
     */
    private byte[] killCommand;
    private byte[] snapshotCommand;
    private byte[] sessionCommand;

    private UUID characteristicCommand;
    private UUID characteristicData;
    private UUID characteristicDeviceId;

    /**
     * Set once the whole snapshot reply is parsed; later snapshot packets are then ignored until
     * refreshSnapshotsCommand resets it.
     */
    private Boolean snapshotsReceived = false;
    /**
     * Keyed by session number; the LinkedHashMap keeps sessions in the order they were parsed.
     */
    private HashMap<Integer, Snapshot> snapshots = new LinkedHashMap<>();

    /**
     * Cached device identifier; once set, requestIdentifier answers without touching the radio.
     */
    @Nullable
    public String uuid;

    private byte[][] buffer = {
            new byte[0], // index 0 : intermediate snapshots buffer
            new byte[0], // index 1 : snapshots buffer
            new byte[0], // index 2 : finished intermediate session buffer
            new byte[0] // index 3 : current session buffer
    };

    /**
     * The dat slot starts at 1 while every other slot starts at 0; refreshSnapshotsCommand
     * restores the same values.
     */
    private int[] counts = {
            0,  //0 - countMessageIndex = 0x00;
            0,  //1 - countSessionIndex = 0x01;
            0,  //2 - countSnapshotIndex = 0x02;
            0,  //3 - countExpectedMessageIndex = 0x03;
            0,  //4 - countTotalMessagesIndex = 0x04;
            1,  //5 - countDatIndex = 0x05;
            0   //6 - countMaxMessagesIndex = 0x06;
    };

    private Boolean isConnecting = false;

    /**
     * Session numbers whose end-of-session marker has been handled; packets for them are dropped
     * from then on. Entries are added but not removed here.
     */
    private List<Integer> completedSyncs = new LinkedList<>();

    /**
     * Only sessions numbered above this value are kept from a snapshot reply; while it is null,
     * none are kept.
     */
    @Nullable
    public Integer lastSyncFolder;

    /**
     * The connection-state subscription only logs and is not stored, so it lives as long as the
     * device observable does.
     */
    public PodPeripheral(Context context, RxBleDevice device) {

        this.device = device;

        this.device.observeConnectionStateChanges()
                .doOnUnsubscribe(() -> Log.d("BLE_DEBUG", getMacAddress() + " unsubscribed from observe connection state"))
                .subscribe(connectionState -> {

                    Log.d("BLE_DEBUG", getMacAddress() + " onConnectionStateChange: " + this.device.toString() + " - " + connectionState.toString());
                });

        // UUID.fromString throws IllegalArgumentException if a resource string is not a valid
        // UUID, which fails construction.
        characteristicData = UUID.fromString(context.getString(R.string.bluetooth_characteristic_data));
        characteristicCommand = UUID.fromString(context.getString(R.string.bluetooth_characteristic_command));
        characteristicDeviceId = UUID.fromString(context.getString(R.string.bluetooth_characteristic_deviceId));

        String password = context.getString(R.string.bluetooth_password);

        String killCommandText = password + context.getString(R.string.bluetooth_command_kill);
        String snapshotCommandText = password + context.getString(R.string.bluetooth_command_snapshot);
        String sessionCommandText = password + context.getString(R.string.bluetooth_command_sessionPrefix);

        killCommand = killCommandText.getBytes(StandardCharsets.UTF_8);
        snapshotCommand = snapshotCommandText.getBytes(StandardCharsets.UTF_8);
        sessionCommand = sessionCommandText.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * This is the device's own state, which can read connected even after disconnect has nulled
     * the stored connection.
     */
    public boolean isConnected() {
        return device.getConnectionState()
                == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    public void disconnect() {

        Log.d("BLE_DEBUG", getMacAddress() + " Calling disconnect on pod");
        // Cleared before unsubscribing so getConnection can no longer return this link while it is
        // closing.
        this.connection = null;

        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
            connectionSubscription = null;
        }
    }

    public String getMacAddress() {
        return device.getMacAddress();
    }

    /**
     * The first call reads the identifier characteristic and caches it in uuid; later calls emit
     * the cached value. Both paths emit one item and complete.
     */
    public Observable<String> requestIdentifier() {

        Log.d("BLE_DEBUG", getMacAddress() + " requesting identifier");
        if (uuid == null) {
            return getConnection()
                    .flatMap(conn -> conn.readCharacteristic(characteristicDeviceId))
                    .map(bytes -> {

                        // String.trim drops leading and trailing characters at or below a space,
                        // including NUL padding a fixed-size field.
                        uuid = new String(bytes, StandardCharsets.UTF_8).trim();

                        return uuid;
                    })
                    .map(val -> {
                            Log.d("BLE_DEBUG", getMacAddress() + " got uuid - " + val);
                            return val;
                    })
                    .take(1)
                    .doOnCompleted(() -> Log.d("BLE_DEBUG", getMacAddress() + "requestIdentifier - onCompleted"))
                    .doOnError(error -> Log.d("BLE_DEBUG", getMacAddress() + " requestIdentifierError", error));
        } else {
            Log.d("BLE_DEBUG", getMacAddress()+ " Returning observable from existing identifier ( " + uuid + ")");
            return Observable.from(new String[] {uuid}).take(1);
        }
    }

    public Observable<RxBleConnection> getConnection() {

        // When the device is already connected through this pod's link, that connection is reused
        // rather than opening another. A link that disconnect has dropped may still report itself
        // connected while it closes; it is not handed out.
        if (isConnected() && connection != null)
            return Observable.just(connection);

        try {
            // Nothing runs until subscription; each subscriber then replaces any earlier
            // establishConnection subscription with a new one.
            return Observable.unsafeCreate(subscriber -> {

                // Unsubscribing the previous attempt keeps at most one establishConnection
                // subscription per pod.
                if (connectionSubscription != null) {
                    connectionSubscription.unsubscribe();
                }

                connectionSubscription = device
                        .establishConnection(false)
                        .subscribe(rxBleConnection -> {

                            // Stored so later calls to getConnection reuse this link instead of
                            // opening another.
                            connection = rxBleConnection;
                            subscriber.onNext(connection);
                            AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(), "Sync", "Successfully connected to pod");
                            // A refused request leaves the default priority
                            connection.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH, 500L, TimeUnit.MILLISECONDS).onErrorComplete().subscribe();
                            // The returned observable completes after one emission, but the link
                            // stays open because connectionSubscription is still subscribed.
                            subscriber.onCompleted();

                        }, throwable -> {

                            Log.d("BLE_DEBUG", getMacAddress() + " establishConnection throw", throwable);
                            subscriber.onError(throwable);
                        });
            });
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    /**
     * Keeps valid sessions numbered above lastSyncFolder, sorts them by Snapshot's natural order
     * and reverses it, so the result runs from the highest-ordered to the lowest.
     */
    public Snapshot[] getSnapshots(int lastSyncFolder) {

        List<Snapshot> allSnapshots = new ArrayList<>();
        for (int key : snapshots.keySet()) {

            Snapshot snapshot = snapshots.get(key);
            if (snapshot.isValidSession() && snapshot.sessionNumber > lastSyncFolder) {
                allSnapshots.add(snapshot);
            }
        }

        Collections.sort(allSnapshots);
        Collections.reverse(allSnapshots);

        return allSnapshots.toArray(new Snapshot[]{});
    }

    /**
     * The session must have been stored by requestSnapshots; otherwise get returns null and
     * reading the field throws NullPointerException.
     */
    public int getEstimatedMessages(int sessionNumber) {
        return snapshots.get(sessionNumber).estimatedNumMessages;
    }

    /**
     * Clears every bit of state left by an earlier snapshot reply so a new one is parsed from an
     * empty buffer.
     */
    private void refreshSnapshotsCommand() {

        snapshotsReceived = false;
        snapshots.clear();
        buffer = new byte[][]{
                new byte[0], // index 0 : intermediate snapshots buffer
                new byte[0], // index 1 : snapshots buffer
                new byte[0], // index 2 : finished intermediate session buffer
                new byte[0] // index 3 : current session buffer
        };
        counts = new int[]{
                0,  //0 - countMessageIndex = 0x00;
                0,  //1 - countSessionIndex = 0x01;
                0,  //2 - countSnapshotIndex = 0x02;
                0,  //3 - countExpectedMessageIndex = 0x03;
                0,  //4 - countTotalMessagesIndex = 0x04;
                1,  //5 - countDatIndex = 0x05;
                0   //6 - countMaxMessagesIndex = 0x06;
        };
    }
    
    /**
     * The notification is set up before the command is written so no reply packet is missed.
     * combineLatest forwards each data packet once the write has emitted. handleSnapshotData emits
     * nothing until the reply is complete and then one list, take(1) stops listening after that
     * list, and the last flatMap emits its snapshots one by one. If no session qualifies, the
     * stream completes without items.
     */
    public Observable<Snapshot> requestSnapshots(Integer lastSyncFolder) {

        this.lastSyncFolder = lastSyncFolder;

        // Reset
        refreshSnapshotsCommand();

        Log.d("BLE_DEBUG", getMacAddress()+ " Requesting snapshots");

        return getConnection()
                .observeOn(Schedulers.newThread())
                .flatMap(conn -> conn.setupNotification(characteristicData),
                        (conn, notification) -> Observable.combineLatest(
                                conn.writeCharacteristic(characteristicCommand, snapshotCommand),
                                notification,
                                (write, data) -> data
                        )
                )
                .flatMap(notification -> notification)
                .flatMap(this::handleSnapshotData)
                .take(1)
                .flatMap(Observable::from);
    }

    @Override
    public String toString() {
        return "UUID: " + (uuid != null ? uuid : "unknown") + ", " + device.toString();
    }

    /**
     * The reply's bytes 2 and 3 hold the snapshot count, high byte first. Its length is 4 + 32 ×
     * count, rounded up to 20: a count of 3 gives 100 bytes, 5 packets; a count of 2 gives 68,
     * padded to 80, 4 packets.
     */
    private Observable<List<Snapshot>> handleSnapshotData(byte[] data) {

        if (snapshotsReceived) {
            return Observable.empty();
        }

        try {

            // Store the latest packet in temp
            buffer[bufferSnapshotTempIndex] = data;

            // If we don't have any snapshot buffer, initialize it
            if (buffer[bufferSnapshotIndex].length == 0) {
                // The first packet starts the reply, so the expected packet count is worked out
                // from its header here.
                counts[countMessageIndex] = 1;
                counts[countSessionIndex] = (NumericUtility.UInt(buffer[bufferSnapshotTempIndex][2]) << 8) + NumericUtility.UInt(buffer[bufferSnapshotTempIndex][3]);

                // This may or may not be evenly divisible by our packetsize of 20, so we need to add whatever nullspace is left to that packet
                int messageLen = (counts[countSessionIndex] * SnapshotSize) + 4;
                int remainder = messageLen % PacketSize;
                if (remainder != 0) {
                    messageLen += (PacketSize - remainder);
                }

                buffer[bufferSnapshotIndex] = buffer[bufferSnapshotTempIndex];
                counts[countExpectedMessageIndex] = messageLen / PacketSize;
            }

            // Otherwise append the data to the existing buffer and increment the number of messages received
            else {

                // Later packets are appended to the joined reply by copying both arrays into a new
                // one.
                byte[] temp = new byte[buffer[bufferSnapshotIndex].length + buffer[bufferSnapshotTempIndex].length];
                System.arraycopy(buffer[bufferSnapshotIndex], 0, temp, 0, buffer[bufferSnapshotIndex].length);
                System.arraycopy(buffer[bufferSnapshotTempIndex], 0, temp, buffer[bufferSnapshotIndex].length, buffer[bufferSnapshotTempIndex].length);

                buffer[bufferSnapshotIndex] = temp;
                counts[countMessageIndex]++;
            }

            // If the first header gave zero, the header is read again from the joined buffer.
            if (counts[countSessionIndex] == 0) {
                counts[countSessionIndex] = (NumericUtility.UInt(buffer[bufferSnapshotIndex][2]) << 8) + NumericUtility.UInt(buffer[bufferSnapshotIndex][3]);
            }

            Log.d("BLE_DEBUG", "SNAPSHOT MESSAGE: " + counts[countMessageIndex] + "/" + counts[countExpectedMessageIndex]);

            // If the number of messages received is equal to the expected, parse the snapshot
            if (counts[countMessageIndex] == counts[countExpectedMessageIndex]) {

                ArrayList<Snapshot> snapshots = new ArrayList<>();
                if (buffer[bufferSnapshotIndex].length > 0 ) {

                    int numOfSnapshots = (NumericUtility.UInt(buffer[bufferSnapshotIndex][2]) << 8) + NumericUtility.UInt(buffer[bufferSnapshotIndex][3]);
                    if (numOfSnapshots > 0) {

                        List<Integer> sessionNums = new ArrayList<>();

                        for (int i = 0; i < numOfSnapshots; i++) {

                            // Slice the buffer to the containing SnapshotSize character data for current snapshot
                            int beginIndex = 4 + (i * SnapshotSize);
                            // endIndex is inclusive and copyOfRange's end is exclusive, hence the
                            // +1; record 0 covers bytes 4 through 35, record 1 bytes 36 through
                            // 67.
                            int endIndex = 4 + (i * SnapshotSize) + SnapshotSize - 1;
                            byte[] snapshotBytes = Arrays.copyOfRange(buffer[bufferSnapshotIndex], beginIndex, endIndex + 1);

                            Snapshot snapshot = new Snapshot(snapshotBytes);

                            // If session start unix time > 0, than this session is good, so store it if we havent already
                            if (snapshot.StartTime() > 0) {

                                // The message estimate is derived from a tenth of BleDuration,
                                // truncated: a duration of 1234 passes 123 to
                                // estimateMessageCount.
                                counts[countExpectedMessageIndex] = NumericUtility.estimateMessageCount(new Double(snapshot.BleDuration() * 0.10).intValue());
                                snapshot.estimatedNumMessages = counts[countExpectedMessageIndex];

                                // A session number seen earlier in the same reply is skipped, so
                                // each session is counted once.
                                if (snapshot.isValidSession() && !sessionNums.contains(snapshot.SessionNumber()) && this.lastSyncFolder != null && snapshot.SessionNumber() > this.lastSyncFolder) {

                                    sessionNums.add(snapshot.SessionNumber());
                                    snapshots.add(snapshot);

                                    this.snapshots.put(snapshot.SessionNumber(), snapshot);

                                    counts[countSnapshotIndex]++;
                                    counts[countTotalMessagesIndex] += snapshot.estimatedNumMessages;
                                }
                            }
                        }
                    }
                }

                // Add 5% to our estimate
                if (counts[countTotalMessagesIndex] > 0) {
                    // Adds 5% truncated to an int: a total of 210 becomes 220, and 19 stays 19.
                    counts[countTotalMessagesIndex] += (int)(counts[countTotalMessagesIndex] * 0.05);
                }

                // Clear out the buffer
                counts[countMessageIndex] = 0;
                buffer[bufferSnapshotIndex] = new byte[0];
                snapshotsReceived = true;

                // The list is wrapped in a one-item list so requestSnapshots receives the whole
                // list as a single emission.
                List<List<Snapshot>> finalSnapshots = new ArrayList<>();
                finalSnapshots.add(snapshots);
                return Observable.from(finalSnapshots);
            }

        } catch (Exception exception) {
            // Any parse error, such as a first packet shorter than 4 bytes, ends the snapshot
            // stream with that error.
            return Observable.error(exception);
        }

        // An incomplete reply emits nothing, so flatMap waits for the next packet.
        return Observable.empty();
    }

    /**
     * Sums the stored estimates for valid sessions above lastSyncFolder; the 5% margin kept in
     * counts is not included.
     */
    public int getEstimatedTotalMessages(int lastSyncFolder) {
        int count = 0;
        for (int key : snapshots.keySet()) {
            Snapshot snapshot = snapshots.get(key);
            if (snapshot.sessionNumber > lastSyncFolder && snapshot.isValidSession()) {
                count += snapshot.estimatedNumMessages;
            }
        }
        return count;
    }

    /**
     * Emits (packets received, snapshot) for each data packet and (Integer.MAX_VALUE, snapshot) on
     * the end-of-session marker, followed by one more (packets received, snapshot). The stream is
     * never completed, so callers detect the end from the MAX_VALUE tuple.
     */
    public Observable<Tuple<Integer,Snapshot>> syncSession(int sessionNumber) {

        // Formats the session number as four uppercase hex digits: 26 becomes "001A"; values above
        // 0xFFFF produce more digits.
        String sessionNumberHex = String.format("%04X", sessionNumber);

        // Session command followed directly by sessionNumberHex, no separator
        byte[] sessionCmd = StringUtility.appendByteArray(sessionCommand, sessionNumberHex.getBytes(StandardCharsets.UTF_8));

        return Observable.unsafeCreate(subscriber -> {

            try {

                subscriber.onStart();
                // Adding the inner subscription to the subscriber lets unsubscribing downstream
                // stop the notifications.
                subscriber.add(
                        getConnection()
                                .take(1)
                                .flatMap(conn -> conn.setupNotification(characteristicData),
                                        (conn, notification) -> Observable.combineLatest(
                                                conn.writeCharacteristic(characteristicCommand, sessionCmd),
                                                notification,
                                                (write, data) -> data)
                                )
                                .flatMap(notification -> notification)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(packet -> {
                                    // Don't do anything if we've already completed this sync
                                    if (completedSyncs.contains(sessionNumber)) {
                                        return;
                                    }

                                    // The session must already be in the snapshots map from
                                    // requestSnapshots.
                                    Snapshot snapshot = snapshots.get(sessionNumber);
                                    // End-of-session marker packet
                                    if (packet[0] == 0x00 && packet[1] == 0x0A && packet[2] == 0x03 && packet[3] == 0x04) {

                                        // When the marker is the first packet, the marker bytes
                                        // themselves are stored so the session buffer is not
                                        // empty.
                                        if (snapshot.SessionBuffer.length == 0) {
                                            Log.d("BLE_DEBUG", getMacAddress()+ "Received only 1 packet, appending to session buffer.");
                                            snapshot.SessionBuffer = StringUtility.appendByteArray(snapshot.SessionBuffer, packet);
                                            // No firmware packet was received
                                            snapshot.firmware = "unknown";
                                        }

                                        LoggingUtility.write("Received all " + snapshot.SessionBuffer.length + " for session #" + snapshot.sessionNumber);
                                        Log.d("BLE_DEBUG", getMacAddress()+ "Received all " + snapshot.SessionBuffer.length + " for session #" + snapshot.sessionNumber);

                                        subscriber.onNext(new Tuple<>(Integer.MAX_VALUE, snapshot));
                                        // Recorded after the emission, so the marker's own tuples
                                        // still go out and any later packets return early.
                                        completedSyncs.add(sessionNumber);
                                    } else {
                                        // Only data packets are counted; the marker does not
                                        // increase messagesReceived.
                                        snapshot.messagesReceived++;

                                        snapshot.SessionBuffer = StringUtility.appendByteArray(snapshot.SessionBuffer, packet);

                                        if (snapshot.messagesReceived == 1) {
                                            // Store the number of Dat files remaining
                                            if (snapshot.SessionBuffer.length >= PacketSize) {
                                                // Bytes 8 and 9 of the first packet, high byte
                                                // first, hold the dat count: 0x00, 0x05 gives 5, and
                                                // estimateMessageCount is given 160.
                                                snapshot.countDatCount = (NumericUtility.UInt(packet[8]) << 8) + NumericUtility.UInt(packet[9]);
                                                snapshot.estimatedMaxMessages = NumericUtility.estimateMessageCount(snapshot.countDatCount * 32);
                                            }

                                        } else if (snapshot.messagesReceived == 2) {

                                            if (snapshot.SessionBuffer.length >= 2 * PacketSize) {
                                                // Bytes 20 to 39 of the session buffer are read as
                                                // firmware text, which is the whole second packet
                                                // when the first was a full 20 bytes.
                                                String firmware = new String(Arrays.copyOfRange(snapshot.SessionBuffer, PacketSize, 2 * PacketSize), StandardCharsets.UTF_8);
                                                snapshot.firmware = firmware;
                                                LoggingUtility.write("Unit is running firmware version: " + firmware);
                                                Log.d("BLE_DEBUG", getMacAddress()+ "Unit is running firmware version: " + firmware);
                                            }
                                        }
                                    }
                                    Log.d("BLE_DEBUG", getMacAddress()+ "Session #" + snapshot.sessionNumber + " - " + snapshot.SessionBuffer.length + " bytes received.");
                                    subscriber.onNext(new Tuple<>(snapshot.messagesReceived, snapshot));
                                }, throwable -> {
                                    subscriber.onError(throwable);
                                })
                );

            } catch (Exception exception) {
                exception.printStackTrace();
            }

        });
    }

    /**
     * Writes the kill command once over the current or a new connection and completes when that
     * write emits.
     */
    public Completable powerOffTracker() {
        return getConnection()
                .flatMap(connection -> connection.writeCharacteristic(characteristicCommand, killCommand))
                .take(1)
                .toCompletable();
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs when the object is collected; it does not disconnect.
        Log.d("BLE_DEBUG", getMacAddress()+ "finalize()");
    }
}
