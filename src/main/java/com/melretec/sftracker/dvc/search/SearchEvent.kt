package com.melretec.sftracker.dvc.search

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.TrackerEvent

/** The user opened the search from a screen. */
class SearchEvent(source: ExitMethod) : TrackerEvent("search_opened", "source" to source.name)
