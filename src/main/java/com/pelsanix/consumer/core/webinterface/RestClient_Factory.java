/*
 * Builds a RestClient for dependency injection. Each get call pulls a Context and an
 * AppAccountManager from their providers and passes them to the RestClient constructor, which sets
 * up Retrofit straight away.
 */
package com.pelsanix.consumer.core.webinterface;

import android.content.Context;

import com.pelsanix.consumer.core.utility.AppAccountManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RestClient_Factory implements Factory<RestClient> {
  private final Provider<Context> contextProvider;

  private final Provider<AppAccountManager> appAccountManagerProvider;

  public RestClient_Factory(
      Provider<Context> contextProvider, Provider<AppAccountManager> appAccountManagerProvider) {
    this.contextProvider = contextProvider;
    this.appAccountManagerProvider = appAccountManagerProvider;
  }

  @Override
  public RestClient get() {
    // Each call makes a new RestClient, and the providers are read only at this point, not when
    // the factory is created.
    return new RestClient(contextProvider.get(), appAccountManagerProvider.get());
  }

  public static Factory<RestClient> create(
      Provider<Context> contextProvider, Provider<AppAccountManager> appAccountManagerProvider) {
    return new RestClient_Factory(contextProvider, appAccountManagerProvider);
  }
}
