/*
 * An Exception subclass that carries only a message, used inside the module.
 */
package com.melmerio.sdk.exception

internal class DeviceNotCompatibleException(message: String): Exception(message)
