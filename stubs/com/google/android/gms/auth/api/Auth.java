// Stand-in for com.google.android.gms.auth.api.Auth (Google Play services auth). Google sign-in is a
// Google server service and is not rebuilt: the sign-in intent opens
// signin.internal.SignInHubActivity, which answers with the device's Google account, and
// getSignInResultFromIntent makes that account the signed-in one: its name as display name and
// e-mail, as the device holds no other of its fields. A result without an account (also a null
// intent) is not successful, status 12501 (sign-in cancelled).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {
    private static final int SIGN_IN_CANCELLED = 12501;

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String name = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT_NAME);
            if (name == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign in cancelled"));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(name, null, name, null), Status.RESULT_SUCCESS);
        }
    };

    private Auth() {
    }
}
