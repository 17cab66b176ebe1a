/*
 * The app_open event: one shared instance with no attributes.
 */
package com.melretec.sftracker.dvc.useraction

import com.melretec.sftracker.base.TrackerEvent

object AppOpenUserAction : TrackerEvent("app_open")
