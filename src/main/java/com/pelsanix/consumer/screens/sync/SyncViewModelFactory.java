/*
 * Supplies SyncViewModel to ViewModelProvider and rejects any class that SyncViewModel cannot be
 * assigned to. Each call returns a new model that injects its own dependencies.
 */
package com.pelsanix.consumer.screens.sync;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SyncViewModelFactory implements ViewModelProvider.Factory{

    @Inject
    MobileSyncRepository mobileSyncRepository;

    @Inject
    public SyncViewModelFactory() { }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (!modelClass.isAssignableFrom(SyncViewModel.class)) {
            throw new IllegalArgumentException("Wrong ViewModel class");
        }
        return (T) new SyncViewModel();
    }
}
