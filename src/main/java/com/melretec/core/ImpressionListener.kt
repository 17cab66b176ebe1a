package com.melretec.core

import com.melretec.core.sftracker.ExitMethod

/** Told which bottom bar item to show and how the user got there. */
interface ImpressionListener {
    fun onImpressionUpdated(bottomBarItemId: Int, impressionIdentifier: ExitMethod)
}
