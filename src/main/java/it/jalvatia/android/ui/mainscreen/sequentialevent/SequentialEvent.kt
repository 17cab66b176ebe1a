/*
 * Counts each fresh creation of the home screen as a session and publishes the matching
 * SessionState on SequentialEventBus. The observer decides whether a creation is new, and the
 * controller bumps the stored counter and maps it to a state.
 */
package it.jalvatia.android.ui.mainscreen.sequentialevent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.session.coroutines.SequentialEventBus
import it.jalvatia.android.session.coroutines.SessionState
import it.jalvatia.android.ui.mainscreen.bottombar.BottomBarController

/** Counts the home sessions: the first three each get their event, later ones none. */
class SequentialEventController {
    fun onSessionStarted(): SessionState {
        // The count starts at 1, so the first session maps to values()[1]. Any count past the last
        // index yields NONE.
        val count = appPreferences().getInt("home_sessions", 0) + 1
        appPreferences().edit().putInt("home_sessions", count).apply()
        return SessionState.values().getOrElse(count) { SessionState.NONE }
    }
}

/** Each time the home screen starts, publishes which of the first sessions it is. */
class SequentialEventObserver(
    private val activity: Activity,
    private val bottomBarController: BottomBarController,
    private val controller: SequentialEventController,
    private val memoExpireLauncher: ActivityResultLauncher<Intent>,
    private val facebookLoginLauncher: ActivityResultLauncher<Intent>
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        val key = "sequential_event_session"
        val registry = (owner as? SavedStateRegistryOwner)?.savedStateRegistry
        // A restored entry means the same screen is being recreated, e.g. after rotation, so the
        // session is not counted twice. Without a SavedStateRegistryOwner, every onCreate counts
        // as a new session.
        val restored = registry?.consumeRestoredStateForKey(key) != null
        // The empty bundle is only a marker for the next recreation.
        registry?.registerSavedStateProvider(key) { Bundle() }
        if (!restored) SequentialEventBus.publish(controller.onSessionStarted())
    }
}
