/*
 * Dagger factory: create wraps a context provider, and get asks that provider for a context and
 * passes it to the BluetoothScanner constructor.
 */
package com.pelsanix.consumer.core.bluetooth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new BluetoothScanner on every get(); the component keeps one through DoubleCheck.
 */
public final class BluetoothScanner_Factory implements Factory<BluetoothScanner> {
  private final Provider<Context> contextProvider;

  public BluetoothScanner_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothScanner get() {
    // Each call also creates a new RxBleClient, because the constructor builds one.
    return new BluetoothScanner(contextProvider.get());
  }

  public static Factory<BluetoothScanner> create(Provider<Context> contextProvider) {
    return new BluetoothScanner_Factory(contextProvider);
  }
}
