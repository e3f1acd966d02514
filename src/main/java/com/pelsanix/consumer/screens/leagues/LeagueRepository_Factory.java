/*
 * Dagger-style factory that builds a new LeagueRepository on each get(). It asks the RestClient
 * provider for a client every time instead of keeping one. The static create() wraps a provider in
 * a new factory.
 */
package com.pelsanix.consumer.screens.leagues;

import com.pelsanix.consumer.core.webinterface.RestClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeagueRepository_Factory implements Factory<LeagueRepository> {

    private final Provider<RestClient> restClientProvider;

    public LeagueRepository_Factory(Provider<RestClient> restClientProvider){
        this.restClientProvider = restClientProvider;
    }

    @Override
    public LeagueRepository get() {
        return new LeagueRepository(this.restClientProvider.get());
    }

    public static Factory<LeagueRepository> create(Provider<RestClient> restClientProvider)
    {
        return new LeagueRepository_Factory(restClientProvider);
    }
}
