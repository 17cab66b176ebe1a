/*
 * Activates the fetched Remote Config values and passes any banner URL they hold to the brochure
 * grid; the activity argument is not kept.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import es.galrobex.android.fragment.BrochureGridFragment;

/** Once Remote Config is fetched, the old brochure grid loads the banner its "customBannerUrl" names. */
public class ConfigFetchListener implements OnCompleteListener<Void> {
    private final BrochureGridFragment fragment;
    private final FirebaseRemoteConfig config;

    public ConfigFetchListener(BrochureGridFragment fragment, FirebaseRemoteConfig config, Activity activity) {
        this.fragment = fragment;
        this.config = config;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // Activation must come first so getString reads the newly fetched values; it runs after
        // failed fetches too, since the task's result is not checked.
        config.activate();
        String url = config.getString("customBannerUrl");
        // A missing or empty URL means no banner request.
        if (!TextUtils.isEmpty(url)) {
            BrochureGridFragment.loadBanner(fragment, url);
        }
    }
}
