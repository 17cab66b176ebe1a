package es.galrobex.android.lib.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import es.galrobex.android.lib.R
import es.galrobex.android.presentation.ui.user_profile.UserViewModel

/**
 * The binding of layout fragment_user with its variable viewModel, written by hand since this
 * build has no data-binding compiler: the user's name follows viewModel.userName.
 */
class FragmentUserBinding private constructor(val root: View) {

    var lifecycleOwner: LifecycleOwner? = null

    var viewModel: UserViewModel? = null
        set(value) {
            field = value
            val owner = lifecycleOwner ?: return
            value?.userName?.observe(owner) { name ->
                root.findViewById<TextView>(R.id.user_name).text = name ?: root.context.getString(R.string.user_login)
            }
        }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentUserBinding(inflater.inflate(R.layout.fragment_user, parent, attachToParent))
    }
}
