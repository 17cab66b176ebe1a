package com.melretec.ads_contract.ghostover

import android.app.Activity
import android.view.View

/** The ghost-over ad shown above the home screen. */
interface GhostOverContract {
    fun view(): View?
    suspend fun initialize(activity: Activity)
    suspend fun onUserTap()
}
