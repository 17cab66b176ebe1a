// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Play services
// auth): a signed-in Google account, made by Auth from the device's Google account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String displayName;
    private final String givenName;
    private final String email;
    private final Uri photoUrl;

    public GoogleSignInAccount(String displayName, String givenName, String email, Uri photoUrl) {
        this.displayName = displayName;
        this.givenName = givenName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
