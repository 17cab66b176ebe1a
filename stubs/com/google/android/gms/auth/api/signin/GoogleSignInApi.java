// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google Play services auth),
// reached as Auth.GoogleSignInApi (see Auth: sign-in answers with the device's Google account).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {
    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
