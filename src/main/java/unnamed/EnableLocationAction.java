package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/** The "enable" action of the location-off snackbar: opens the system's location settings. */
public class EnableLocationAction implements View.OnClickListener {
    private final Context context;

    public EnableLocationAction(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
