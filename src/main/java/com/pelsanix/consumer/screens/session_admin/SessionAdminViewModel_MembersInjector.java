/*
 * Fills the two @Inject fields of SessionAdminViewModel, the repository and the account manager,
 * from Dagger providers. The view model asks the component to inject it from its own constructor,
 * and every one of its methods reads one of these fields, so they must be set before any method is
 * called.
 */
package com.pelsanix.consumer.screens.session_admin;

import com.pelsanix.consumer.core.utility.AppAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SessionAdminViewModel_MembersInjector implements MembersInjector<SessionAdminViewModel> {
  private final Provider<SessionAdminRepository> sessionAdminRepositoryProvider;

  private final Provider<AppAccountManager> appAccountManagerProvider;

  public SessionAdminViewModel_MembersInjector(
      Provider<SessionAdminRepository> sessionAdminRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.sessionAdminRepositoryProvider = sessionAdminRepositoryProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  public static MembersInjector<SessionAdminViewModel> create(
      Provider<SessionAdminRepository> sessionAdminRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new SessionAdminViewModel_MembersInjector(
        sessionAdminRepositoryProvider, appAccountManagerProvider);
  }

  @Override
  public void injectMembers(SessionAdminViewModel instance) {
    // A null instance fails at once with a clear message rather than on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the providers again, so whether instances are shared depends on how the
    // providers are bound.
    instance.sessionAdminRepository = sessionAdminRepositoryProvider.get();
    instance.appAccountManager = appAccountManagerProvider.get();
  }

  // Static setters fill one field each, for callers that inject the fields separately.
  public static void injectSessionAdminRepository(SessionAdminViewModel instance,
      Provider<SessionAdminRepository> sessionAdminRepositoryProvider) {
    instance.sessionAdminRepository = sessionAdminRepositoryProvider.get();
  }

  public static void injectAppAccountManager(SessionAdminViewModel instance,
      Provider<AppAccountManager> appAccountManagerProvider) {
    instance.appAccountManager = appAccountManagerProvider.get();
  }
}
