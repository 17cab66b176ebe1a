/*
 * Reports the categories list's session. start and stop send the same event with a status, and
 * each exit helper passes a fixed ExitMethod to onExit, which sends its name. end and onPause keep
 * the interface's empty defaults, so they send nothing.
 */
package com.melretec.sftracker.dvc.categorieslist

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.base.session.ScreenSession

/** The categories list's session: when it is shown and how the user leaves it. */
class CategoriesListSession(private val tracker: BaseTracker) : ScreenSession {
    override fun start() = tracker.track(TrackerEvent("categories_list_session", "status" to "start"))

    override fun stop() = tracker.track(TrackerEvent("categories_list_session", "status" to "stop"))

    override fun onExit(origin: ExitMethod) = tracker.track(TrackerEvent("categories_list_exit", "method" to origin.name))

    /**
     * These helpers differ only in the object passed; BackButton and HomeButton are separate
     * objects from ExitMethodBack and ExitMethodHome.
     */
    fun onBackButtonExit() = onExit(com.melretec.sftracker.dvc.session.identifiers.BackButton)
    fun onHomeButtonExit() = onExit(com.melretec.sftracker.dvc.session.identifiers.HomeButton)
    fun onAppClosedExit() = onExit(com.melretec.sftracker.dvc.session.identifiers.AppClosed)
    fun onSearchExit() = onExit(com.melretec.sftracker.dvc.session.identifiers.SearchIdentifier)
    /**
     * defaultExitMethod is ExitMethodHome, so this reports a different object than
     * onHomeButtonExit's HomeButton.
     */
    fun onIdentifierExit() = onExit(com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers.defaultExitMethod)
}
