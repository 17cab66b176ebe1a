/*
 * Pairs a nullable name with a nullable id, each with a default value, and gives them value
 * equality, hashing and a text form.
 */
package es.galrobex.android.data.entities

data class SectorEntityResponse(
    val name: String? = ""
    ,
    val id: String? = ""
) {
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (!(other is SectorEntityResponse && name == other.name && id == other.id)) {
                return false
            }
        }
        return true
    }
    override fun hashCode(): Int {
        // A null name or id adds 0 to the hash, in line with equality, where null matches only
        // null.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (id?.hashCode() ?: 0)
        return result
    }
    override fun toString(): String = "SectorEntityResponse(name=$name, id=$id)"
}
