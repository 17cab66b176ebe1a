// Stand-in for com.google.android.gms.auth.api.Auth (Google Play services auth). Google sign-in is a
// Google server service and is not rebuilt: the sign-in intent opens
// signin.internal.SignInHubActivity, which answers with the device's Google account, and
// getSignInResultFromIntent makes that account the signed-in one: its name as display name and
// e-mail, as the device holds no other of its fields. A result without an account (also a null
// intent) is a cancelled sign-in.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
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
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(name, null, name, null));
        }
    };

    private Auth() {
    }
}
