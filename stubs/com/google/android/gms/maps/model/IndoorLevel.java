// Stand-in for com.google.android.gms.maps.model.IndoorLevel (Google Maps Android API). The
// stand-in map has no indoor data, so no IndoorLevel is ever handed out.
package com.google.android.gms.maps.model;

public final class IndoorLevel {
}
