/*
 * Creates the geofence service's Play services client for the location API, stores it in the
 * service, and starts connecting.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import es.galrobex.android.service.GeofenceIntentService;

/** Builds the geofence service's location client (with the service as its callbacks) and connects it. */
public class ConnectLocationClientTask implements Runnable {
    private final GeofenceIntentService service;

    public ConnectLocationClientTask(GeofenceIntentService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The client is stored before connect() is called on it, so the service can reach it when
        // the connection callbacks arrive; connect() returns at once.
        GeofenceIntentService.setApiClient(service, new GoogleApiClient.Builder(service)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(service)
                .addOnConnectionFailedListener(service)
                .build()).connect();
    }
}
