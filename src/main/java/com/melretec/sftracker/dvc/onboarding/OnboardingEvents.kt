/*
 * Onboarding events tagged with the session identifier's name: the onboarding was shown, or the
 * user picked the CONTINUE or CLOSE call to action.
 */
package com.melretec.sftracker.dvc.onboarding

import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.base.session.SessionIdentifier

enum class OnboardingCta { CONTINUE, CLOSE }

class OnboardingCtaEvent(sessionId: SessionIdentifier, cta: OnboardingCta) :
    TrackerEvent("onboarding_cta", "session" to sessionId.name, "cta" to cta.name)

class OnboardingShownEvent(sessionId: SessionIdentifier) : TrackerEvent("onboarding_shown", "session" to sessionId.name)
