/*
 * Shared constants for external tracking: string keys, a lookup from a name to a tracking URL, and
 * the tracked event types.
 */
package es.galrobex.android.data.entities

object ExternalTrackConstants {
    const val JSON_RESPONSE = "response"
    const val JSON_BROCHURES_CONFIGURATION = "brochuresConfiguration"
    const val SMART_ME = "Smartme"
    enum class ExternalUrlsEnum(val url: String) {
        SMART_ME_APP_URL("https://tracking.smartmeapp.com/tag_v2/sma_tag.php?");

        companion object {
            @JvmStatic
            fun getFromString(type: String): ExternalUrlsEnum {
                // Both branches return SMART_ME_APP_URL, so any string, including an unknown one,
                // yields the same entry.
                return when (type) {
                    SMART_ME -> SMART_ME_APP_URL
                    else -> SMART_ME_APP_URL
                }
            }
        }
    }
    enum class ExternalTrackingEventsEnum {
        BROCHURE_VIEW
    }
}
