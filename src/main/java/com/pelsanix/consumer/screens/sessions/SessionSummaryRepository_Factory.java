/*
 * Creates a SessionSummaryRepository, taking a RestClient from its provider on every get().
 * Nothing is cached here, so each get() builds a new repository unless an enclosing scope reuses
 * the result.
 */
package com.pelsanix.consumer.screens.sessions;

import com.pelsanix.consumer.core.webinterface.RestClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionSummaryRepository_Factory implements Factory<SessionSummaryRepository> {
  private final Provider<RestClient> restClientProvider;

  public SessionSummaryRepository_Factory(Provider<RestClient> restClientProvider) {
    this.restClientProvider = restClientProvider;
  }

  @Override
  public SessionSummaryRepository get() {
    // The RestClient is requested at each construction, not when the factory is created.
    return new SessionSummaryRepository(restClientProvider.get());
  }

  public static Factory<SessionSummaryRepository> create(Provider<RestClient> restClientProvider) {
    return new SessionSummaryRepository_Factory(restClientProvider);
  }
}
