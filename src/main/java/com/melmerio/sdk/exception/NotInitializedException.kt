package com.melmerio.sdk.exception

/**
 * A RuntimeException subclass that carries only a message, used inside the module.
 */
internal class NotInitializedException(message: String): RuntimeException(message)
