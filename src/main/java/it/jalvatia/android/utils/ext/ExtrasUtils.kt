package it.jalvatia.android.utils.ext

import android.os.Bundle
import java.io.Serializable

object ExtrasUtils {
    /** The extra under key when it is a T, else null. */
    @Suppress("DEPRECATION")
    inline fun <reified T : Serializable> getSerializableExtra(extras: Bundle?, key: String): T? =
        extras?.getSerializable(key) as? T
}
