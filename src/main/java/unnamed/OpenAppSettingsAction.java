package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/** The "enable" action of the no-permission snackbar: opens the app's system settings, where the location permission is granted. */
public class OpenAppSettingsAction implements View.OnClickListener {
    private final Context context;

    public OpenAppSettingsAction(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
