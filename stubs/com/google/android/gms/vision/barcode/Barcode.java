// Stand-in for com.google.android.gms.vision.barcode.Barcode (Google Play services vision): a
// recognised barcode, its format and its raw text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public int format;
    public String rawValue;
}
