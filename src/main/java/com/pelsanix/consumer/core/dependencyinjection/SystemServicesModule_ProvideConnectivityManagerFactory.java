/*
 * Supplies a ConnectivityManager from SystemServicesModule on demand, calling the module on every
 * get with no caching of its own. get turns a null result into a NullPointerException with a
 * message, while proxyProvideConnectivityManager calls the module directly and passes null
 * through.
 */
package com.pelsanix.consumer.core.dependencyinjection;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SystemServicesModule_ProvideConnectivityManagerFactory
    implements Factory<ConnectivityManager> {
  private final SystemServicesModule module;

  public SystemServicesModule_ProvideConnectivityManagerFactory(SystemServicesModule module) {
    this.module = module;
  }

  @Override
  public ConnectivityManager get() {
    return Preconditions.checkNotNull(
        module.provideConnectivityManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ConnectivityManager> create(SystemServicesModule module) {
    return new SystemServicesModule_ProvideConnectivityManagerFactory(module);
  }

  public static ConnectivityManager proxyProvideConnectivityManager(SystemServicesModule instance) {
    return instance.provideConnectivityManager();
  }
}
