// Stand-in for the Facebook SDK's LoginManager: logs in through the stand-in sign-in screen (standin.SignInActivity) and keeps the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

import standin.SignInActivity;

public final class LoginManager {
    /** The request code of the login screen; the app forwards its result to the CallbackManager. */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public void logOut() {
        currentAccessToken = null;
    }

    /** Shows the login screen (the stand-in account grants any permissions). */
    public void logIn(Activity activity, Collection<String> permissions) {
        // The permissions argument is ignored here. The SDK asks the user for each permission and
        // reports the granted and declined ones in the LoginResult.
        Intent intent = SignInActivity.intent(activity, "id_token", "id")
                .putExtra("login_behavior", loginBehavior.name());
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id_token") != null) {
                currentAccessToken = new AccessToken(data.getStringExtra("id_token"), data.getStringExtra("id"));
                callback.onSuccess(new LoginResult(currentAccessToken));
            } else if (data != null && data.hasExtra(SignInActivity.EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(SignInActivity.EXTRA_ERROR)));
            } else {
                callback.onCancel();
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManager.Impl) callbackManager).unregister(LOGIN_REQUEST_CODE);
    }
}
