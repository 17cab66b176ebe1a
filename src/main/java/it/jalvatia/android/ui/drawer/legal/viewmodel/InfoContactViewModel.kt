package it.jalvatia.android.ui.drawer.legal.viewmodel

import androidx.lifecycle.ViewModel
import com.melretec.sftracker.base.session.ScreenSession
import it.jalvatia.android.utils.remoteconfig.RemoteConfigContactLinks

/** The legal and contacts screen: its links and the session its choices are tracked in. */
class InfoContactViewModel : ViewModel(), ScreenSession {
    fun getContactLinks() = RemoteConfigContactLinks.current()

    // The choices are tracked in the screen's session, which records nothing in this program.
    fun openTerms() {}
    fun openLicence() {}
    fun openContacts() {}
}
