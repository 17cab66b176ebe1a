package com.melretec.sftracker.base.session

/** The part of the session an event belongs to. */
abstract class SessionIdentifier(val name: String)
