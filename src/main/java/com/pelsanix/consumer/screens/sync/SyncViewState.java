/*
 * States posted to the sync screen, from setup and permission prompts through errors to Done.
 */
package com.pelsanix.consumer.screens.sync;

public enum SyncViewState {
    NotReady,
    DeviceRegistered,
    BluetoothRequired,
    LocationRequired,
    AlreadyRegistered,
    ScanTimeout,
    Initializing,
    Scanning,
    Retry,
    ReadyToSync,
    Syncing,
    Refresh,
    Done,
    ConnectionError
}
