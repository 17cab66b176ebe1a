/*
 * Models one store as a data class whose server fields are all nullable, nesting the image,
 * address, brochure, retailer and municipality records and adding two mutable map-display fields.
 */
package es.galrobex.android.data.entities

import android.graphics.Bitmap
import com.google.android.gms.maps.model.Marker

/**
 * retailerMarker and marker are vars that default to null and sit in the primary constructor, so
 * setting them changes equals and hashCode. isOpen falls back to false only when the argument is
 * omitted, and an explicit null stays null.
 */
data class StoreEntityResponse(val images: StoreImagesEntityResponse?,
                                val address: AddressEntityResponse?,
                                val brochure: BrochureEntityResponse?,
                                val distance: String?,
                                val retailer: StoreRetailerEntityResponse?,
                                val latitude: String?,
                                val municipality: MunicipalityEntityResponse?,
                                val hasOpeningHours: String?,
                                val isOpen: Boolean? = false,
                                val phone: String?,
                                val id: String?,
                                val normalizedName: String?,
                                val longitude: String?,
                                var retailerMarker: Bitmap? = null,
                                var marker: Marker? = null)
