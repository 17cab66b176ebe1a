package com.melretec.core.sftracker

import java.io.Serializable

/** How the user left one screen for another; tracked with the session events and passed along in intents. */
abstract class ExitMethod(val name: String) : Serializable {
    override fun equals(other: Any?) = other is ExitMethod && other.name == name
    override fun hashCode() = name.hashCode()
}
