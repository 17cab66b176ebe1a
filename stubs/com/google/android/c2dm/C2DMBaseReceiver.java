// Stand-in for the C2DM client library's com.google.android.c2dm.C2DMBaseReceiver (sample code,
// never published as an artifact): an IntentService that turns C2DM intents into callbacks.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

/**
 * A RECEIVE intent (a push message, its payload in the extras) calls {@link #onMessage}. A
 * REGISTRATION intent carries either "registration_id" (stored, then {@link #onRegistered}),
 * "unregistered" (cleared, then {@link #onUnregistered}) or "error" ({@link #onError}).
 */
public abstract class C2DMBaseReceiver extends IntentService {
    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String MESSAGE_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";

    private static final String TAG = "C2DMBaseReceiver";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistered(Context context, String registrationId) throws IOException {
    }

    public void onUnregistered(Context context) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        if (MESSAGE_INTENT.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction())) {
            handleRegistration(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (intent.getStringExtra(EXTRA_UNREGISTERED) != null) {
            C2DMessaging.setRegistrationId(context, "");
            onUnregistered(context);
        } else if (error != null) {
            onError(context, error);
        } else if (registrationId != null) {
            C2DMessaging.setRegistrationId(context, registrationId);
            try {
                onRegistered(context, registrationId);
            } catch (IOException e) {
                Log.w(TAG, "onRegistered failed", e);
            }
        }
    }
}
