package es.galrobex.android.presentation.ui.dialogs

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Subclasses inherit the tag check; callers get no signal when show is skipped.
 */
abstract class BaseDialogFragment : DialogFragment() {
    // Only shows the dialog if no fragment with the same tag is already attached
    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag)
        }
    }
}
