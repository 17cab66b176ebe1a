/*
 * Holds the four Double values ltx, lty, rbx and rby, and gives them value equality, hashing and a
 * text form.
 */
package es.galrobex.android.data.entities

data class PositionResponse(
    val ltx: Double,
    val lty: Double,
    val rbx: Double,
    val rby: Double
) {
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            // Total-order comparison: NaN equals NaN, 0.0 differs from -0.0
            if (!(other is PositionResponse && ltx.compareTo(other.ltx) == 0 && lty.compareTo(other.lty) == 0 && rbx.compareTo(other.rbx) == 0 && rby.compareTo(other.rby) == 0)) {
                return false
            }
        }
        return true
    }
    override fun hashCode(): Int {
        // Double.hashCode agrees with the compareTo-based equality. All NaNs hash alike, while 0.0
        // and -0.0 hash differently, so equal positions always get equal hashes.
        var result = ltx.hashCode()
        result = 31 * result + lty.hashCode()
        result = 31 * result + rbx.hashCode()
        result = 31 * result + rby.hashCode()
        return result
    }
    override fun toString(): String = "PositionResponse(ltx=$ltx, lty=$lty, rbx=$rbx, rby=$rby)"
}
