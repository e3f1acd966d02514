package com.pelsanix.consumer.core.bluetooth;

/**
 * What SyncViewModel does with a pod it connects to: read and upload its sessions, register it to
 * the account, or register it and then sync.
 */
public enum ConnectingMode {
    /**
     * The constants' exact spellings are what name() and valueOf() use.
     */
    syncOnly,
    pairOnly,
    pairAndSync
}
