// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base): the
// result of connecting to Play services. The stand-in always connects, so callers see SUCCESS.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
