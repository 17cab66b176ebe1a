package com.melmerio.logstreamer.di.implementation

import android.util.Log
import com.melmerio.logstreamer.entity.Tree

/** Writes SFTimber's lines to Android's log under the SDK's tag (or the one getTag gives). */
open class LogTree : Tree() {
    public override fun getTag(): String? = TAG

    public override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag ?: TAG, message)
    }

    private companion object {
        const val TAG = "MelmerioSDK"
    }
}
