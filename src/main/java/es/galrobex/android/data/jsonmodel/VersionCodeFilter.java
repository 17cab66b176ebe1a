package es.galrobex.android.data.jsonmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The app version codes a custom banner is shown to, both bounds inclusive
 * (JSON "android_version_code": {"min": .., "max": ..}).
 */
public class VersionCodeFilter implements Serializable {

    @SerializedName("min") private long min;
    @SerializedName("max") private long max;

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }
}
