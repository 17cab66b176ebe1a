package unnamed;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the older layer's screens: a support-library AppCompatActivity (its toolbar, action bar
 * and fragments come from the support library).
 */
public class BaseActivity extends AppCompatActivity {

    /** Opens the app's page in the store app, to rate it; nothing happens without a store app. */
    protected void rateApp() {
        try {
            startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException e) {
            // No store app on this device.
        }
    }
}
