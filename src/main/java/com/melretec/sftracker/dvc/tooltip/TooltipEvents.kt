package com.melretec.sftracker.dvc.tooltip

import com.melretec.sftracker.base.TrackerEvent

/** How the user dismissed a tooltip: tapping it, its close button, or outside it. */
enum class TooltipDismissType { TAP, CLOSE_BUTTON, OUTSIDE }

class TooltipDismissedEvent(type: TooltipDismissType) : TrackerEvent("tooltip_dismissed", "type" to type.name)
