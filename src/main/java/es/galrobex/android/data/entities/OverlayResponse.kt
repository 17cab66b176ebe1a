/*
 * Holds an overlay's optional image and optional video together with its required position, and
 * gives it value equality, hashing and a text form over all three properties.
 */
package es.galrobex.android.data.entities

data class OverlayResponse(
    val image: ImageResponse?,
    val position: PositionResponse,
    val video: VideoResponse?
) {
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            // Two null images, or two null videos, count as a match here, so overlays without
            // media can still compare equal.
            if (!(other is OverlayResponse && image == other.image && position == other.position && video == other.video)) {
                return false
            }
        }
        return true
    }
    override fun hashCode(): Int {
        // A null image or video adds 0 to the hash, which keeps the hash in step with the
        // null-tolerant equality above.
        var result = image?.hashCode() ?: 0
        result = 31 * result + position.hashCode()
        result = 31 * result + (video?.hashCode() ?: 0)
        return result
    }
    override fun toString(): String = "OverlayResponse(image=$image, position=$position, video=$video)"
}
