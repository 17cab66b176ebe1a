package es.galrobex.android.presentation.extensions

/**
 * Searches for the first key from the map whose value returns true.
 *
 * @param fn[Boolean] returns true if the iterator should return the key
 *
 *
 * @return K? the key. null if none was found.
 */
fun <K, V> Map<K, V>.findFirstKeyFrom(fn: (V) -> Boolean): K? {
    // Returns the first match in iteration order, which depends on the Map implementation.
    for ((key, value) in this) {
        if (fn(value)) return key
    }
    return null
}
