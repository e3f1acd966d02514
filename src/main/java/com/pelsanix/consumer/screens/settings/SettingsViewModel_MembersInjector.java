/*
 * Fills a SettingsViewModel's settings repository, system repository and account manager from
 * three providers kept since construction. injectMembers refuses a null target, then sets all
 * three fields in that order. The static inject methods set a single field from a provider passed
 * in, with no null check, so a null instance fails at the field write.
 */
package com.pelsanix.consumer.screens.settings;

import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.screens.SystemRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsViewModel_MembersInjector implements MembersInjector<SettingsViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<SystemRepository> systemRepositoryProvider;

  private final Provider<AppAccountManager> appAccountManagerProvider;

  public SettingsViewModel_MembersInjector(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.systemRepositoryProvider = systemRepositoryProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  /**
   * Builds an injector from the three providers, in the same order as the constructor.
   */
  public static MembersInjector<SettingsViewModel> create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new SettingsViewModel_MembersInjector(
        settingsRepositoryProvider, systemRepositoryProvider, appAccountManagerProvider);
  }

  @Override
  public void injectMembers(SettingsViewModel instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is asked on every injection, so two view models share an instance only if the
    // provider returns the same one.
    instance.settingsRepository = settingsRepositoryProvider.get();
    instance.systemRepository = systemRepositoryProvider.get();
    instance.appAccountManager = appAccountManagerProvider.get();
  }

  public static void injectSettingsRepository(
      SettingsViewModel instance, Provider<SettingsRepository> settingsRepositoryProvider) {
    instance.settingsRepository = settingsRepositoryProvider.get();
  }

  public static void injectSystemRepository(
      SettingsViewModel instance, Provider<SystemRepository> systemRepositoryProvider) {
    instance.systemRepository = systemRepositoryProvider.get();
  }

  public static void injectAppAccountManager(
      SettingsViewModel instance, Provider<AppAccountManager> appAccountManagerProvider) {
    instance.appAccountManager = appAccountManagerProvider.get();
  }
}
