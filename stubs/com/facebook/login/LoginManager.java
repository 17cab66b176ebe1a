// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. Facebook sign-in is not rebuilt:
// a log-in answers the registered callback, on the main thread, with the device's Facebook account
// (Android's AccountManager, type com.facebook.auth.login; the first when there are several), or
// reports cancelled when the device has none.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** No session is kept (each log-in asks the device again), so there is nothing to clear. */
    public void logOut() {
    }

    /** The callback replaces any registered before. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /** A fragment's log-in asks the device of the activity that holds it. */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logInWithReadPermissions(fragment.requireActivity(), permissions);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = mCallback;
        if (callback == null) {
            return;
        }
        final Account[] accounts = AccountManager.get(activity).getAccountsByType("com.facebook.auth.login");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accounts.length == 0) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(accounts[0].name)));
                }
            }
        });
    }
}
