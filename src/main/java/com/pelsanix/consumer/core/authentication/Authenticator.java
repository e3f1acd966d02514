/*
 * Serves the app's account type to Android: requests that need credentials get a bundle holding an
 * intent for LoginActivity. Those requests are adding an account, updating credentials, or asking
 * for a token when none is stored or the account is not the stored email. Otherwise getAuthToken
 * returns the session token that AppAccountManager keeps. The appAccountManager field is read in
 * getAuthToken, so it must be injected first; AuthenticatorService does this in onCreate.
 */
package com.pelsanix.consumer.core.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.screens.login.LoginActivity;

import javax.inject.Inject;

/**
 * Android account authenticator for the app's account type: adding an account opens the login
 * screen, and the auth token handed out is the session token AppAccountManager keeps.
 */
public class Authenticator extends AbstractAccountAuthenticator {
    /**
     * Used only to build the login intent.
     */
    private final Context context;

    /**
     * Filled by the Dagger component rather than the constructor, so it is null until inject runs.
     */
    @Inject
    AppAccountManager appAccountManager;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntent(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        String token = appAccountManager.getToken();
        // If no token is stored, or the requested account's name differs from the stored email,
        // the caller gets the login intent instead of a token.
        if (token == null || !account.name.equals(appAccountManager.getEmail())) {
            return loginIntent(response);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The label shown for a token type is the type string itself.
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return loginIntent(response);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query is answered with false, whatever features are asked about.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    private Bundle loginIntent(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The response is passed inside the intent under the key AccountManager defines for it.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // Under KEY_INTENT, AccountManager's caller receives an intent to start rather than a
        // result.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
