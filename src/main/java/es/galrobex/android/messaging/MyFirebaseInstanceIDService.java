/*
 * Handles a refreshed Firebase instance-ID token. When the new token is non-null, it is stored
 * through DeviceTokenUtil, passed to AppsFlyer as the uninstall-tracking token, and sent to the
 * server in a UserUpdate.
 */
package es.galrobex.android.messaging;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import es.galrobex.android.data.jsonmodel.UserUpdate;
import es.galrobex.android.data.messaging.DeviceTokenUtil;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        super.onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        // getToken can return null while no token has been generated yet; in that case nothing is
        // stored or sent.
        if (token != null) {
            sendRegistrationToServer(token);
        }
    }

    private void sendRegistrationToServer(String refreshedToken) {
        DeviceTokenUtil.setDeviceToken(this, refreshedToken, false);

        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);

        DeviceTokenUtil.updateToken(this, new UserUpdate().setDeviceToken(refreshedToken));
    }

}
