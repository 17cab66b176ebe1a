package com.melretec.sftracker.dvc.session.identifiers

import com.melretec.core.sftracker.ExitMethod

object ExitMethodHome : ExitMethod("home")
object ExitMethodBack : ExitMethod("back")
object ExitMethodLocation : ExitMethod("location")
object ExitMethodSettings : ExitMethod("settings")
object ExitMethodSettingsLocation : ExitMethod("settings_location")
object ExitMethodDeeplink : ExitMethod("deeplink")
object ExitMethodPush : ExitMethod("push")

object SessionIdentifier : com.melretec.sftracker.base.session.SessionIdentifier("session")
object DefaultIdentifier : com.melretec.sftracker.base.session.SessionIdentifier("default")
object NoIdentifier : com.melretec.sftracker.base.session.SessionIdentifier("none")
object RetailerStepIdentifier : com.melretec.sftracker.base.session.SessionIdentifier("retailer_step")

object SessionIdentifiers : ExitMethod("session_identifiers") {
    val defaultExitMethod: ExitMethod = ExitMethodHome
}

object InfoContactIdentifier : ExitMethod("info_contact")
object PrivacyPolicyIdentifier : ExitMethod("privacy_policy")
object LandingPermissionIdentifier : ExitMethod("landing_permission")
object BackButton : ExitMethod("back_button")
object HomeButton : ExitMethod("home_button")
object AppClosed : ExitMethod("app_closed")
