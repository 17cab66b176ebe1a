// Stand-in for the Facebook SDK's com.facebook.GraphRequest. There is no Graph API server: a "me"
// request completes, on the main thread, with those of the requested fields that the token's device
// account holds: the device keeps only the account's name (the e-mail it signs in with), which
// answers "name" and "email"; with no token, with no JSON object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    /** Receives the requested object, or null when there is none. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(me(), new GraphResponse());
                }
            }
        });
    }

    private JSONObject me() {
        if (mAccessToken == null) {
            return null;
        }
        List<String> fields = Arrays.asList(mParameters.getString("fields", "name").split(","));
        JSONObject me = new JSONObject();
        try {
            for (String field : new String[] {"name", "email"}) {
                if (fields.contains(field)) {
                    me.put(field, mAccessToken.mAccountName);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
