package it.jalvatia.android.ui.base.activity

import androidx.appcompat.app.AppCompatActivity
import it.jalvatia.android.sftracker.SfTracker

/** Base of the program's screens with a tracking session: paused with the screen, ended when the screen finishes. */
abstract class BaseActivity2 : AppCompatActivity() {

    open fun provideViewModel(): SfTracker? = null

    open fun applyTransition() {}

    override fun onPause() {
        super.onPause()
        provideViewModel()?.onPause()
    }

    open fun finishActivity(fromNotification: Boolean) {
        provideViewModel()?.stop()
        finish()
        applyTransition()
    }
}
