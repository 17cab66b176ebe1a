/*
 * Describes one product entry with its id, type, text, action strings and online shop link, a flag
 * for opening that link directly, and an overlay that holds its position and optional image or
 * video. Equality, hashing and the text form cover all seven properties.
 */
package es.galrobex.android.data.entities

data class ProductsResponse(
    val actions: List<String>,
    val id: Int,
    val onlineShopLink: String,
    val openDirectlyOnlineShopLink: Boolean,
    val overlay: OverlayResponse,
    val text: TextResponse,
    val type: String
) {
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            // The actions list must match in both order and content, and the nested overlay and
            // text compare through their own equals.
            if (!(other is ProductsResponse && actions == other.actions && id == other.id && onlineShopLink == other.onlineShopLink && openDirectlyOnlineShopLink == other.openDirectlyOnlineShopLink && overlay == other.overlay && text == other.text && type == other.type)) {
                return false
            }
        }
        return true
    }
    override fun hashCode(): Int {
        var result = actions.hashCode()
        result = 31 * result + id
        result = 31 * result + onlineShopLink.hashCode()
        // The Boolean adds 1 for true and 0 for false. For example, a running result of 5 becomes
        // 156 or 155.
        result = 31 * result + (if (openDirectlyOnlineShopLink) 1 else 0)
        result = 31 * result + overlay.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
    override fun toString(): String = "ProductsResponse(actions=$actions, id=$id, onlineShopLink=$onlineShopLink, openDirectlyOnlineShopLink=$openDirectlyOnlineShopLink, overlay=$overlay, text=$text, type=$type)"
}
