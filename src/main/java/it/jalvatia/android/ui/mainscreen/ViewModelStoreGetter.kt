/*
 * Wraps the activity's ViewModelStore as a no-argument function, read from the activity on each
 * invoke.
 */
package it.jalvatia.android.ui.mainscreen

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore =
        activity.viewModelStore
}
