/*
 * Sealed base for configuration errors; the exception defaults to one built from the message.
 */
package com.melmerio.sdk.internal.configuration.entity

import androidx.annotation.Keep

@Keep
internal sealed class RemoteConfigurationError(
    val message: String,
    val error: Exception = Exception(message)
)
