/*
 * Supplies SharedPreferences from SystemServicesModule's providePreferenceManager, calling it on
 * every get without caching. A null result makes get throw NullPointerException with a message,
 * whereas proxyProvidePreferenceManager returns the module's result unchecked.
 */
package com.pelsanix.consumer.core.dependencyinjection;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SystemServicesModule_ProvidePreferenceManagerFactory
    implements Factory<SharedPreferences> {
  private final SystemServicesModule module;

  public SystemServicesModule_ProvidePreferenceManagerFactory(SystemServicesModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return Preconditions.checkNotNull(
        module.providePreferenceManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(SystemServicesModule module) {
    return new SystemServicesModule_ProvidePreferenceManagerFactory(module);
  }

  public static SharedPreferences proxyProvidePreferenceManager(SystemServicesModule instance) {
    return instance.providePreferenceManager();
  }
}
