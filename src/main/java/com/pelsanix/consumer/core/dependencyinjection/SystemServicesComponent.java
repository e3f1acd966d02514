/*
 * Declares every type the app's single component can inject, with SystemServicesModule as its
 * source of platform objects. DaggerSystemServicesComponent implements each method by filling the
 * given object's members; BaseAuthActivity maps to a no-op.
 */
package com.pelsanix.consumer.core.dependencyinjection;

import com.pelsanix.consumer.core.authentication.Authenticator;
import com.pelsanix.consumer.screens.BaseActivity;
import com.pelsanix.consumer.screens.BaseAuthActivity;
import com.pelsanix.consumer.screens.leagues.LeaguesViewModel;
import com.pelsanix.consumer.screens.login.LoginViewModel;
import com.pelsanix.consumer.screens.registration.RegistrationViewModel;
import com.pelsanix.consumer.screens.season.DashboardViewModel;
import com.pelsanix.consumer.screens.session_admin.SessionAdminViewModel;
import com.pelsanix.consumer.screens.session_details.SessionDetailsViewModel;
import com.pelsanix.consumer.screens.sessions.SessionsViewModel;
import com.pelsanix.consumer.screens.settings.SettingsViewModel;
import com.pelsanix.consumer.screens.sync.SyncViewModel;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = { SystemServicesModule.class })
interface SystemServicesComponent {
    void inject(LoginViewModel loginViewModel);
    void inject(RegistrationViewModel registrationViewModel);
    void inject(DashboardViewModel dashboardViewModel);
    void inject(SessionsViewModel sessionsViewModel);
    void inject(SessionDetailsViewModel sessionDetailsViewModel);
    void inject(SyncViewModel syncViewModel);
    void inject(LeaguesViewModel leaguesViewModel);
    void inject(SessionAdminViewModel sessionAdminViewModel);
    void inject(SettingsViewModel settingsViewModel);
    void inject(BaseActivity baseActivity);
    void inject(BaseAuthActivity baseAuthActivity);
    void inject(Authenticator authenticator);
}
