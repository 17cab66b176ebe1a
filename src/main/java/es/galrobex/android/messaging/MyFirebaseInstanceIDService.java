package es.galrobex.android.messaging;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import es.galrobex.android.jsonmodel.UserUpdate;

import unnamed.AnalyticsTracker;
import unnamed.UserSessionManager;

/**
 * Receives token refreshes and passes each new token on to local storage, analytics and the
 * server.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        super.onTokenRefresh();

        // A null token means none is available yet. Nothing is saved or sent until a later refresh
        // delivers one.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            sendRegistrationToServer(token);
        }
    }

    private void sendRegistrationToServer(String refreshedToken) {
        UserSessionManager.saveDeviceToken(this, refreshedToken);

        AnalyticsTracker.init();
        AnalyticsTracker.setPushToken(getApplicationContext(), refreshedToken);

        UserSessionManager.sendUpdate(this, new UserUpdate().setDeviceToken(refreshedToken));
    }

}
