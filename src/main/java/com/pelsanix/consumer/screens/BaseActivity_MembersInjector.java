/*
 * Assigns BaseActivity's appAccountManager from a provider, either through injectMembers on an
 * instance or through the static injectAppAccountManager helper. injectMembers throws a
 * NullPointerException for a null instance, while the static helper has no such check. Each call
 * asks the provider for a value.
 */
package com.pelsanix.consumer.screens;

import com.pelsanix.consumer.core.utility.AppAccountManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<AppAccountManager> appAccountManagerProvider;

  public BaseActivity_MembersInjector(Provider<AppAccountManager> appAccountManagerProvider) {
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<AppAccountManager> appAccountManagerProvider) {
    return new BaseActivity_MembersInjector(appAccountManagerProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appAccountManager = appAccountManagerProvider.get();
  }

  public static void injectAppAccountManager(
      BaseActivity instance, Provider<AppAccountManager> appAccountManagerProvider) {
    instance.appAccountManager = appAccountManagerProvider.get();
  }
}
