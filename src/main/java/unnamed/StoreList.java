package unnamed;

import java.util.ArrayList;

import es.galrobex.android.data.jsonmodel.GeofencePoint;

/** The geofences (stores and malls) drawn on the geofences map. */
public class StoreList extends ArrayList<GeofencePoint> {
}
