package com.melretec.sftracker.base.session

import com.melretec.core.sftracker.ExitMethod

/** The events of one showing of a screen. */
interface ScreenSession {
    fun start() {}
    fun end() {}
    fun onPause() {}
    fun onExit(origin: ExitMethod) {}
    fun stop() {}
}
