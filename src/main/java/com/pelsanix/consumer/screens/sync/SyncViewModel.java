/*
 * Drives the pod sync screen: it finds and connects a Bluetooth pod, checks it against or pairs it
 * with the server, reads its snapshots, then uploads sessions one at a time, reporting each stage
 * through viewState. connectPod starts a scheduled timeout and then picks a path: reuse the stored
 * user pod, connect the first paired unit with a valid MAC address, or scan. Scans feed validate
 * and then onConnectPod. The flags foundAPod and foundARegisteredPod are set during scanning and
 * read by the timeout task to choose the failure state. startSessionTransfer is meant to follow
 * ReadyToSync, which checkSnapshots posts when the snapshot stream completes.
 */
package com.pelsanix.consumer.screens.sync;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.core.bluetooth.BluetoothScanner;
import com.pelsanix.consumer.core.bluetooth.ConnectingMode;
import com.pelsanix.consumer.core.bluetooth.PodPeripheral;
import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.Snapshot;
import com.pelsanix.consumer.core.models.device.DeviceResponse;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.PtekCacheManager;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.polidea.rxandroidble.exceptions.BleScanException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SyncViewModel extends ViewModel {

    @Inject
    BluetoothScanner bluetoothScanner;
    @Inject
    MobileSyncRepository mobileSyncRepository;
    /**
     * One worker thread that runs only the connection timeout task; onCleared shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final MutableLiveData<SyncViewState> viewState = new MutableLiveData<>();
    /**
     * Refilled by each checkSnapshots call, which clears it first; startSessionTransfer reads the
     * pod's own snapshots instead.
     */
    private final List<Snapshot> snapshots = new LinkedList<>();
    private MutableLiveData<Integer> uploadProgress = new MutableLiveData<>();
    /**
     * Server session ids above zero, appended after each accepted upload; nothing here clears it,
     * so ids pile up across transfers.
     */
    public final List<Integer> syncedSessions = new LinkedList<>();
    private LiveData<DeviceResponse[]> pairedPods;
    /**
     * Upload chains; cleared at the start of every transfer and in onCleared.
     */
    private final CompositeSubscription syncSubscriptions = new CompositeSubscription();
    /**
     * The connection and paired-units requests started by connectPod.
     */
    private final CompositeSubscription connectSubscriptions = new CompositeSubscription();
    @Nullable private Subscription scanSubscription;
    @Nullable private Subscription snapshotSubscription;
    /**
     * Pending timeout from the latest connectPod; onConnectPodError reads its remaining delay to
     * size a retry.
     */
    @Nullable private ScheduledFuture<?> connectionTimeout;
    /**
     * Set by the first peripheral a scan reports; makes the timeout post ConnectionError rather
     * than Retry.
     */
    private Boolean foundAPod = false;
    /**
     * Set when a pod belongs to another account or pairing is refused; makes the timeout post
     * AlreadyRegistered.
     */
    private Boolean foundARegisteredPod = false;
    private String persistedMacAddress = "";
    Boolean pairingMode = false;
    boolean isConnecting = false;
    /**
     * Seconds for a full connection attempt.
     */
    private final int CONNECT_TIMEOUT = 45;
    /**
     * A retry happens only when more than this many seconds of the attempt remain.
     */
    private final int RETRY_MIN_TIMEOUT = 5;


    /**
     * Injection runs first, so bluetoothScanner and mobileSyncRepository are set before any other
     * method. setValue is synchronous, so observers see Initializing and a progress of 0 right
     * away.
     */
    public SyncViewModel() {
        Log.d("BLE_DEBUG", "Sync view model constructor");
        DependencyInjectionApplication.getComponent().inject(this);
        viewState.setValue(SyncViewState.Initializing);
        uploadProgress.setValue(0);
    }

    LiveData<SyncViewState> syncViewState() {
        return viewState;
    }
    SyncViewState getCurrentViewState() {
        return viewState.getValue();
    }
    /**
     * Goes through postValue, so it works from any thread, but getCurrentViewState may still
     * return the old state right after the call.
     */
    void setViewState(SyncViewState state) {
        updateViewState(state);
    }
    List<Snapshot> getSnapshots() {
        return snapshots;
    }

    public Boolean userPodFound() {
        return getUserPod() != null;
    }

    public LiveData<Boolean> pairUnit(String identifier, String macAddress) {
        return mobileSyncRepository.pairUnit(identifier, macAddress);
    }
    /**
     * The scanner is reset before the server request is made.
     */
    public LiveData<Boolean> unPairUnit(String identifier) {
        bluetoothScanner.resetScanner();
        return mobileSyncRepository.unpairUnit(identifier);
    }

    public LiveData<DeviceResponse[]> getListOfPairedPods() {
        pairedPods = mobileSyncRepository.getListOfPairedUnits();
        return pairedPods;
    }

    /**
     * Every state change in this class goes through here because most come from Rx or scheduler
     * threads. When several values are posted before the main thread runs, LiveData delivers only
     * the last one.
     */
    private void updateViewState(SyncViewState state) {
        Log.d("BLE_DEBUG", "Posting new value: " + state.toString());
        viewState.postValue(state);
    }

    /**
     * Paired units from the server, stored just before each scan; in syncOnly mode validate
     * compares scanned pods against it.
     */
    @Nullable private DeviceResponse[] pairedPodsRx;
    /**
     * Follows the Bluetooth state. When the state changes, switchMap drops the running scan. READY
     * starts scanning, and any other state posts the matching prompt and emits nothing, so the
     * pending timeout ends the attempt. Each peripheral is validated for the mode, and take(1)
     * stops at the first one that passes, which goes to onConnectPod.
     */
    private void scan(final ConnectingMode mode, long timeoutSeconds) {
        bluetoothScanner.resetScanner();
        // Drops any earlier scan so only one scan subscription posts states at a time.
        clearScanSubscription();
        scanSubscription = bluetoothScanner.bluetoothState()
                .switchMap(state -> {
                    switch (state) {
                        case READY:
                            updateViewState(SyncViewState.Initializing);
                            return bluetoothScanner.scanPtekPods();
                        case LOCATION_SERVICES_NOT_ENABLED:
                        case LOCATION_PERMISSION_NOT_GRANTED:
                            updateViewState(SyncViewState.LocationRequired);
                            return Observable.empty();
                        default:
                            updateViewState(SyncViewState.BluetoothRequired);
                            return Observable.empty();
                    }
                })
                .compose(doOnFirst(peripheral -> foundAPod = true))
                .flatMap(peripheral -> validate(pairedPodsRx, peripheral, mode))
                .take(1)
                .subscribe(peripheral -> onConnectPod(peripheral, mode), this::onConnectPodError);
    }

    void connectPod() {
        connectPod(CONNECT_TIMEOUT);
    }

    void connectPod(int timeout) {
        connectPod(false, timeout);
    }

    void connectPod(Boolean pairBluetooth) {
        connectPod(pairBluetooth, CONNECT_TIMEOUT);
    }

    /**
     * Sets pairingMode, posts Initializing and replaces any earlier timeout with one that fires
     * after timeout seconds. When it fires, it posts AlreadyRegistered if a pod was owned
     * elsewhere, ConnectionError if some pod was seen, and Retry if none was. It then stops the
     * scan. A successful connect cancels this timeout in onConnectPod.
     */
    void connectPod(Boolean pairBluetooth, int timeout) {
        pairingMode = pairBluetooth;
        updateViewState(SyncViewState.Initializing);
        resetTimeout();
        connectionTimeout = scheduler.schedule(() -> {
            if (foundARegisteredPod) {
                updateViewState(SyncViewState.AlreadyRegistered);
            } else if (foundAPod) {
                AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(), "Sync", "SyncViewState.ConnectionError");
                updateViewState(SyncViewState.ConnectionError);
            } else {
                updateViewState(SyncViewState.Retry);
            }
            clearScanSubscription();
            resetTimeout();
        }, timeout, TimeUnit.SECONDS);
        // The flags are reset only for a full-length attempt. A retry from onConnectPodError
        // passes the remaining seconds, for example 33 instead of 45, so flags from the first try
        // survive into the final timeout decision.
        if(timeout == CONNECT_TIMEOUT) {
            foundAPod = false;
            foundARegisteredPod = false;
        }
        isConnecting = true;
        // A stored user pod is reused unless pairing was requested; if it cannot connect, the
        // paired list is fetched and a syncOnly scan follows.
        if (getUserPod() != null && !pairBluetooth) {
            PodPeripheral userPod = getUserPod();
            if (userPod.isConnected()) {
                onConnectPod(userPod);
            } else {
                // The syncOnly scan checks the pod against the paired units, so they are fetched
                // first.
                connectSubscriptions.add(userPod.getConnection()
                        .subscribe(bleConnection -> onConnectPod(userPod),
                        bleThrowable -> connectSubscriptions.add(mobileSyncRepository.getListOfPairedUnitsRx()
                                .toObservable()
                                .subscribe(pairedUnits -> {
                                    pairedPodsRx = pairedUnits;
                                    scan(ConnectingMode.syncOnly, timeout);
                                }, throwable -> throwable.printStackTrace()))));
            }
        } else {
            // With no usable stored pod, the paired list comes from the server first, and the path
            // depends on it.
            connectSubscriptions.add(mobileSyncRepository.getListOfPairedUnitsRx()
                    .toObservable()
                    .subscribe(pairedUnits -> {
                        pairedPodsRx = pairedUnits;
                        Boolean deviceConnected = false;
                        if (!pairBluetooth) {
                            // Only the first entry with a valid MAC address is tried, by direct
                            // connection. If that fails, a syncOnly scan follows.
                            for (DeviceResponse item : pairedPodsRx) {
                                if (isMacAddressValid(item.bleAddress)) {
                                    PodPeripheral selectedPod = bluetoothScanner.addKnownPod(item.bleAddress);
                                    connectSubscriptions.add(selectedPod.getConnection().subscribe(bleConnection -> onConnectPod(selectedPod),
                                            bleThrowable -> scan(ConnectingMode.syncOnly, timeout)));
                                    deviceConnected = true;
                                    break;
                                }
                            }
                            if (!deviceConnected) {
                                // With no valid MAC address, an empty list means this account has
                                // no pod yet, so the first pod found is paired and then synced;
                                // otherwise scanned pods must match the list.
                                if (pairedPodsRx.length == 0) {
                                    scan(ConnectingMode.pairAndSync, timeout);
                                } else {
                                    scan(ConnectingMode.syncOnly, timeout);
                                }
                            }
                        } else {
                            // Pairing always scans and never reuses a stored pod.
                            scan(ConnectingMode.pairOnly, timeout);
                        }
                    }, throwable -> throwable.printStackTrace()));

        }
    }

    /**
     * Reads the pod's identifier, asks the server for its last session folder, then streams the
     * pod's snapshots for that folder. The 30-second timeout counts from each emission, so a
     * stalled stream errors and posts Retry. Completion posts ReadyToSync.
     */
    private void checkSnapshots(final PodPeripheral peripheral) {
        clearSnapshotSubscription();
        snapshots.clear();
        snapshotSubscription = peripheral
                .requestIdentifier()
                .flatMap(identifier -> mobileSyncRepository.getLastBluetoothSessionFolder(identifier).toObservable())
                .switchMap(sessionFolderId -> peripheral.requestSnapshots(sessionFolderId))
                .timeout(30, TimeUnit.SECONDS)
                .subscribe(snapshot -> {
                    // Once Retry is showing, later snapshots are dropped; a null snapshot posts
                    // Retry.
                    if (viewState.getValue() != SyncViewState.Retry) {
                        if(snapshot == null) {
                            updateViewState(SyncViewState.Retry);
                        } else {
                            snapshot.deviceUuid = peripheral.uuid;
                            // In offline mode a snapshot is kept only when the session folder came
                            // from the cache.
                            if(!RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext()) || PtekCacheManager.hasLastBluetoothSessionFolderCached()){
                                snapshots.add(snapshot);
                            }
                        }
                    }
                }, throwable -> {
                    updateViewState(SyncViewState.Retry);
                    throwable.printStackTrace();
                }, () -> {
                    AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(), "Sync", "Successfully received snapshots");
                    updateViewState(SyncViewState.ReadyToSync);
                });
    }

    private PodPeripheral getUserPod() {
        return bluetoothScanner.getUserPod();
    }

    /**
     * Posts Syncing and queues the snapshots stored on the user pod for its lastSyncFolder. It
     * returns the progress LiveData at once. With no pod, no folder or an empty queue nothing
     * starts, and the state stays Syncing.
     */
    LiveData<Integer> startSessionTransfer() {
        updateViewState(SyncViewState.Syncing);
        syncSubscriptions.clear();
        Queue<Snapshot> remainingSessions = new LinkedList<>();
        PodPeripheral userPod = getUserPod();
        // Arrays let the lambdas change these counts: totalMessages[0] is the current session's
        // estimate, totalMessages[1] the whole folder's, and receivedMessages[0] a running count
        // shared by all sessions.
        int[] totalMessages = new int[]{0,0};
        int[] receivedMessages = new int[]{0};
        if(userPod != null && userPod.lastSyncFolder != null) {
            remainingSessions.addAll(Arrays.asList(userPod.getSnapshots(userPod.lastSyncFolder)));
            totalMessages[1] = userPod.getEstimatedTotalMessages(userPod.lastSyncFolder);
            if (remainingSessions.size() > 0) {
                syncNextSession(remainingSessions, totalMessages, receivedMessages);
            }
        }
        return uploadProgress;
    }

    /**
     * Takes the next session from the queue and syncs it. Each message from the pod adds one to
     * the shared count and posts progress against the folder total. A message whose x is
     * Integer.MAX_VALUE marks the end and carries the finished snapshot in y, and take(1) stops
     * there to upload it. An accepted upload chains the next session or, after the last one,
     * powers off the pod and posts Done. A session id of zero or less is only logged, so no
     * further session starts.
     */
    private void syncNextSession(Queue<Snapshot> remainingSessions, int[] totalMessages, int[] receivedMessages) {
        Snapshot nextSession = remainingSessions.poll();
        if (nextSession == null){
            return;
        }
        PodPeripheral userPod = getUserPod();
        if(userPod != null && userPod.lastSyncFolder != null) {
            final Boolean[] hasError = {false};

            try {
                totalMessages[0] = userPod.getEstimatedMessages(nextSession.sessionNumber);
                syncSubscriptions.add(userPod
                        .syncSession(nextSession.sessionNumber)
                        .flatMap(params -> {
                            receivedMessages[0]++;
                            // Skips progress when the folder estimate is 0, which would divide by
                            // zero.
                            if (totalMessages[1] != 0) {
                                // For example, 30 messages received against a folder estimate of
                                // 120 posts (30/120)*100 = 25.
                                uploadProgress.postValue((int)(((float) receivedMessages[0] / (float) totalMessages[1]) * 100f));
                            }
                            if (params.x == Integer.MAX_VALUE) {
                                AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(), "Sync", "Successful sync - Session Number: " + params.y.sessionNumber);
                                return  Observable.from(new Snapshot[] {params.y});
                            } else {
                                return Observable.empty();
                            }
                        })
                        .take(1)
                        .flatMap(snapshot -> mobileSyncRepository.uploadBluetoothFile(snapshot).toObservable())
                        .subscribe(serverSessionId -> {
                            if (serverSessionId > 0) {
                                syncedSessions.add(serverSessionId);
                                if (remainingSessions.size() > 0) {
                                    syncNextSession(remainingSessions, totalMessages, receivedMessages);
                                } else {
                                    // The result of powering off is only logged, and Done is
                                    // posted without waiting for it.
                                    userPod.powerOffTracker()
                                            .subscribe(() -> Log.d("BLE_DEBUG", "Pod has been powered off."), error -> Log.d("BLE_DEBUG", "Unable to power down pod."));
                                    updateViewState(SyncViewState.Done);
                                }
                                Log.d("BLE_DEBUG", "Session Uploaded - sessionID " + serverSessionId.toString());
                            } else {
                                Log.d("BLE_DEBUG", "Session was refused by the server with response " + serverSessionId);
                            }
                        }, throwable -> {
                            Log.d("BLE_DEBUG", "Sync error", throwable);
                            throwable.printStackTrace();
                            updateViewState(SyncViewState.Retry);
                            hasError[0] = true;
                        }, () -> Log.d("BLE_DEBUG", "Completed syncing")));
            } catch (Exception e){

                updateViewState(SyncViewState.Retry);
            }

        }
    }


    /**
     * Used for pods reached without scanning, so they are treated as syncOnly.
     */
    private void onConnectPod(PodPeripheral peripheral) {
        onConnectPod(peripheral, ConnectingMode.syncOnly);
    }

    /**
     * The scan and timeout stop first, so the timeout cannot post a failure after a connect. The
     * pod then becomes the scanner's user pod. Sync modes go on to read snapshots, and pairOnly
     * ends with DeviceRegistered.
     */
    private void onConnectPod(PodPeripheral peripheral, final ConnectingMode mode) {
        clearScanSubscription();
        resetTimeout();
        isConnecting = false;
        bluetoothScanner.setUserPod(peripheral);
        persistedMacAddress = peripheral.getMacAddress();

        if (mode == ConnectingMode.syncOnly || mode == ConnectingMode.pairAndSync) {
            checkSnapshots(peripheral);
        } else {
            updateViewState(SyncViewState.DeviceRegistered);
        }
    }

    /**
     * While an attempt is still running, this restarts connectPod with the seconds left on the
     * current timeout. For example, with 45 seconds set and an error after 12, it retries with 33.
     * With 5 or fewer seconds left, the pending timeout ends the attempt. A null timeout throws
     * here and is caught.
     */
    private void onConnectPodError(Throwable throwable) {
        if (throwable instanceof BleScanException) {
            final int errorCode = ((BleScanException)throwable).getReason();
            if (errorCode == BleScanException.BLUETOOTH_DISABLED) {
                updateViewState(SyncViewState.BluetoothRequired);
            }
        }
        if (isConnecting) {
            AnalyticsUtility.reportUnixTimestamp(PelsaNixApplication.getInstance(), "Sync", "OnConnectPodError - " + throwable.getMessage());
            try {
                long remainingConnectionTime = connectionTimeout.getDelay(TimeUnit.SECONDS);
                if (remainingConnectionTime > RETRY_MIN_TIMEOUT) {
                    connectPod(pairingMode, (int) remainingConnectionTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throwable.printStackTrace();
    }

    /**
     * Emits the pod only if its identifier matches an entry in the paired list. If the list is
     * non-empty and has no match, the pod is disconnected and flagged as registered elsewhere. An
     * empty list emits nothing and sets no flag.
     */
    private Observable<PodPeripheral> checkPodOwnership(DeviceResponse[] pairedList, PodPeripheral peripheral, String uuid) {
        PodPeripheral[] validPeripherals = new PodPeripheral[]{};
        for (DeviceResponse item : pairedList){
            if(item.uuid.equals(uuid)){
                validPeripherals = new PodPeripheral[]{peripheral};
                break;
            }
        }
        // A pod that matches none of the paired entries belongs to someone else.
        if (validPeripherals.length == 0 && pairedList.length > 0) {
            peripheral.disconnect();
            foundARegisteredPod = true;
        }
        return Observable.from(validPeripherals);
    }

    /**
     * Asks the server to pair the pod; true emits it, and false flags it as registered elsewhere
     * and emits nothing.
     */
    private Observable<PodPeripheral> pairPod(PodPeripheral peripheral, String uuid, String macAddress) {
        return mobileSyncRepository
                .pairUnitRx(uuid, macAddress)
                .flatMap(isPaired -> {
                    if (isPaired) {
                        return Observable.just(peripheral);
                    } else {
                        foundARegisteredPod = true;
                        return Observable.empty();
                    }
                });
    }

    /**
     * Pairing modes try to pair the pod on the server; syncOnly checks ownership against
     * pairedList. take(1) caps the result at one pod.
     */
    private Observable<PodPeripheral> validate(DeviceResponse[] pairedList, PodPeripheral peripheral, ConnectingMode connectingMode) {
        Boolean isPairingMode = (connectingMode == ConnectingMode.pairOnly || connectingMode == ConnectingMode.pairAndSync);
        return peripheral.requestIdentifier()
                .map(uuid -> isPairingMode ? pairPod(peripheral, uuid, peripheral.getMacAddress()) : checkPodOwnership(pairedList, peripheral, uuid))
                .flatMap(observable -> observable)
                .take(1);
    }

    // Runs the action only for the first item emitted per subscription.
    private static <T> Observable.Transformer<T, T> doOnFirst(final Action1<? super T> action) {
        // defer builds a fresh flag for each subscriber, so a resubscribed scan reports its first
        // pod again. compareAndSet lets only one caller through even if items arrive on several
        // threads.
        return observable -> Observable.defer(() -> {
            final AtomicBoolean isFirst = new AtomicBoolean(true);
            return observable.doOnNext(v -> {
                if (isFirst.compareAndSet(true, false)) {
                    action.call(v);
                }
            });
        });
    }


    boolean isLocationServicesReady() {
        return bluetoothScanner.isLocationServicesReady();
    }

    private void clearScanSubscription() {
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
            scanSubscription = null;
        }
    }

    /**
     * Cancels a pending timeout and clears the reference either way, so it is safe to call
     * repeatedly.
     */
    private void resetTimeout() {
        if (connectionTimeout != null) {
            if (!connectionTimeout.isDone()) {
                connectionTimeout.cancel(true);
            }
            connectionTimeout = null;
        }
    }

    private void clearSnapshotSubscription() {
        if (snapshotSubscription != null) {
            snapshotSubscription.unsubscribe();
            snapshotSubscription = null;
        }
    }

    /**
     * The address is lowercased, then must be six two-digit hex pairs joined by a single
     * separator. The backreference forces the same separator throughout, so "AA:BB:CC:DD:EE:FF"
     * passes and "aa:bb-cc:dd:ee:ff" fails. Null or blank input is false.
     */
    public boolean isMacAddressValid(String bleAddress) {

        boolean isValid = false;
        String expression = "[0-9a-f]{2}([-:])[0-9a-f]{2}(\\1[0-9a-f]{2}){4}$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher;

        if (bleAddress == null || TextUtils.isEmpty(bleAddress.trim())) {
            isValid = false;
        } else {
            matcher = pattern.matcher(bleAddress.toLowerCase());
            if (matcher.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Stops every scan, timeout, connection, snapshot and upload subscription so nothing posts to
     * viewState after the screen is gone, and ends the timeout thread.
     */
    @Override
    public void onCleared() {
        clearScanSubscription();
        resetTimeout();
        clearSnapshotSubscription();
        syncSubscriptions.clear();
        connectSubscriptions.clear();
        // After shutdownNow, scheduling a new timeout throws RejectedExecutionException, so
        // connectPod cannot run on a cleared model.
        scheduler.shutdownNow();
    }


}
