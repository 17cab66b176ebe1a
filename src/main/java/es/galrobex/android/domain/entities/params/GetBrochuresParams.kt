/*
 * Bundles the paging offset and limit with brochure filter, option and key.
 */
package es.galrobex.android.domain.entities.params

data class GetBrochuresParams(val offset: Int, val limit: Int, val filterOption: String, val brochureOption: Int, val brochuresKey: String)
