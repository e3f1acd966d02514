/*
 * Sets mobileSyncRepository on a SyncViewModelFactory from a Provider, calling get() once per
 * injection, so whether the repository is shared depends on that provider. injectMembers rejects a
 * null instance with NullPointerException, and the static method sets the field from any provider
 * it is given.
 */
package com.pelsanix.consumer.screens.sync;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncViewModelFactory_MembersInjector
    implements MembersInjector<SyncViewModelFactory> {
  private final Provider<MobileSyncRepository> mobileSyncRepositoryProvider;

  public SyncViewModelFactory_MembersInjector(
      Provider<MobileSyncRepository> mobileSyncRepositoryProvider) {
    this.mobileSyncRepositoryProvider = mobileSyncRepositoryProvider;
  }

  public static MembersInjector<SyncViewModelFactory> create(
      Provider<MobileSyncRepository> mobileSyncRepositoryProvider) {
    return new SyncViewModelFactory_MembersInjector(mobileSyncRepositoryProvider);
  }

  @Override
  public void injectMembers(SyncViewModelFactory instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mobileSyncRepository = mobileSyncRepositoryProvider.get();
  }

  public static void injectMobileSyncRepository(
      SyncViewModelFactory instance, Provider<MobileSyncRepository> mobileSyncRepositoryProvider) {
    instance.mobileSyncRepository = mobileSyncRepositoryProvider.get();
  }
}
