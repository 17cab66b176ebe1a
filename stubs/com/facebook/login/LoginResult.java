// Stand-in for the Facebook SDK's com.facebook.login.LoginResult: a sign-in that succeeded, with the
// token of the device's Facebook account (see LoginManager).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
