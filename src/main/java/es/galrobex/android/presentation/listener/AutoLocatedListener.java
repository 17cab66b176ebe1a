/*
 * Callback contract that receives a located Location, or a no-argument notice that locating
 * failed.
 */
package es.galrobex.android.presentation.listener;

import android.location.Location;

public interface AutoLocatedListener {

    void onUserLocated(Location location);

    void onFailedLocation();

}
