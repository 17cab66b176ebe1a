package es.galrobex.android.presentation.utils;

import android.app.Activity;
import android.content.Intent;

import es.galrobex.android.R;

/**
 * Invites friends to install the app: opens the system share sheet with the recommend text and the
 * store link from the configuration (key appStoreAndroid), or the Play Store page of this package
 * when the configuration has none.
 */
public class InvitesUtil {

    private InvitesUtil() {
    }

    public static void invite(Activity activity) {
        if (activity == null) {
            return;
        }
        String link = null;
        try {
            BasicConfig config = BasicConfig.getInstance(activity.getApplicationContext());
            if (config != null) {
                link = config.getRealUrlForKey("appStoreAndroid");
            }
        } catch (Exception ignored) {
        }
        if (link == null || link.isEmpty()) {
            link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.recommend_subject));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommend_body) + "\n" + link);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.recommend_title)));
    }
}
