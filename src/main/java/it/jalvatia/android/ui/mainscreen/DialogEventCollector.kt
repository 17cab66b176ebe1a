/*
 * Shows a dialog on the main activity for each collected dialog event, choosing the error or the
 * default dialog by the event's type.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.utils.DialogUtils
import kotlinx.coroutines.flow.FlowCollector

class DialogEventCollector(private val activity: MainActivity) : FlowCollector<DialogEvent> {
    override suspend fun emit(value: DialogEvent) {
        // If the error dialog factory returns null, no dialog is shown.
        when (value) {
            is DialogEvent.ShowErrorDialog -> DialogUtils.createErrorDialog(activity, value.code)?.show()
            is DialogEvent.ShowDefaultDialog -> DialogUtils.createDefaultDialog(activity).show()
        }
    }
}
