/*
 * Sets the @Inject fields of a SessionDetailsViewModel from three providers. injectMembers asks
 * each provider for a value once per injected instance, so whether view models share a repository
 * depends on how the providers are scoped. The static inject methods set a single field the same
 * way.
 */
package com.pelsanix.consumer.screens.session_details;

import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.screens.season.DashboardRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SessionDetailsViewModel_MembersInjector
    implements MembersInjector<SessionDetailsViewModel> {
  /**
   * One provider is kept per injected field. Each one is asked again on every injection rather
   * than cached here.
   */
  private final Provider<SessionDetailsRepository> sessionDetailsRepositoryProvider;

  private final Provider<DashboardRepository> dashboardRepositoryProvider;

  private final Provider<AppAccountManager> appAccountManagerProvider;

  public SessionDetailsViewModel_MembersInjector(
      Provider<SessionDetailsRepository> sessionDetailsRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.sessionDetailsRepositoryProvider = sessionDetailsRepositoryProvider;
    this.dashboardRepositoryProvider = dashboardRepositoryProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  /**
   * Builds the injector exactly as the constructor does, from the same three providers.
   */
  public static MembersInjector<SessionDetailsViewModel> create(
      Provider<SessionDetailsRepository> sessionDetailsRepositoryProvider,
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new SessionDetailsViewModel_MembersInjector(
        sessionDetailsRepositoryProvider, dashboardRepositoryProvider, appAccountManagerProvider);
  }

  @Override
  public void injectMembers(SessionDetailsViewModel instance) {
    // A null instance is rejected before any provider is consulted, so nothing is created for a
    // failed injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order. Each value is whatever the provider returns at
    // this moment.
    instance.sessionDetailsRepository = sessionDetailsRepositoryProvider.get();
    instance.dashboardRepository = dashboardRepositoryProvider.get();
    instance.appAccountManager = appAccountManagerProvider.get();
  }

  /**
   * Sets only the session repository field, taking a fresh value from the provider.
   */
  public static void injectSessionDetailsRepository(
      SessionDetailsViewModel instance,
      Provider<SessionDetailsRepository> sessionDetailsRepositoryProvider) {
    instance.sessionDetailsRepository = sessionDetailsRepositoryProvider.get();
  }

  public static void injectDashboardRepository(
      SessionDetailsViewModel instance,
      Provider<DashboardRepository> dashboardRepositoryProvider) {
    instance.dashboardRepository = dashboardRepositoryProvider.get();
  }

  public static void injectAppAccountManager(
      SessionDetailsViewModel instance, Provider<AppAccountManager> appAccountManagerProvider) {
    instance.appAccountManager = appAccountManagerProvider.get();
  }
}
