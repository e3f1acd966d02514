package com.pelsanix.consumer.core.utility;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new AppAccountManager on every get(); the component's DoubleCheck makes it a singleton.
 */
public final class AppAccountManager_Factory implements Factory<AppAccountManager> {
  private final Provider<Context> contextProvider;

  public AppAccountManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppAccountManager get() {
    // Every instance reads the same AccountManager data, so separate instances see the same user.
    return new AppAccountManager(contextProvider.get());
  }

  public static Factory<AppAccountManager> create(Provider<Context> contextProvider) {
    return new AppAccountManager_Factory(contextProvider);
  }
}
