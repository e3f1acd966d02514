/*
 * Dagger members injector that sets Authenticator.appAccountManager from a provider. The
 * provider's get() is called on every injection, so whether instances are shared depends on the
 * provider passed to create.
 */
package com.pelsanix.consumer.core.authentication;

import com.pelsanix.consumer.core.utility.AppAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class Authenticator_MembersInjector implements MembersInjector<Authenticator> {
  private final Provider<AppAccountManager> appAccountManagerProvider;

  public Authenticator_MembersInjector(Provider<AppAccountManager> appAccountManagerProvider) {
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  public static MembersInjector<Authenticator> create(
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new Authenticator_MembersInjector(appAccountManagerProvider);
  }

  @Override
  public void injectMembers(Authenticator instance) {
    // A null instance is rejected with a NullPointerException before the provider is asked for
    // anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appAccountManager = appAccountManagerProvider.get();
  }

  // This static form takes the provider per call and has no null check, so a null instance fails
  // on the assignment.
  public static void injectAppAccountManager(
      Authenticator instance, Provider<AppAccountManager> appAccountManagerProvider) {
    instance.appAccountManager = appAccountManagerProvider.get();
  }
}
