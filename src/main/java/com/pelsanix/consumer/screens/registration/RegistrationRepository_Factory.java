/*
 * Dagger factory that builds a new RegistrationRepository on each get(), taking a RestClient from
 * the provider at that moment rather than when the factory is built; create() wraps a provider in
 * a new factory.
 */
package com.pelsanix.consumer.screens.registration;

import com.pelsanix.consumer.core.webinterface.RestClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegistrationRepository_Factory implements Factory<RegistrationRepository> {
  private final Provider<RestClient> restClientProvider;

  public RegistrationRepository_Factory(Provider<RestClient> restClientProvider) {
    this.restClientProvider = restClientProvider;
  }

  @Override
  public RegistrationRepository get() {
    return new RegistrationRepository(restClientProvider.get());
  }

  public static Factory<RegistrationRepository> create(Provider<RestClient> restClientProvider) {
    return new RegistrationRepository_Factory(restClientProvider);
  }
}
