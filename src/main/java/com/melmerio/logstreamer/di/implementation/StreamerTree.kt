/*
 * A log tree that turns each log call into a JSON broadcast to the RECEIVER package, but only if
 * that package is installed. The install check and the process name are both worked out once, when
 * the tree is constructed. Each call builds a Field, serializes it with kotlinx Json and sends an
 * explicit broadcast that carries version 1.
 */
package com.melmerio.logstreamer.di.implementation

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.melmerio.logstreamer.entity.Field
import java.lang.reflect.InvocationTargetException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal open class StreamerTree(context: Context) : LogTree() {
    /**
     * Holding the application context keeps the tree from retaining an Activity passed in as
     * context.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Tries to evaluate the current process name.
     * Falls back to app's package name.
     */
    private val processName: String = runCatching { currentProcessName() }.getOrDefault(appContext.packageName)

    /**
     * This is evaluated once, so installing the receiver app later does not enable logging for an
     * existing tree.
     */
    private val isDemoInstalled = run {
        try {
            // only checks that the receiver package is installed
            context.packageManager!!.getPackageInfo(RECEIVER, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?,
    ) {
        if (!isDemoInstalled) {
            // Ignore logging
            return
        }

        val field =
            Field(
                priority = priority,
                tag = tag.toString(),
                sender = processName,
                message = message,
            )

        val serializedLog = Json.encodeToString<Field>(field)

        val intent = Intent()
        intent.setAction("$RECEIVER.NewLog")
        intent.putExtra("version", 1)
        intent.putExtra("serializedLog", serializedLog)

        // Lets the broadcast reach the receiver app even when it is in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)

        // An explicit component is needed because Android 8 and later do not deliver most implicit
        // broadcasts to manifest-declared receivers.
        intent.component = ComponentName(RECEIVER, "$RECEIVER.LogBroadcastReceiver")

        appContext.sendBroadcast(intent)
    }

    @SuppressLint("DiscouragedPrivateApi", "PrivateApi")
    private fun currentProcessName(): String = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
            Application.getProcessName()
        }
        else -> {
            try {
                val clazz = Class.forName("android.app.ActivityThread")
                val method = clazz.getDeclaredMethod("currentProcessName")
                method.invoke(null) as String
            } catch (e: ClassNotFoundException) {
                throw RuntimeException(e)
            } catch (e: NoSuchMethodException) {
                throw RuntimeException(e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException(e)
            } catch (e: InvocationTargetException) {
                throw RuntimeException(e)
            }
        }
    }

    /**
     * RECEIVER serves as the target package, the action prefix and the receiver class prefix.
     */
    private companion object {
        @Deprecated(message = "Only internal use", level = DeprecationLevel.WARNING)
        const val RECEIVER = "com.melmerio.logstreammerdemo"
    }
}
