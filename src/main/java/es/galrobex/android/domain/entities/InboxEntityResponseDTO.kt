/*
 * Carries one inbox message as a mutable data class whose fields all have defaults.
 */
package es.galrobex.android.domain.entities

/**
 * Unset fields stay null, except read, which starts false, and page, which starts at zero.
 */
data class InboxEntityResponseDTO(
    var id: String? = null,
    var campaignTaskId: String? = null,
    var text: String? = null,
    var image: String? = null,
    var action: String? = null,
    var searchString: String? = null,
    var read: Boolean = false,
    var page: Int = 0,
    var brochureId: String? = null,
    var sentDate: String? = null,
    var imageSize: String? = null,
    var thumbnail: String? = null,
    var thumbnailSize: String? = null
)
