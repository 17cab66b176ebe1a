// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (Google Play services
// auth): the outcome of a Google sign-in: the device's Google account, or none when cancelled
// (see Auth).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
