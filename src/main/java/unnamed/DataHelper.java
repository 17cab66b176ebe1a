package unnamed;

import android.content.Context;

import es.galrobex.android.data.persistence.sharedPreferences.UserUtil;

/** Whether the user's searches may be recorded: only once the privacy policy is accepted. */
public final class DataHelper {
    private DataHelper() {
    }

    public static boolean isTrackingEnabled(Context context) {
        return new UserUtil(context).isPrivacyPolicyAccepted();
    }
}
