/*
 * Builds a DashboardRepository on each get() call, resolving the RestClient and Context providers
 * at that moment, and create is a static shorthand for the constructor.
 */
package com.pelsanix.consumer.screens.season;

import android.content.Context;

import com.pelsanix.consumer.core.webinterface.RestClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardRepository_Factory implements Factory<DashboardRepository> {
  private final Provider<RestClient> restClientProvider;

  private final Provider<Context> contextProvider;

  public DashboardRepository_Factory(Provider<RestClient> restClientProvider,
      Provider<Context> contextProvider) {
    this.restClientProvider = restClientProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Every call constructs a new repository and with it a new DashboardService, so any sharing must
   * be arranged by whatever holds this factory.
   */
  @Override
  public DashboardRepository get() {
    return new DashboardRepository(restClientProvider.get(), contextProvider.get());
  }

  public static Factory<DashboardRepository> create(Provider<RestClient> restClientProvider,
      Provider<Context> contextProvider) {
    return new DashboardRepository_Factory(restClientProvider, contextProvider);
  }
}
