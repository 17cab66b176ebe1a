/*
 * An autocomplete field that debounces typing. Each text change cancels the pending dispatch and
 * schedules a new one 150 ms later, so only the last edit in a burst reaches the listener. That
 * listener learns either that the text was cleared or that a search is requested. The watcher is
 * added in setupView after the parent's own setup.
 */
package it.jalvatia.android.ui.drawer.location.settingslocation

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import it.jalvatia.android.ui.common.customviews.edittext.PlacesAutoCompleteTextView

class SettingsLocationAutoCompleteTextView(context: Context, attrs: AttributeSet?) :
    PlacesAutoCompleteTextView(context, attrs) {


    companion object

    interface DelayedTextChangeListener {
        fun onSearchRequested(): Boolean
        fun onTextCleared()
    }

    /**
     * While this is null, scheduled dispatches still run but end without effect.
     */
    private var delayedTextChangeListener: DelayedTextChangeListener? = null

    /**
     * Holds the last scheduled dispatch so the next edit can cancel it.
     */
    private var pendingRunnable: Runnable? = null

    override fun setupView() {
        super.setupView()
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // debounce: only the last change within the delay is dispatched
                removeCallbacks(pendingRunnable)
                pendingRunnable = Runnable { dispatchTextChange(s) }
                // Typing "a" and then "b" within 150 ms removes the first runnable, so only one
                // dispatch happens, for "ab".
                postDelayed(pendingRunnable, 150)
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Only emptiness decides the callback; the query text itself is never handed to the listener.
     */
    private fun dispatchTextChange(query: CharSequence) {
        val listener = delayedTextChangeListener ?: return
        if (query.isEmpty()) {
            listener.onTextCleared()
        } else {
            // The Boolean returned by onSearchRequested is ignored.
            listener.onSearchRequested()
        }
    }

    fun setDelayedTextChangeListener(listener: DelayedTextChangeListener?) {
        delayedTextChangeListener = listener
    }

    fun setSearchThresholdValue(min: Int) {
        super.setSearchThreshold(min)
    }
}
