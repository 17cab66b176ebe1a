package es.galrobex.graphql.type

import kotlin.String

/**
 * What opening a brochure does: show it in the viewer, or open the retailer's web page.
 */
enum class ActionType(
  val rawValue: String
) {
  BROCHURE_VIEW("BROCHURE_VIEW"),

  EXTERNAL_VIEW("EXTERNAL_VIEW"),

  /**
   * Any value this client does not know.
   */
  UNKNOWN__("UNKNOWN__");

  companion object {
    fun safeValueOf(rawValue: String): ActionType = values().find { it.rawValue == rawValue } ?:
        UNKNOWN__
  }
}
