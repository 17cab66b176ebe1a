package unnamed;

import es.galrobex.android.data.jsonmodel.GoogleApiLocation;
import es.galrobex.android.ui.activities.WelcomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer of the Wi-Fi location lookup: a location with coordinates goes to onLocationFound; an
 * error answer, an empty body or a failed call to onLocationUnavailable.
 */
public class LocationResponseCallback implements Callback<GoogleApiLocation> {
    public WelcomeActivity activity;

    @Override
    public void onResponse(Call<GoogleApiLocation> call, Response<GoogleApiLocation> response) {
        GoogleApiLocation location = response.body();
        if (response.isSuccessful() && location != null && location.getLocation() != null) {
            activity.onLocationFound(location);
        } else {
            activity.onLocationUnavailable();
        }
    }

    @Override
    public void onFailure(Call<GoogleApiLocation> call, Throwable t) {
        activity.onLocationUnavailable();
    }
}
