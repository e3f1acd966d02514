/*
 * Fills a DashboardViewModel's repository and account-manager fields from Providers, either all at
 * once through injectMembers or one at a time through the static helpers. The providers are stored
 * on construction and queried only when injecting, with get() called again each time.
 */
package com.pelsanix.consumer.screens.season;

import com.pelsanix.consumer.core.utility.AppAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DashboardViewModel_MembersInjector implements MembersInjector<DashboardViewModel> {
  private final Provider<DashboardRepository> dashboardRepositoryProvider;

  private final Provider<AppAccountManager> appAccountManagerProvider;

  public DashboardViewModel_MembersInjector(
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.dashboardRepositoryProvider = dashboardRepositoryProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  public static MembersInjector<DashboardViewModel> create(
      Provider<DashboardRepository> dashboardRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new DashboardViewModel_MembersInjector(dashboardRepositoryProvider, appAccountManagerProvider);
  }

  @Override
  public void injectMembers(DashboardViewModel instance) {
    // A null target fails here with a descriptive message, while the static helpers below have no
    // such check and fail on the assignment instead.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dashboardRepository = dashboardRepositoryProvider.get();
    instance.appAccountManager = appAccountManagerProvider.get();
  }

  public static void injectDashboardRepository(DashboardViewModel instance,
      Provider<DashboardRepository> dashboardRepositoryProvider) {
    instance.dashboardRepository = dashboardRepositoryProvider.get();
  }

  public static void injectAppAccountManager(DashboardViewModel instance,
      Provider<AppAccountManager> appAccountManagerProvider) {
    instance.appAccountManager = appAccountManagerProvider.get();
  }
}
