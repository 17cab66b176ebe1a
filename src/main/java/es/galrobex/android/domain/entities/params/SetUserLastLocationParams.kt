/*
 * Wraps an Android Location, which may be null, as one parameter value.
 */
package es.galrobex.android.domain.entities.params

import android.location.Location

data class SetUserLastLocationParams(
    val location: Location?
)
