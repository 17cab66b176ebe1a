/*
 * Events for opening a cardplus page externally or in a tab; each carries exit_method, the name of
 * the ExitMethod passed in.
 */
package com.melretec.sftracker.dvc.cardplustouchpoints

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.TrackerEvent

class CardPlusExternalOpenedEvent(exitMethod: ExitMethod) : TrackerEvent("cardplus_external_opened", "exit_method" to exitMethod.name)

class CardPlusTabOpenedEvent(exitMethod: ExitMethod) : TrackerEvent("cardplus_tab_opened", "exit_method" to exitMethod.name)
