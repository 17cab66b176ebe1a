/*
 * The push_permission event, with its action and source sent as enum names, e.g. PUSH_SKIP and
 * ONBOARDING.
 */
package com.melretec.sftracker.dvc.userpermission

import com.melretec.sftracker.base.TrackerEvent

enum class PermissionSource { ONBOARDING }

enum class PushPermissionAction { PUSH_ON, PUSH_OFF, PUSH_SKIP }

class PushPermissionEvent(action: PushPermissionAction, source: PermissionSource) :
    TrackerEvent("push_permission", "action" to action.name, "source" to source.name)
