package com.melretec.common.utils

/**
 * Whether the app offers to ask again for a location permission the user limited: from Android 10
 * the user can allow the location only while the app is in use, and "always" is asked separately.
 */
object NeverAskAgainPolicy {
    fun isEnabled(): Boolean = isAtLeastQ()
}
