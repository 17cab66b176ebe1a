/*
 * Wraps an app's bundle id as a value: equality, hashing and the string form all depend on
 * bundleId alone, so two instances with the same id compare equal.
 */
package com.melmerio.sdk.model

internal class ActiveApp(val bundleId: String) {

    companion object {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActiveApp) return false
        if (bundleId != other.bundleId) return false
        return true
    }

    override fun hashCode() = bundleId.hashCode()

    override fun toString() = "ActiveApp(bundleId=$bundleId)"
}
