package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google sign-in's entry point (play-services-auth). The sign-in intent opens a
 * screen that signs in the device's local account at once and hands it back as the result.
 */
public final class Auth {

    /** The sign-in API a client is built with. */
    public static final Object GOOGLE_SIGN_IN_API = new Object();

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    /** Makes sign-in intents and reads their results. */
    public static class SignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(client.getContext(), SignInHubActivity.class);
            GoogleSignInOptions options = client.getSignInOptions();
            intent.putExtra(SignInHubActivity.EXTRA_EMAIL, options != null && options.isEmailRequested());
            return intent;
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignInResult.fromIntent(data);
        }
    }
}
