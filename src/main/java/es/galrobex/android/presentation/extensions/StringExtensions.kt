/*
 * Null-safe negation of isNullOrEmpty for any CharSequence, including a null receiver.
 */
package es.galrobex.android.presentation.extensions

fun CharSequence?.isNotNullOrEmpty() = !this.isNullOrEmpty()
