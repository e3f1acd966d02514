/*
 * Dagger factory that builds a new SettingsRepository on each get, passing the rest client the
 * provider returns at that moment, so every repository creates its own settings service.
 */
package com.pelsanix.consumer.screens.settings;

import com.pelsanix.consumer.core.webinterface.RestClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsRepository_Factory implements Factory<SettingsRepository> {
  private final Provider<RestClient> restClientProvider;

  public SettingsRepository_Factory(Provider<RestClient> restClientProvider) {
    this.restClientProvider = restClientProvider;
  }

  @Override
  public SettingsRepository get() {
    return new SettingsRepository(restClientProvider.get());
  }

  public static Factory<SettingsRepository> create(Provider<RestClient> restClientProvider) {
    return new SettingsRepository_Factory(restClientProvider);
  }
}
