package unnamed;

import es.galrobex.android.fragment.BrochureGridFragment;
import es.galrobex.android.jsonmodel.CustomBanner;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The banner the server gives for the old brochure grid: shown over the grid while the fragment lives. */
public class CustomBannerCallback implements Callback<CustomBanner> {
    private final BrochureGridFragment fragment;

    public CustomBannerCallback(BrochureGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<CustomBanner> call, Response<CustomBanner> response) {
        if (response.body() != null && fragment.getView() != null) {
            BrochureGridFragment.showBanner(fragment, response.body());
        }
    }

    @Override
    public void onFailure(Call<CustomBanner> call, Throwable t) {
    }
}
