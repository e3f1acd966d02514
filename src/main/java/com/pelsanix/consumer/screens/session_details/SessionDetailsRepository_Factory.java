/*
 * A Dagger Factory that builds a SessionDetailsRepository from a RestClient provider and a Context
 * provider.
 */
package com.pelsanix.consumer.screens.session_details;

import android.content.Context;

import com.pelsanix.consumer.core.webinterface.RestClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionDetailsRepository_Factory implements Factory<SessionDetailsRepository> {
  private final Provider<RestClient> restClientProvider;
  private final Provider<Context> contextProvider;

  public SessionDetailsRepository_Factory(
      Provider<RestClient> restClientProvider, Provider<Context> contextProvider) {
    this.restClientProvider = restClientProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionDetailsRepository get() {
    // Each call resolves both providers again and constructs a new repository; the factory itself
    // keeps no instance.
    return new SessionDetailsRepository(restClientProvider.get(), contextProvider.get());
  }

  /**
   * Equivalent to the constructor, returned as the Factory interface.
   */
  public static Factory<SessionDetailsRepository> create(
      Provider<RestClient> restClientProvider, Provider<Context> contextProvider) {
    return new SessionDetailsRepository_Factory(restClientProvider, contextProvider);
  }
}
