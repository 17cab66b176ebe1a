/*
 * Maps every cursor row into a list and tests cursors for null or zero rows.
 */
package es.galrobex.android.presentation.extensions

import android.database.Cursor
import java.util.ArrayList

inline fun <T> Cursor.toList(block: (Cursor) -> T): List<T> {
    val list = ArrayList<T>()
    // A false result means no rows, so an empty list is returned.
    if (moveToFirst()) {
        do {
            list.add(block(this))
        } while (moveToNext())
    }
    return list
}

fun Cursor?.isNotNullOrEmpty() = this != null && this.count > 0
fun Cursor?.isNullOrEmpty() = this == null || this.count == 0
