// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (older Firebase Instance ID, not
// in any served version): a Service told when the instance token changes. Starting it with action
// "com.google.firebase.INSTANCE_ID_EVENT" calls onTokenRefresh() on a background thread, after
// which the service stops itself (FirebaseInstanceId.getInstance().getToken() gives the token).
// It also initialises the default FirebaseApp if nothing has yet.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FirebaseInstanceIdService extends Service {
    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public FirebaseInstanceIdService() {
    }

    public void onTokenRefresh() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
                        onTokenRefresh();
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
