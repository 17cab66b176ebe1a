/*
 * Serves the privacy screen. fetchGdprResponse reads the privacy URL on the IO dispatcher and
 * wraps any failure in a Result. logout clears the Facebook session and the app's login flag, then
 * pushes false to the logged-in flow.
 */
package it.jalvatia.android.ui.drawer.legal.viewmodel

import androidx.lifecycle.ViewModel
import com.facebook.login.LoginManager
import com.melretec.networking.service.gdpr.response.GdprResponse
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.ui.mainscreen.login.session.LoginSession
import it.jalvatia.android.utils.remoteconfig.RemoteConfigContactLinks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/** The privacy screen: the server's privacy policy address, the contact links and the user's Facebook login. */
class PrivacyPolicyViewModel : ViewModel() {
    /**
     * Read once at construction; after that the flow changes only through logout.
     */
    private val loggedIn = MutableStateFlow(LoginSession.get().isLoggedIn())

    suspend fun fetchGdprResponse(): Result<GdprResponse> = withContext(Dispatchers.IO) {
        // A missing privacyUrl key gives a null URL, not a failure. Network or parse errors become
        // Result.failure.
        runCatching { GdprResponse(ApiClient.get("gdpr").asJsonObject.get("privacyUrl")?.asString) }
    }

    fun getContactLinks() = RemoteConfigContactLinks.current()

    fun isUserLoggedInFlow(): StateFlow<Boolean> = loggedIn

    /**
     * The Facebook logout runs first, then the stored flag is cleared, then the flow observers are
     * told.
     */
    fun logout() {
        LoginManager.getInstance().logOut()
        LoginSession.get().setLoggedIn(false)
        loggedIn.value = false
    }
}
