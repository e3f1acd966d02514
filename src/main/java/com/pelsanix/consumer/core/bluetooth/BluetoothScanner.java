/*
 * Wraps one RxBleClient built from the injected context. bluetoothState streams the adapter state.
 * scanPtekPods scans in low-latency mode, keeps devices whose advertised name starts with the pod
 * prefix, and turns each new MAC address into a pod through addKnownPod. knownPods is a cache
 * keyed by normalised MAC, shared by scan results and direct callers, and addKnownPod and
 * resetScanner lock the scanner while using it. userPod is a separate selection, which
 * resetScanner also clears.
 */
package com.pelsanix.consumer.core.bluetooth;

import android.content.Context;
import android.location.LocationManager;
import android.support.annotation.Nullable;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.scan.ScanSettings;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * Finds pods over BLE through RxAndroidBle and keeps one PodPeripheral per MAC address, plus the
 * pod the user is working with.
 */
@Singleton
public class BluetoothScanner {

    /**
     * Pods advertise a local name starting with this.
     */
    private static final String POD_NAME_PREFIX = "PTEK";

    private final Context context;
    private final RxBleClient rxBleClient;
    /**
     * Keys are upper-cased MAC addresses with dashes replaced by colons, as built in addKnownPod.
     */
    private final Map<String, PodPeripheral> knownPods = new HashMap<>();
    @Nullable
    private PodPeripheral userPod;

    @Inject
    public BluetoothScanner(Context context) {
        this.context = context;
        this.rxBleClient = RxBleClient.create(context);
    }

    /**
     * The current state first, then each change.
     */
    public Observable<RxBleClient.State> bluetoothState() {
        // startWith puts the current state first; distinctUntilChanged stops a first change equal
        // to that state from being emitted twice.
        return rxBleClient.observeStateChanges()
                .startWith(rxBleClient.getState())
                .distinctUntilChanged();
    }

    /**
     * Each pod seen by the scan, once.
     */
    public Observable<PodPeripheral> scanPtekPods() {
        // Devices with no name are dropped. distinct works per subscription, so a pod advertising
        // repeatedly is emitted once until the scan is subscribed again.
        return rxBleClient.scanBleDevices(new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build())
                .map(scanResult -> scanResult.getBleDevice())
                .filter(device -> device.getName() != null && device.getName().startsWith(POD_NAME_PREFIX))
                .distinct(device -> device.getMacAddress())
                .map(device -> addKnownPod(device.getMacAddress()));
    }

    public synchronized PodPeripheral addKnownPod(String macAddress) {
        // "aa-bb-cc-dd-ee-ff" becomes "AA:BB:CC:DD:EE:FF", so both spellings map to one entry.
        String key = macAddress.toUpperCase().replace('-', ':');
        PodPeripheral pod = knownPods.get(key);
        if (pod == null) {
            // The device is fetched from the client by the normalised address, and its
            // PodPeripheral is stored so later calls get the same object.
            pod = new PodPeripheral(context, rxBleClient.getBleDevice(key));
            knownPods.put(key, pod);
        }
        return pod;
    }

    /**
     * Drops the user pod and every known pod, disconnecting them.
     */
    public synchronized void resetScanner() {
        // Each cached pod is disconnected before the map is emptied; later addKnownPod calls then
        // build fresh PodPeripheral objects.
        for (PodPeripheral pod : knownPods.values()) {
            pod.disconnect();
        }
        knownPods.clear();
        userPod = null;
    }

    @Nullable
    public PodPeripheral getUserPod() {
        return userPod;
    }

    public void setUserPod(@Nullable PodPeripheral userPod) {
        this.userPod = userPod;
    }

    public boolean isLocationServicesReady() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is enabled; false when there is no
        // LocationManager.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
