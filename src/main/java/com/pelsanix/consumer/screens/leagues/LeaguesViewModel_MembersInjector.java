/*
 * Fills the two injected fields of LeaguesViewModel from providers. injectMembers sets both fields
 * and rejects a null target with a NullPointerException. Each static helper sets one field from
 * the provider it is given. Every injection calls get() afresh, so whether view models share a
 * repository or account manager depends on the provider.
 */
package com.pelsanix.consumer.screens.leagues;

import com.pelsanix.consumer.core.utility.AppAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LeaguesViewModel_MembersInjector implements MembersInjector<LeaguesViewModel> {
  private final Provider<LeagueRepository> _leagueRepositoryProvider;

  private final Provider<AppAccountManager> appAccountManagerProvider;

  public LeaguesViewModel_MembersInjector(
      Provider<LeagueRepository> _leagueRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this._leagueRepositoryProvider = _leagueRepositoryProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  public static MembersInjector<LeaguesViewModel> create(
      Provider<LeagueRepository> _leagueRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new LeaguesViewModel_MembersInjector(_leagueRepositoryProvider, appAccountManagerProvider);
  }

  @Override
  public void injectMembers(LeaguesViewModel instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance._leagueRepository = _leagueRepositoryProvider.get();
    instance.appAccountManager = appAccountManagerProvider.get();
  }

  /**
   * Sets only the repository; the account manager is left as it was.
   */
  public static void inject_leagueRepository(LeaguesViewModel instance,
      Provider<LeagueRepository> _leagueRepositoryProvider) {
    instance._leagueRepository = _leagueRepositoryProvider.get();
  }

  public static void injectAppAccountManager(LeaguesViewModel instance,
      Provider<AppAccountManager> appAccountManagerProvider) {
    instance.appAccountManager = appAccountManagerProvider.get();
  }
}
