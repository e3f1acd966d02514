/*
 * Builds SessionAdminRepository objects for Dagger: each get() call takes a RestClient from the
 * injected provider and passes it to the repository constructor, which creates its service from
 * it.
 */
package com.pelsanix.consumer.screens.session_admin;

import com.pelsanix.consumer.core.webinterface.RestClient;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SessionAdminRepository_Factory implements Factory<SessionAdminRepository> {
  private final Provider<RestClient> restClientProvider;

  public SessionAdminRepository_Factory(Provider<RestClient> restClientProvider) {
    this.restClientProvider = restClientProvider;
  }

  @Override
  public SessionAdminRepository get() {
    return new SessionAdminRepository(restClientProvider.get());
  }

  // Only wraps the provider; the provider is not called until get() runs.
  public static Factory<SessionAdminRepository> create(Provider<RestClient> restClientProvider) {
    return new SessionAdminRepository_Factory(restClientProvider);
  }
}
