// Stand-in for com.google.android.gms.ads.mediation.VersionInfo (Google Mobile Ads SDK mediation).
package com.google.android.gms.ads.mediation;

/**
 * Holds three version numbers, but unlike the SDK's VersionInfo it has no getMajorVersion,
 * getMinorVersion or getMicroVersion getters.
 */
public class VersionInfo {
    private final int majorVersion;
    private final int minorVersion;
    private final int microVersion;

    public VersionInfo(int majorVersion, int minorVersion, int microVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.microVersion = microVersion;
    }

    @Override
    public String toString() {
        return majorVersion + "." + minorVersion + "." + microVersion;
    }
}
