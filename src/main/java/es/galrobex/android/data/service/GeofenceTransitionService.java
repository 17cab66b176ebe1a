/*
 * Turns geofencing intents into callbacks for subclasses. Errors go to handleError with the
 * event's error code, while dwell and exit transitions pass the request ids of the triggering
 * geofences to handleDwell or handleExit. Other transition types, such as enter, and intents that
 * carry no geofencing event are dropped without any callback.
 */
package es.galrobex.android.data.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public abstract class GeofenceTransitionService extends IntentService {

    public abstract void handleDwell(String[] transitionReceiverIds);
    public abstract void handleError(int errorCode);
    public abstract void handleExit(String[] transitionReceiverIds);

    public GeofenceTransitionService() {
        // The simple class name becomes the name of the worker thread that IntentService uses to
        // run onHandleIntent.
        super(GeofenceTransitionService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                handleError(geofencingEvent.getErrorCode());

            } else {
                int transitionType = geofencingEvent.getGeofenceTransition();
                if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL ||
                        transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    // One slot per triggering geofence, filled in the order the event lists them,
                    // so index i of the array holds the request id of geofence i.
                    final String[] transitionReceiverIds = new String[geofencingEvent.getTriggeringGeofences().size()];
                    for(int i = 0; i < geofencingEvent.getTriggeringGeofences().size(); i++)
                    {
                        transitionReceiverIds[i] = geofencingEvent.getTriggeringGeofences().get(i).getRequestId();
                    }

                    if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL)
                        handleDwell(transitionReceiverIds);

                    else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        handleExit(transitionReceiverIds);
                    }
                }
            }
        }
    }
}
