/*
 * Sets the two injected fields of SyncViewModel, bluetoothScanner and mobileSyncRepository, from
 * their providers. injectMembers sets both and rejects a null instance with NullPointerException.
 * The static methods set one field at a time from a provider passed in.
 */
package com.pelsanix.consumer.screens.sync;

import com.pelsanix.consumer.core.bluetooth.BluetoothScanner;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncViewModel_MembersInjector implements MembersInjector<SyncViewModel> {
  private final Provider<BluetoothScanner> bluetoothScannerProvider;

  private final Provider<MobileSyncRepository> mobileSyncRepositoryProvider;

  public SyncViewModel_MembersInjector(
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<MobileSyncRepository> mobileSyncRepositoryProvider) {
    this.bluetoothScannerProvider = bluetoothScannerProvider;
    this.mobileSyncRepositoryProvider = mobileSyncRepositoryProvider;
  }

  public static MembersInjector<SyncViewModel> create(
      Provider<BluetoothScanner> bluetoothScannerProvider,
      Provider<MobileSyncRepository> mobileSyncRepositoryProvider) {
    return new SyncViewModel_MembersInjector(
        bluetoothScannerProvider, mobileSyncRepositoryProvider);
  }

  @Override
  public void injectMembers(SyncViewModel instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on each injection, so instances are shared only if the providers return the
    // same object.
    instance.bluetoothScanner = bluetoothScannerProvider.get();
    instance.mobileSyncRepository = mobileSyncRepositoryProvider.get();
  }

  public static void injectBluetoothScanner(
      SyncViewModel instance, Provider<BluetoothScanner> bluetoothScannerProvider) {
    instance.bluetoothScanner = bluetoothScannerProvider.get();
  }

  public static void injectMobileSyncRepository(
      SyncViewModel instance, Provider<MobileSyncRepository> mobileSyncRepositoryProvider) {
    instance.mobileSyncRepository = mobileSyncRepositoryProvider.get();
  }
}
