/*
 * Fills the two injected fields of a SessionsViewModel, the session summary repository and the
 * account manager, from providers held since construction. injectMembers sets both at once, and
 * the static inject methods set one field each from a provider passed in, so a view model can be
 * filled whole or field by field.
 */
package com.pelsanix.consumer.screens.sessions;

import com.pelsanix.consumer.core.utility.AppAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SessionsViewModel_MembersInjector implements MembersInjector<SessionsViewModel> {
  private final Provider<SessionSummaryRepository> sessionSummaryRepositoryProvider;

  private final Provider<AppAccountManager> appAccountManagerProvider;

  public SessionsViewModel_MembersInjector(
      Provider<SessionSummaryRepository> sessionSummaryRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.sessionSummaryRepositoryProvider = sessionSummaryRepositoryProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  public static MembersInjector<SessionsViewModel> create(
      Provider<SessionSummaryRepository> sessionSummaryRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new SessionsViewModel_MembersInjector(
        sessionSummaryRepositoryProvider, appAccountManagerProvider);
  }

  @Override
  public void injectMembers(SessionsViewModel instance) {
    // A null target fails here with a clear message instead of failing at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether view models share an instance depends on how
    // the provider is scoped.
    instance.sessionSummaryRepository = sessionSummaryRepositoryProvider.get();
    instance.appAccountManager = appAccountManagerProvider.get();
  }

  /**
   * There is no null check here, so a null instance throws a NullPointerException at the field
   * write.
   */
  public static void injectSessionSummaryRepository(
      SessionsViewModel instance,
      Provider<SessionSummaryRepository> sessionSummaryRepositoryProvider) {
    instance.sessionSummaryRepository = sessionSummaryRepositoryProvider.get();
  }

  public static void injectAppAccountManager(
      SessionsViewModel instance, Provider<AppAccountManager> appAccountManagerProvider) {
    instance.appAccountManager = appAccountManagerProvider.get();
  }
}
