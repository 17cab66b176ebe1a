/*
 * Holds optional locality and administrative area names, parcelable so they can travel in a Bundle
 * under the extra key declared below.
 */
package com.melretec.location.position.behaviors

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AdministrativeAreas(
    val locality: String? = null,
    val administrativeArea1: String? = null,
    val administrativeArea2: String? = null,
    val administrativeArea3: String? = null,
    var administrativeArea4: String? = null
) : Parcelable {
    companion object {
        private val className = AdministrativeAreas::class.java.canonicalName
        /**
         * The key is prefixed with the class's canonical name, which keeps it distinct from other
         * extras.
         */
        val ADMINISTRATIVE_AREAS_BUNDLE_EXTRA = "$className.adminAreasBundleExtra"
    }
}
