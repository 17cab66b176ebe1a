// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services location):
// how often and how precisely the fused provider should report. Setting the interval also sets the
// fastest interval to a sixth of it, unless a fastest interval was set explicitly.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000L;
    /**
     * The Play services class also has getFastestInterval(), and setters such as
     * setSmallestDisplacement and setExpirationDuration; this stub has none of these, so the
     * fastest interval shows only in toString().
     */
    private long fastestInterval = (long) (3600000L / 6.0);
    private boolean explicitFastestInterval;
    private int numUpdates = Integer.MAX_VALUE;
    private long maxWaitTime;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public int getPriority() {
        return priority;
    }

    public LocationRequest setPriority(int priority) {
        switch (priority) {
            case PRIORITY_HIGH_ACCURACY:
            case PRIORITY_BALANCED_POWER_ACCURACY:
            case PRIORITY_LOW_POWER:
            case PRIORITY_NO_POWER:
                this.priority = priority;
                return this;
            default:
                throw new IllegalArgumentException("invalid quality: " + priority);
        }
    }

    public long getInterval() {
        return interval;
    }

    /** In milliseconds. */
    public LocationRequest setInterval(long millis) {
        checkInterval(millis);
        this.interval = millis;
        if (!explicitFastestInterval) {
            fastestInterval = (long) (millis / 6.0);
        }
        return this;
    }

    /** In milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        checkInterval(millis);
        this.explicitFastestInterval = true;
        this.fastestInterval = millis;
        return this;
    }

    public int getNumUpdates() {
        return numUpdates;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) {
            throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
        }
        this.numUpdates = numUpdates;
        return this;
    }

    public long getMaxWaitTime() {
        return maxWaitTime;
    }

    /** In milliseconds. Fixes are delivered as they come, which is within any wait time. */
    public LocationRequest setMaxWaitTime(long millis) {
        this.maxWaitTime = millis;
        return this;
    }

    private static void checkInterval(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }

    @Override
    public String toString() {
        return "Request[priority " + priority + " requested=" + interval + "ms fastest=" + fastestInterval + "ms"
                + (numUpdates != Integer.MAX_VALUE ? " num=" + numUpdates : "") + "]";
    }
}
