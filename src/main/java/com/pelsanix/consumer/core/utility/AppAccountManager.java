/*
 * Reads and writes the signed-in user through AccountManager. saveUser first removes every account
 * of ACCOUNT_TYPE, then adds one with its user data as strings and sets the session token. Each
 * getter looks up the first account of the type afresh on every call. Numbers and flags are parsed
 * back from those strings and fall back to 0 or false when there is no account or no value.
 */
package com.pelsanix.consumer.core.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.pelsanix.consumer.PelsaNixApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The signed-in user, kept as the one account of this app's type in Android's AccountManager (served
 * by core/authentication/Authenticator), so it survives restarts until removeUserAccount.
 * Name = email, password = the given placeholder, auth token = session token, the rest as user data.
 */
@Singleton
public class AppAccountManager {
    public static final String ACCOUNT_TYPE = "com.pelsanix.consumer";
    /**
     * The session token is stored and read back under this token type.
     */
    public static final String AUTH_TOKEN_TYPE = "sessionToken";

    /**
     * Keys into the account's user data bundle, whose values are all strings.
     */
    private static final String KEY_USER_ID = "userID";
    private static final String KEY_PLAYER_ID = "playerID";
    private static final String KEY_IS_EXTERNAL_LOGIN = "isExternalLogin";
    private static final String KEY_IS_TEAM = "isTeam";

    private final AccountManager accountManager;

    @Inject
    public AppAccountManager(Context context) {
        accountManager = AccountManager.get(context);
    }

    /**
     * Replaces any stored user with this one.
     */
    public void saveUser(String email, String password, String token, int userId, int playerId, boolean isExternalLogin, boolean isTeam) {
        // Removing first leaves at most one account of the type, so getAccount's first entry is
        // the user just saved.
        removeUserAccount();
        Bundle userData = new Bundle();
        // Values are stored with String.valueOf; for example, user 42 is stored as "42" and parsed
        // back by getUserId.
        userData.putString(KEY_USER_ID, String.valueOf(userId));
        userData.putString(KEY_PLAYER_ID, String.valueOf(playerId));
        userData.putString(KEY_IS_EXTERNAL_LOGIN, String.valueOf(isExternalLogin));
        userData.putString(KEY_IS_TEAM, String.valueOf(isTeam));
        Account account = new Account(email, ACCOUNT_TYPE);
        accountManager.addAccountExplicitly(account, password, userData);
        // The token is set after addAccountExplicitly, because it is attached to that account.
        accountManager.setAuthToken(account, AUTH_TOKEN_TYPE, token);
    }

    public boolean userExists() {
        return getAccount() != null;
    }

    public String getEmail() {
        Account account = getAccount();
        return account == null ? null : account.name;
    }

    public String getToken() {
        Account account = getAccount();
        // peekAuthToken returns the token stored with setAuthToken, or null, without calling the
        // authenticator.
        return account == null ? null : accountManager.peekAuthToken(account, AUTH_TOKEN_TYPE);
    }

    /**
     * 0 when no user is signed in.
     */
    public int getUserId() {
        String value = getUserData(KEY_USER_ID);
        // Returns 0 when there is no account or no stored value.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public int getPlayerId() {
        String value = getUserData(KEY_PLAYER_ID);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public boolean getIsTeam() {
        // Boolean.parseBoolean(null) is false, so with no account this reports false.
        return Boolean.parseBoolean(getUserData(KEY_IS_TEAM));
    }

    public boolean getIsExternalLogin() {
        return Boolean.parseBoolean(getUserData(KEY_IS_EXTERNAL_LOGIN));
    }

    /**
     * Removes the stored user (logout); true when no user is left.
     */
    public boolean removeUserAccount() {
        // Starts at true, so with no accounts the result is true. With &=, one failed removal
        // makes the result false while the remaining accounts are still tried: if the first of two
        // is removed and the second is not, the result is false.
        boolean removed = true;
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            removed &= accountManager.removeAccountExplicitly(account);
        }
        return removed;
    }

    public static String getPlayerProfileImageURL(int playerId) {
        // For player 7 this gives apiHost followed by "PlayerService.php?playerID=7&isApp=1".
        return PelsaNixApplication.apiHost + "PlayerService.php?playerID=" + playerId + "&isApp=1";
    }

    private Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        // The first account of the type, or null when there is none.
        return accounts.length > 0 ? accounts[0] : null;
    }

    private String getUserData(String key) {
        Account account = getAccount();
        return account == null ? null : accountManager.getUserData(account, key);
    }
}
