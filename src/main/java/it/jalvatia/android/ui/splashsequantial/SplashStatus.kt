/*
 * Defines the values SplashSequentialViewModel publishes: one per splash step, plus Error and
 * Navigate. The navigation targets and error kinds sit beside them. SplashErrorReport turns a
 * SplashError into an error report whose message names the error class and its cause's message.
 */
package it.jalvatia.android.ui.splashsequantial

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.melretec.core.sftracker.ExitMethod
import it.jalvatia.android.utils.recordError.ErrorReport

/** The step the first screen shows, or where it goes next. */
sealed class SplashStatus {
    object Country : SplashStatus()
    object Init : SplashStatus()
    data class PrivacyPolicy(val args: Bundle) : SplashStatus()
    data class Profilation(val args: Bundle) : SplashStatus()
    object ChooseRetailers : SplashStatus()
    object Onboarding : SplashStatus()
    object Discovery : SplashStatus()
    data class Error(val error: SplashError) : SplashStatus()
    data class Navigate(val navigation: SplashNavigation) : SplashStatus()
}

sealed class SplashNavigation {
    object Main : SplashNavigation()
    data class Push(val intentResult: Result<Intent>) : SplashNavigation()
    data class Deeplink(val uri: Uri, val exitMethod: ExitMethod, val source: String?) : SplashNavigation()
}

sealed class SplashError(val cause: Throwable) {
    class Loading(cause: Throwable) : SplashError(cause)
}

class SplashErrorReport(error: SplashError) : ErrorReport {
    /**
     * For a Loading error whose cause message is "timeout", this gives "Splash Loading: timeout".
     */
    override val message = "Splash ${error.javaClass.simpleName}: ${error.cause.message}"
    override val cause: Throwable? = error.cause
}
