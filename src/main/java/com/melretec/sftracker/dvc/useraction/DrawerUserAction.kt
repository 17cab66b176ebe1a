package com.melretec.sftracker.dvc.useraction

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.TrackerEvent

/** The drawer was closed; how the user went on from it. */
class DrawerUserAction(method: ExitMethod) : TrackerEvent("drawer_closed", "method" to method.name)
