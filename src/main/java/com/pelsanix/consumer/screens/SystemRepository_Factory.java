/*
 * Dagger-style factory that builds a new SystemRepository on each get(). It asks the RestClient
 * provider for a client every time instead of keeping one. The static create() wraps a provider in
 * a new factory.
 */
package com.pelsanix.consumer.screens;

import com.pelsanix.consumer.core.webinterface.RestClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SystemRepository_Factory implements Factory<SystemRepository> {

    private final Provider<RestClient> restClientProvider;

    public SystemRepository_Factory(Provider<RestClient> restClientProvider){
        this.restClientProvider = restClientProvider;
    }

    @Override
    public SystemRepository get() {
        return new SystemRepository(this.restClientProvider.get());
    }

    public static Factory<SystemRepository> create(Provider<RestClient> restClientProvider)
    {
        return new SystemRepository_Factory(restClientProvider);
    }
}
