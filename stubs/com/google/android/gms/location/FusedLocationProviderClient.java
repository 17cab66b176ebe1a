// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
// location), working on Android's LocationManager (see FusedLocationEngine). Without the location
// permission the tasks fail with the SecurityException.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Fixes go to callback.onLocationResult on the looper given, or on the calling thread's
     * looper (the main looper if the calling thread has none) when it is null. Whether a provider
     * of the request is enabled goes to callback.onLocationAvailability on the same looper.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        Looper target = looper != null ? looper : (Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        try {
            final boolean available = FusedLocationEngine.request(context, callback, request, target, new FusedLocationEngine.Receiver() {
                @Override
                public void onLocation(Location location) {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            });
            new Handler(target).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationAvailability(new LocationAvailability(available));
                }
            });
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        FusedLocationEngine.remove(callback);
        return Tasks.forResult(null);
    }
}
