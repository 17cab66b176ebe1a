/*
 * Wraps a Maps LatLng center; as a plain class it has no value equality.
 */
package es.galrobex.android.domain.entities.params

import com.google.android.gms.maps.model.LatLng

class GetMallsParams(val center: LatLng)
