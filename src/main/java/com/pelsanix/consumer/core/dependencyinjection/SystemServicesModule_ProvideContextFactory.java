/*
 * Dagger factory that turns SystemServicesModule.provideContext into a Provider<Context>; the
 * module is asked again on every get.
 */
package com.pelsanix.consumer.core.dependencyinjection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the module for the context on each get(); not cached here.
 */
public final class SystemServicesModule_ProvideContextFactory implements Factory<Context> {
  private final SystemServicesModule module;

  public SystemServicesModule_ProvideContextFactory(SystemServicesModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    // If the module returns null, this throws a NullPointerException with this message instead of
    // passing the null on.
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(SystemServicesModule module) {
    return new SystemServicesModule_ProvideContextFactory(module);
  }

  /**
   * Calls the module directly, without the null check that get performs.
   */
  public static Context proxyProvideContext(SystemServicesModule instance) {
    return instance.provideContext();
  }
}
