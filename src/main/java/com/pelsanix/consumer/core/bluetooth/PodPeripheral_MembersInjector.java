/*
 * Dagger members injector for PodPeripheral: it sets the injected mobileSyncRepository field from
 * its Provider. injectMembers refuses a null instance and fetches a new value from the provider on
 * each call. The static helper does the same assignment without checking for null.
 */
package com.pelsanix.consumer.core.bluetooth;

import com.pelsanix.consumer.screens.sync.MobileSyncRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PodPeripheral_MembersInjector
    implements MembersInjector<PodPeripheral> {
  private final Provider<MobileSyncRepository> mobileSyncRepositoryProvider;

  public PodPeripheral_MembersInjector(
      Provider<MobileSyncRepository> mobileSyncRepositoryProvider) {
    this.mobileSyncRepositoryProvider = mobileSyncRepositoryProvider;
  }

  public static MembersInjector<PodPeripheral> create(
      Provider<MobileSyncRepository> mobileSyncRepositoryProvider) {
    return new PodPeripheral_MembersInjector(mobileSyncRepositoryProvider);
  }

  @Override
  public void injectMembers(PodPeripheral instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mobileSyncRepository = mobileSyncRepositoryProvider.get();
  }

  public static void injectMobileSyncRepository(PodPeripheral instance,
      Provider<MobileSyncRepository> mobileSyncRepositoryProvider) {
    instance.mobileSyncRepository = mobileSyncRepositoryProvider.get();
  }
}
