// Stand-in for the Facebook SDK's com.facebook.FacebookCallback.
package com.facebook;

/** Outcome of a Facebook operation such as sign-in. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
