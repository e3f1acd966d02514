/*
 * Gives the sessions screen its card queries, passing the current player's id to
 * SessionSummaryRepository. The id is read from AppAccountManager on every call. Each call returns
 * a new LiveData and starts a new request, so calling again always refetches.
 */
package com.pelsanix.consumer.screens.sessions;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.models.sessions.SessionCardResponse;
import com.pelsanix.consumer.core.models.sessions.SessionCardsResponse;
import com.pelsanix.consumer.core.utility.AppAccountManager;

import javax.inject.Inject;

public class SessionsViewModel extends ViewModel {
    @Inject
    SessionSummaryRepository sessionSummaryRepository;

    @Inject
    AppAccountManager appAccountManager;

    public SessionsViewModel() {
        // Injects the repository and account manager before either getter can run; without it both
        // getters throw a NullPointerException.
        DependencyInjectionApplication.getComponent().inject(this);
    }

    public LiveData<SessionCardsResponse> getSessionCards() {
        // A new request is issued on every call. The activity calls this on create, on refresh and
        // on restart.
        return sessionSummaryRepository.getSessionCards(appAccountManager.getPlayerId());
    }

    public LiveData<SessionCardResponse> getLatestSessionCard() {
        return sessionSummaryRepository.getLatestSessionCard(appAccountManager.getPlayerId());
    }
}
