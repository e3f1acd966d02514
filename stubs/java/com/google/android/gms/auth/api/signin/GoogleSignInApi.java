// Stand-in for Play services' GoogleSignInApi: sign-in through the stand-in sign-in screen (standin.SignInActivity).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

import standin.SignInActivity;

public final class GoogleSignInApi {

    /** Asks for the names, plus the ID token and the email if the client's options ask for them. */
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        List<String> fields = new ArrayList<>();
        fields.add("first_name");
        fields.add("last_name");
        if (options.serverClientId != null) fields.add("id_token");
        if (options.email) fields.add("email");
        return SignInActivity.intent(client.getContext(), fields.toArray(new String[0]));
    }

    /** data: what the sign-in screen returned (null if cancelled). */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("first_name")) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id_token"),
                data.getStringExtra("email"), data.getStringExtra("first_name"), data.getStringExtra("last_name")));
    }

    /** Nothing is cached between sign-ins, so signing out always succeeds. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0));
    }
}
