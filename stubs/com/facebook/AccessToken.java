// Stand-in for the Facebook SDK's com.facebook.AccessToken. Facebook sign-in always reports
// cancelled, so no token is ever made.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }
}
