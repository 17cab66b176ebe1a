/*
 * Callback pair for an opt-out request: success, or failure with its cause.
 */
package com.melmerio.sdk.optout

interface OptOutListener {
    fun onSuccess()

    fun onError(cause: Throwable)
}
