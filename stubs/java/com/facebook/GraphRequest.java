// Stand-in for the Facebook SDK's GraphRequest: the "me" request, answered from the stand-in account (stubs/signin-account.properties).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Properties;

import standin.SignInAccount;

public final class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on a background thread; the callback runs on the main thread. */
    public void executeAsync() {
        // In the Facebook SDK, executeAsync returns a GraphRequestAsyncTask and sends an HTTPS
        // request to the Graph API; this stub returns nothing and makes no network call.
        new Thread(() -> {
            GraphResponse response;
            try {
                response = new GraphResponse(me(), null);
            } catch (IOException | JSONException | FacebookException e) {
                response = new GraphResponse(null, e instanceof FacebookException ? (FacebookException) e : new FacebookException(e.toString()));
            }
            GraphResponse answer = response;
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer.getJSONObject(), answer));
        }, "GraphRequest").start();
    }

    /** The requested fields ("fields" parameter; id,name by default) of the user the token belongs to. */
    private JSONObject me() throws IOException, JSONException {
        Properties account = SignInAccount.load();
        if (accessToken == null || !accessToken.getToken().equals(account.getProperty("id_token"))) {
            throw new FacebookException("Invalid OAuth access token.");
        }
        String picture = account.getProperty("picture_url", "");
        JSONObject me = new JSONObject();
        // Only the "fields" parameter is read, and any other parameter is ignored. A modifier such
        // as ".type(large)" or a "{...}" block is cut off by the split below, whereas the Graph
        // API applies it.
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            String name = field.split("[.{(]")[0].trim();
            switch (name) {
                case "name":
                    me.put(name, account.getProperty("first_name") + " " + account.getProperty("last_name"));
                    break;
                case "picture":
                    me.put(name, new JSONObject().put("data", new JSONObject()
                            .put("url", picture).put("is_silhouette", picture.isEmpty())));
                    break;
                default:
                    if (account.getProperty(name) != null && !name.equals("id_token")) {
                        me.put(name, account.getProperty(name));
                    }
            }
        }
        return me;
    }
}
