// Part of the stand-in for Google Play services location: the "fused" provider, built on Android's
// own LocationManager. A request listens to the GPS and network providers (high accuracy), the
// network provider (balanced / low power, GPS when there is no network provider) or the passive
// provider (no power), at the request's interval, and hands each fix to its receiver on the given
// looper until numUpdates fixes have been delivered or it is removed. The last location is the
// newest last-known fix of the GPS, network and passive providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class FusedLocationEngine {
    interface Receiver {
        void onLocation(Location location);
    }

    private static final Map<Object, Registration> registrations = new IdentityHashMap<>();

    private FusedLocationEngine() {
    }

    /** Throws SecurityException when the app lacks the location permission. */
    static Location lastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            if (!manager.getAllProviders().contains(provider)) continue;
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Replaces any earlier request of the same key and tells whether one of its providers is
     * enabled. Throws SecurityException when the app lacks the location permission.
     */
    static synchronized boolean request(Context context, Object key, LocationRequest request, Looper looper, Receiver receiver) {
        remove(key);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Registration registration = new Registration(manager, key, request.getNumUpdates(), receiver);
        List<String> available = manager.getAllProviders();
        List<String> providers = new ArrayList<>();
        switch (request.getPriority()) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                providers.add(LocationManager.GPS_PROVIDER);
                providers.add(LocationManager.NETWORK_PROVIDER);
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                providers.add(LocationManager.PASSIVE_PROVIDER);
                break;
            default:
                providers.add(available.contains(LocationManager.NETWORK_PROVIDER)
                        ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
                break;
        }
        registrations.put(key, registration);
        boolean enabled = false;
        for (String provider : providers) {
            if (available.contains(provider)) {
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, registration, looper);
                enabled |= manager.isProviderEnabled(provider);
            }
        }
        return enabled;
    }

    static synchronized boolean remove(Object key) {
        Registration registration = registrations.remove(key);
        if (registration == null) return false;
        registration.manager.removeUpdates(registration);
        return true;
    }

    private static final class Registration implements android.location.LocationListener {
        final LocationManager manager;
        final Object key;
        final Receiver receiver;
        int remaining;

        Registration(LocationManager manager, Object key, int numUpdates, Receiver receiver) {
            this.manager = manager;
            this.key = key;
            this.remaining = numUpdates;
            this.receiver = receiver;
        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized (FusedLocationEngine.class) {
                if (registrations.get(key) != this || remaining <= 0) return;
                remaining--;
                if (remaining == 0) remove(key);
            }
            receiver.onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
