/*
 * Fills a RegistrationViewModel's five dependency fields from Providers, either all at once
 * through injectMembers or one at a time through the static inject methods. The constructor and
 * create only store the providers, and no provider is queried until injection happens. Every
 * injection calls get() again, so whether the view model receives shared or new instances depends
 * on the providers themselves.
 */
package com.pelsanix.consumer.screens.registration;

import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.screens.SystemRepository;
import com.pelsanix.consumer.screens.login.UserRepository;
import com.pelsanix.consumer.screens.settings.SettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegistrationViewModel_MembersInjector implements MembersInjector<RegistrationViewModel> {
  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<SystemRepository> systemRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AppAccountManager> appAccountManagerProvider;

  /**
   * Only keeps the providers, and building the injector triggers no lookups.
   */
  public RegistrationViewModel_MembersInjector(
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.systemRepositoryProvider = systemRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  public static MembersInjector<RegistrationViewModel> create(
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new RegistrationViewModel_MembersInjector(registrationRepositoryProvider, systemRepositoryProvider, settingsRepositoryProvider, userRepositoryProvider, appAccountManagerProvider);
  }

  @Override
  public void injectMembers(RegistrationViewModel instance) {
    // Rejects a null target up front with a descriptive NullPointerException instead of failing on
    // the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order, so if one provider throws, the fields after it
    // stay null.
    instance.registrationRepository = registrationRepositoryProvider.get();
    instance.systemRepository = systemRepositoryProvider.get();
    instance.settingsRepository = settingsRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.appAccountManager = appAccountManagerProvider.get();
  }

  /**
   * Each static helper sets a single field, so a caller can inject one dependency without building
   * an injector. They repeat the matching assignment from injectMembers but skip its null check,
   * so a null instance fails with a plain NullPointerException on the assignment itself.
   */
  public static void injectRegistrationRepository(RegistrationViewModel instance,
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    instance.registrationRepository = registrationRepositoryProvider.get();
  }

  public static void injectSystemRepository(RegistrationViewModel instance,
      Provider<SystemRepository> systemRepositoryProvider) {
    instance.systemRepository = systemRepositoryProvider.get();
  }

  public static void injectSettingsRepository(RegistrationViewModel instance,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    instance.settingsRepository = settingsRepositoryProvider.get();
  }

  public static void injectUserRepository(RegistrationViewModel instance,
      Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectAppAccountManager(RegistrationViewModel instance,
      Provider<AppAccountManager> appAccountManagerProvider) {
    instance.appAccountManager = appAccountManagerProvider.get();
  }
}
