/*
 * Holds three nullable strings; callers must null-check name, id and normalizedName.
 */
package es.galrobex.android.data.entities

data class MunicipalityEntityResponse(
    val name: String?,
    val id: String?,
    val normalizedName: String?
)
