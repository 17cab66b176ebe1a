// Part of the stand-in for Google Play services location: the geofence that Geofence.Builder
// builds and GeofencingEvent hands back. It travels in a geofence transition intent as the byte
// array of toBytes(). toString() has the form
// "Geofence[CIRCLE id:<id> transitions:<n> <lat>, <lng> <radius>m, resp=<s>s, dwell=<ms>ms, @<expiry>]"
// with '.' decimals (callers read the coordinates and the dwell time back from it).
package com.google.android.gms.location;

import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The geofence objects Play services builds are Parcelable, but this class is not; it crosses an
 * intent only as the bytes of toBytes(), read back by fromBytes().
 */
final class ParcelableGeofence implements Geofence {
    final String requestId;
    final int transitionTypes;
    final double latitude;
    final double longitude;
    final float radius;
    final long expirationTime;
    final int loiteringDelay;
    final int notificationResponsiveness;

    ParcelableGeofence(String requestId, int transitionTypes, double latitude, double longitude, float radius,
                       long expirationTime, int loiteringDelay, int notificationResponsiveness) {
        this.requestId = requestId;
        this.transitionTypes = transitionTypes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationTime = expirationTime;
        this.loiteringDelay = loiteringDelay;
        this.notificationResponsiveness = notificationResponsiveness;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean isExpired() {
        return expirationTime != NEVER_EXPIRE && SystemClock.elapsedRealtime() > expirationTime;
    }

    byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(requestId);
            out.writeInt(transitionTypes);
            out.writeDouble(latitude);
            out.writeDouble(longitude);
            out.writeFloat(radius);
            out.writeLong(expirationTime);
            out.writeInt(loiteringDelay);
            out.writeInt(notificationResponsiveness);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static ParcelableGeofence fromBytes(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            return new ParcelableGeofence(in.readUTF(), in.readInt(), in.readDouble(), in.readDouble(), in.readFloat(),
                    in.readLong(), in.readInt(), in.readInt());
        } catch (IOException e) {
            throw new IllegalArgumentException("not a serialized geofence", e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ParcelableGeofence)) return false;
        ParcelableGeofence other = (ParcelableGeofence) o;
        return requestId.equals(other.requestId) && transitionTypes == other.transitionTypes
                && latitude == other.latitude && longitude == other.longitude && radius == other.radius
                && expirationTime == other.expirationTime && loiteringDelay == other.loiteringDelay
                && notificationResponsiveness == other.notificationResponsiveness;
    }

    @Override
    public int hashCode() {
        return requestId.hashCode();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Geofence[CIRCLE id:%s transitions:%d %.6f, %.6f %.0fm, resp=%ds, dwell=%dms, @%d]",
                requestId, transitionTypes, latitude, longitude, radius, notificationResponsiveness / 1000,
                loiteringDelay, expirationTime);
    }
}
