/*
 * Wraps the user web service in login, password-reset, agreement and server-lookup requests. Each
 * method builds a JSON body, enqueues an asynchronous call and at once returns a new LiveData that
 * later receives one value from either the response or the failure callback. The three login paths
 * store the returned session in the account manager, pass its session token to the shared
 * RestClient and save the server's locale code. The service object is derived from that
 * RestClient, so forceRestClientServerUpdate rebuilds it after reinitialising the client.
 */
package com.pelsanix.consumer.screens.login;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.GDPRResponse;
import com.pelsanix.consumer.core.models.user.UserResponse;
import com.pelsanix.consumer.core.models.user.UserServer;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.webinterface.RestClient;
import com.pelsanix.consumer.core.webinterface.services.UserService;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRepository {
    private RestClient restClient;
    private AppAccountManager appAccountManager;
    /**
     * Created from restClient in the constructor and replaced by forceRestClientServerUpdate, so
     * requests always go through the service built from the client's latest initialisation.
     */
    private UserService userWebService;

    @Inject
    public UserRepository(RestClient restClient, AppAccountManager appAccountManager) {
        this.restClient = restClient;
        this.appAccountManager = appAccountManager;
        this.userWebService = restClient.createService(UserService.class);
    }


    /**
     * Emits true only when the server answers with a success status and a non-null body, after the
     * session has been stored; an error status, empty body or transport failure all emit false.
     */
    public LiveData<Boolean> facebookLogin(String token) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();

        JsonObject fbToken = new JsonObject();

        fbToken.addProperty("facebookIDToken", token);

        LoggingUtility.setIgnoreStatus(fbToken);

        userWebService.authenticateUser(fbToken).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                UserResponse resp = null;
                // The body is assigned inside the condition, so resp is read only after
                // short-circuiting has confirmed a success status and a non-null body.
                boolean success = response.isSuccessful() && (resp = response.body()) != null;

                if (success) {
                    // The last flag is true if either isTeam or isSubUser parses as "true",
                    // ignoring case; any other text, including null, counts as false.
                    appAccountManager.saveUser("FacebookUser", "", resp.sessionToken, resp.userID, resp.playerID, true, Boolean.parseBoolean(resp.isTeam) || Boolean.parseBoolean(resp.isSubUser));
                    // The token is set on the shared client after the account is saved, so later
                    // requests built by this client can carry the new session.
                    restClient.setAuthToken(resp.sessionToken);
                    PelsaNixApplication.saveLocale(resp.locale.code);
                }

                data.setValue(success);
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                data.setValue(false);
            }
        });

        return data;
    }

    /**
     * Follows the same path as facebookLogin, but sends the token under the Google key and stores
     * the account under a different fixed user name.
     */
    public LiveData<Boolean> googleLogin(String token) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();

        JsonObject googleToken = new JsonObject();

        googleToken.addProperty("googleIDToken", token);

        LoggingUtility.setIgnoreStatus(googleToken);

        userWebService.authenticateUser(googleToken).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                UserResponse resp = null;
                boolean success = response.isSuccessful() && (resp = response.body()) != null;

                if (success) {
                    appAccountManager.saveUser("GoogleLoginUser", "", resp.sessionToken, resp.userID, resp.playerID, true, Boolean.parseBoolean(resp.isTeam) || Boolean.parseBoolean(resp.isSubUser));
                    restClient.setAuthToken(resp.sessionToken);
                    PelsaNixApplication.saveLocale(resp.locale.code);
                }

                data.setValue(success);
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                data.setValue(false);
            }
        });

        return data;
    }

    /**
     * The result is an empty string on success, "failure" for an error status or empty body, or
     * the exception message if the call itself fails ("failure" when it has none).
     */
    public LiveData<String> authenticateUser(String user, String pass) {
        return this.requestAuthUserFromServer(user, pass);
    }

    /**
     * Unlike the social logins, this path also tags crash and log reports with the user's id,
     * display name, player id and login type.
     */
    private LiveData<String> requestAuthUserFromServer(String user, String pass) {
        final MutableLiveData<String> data = new MutableLiveData<>();

        JsonObject userinfo = new JsonObject();

        userinfo.addProperty("userName", user);
        userinfo.addProperty("password", pass);

        LoggingUtility.setIgnoreStatus(userinfo);

        userWebService.authenticateUser(userinfo).enqueue(RetrofitUtility.createCallback(response ->
        {
            UserResponse resp = null;
            String error = "";
            if (response.isSuccessful() && (resp = response.body()) != null) {
                // A null user name still sends the request, but the account is not saved and the
                // client's auth token is left unchanged; the login type is then logged as "Token".
                if (user != null) {
                    appAccountManager.saveUser(user, "AAAAAA", resp.sessionToken, resp.userID, resp.playerID, false, Boolean.parseBoolean(resp.isTeam) || Boolean.parseBoolean(resp.isSubUser));
                    restClient.setAuthToken(resp.sessionToken);
                }

                PelsaNixApplication.saveLocale(resp.locale.code);

                // userID is converted with Integer.toString because the crash reporter takes a
                // string identifier.
                Crashlytics.setUserIdentifier(Integer.toString(resp.userID));
                Crashlytics.setUserName(resp.userDisplayName);

                LoggingUtility.addKey(PelsaNixApplication.getAppContext().getString(R.string.account_data_playerId), resp.playerID);

                LoggingUtility.addKey("AuthType", user == null ? "Token" : "Manual");
            } else {
                error = "failure";
            }

            data.setValue(error);
        }, ex -> {
            // For example, a network error with message "timeout" emits "timeout", while an
            // exception without a message emits "failure".
            data.setValue(ex.getMessage() != null ? ex.getMessage() : "failure");
        }));

        return data;
    }

    public LiveData<Boolean> requestPasswordReset(String email) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();

        JsonObject userinfo = new JsonObject();

        userinfo.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_userRepository_requestReset));
        userinfo.addProperty("email", email);

        LoggingUtility.setIgnoreStatus(userinfo);

        userWebService.requestPasswordReset(userinfo).enqueue(RetrofitUtility.createCallback(response ->
        {
            // Only the HTTP status decides the result; the response body is not read.
            data.setValue(response.isSuccessful());
        }, ex -> {
            data.setValue(false);
        }));

        return data;
    }

    public LiveData<GDPRResponse> getAgreementState() {
        final MutableLiveData<GDPRResponse> data = new MutableLiveData<>();

        JsonObject userinfo = new JsonObject();

        userinfo.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_userRepository_getAgreementState));

        userWebService.getAgreementState(userinfo).enqueue(RetrofitUtility.createCallback(response ->
                data.setValue(response.isSuccessful() ? response.body() : null), ex -> {
                data.setValue(null);
        }));

        return data;
    }

    public LiveData<Boolean> agreeToLatest(String parentalEmail, boolean agreedMarketing) {
        final MutableLiveData<Boolean> data = new MutableLiveData<>();

        JsonObject userinfo = new JsonObject();

        userinfo.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_userRepository_agreeToLatest));
        // Exactly one of the two fields is sent: once a parental email is given, the
        // agreedMarketing argument is ignored.
        if (parentalEmail != null) {
            userinfo.addProperty("parentalEmail", parentalEmail);
        } else {
            userinfo.addProperty("agreedMarketing", agreedMarketing);
        }

        userWebService.agreeToLatest(userinfo).enqueue(RetrofitUtility.createCallback(response ->
                        data.setValue(response.isSuccessful()), ex -> {
            data.setValue(false);
        }));

        return data;
    }

    public LiveData<UserServer> getUserServer(String email) {
        final MutableLiveData<UserServer> data = new MutableLiveData<>();

        JsonObject userinfo = new JsonObject();

        userinfo.addProperty("method", PelsaNixApplication.getAppContext().getString(R.string.api_method_systemRepository_getUserServer));
        userinfo.addProperty("email", email);

        userWebService.getUserServer(userinfo).enqueue(RetrofitUtility.createCallback(response ->
                        data.setValue(response.isSuccessful() ? response.body() : null), ex -> {
            data.setValue(null);
        }));

        return data;
    }

    /**
     * The service is recreated after initRetrofit so that later calls use the reinitialised
     * client; LiveData already returned by earlier calls still completes through the old service.
     */
    public void forceRestClientServerUpdate() {
        this.restClient.initRetrofit();
        userWebService = restClient.createService(UserService.class);
    }

}
