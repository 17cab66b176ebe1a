/*
 * Holds one loyalty card's mutable data in a Serializable object.
 */
package es.galrobex.android.domain

import com.google.zxing.BarcodeFormat
import java.io.Serializable

/**
 * Every field is nullable; a new card defaults to CODE_128 format and retailer id "custom".
 */
class LoyaltyCard(
    var id: Long? = null,
    var code: String? = null,
    var codeFormat: BarcodeFormat? = BarcodeFormat.CODE_128,
    var name: String? = null,
    var retailerId: String? = "custom",
    var imageUrl: String? = null
) : Serializable {
}
