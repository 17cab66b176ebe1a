// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity (Google Play
// services auth): the screen the Google sign-in intent opens. Google's sign-in service is not
// rebuilt: it answers at once with the device's Google account (Android's AccountManager, type
// com.google; the first when there are several), or with RESULT_CANCELED when the device has none.
// Needs an <activity> entry in the app's manifest.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    /** The result's extra naming the signed-in account (a Google account's name is its e-mail). */
    public static final String EXTRA_ACCOUNT_NAME = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT_NAME, accounts[0].name));
        }
        finish();
    }
}
