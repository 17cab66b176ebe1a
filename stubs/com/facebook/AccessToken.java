// Stand-in for the Facebook SDK's com.facebook.AccessToken: the sign-in of the device's Facebook
// account that LoginManager made; Graph requests answer with that account's fields.
package com.facebook;

public final class AccessToken {
    final String mAccountName;

    public AccessToken(String accountName) {
        mAccountName = accountName;
    }
}
