package com.melretec.sftracker.base.session

/** The events of one showing of a screen. */
interface ScreenSession {
    fun start()
    fun end() {}
}
