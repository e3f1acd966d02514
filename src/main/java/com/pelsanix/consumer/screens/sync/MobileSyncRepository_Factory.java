/*
 * Builds a MobileSyncRepository for dagger by pulling a RestClient and a Context from its two
 * providers on every get() call. Each get() therefore returns a new repository, and nothing is
 * cached here.
 */
package com.pelsanix.consumer.screens.sync;

import android.content.Context;

import com.pelsanix.consumer.core.webinterface.RestClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * dagger style factory for creating repositories
 */
public final class MobileSyncRepository_Factory implements Factory<MobileSyncRepository> {

    private final Provider<RestClient> restClientProvider;
    private final Provider<Context> contextProvider;

    public MobileSyncRepository_Factory(final Provider<RestClient> restClient, final Provider<Context> context) {

        this.restClientProvider = restClient;
        this.contextProvider = context;
    }

    @Override
    public MobileSyncRepository get() {

        return new MobileSyncRepository(restClientProvider.get(), contextProvider.get());
    }

    /**
     * Static entry point giving the same result as calling the constructor.
     */
    public static Factory<MobileSyncRepository> create(Provider<RestClient> restClient, final Provider<Context> context) {

        return new MobileSyncRepository_Factory(restClient, context);
    }
}
