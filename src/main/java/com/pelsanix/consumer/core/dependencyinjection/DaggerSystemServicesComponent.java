/*
 * Builds and holds the object graph that gives the app's view models, activities and authenticator
 * their collaborators. The Builder takes a SystemServicesModule. The constructor then wires one
 * provider per dependency in initialize, and each provider is fed the providers it depends on.
 * Each inject method hands an already built object to the members injector for its type, which
 * fills that object's injected members from those providers. AppAccountManager, RestClient and
 * BluetoothScanner are wrapped in DoubleCheck, so one instance of each is shared by everything
 * this component injects; the repository providers are not wrapped.
 */
package com.pelsanix.consumer.core.dependencyinjection;

import android.content.Context;

import com.pelsanix.consumer.core.authentication.Authenticator;
import com.pelsanix.consumer.core.authentication.Authenticator_MembersInjector;
import com.pelsanix.consumer.core.bluetooth.BluetoothScanner;
import com.pelsanix.consumer.core.bluetooth.BluetoothScanner_Factory;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.AppAccountManager_Factory;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.RestClient_Factory;
import com.pelsanix.consumer.screens.BaseActivity;
import com.pelsanix.consumer.screens.BaseActivity_MembersInjector;
import com.pelsanix.consumer.screens.BaseAuthActivity;
import com.pelsanix.consumer.screens.SystemRepository;
import com.pelsanix.consumer.screens.SystemRepository_Factory;
import com.pelsanix.consumer.screens.leagues.LeagueRepository;
import com.pelsanix.consumer.screens.leagues.LeagueRepository_Factory;
import com.pelsanix.consumer.screens.leagues.LeaguesViewModel;
import com.pelsanix.consumer.screens.leagues.LeaguesViewModel_MembersInjector;
import com.pelsanix.consumer.screens.login.LoginViewModel;
import com.pelsanix.consumer.screens.login.LoginViewModel_MembersInjector;
import com.pelsanix.consumer.screens.login.UserRepository;
import com.pelsanix.consumer.screens.login.UserRepository_Factory;
import com.pelsanix.consumer.screens.registration.RegistrationRepository;
import com.pelsanix.consumer.screens.registration.RegistrationRepository_Factory;
import com.pelsanix.consumer.screens.registration.RegistrationViewModel;
import com.pelsanix.consumer.screens.registration.RegistrationViewModel_MembersInjector;
import com.pelsanix.consumer.screens.season.DashboardRepository;
import com.pelsanix.consumer.screens.season.DashboardRepository_Factory;
import com.pelsanix.consumer.screens.season.DashboardViewModel;
import com.pelsanix.consumer.screens.season.DashboardViewModel_MembersInjector;
import com.pelsanix.consumer.screens.session_admin.SessionAdminRepository;
import com.pelsanix.consumer.screens.session_admin.SessionAdminRepository_Factory;
import com.pelsanix.consumer.screens.session_admin.SessionAdminViewModel;
import com.pelsanix.consumer.screens.session_admin.SessionAdminViewModel_MembersInjector;
import com.pelsanix.consumer.screens.session_details.SessionDetailsRepository;
import com.pelsanix.consumer.screens.session_details.SessionDetailsRepository_Factory;
import com.pelsanix.consumer.screens.session_details.SessionDetailsViewModel;
import com.pelsanix.consumer.screens.session_details.SessionDetailsViewModel_MembersInjector;
import com.pelsanix.consumer.screens.sessions.SessionSummaryRepository;
import com.pelsanix.consumer.screens.sessions.SessionSummaryRepository_Factory;
import com.pelsanix.consumer.screens.sessions.SessionsViewModel;
import com.pelsanix.consumer.screens.sessions.SessionsViewModel_MembersInjector;
import com.pelsanix.consumer.screens.settings.SettingsRepository;
import com.pelsanix.consumer.screens.settings.SettingsRepository_Factory;
import com.pelsanix.consumer.screens.settings.SettingsViewModel;
import com.pelsanix.consumer.screens.settings.SettingsViewModel_MembersInjector;
import com.pelsanix.consumer.screens.sync.MobileSyncRepository;
import com.pelsanix.consumer.screens.sync.MobileSyncRepository_Factory;
import com.pelsanix.consumer.screens.sync.SyncViewModel;
import com.pelsanix.consumer.screens.sync.SyncViewModel_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Fields are assigned once, in initialize, and never reassigned, so the component is fully wired
 * before any inject call can reach it.
 */
public final class DaggerSystemServicesComponent implements SystemServicesComponent {
  /**
   * Supplies the module's Context to the account manager, REST client and Bluetooth scanner, and
   * to the dashboard, session-details and mobile-sync repositories.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Cached per component, so state kept in it is seen across screens. Every injector except the
   * sync and BaseAuthActivity ones reads this same instance.
   */
  private Provider<AppAccountManager> appAccountManagerProvider;

  /**
   * Cached per component; all ten repository providers below send their requests through this one
   * client.
   */
  private Provider<RestClient> restClientProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private MembersInjector<LoginViewModel> loginViewModelMembersInjector;

  private Provider<RegistrationRepository> registrationRepositoryProvider;

  private Provider<SystemRepository> systemRepositoryProvider;

  private Provider<SettingsRepository> settingsRepositoryProvider;

  private MembersInjector<RegistrationViewModel> registrationViewModelMembersInjector;

  /**
   * Not wrapped in DoubleCheck, so nothing is cached here even though both the dashboard and the
   * session-details injectors take this provider.
   */
  private Provider<DashboardRepository> dashboardRepositoryProvider;

  private MembersInjector<DashboardViewModel> dashboardViewModelMembersInjector;

  private Provider<SessionSummaryRepository> sessionSummaryRepositoryProvider;

  private MembersInjector<SessionsViewModel> sessionsViewModelMembersInjector;

  private Provider<SessionDetailsRepository> sessionDetailsRepositoryProvider;

  private MembersInjector<SessionDetailsViewModel> sessionDetailsViewModelMembersInjector;

  /**
   * Cached per component, so every SyncViewModel injected by this component receives the same
   * scanner.
   */
  private Provider<BluetoothScanner> bluetoothScannerProvider;

  private Provider<MobileSyncRepository> mobileSyncRepositoryProvider;

  private MembersInjector<SyncViewModel> syncViewModelMembersInjector;

  private Provider<LeagueRepository> leagueRepositoryProvider;

  private MembersInjector<LeaguesViewModel> leaguesViewModelMembersInjector;

  private Provider<SessionAdminRepository> sessionAdminRepositoryProvider;

  private MembersInjector<SessionAdminViewModel> sessionAdminViewModelMembersInjector;

  private MembersInjector<SettingsViewModel> settingsViewModelMembersInjector;

  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private MembersInjector<Authenticator> authenticatorMembersInjector;

  /**
   * Private, so instances come only from Builder.build, which has already checked that the module
   * is set.
   */
  private DaggerSystemServicesComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each factory captures the provider objects passed to it at this moment, so
   * a provider must be assigned before any line that passes it on. For example, moving the
   * restClientProvider assignment below userRepositoryProvider would hand UserRepository_Factory a
   * null, and the failure would appear only later, on the first get.
   */
  private void initialize(final Builder builder) {

    this.provideContextProvider =
        SystemServicesModule_ProvideContextFactory.create(builder.systemServicesModule);

    // On the first get, DoubleCheck creates the AppAccountManager under double-checked locking;
    // every later get returns that same object.
    this.appAccountManagerProvider =
        DoubleCheck.provider(AppAccountManager_Factory.create(provideContextProvider));

    // Cached like the account manager. It depends on both the Context and the cached account
    // manager, so both of those must already be set.
    this.restClientProvider =
        DoubleCheck.provider(
            RestClient_Factory.create(provideContextProvider, appAccountManagerProvider));

    // From here on, the repository providers are plain factories without DoubleCheck, so no
    // repository instance is cached by this component.
    this.userRepositoryProvider =
        UserRepository_Factory.create(restClientProvider, appAccountManagerProvider);

    // Login receives the unwrapped user repository together with the cached account manager.
    this.loginViewModelMembersInjector =
        LoginViewModel_MembersInjector.create(userRepositoryProvider, appAccountManagerProvider);

    this.registrationRepositoryProvider = RegistrationRepository_Factory.create(restClientProvider);

    this.systemRepositoryProvider = SystemRepository_Factory.create(restClientProvider);

    this.settingsRepositoryProvider = SettingsRepository_Factory.create(restClientProvider);

    // Takes five providers, more than any other injector. It shares the system and settings
    // repository providers with the settings injector and the user repository provider with the
    // login injector.
    this.registrationViewModelMembersInjector =
        RegistrationViewModel_MembersInjector.create(
            registrationRepositoryProvider,
            systemRepositoryProvider,
            settingsRepositoryProvider,
            userRepositoryProvider,
            appAccountManagerProvider);

    this.dashboardRepositoryProvider =
        DashboardRepository_Factory.create(restClientProvider, provideContextProvider);

    this.dashboardViewModelMembersInjector =
        DashboardViewModel_MembersInjector.create(
            dashboardRepositoryProvider, appAccountManagerProvider);

    this.sessionSummaryRepositoryProvider = SessionSummaryRepository_Factory.create(restClientProvider);

    this.sessionsViewModelMembersInjector =
        SessionsViewModel_MembersInjector.create(
            sessionSummaryRepositoryProvider, appAccountManagerProvider);

    this.sessionDetailsRepositoryProvider =
        SessionDetailsRepository_Factory.create(restClientProvider, provideContextProvider);

    // Takes the same dashboardRepositoryProvider as the dashboard injector, along with its own
    // session-details repository.
    this.sessionDetailsViewModelMembersInjector =
        SessionDetailsViewModel_MembersInjector.create(
            sessionDetailsRepositoryProvider,
            dashboardRepositoryProvider,
            appAccountManagerProvider);

    this.bluetoothScannerProvider =
        DoubleCheck.provider(BluetoothScanner_Factory.create(provideContextProvider));

    this.mobileSyncRepositoryProvider =
        MobileSyncRepository_Factory.create(restClientProvider, provideContextProvider);

    // The only injector without the account manager; it receives the cached scanner and the
    // mobile-sync repository.
    this.syncViewModelMembersInjector =
        SyncViewModel_MembersInjector.create(
            bluetoothScannerProvider, mobileSyncRepositoryProvider);

    this.leagueRepositoryProvider = LeagueRepository_Factory.create(restClientProvider);

    this.leaguesViewModelMembersInjector =
        LeaguesViewModel_MembersInjector.create(
            leagueRepositoryProvider, appAccountManagerProvider);

    this.sessionAdminRepositoryProvider = SessionAdminRepository_Factory.create(restClientProvider);

    this.sessionAdminViewModelMembersInjector =
        SessionAdminViewModel_MembersInjector.create(
            sessionAdminRepositoryProvider, appAccountManagerProvider);

    this.settingsViewModelMembersInjector =
        SettingsViewModel_MembersInjector.create(
            settingsRepositoryProvider, systemRepositoryProvider, appAccountManagerProvider);

    // BaseActivity and Authenticator receive only the shared account manager.
    this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(appAccountManagerProvider);

    this.authenticatorMembersInjector = Authenticator_MembersInjector.create(appAccountManagerProvider);
  }

  /**
   * Each inject method forwards to the members injector for its parameter type, which sets the
   * object's injected members in place and returns nothing. The caller constructs the object and
   * keeps it; injecting the same object again sets its members again from the same cached
   * singletons.
   */
  @Override
  public void inject(LoginViewModel loginViewModel) {
    loginViewModelMembersInjector.injectMembers(loginViewModel);
  }

  @Override
  public void inject(RegistrationViewModel registrationViewModel) {
    registrationViewModelMembersInjector.injectMembers(registrationViewModel);
  }

  @Override
  public void inject(DashboardViewModel dashboardViewModel) {
    dashboardViewModelMembersInjector.injectMembers(dashboardViewModel);
  }

  @Override
  public void inject(SessionsViewModel sessionsViewModel) {
    sessionsViewModelMembersInjector.injectMembers(sessionsViewModel);
  }

  @Override
  public void inject(SessionDetailsViewModel sessionDetailsViewModel) {
    sessionDetailsViewModelMembersInjector.injectMembers(sessionDetailsViewModel);
  }

  @Override
  public void inject(SyncViewModel syncViewModel) {
    syncViewModelMembersInjector.injectMembers(syncViewModel);
  }

  @Override
  public void inject(LeaguesViewModel leaguesViewModel) {
    leaguesViewModelMembersInjector.injectMembers(leaguesViewModel);
  }

  @Override
  public void inject(SessionAdminViewModel sessionAdminViewModel) {
    sessionAdminViewModelMembersInjector.injectMembers(sessionAdminViewModel);
  }

  @Override
  public void inject(SettingsViewModel settingsViewModel) {
    settingsViewModelMembersInjector.injectMembers(settingsViewModel);
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    baseActivityMembersInjector.injectMembers(baseActivity);
  }

  @Override
  public void inject(Authenticator authenticator) {
    authenticatorMembersInjector.injectMembers(authenticator);
  }

  /**
   * Collects the single required module before a component can be built.
   */
  public static final class Builder {
    private SystemServicesModule systemServicesModule;

    private Builder() {}

    /**
     * Throws IllegalStateException when systemServicesModule was never called, so no component can
     * exist without its Context source.
     */
    public SystemServicesComponent build() {
      if (systemServicesModule == null) {
        throw new IllegalStateException(
            SystemServicesModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerSystemServicesComponent(this);
    }

    /**
     * Rejects null immediately through Preconditions.checkNotNull rather than at build time, and
     * returns the builder so calls can be chained.
     */
    public Builder systemServicesModule(SystemServicesModule systemServicesModule) {
      this.systemServicesModule = Preconditions.checkNotNull(systemServicesModule);
      return this;
    }
  }

  /**
   * Uses Dagger's no-op injector, so this call leaves the given activity unchanged.
   */
  @Override
  public void inject(BaseAuthActivity baseAuthActivity) {
    MembersInjectors.<BaseAuthActivity>noOp().injectMembers(baseAuthActivity);
  }
}
