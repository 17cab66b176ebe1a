package unnamed;

import es.galrobex.android.data.jsonmodel.GoogleApiLocation;

/** Told the outcome of the Wi-Fi location lookup of WelcomeActivity. */
public interface LocationResultListener {
    void onLocationFound(GoogleApiLocation location);

    void onLocationUnavailable();
}
