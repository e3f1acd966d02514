/*
 * Supplies SyncViewModelFactory instances: get() constructs a new factory and runs it through the
 * members injector, so mobileSyncRepository is set before it is returned. create wraps a given
 * injector.
 */
package com.pelsanix.consumer.screens.sync;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class SyncViewModelFactory_Factory implements Factory<SyncViewModelFactory> {
  private final MembersInjector<SyncViewModelFactory> syncViewModelFactoryMembersInjector;

  public SyncViewModelFactory_Factory(
      MembersInjector<SyncViewModelFactory> syncViewModelFactoryMembersInjector) {
    this.syncViewModelFactoryMembersInjector = syncViewModelFactoryMembersInjector;
  }

  @Override
  public SyncViewModelFactory get() {
    return MembersInjectors.injectMembers(
        syncViewModelFactoryMembersInjector, new SyncViewModelFactory());
  }

  public static Factory<SyncViewModelFactory> create(
      MembersInjector<SyncViewModelFactory> syncViewModelFactoryMembersInjector) {
    return new SyncViewModelFactory_Factory(syncViewModelFactoryMembersInjector);
  }
}
