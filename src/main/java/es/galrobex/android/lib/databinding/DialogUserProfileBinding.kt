package es.galrobex.android.lib.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import es.galrobex.android.lib.R
import es.galrobex.android.presentation.ui.dialogs.user_profile_dialog.UserProfileDialogViewModel

/**
 * The binding of layout dialog_user_profile with its variable viewModel, written by hand since
 * this build has no data-binding compiler: the name and RUT fields take the user's data, and the
 * RUT field shows only for Chile.
 */
class DialogUserProfileBinding private constructor(val root: View) {

    val profileDialogName: EditText = root.findViewById(R.id.profile_dialog_name)
    val profileDialogRut: EditText = root.findViewById(R.id.profile_dialog_rut)
    val userImage: ImageView = root.findViewById(R.id.user_image)
    val profileDialogCloseButton: ImageView = root.findViewById(R.id.profile_dialog_close_button)
    val logoutButton: Button = root.findViewById(R.id.logout_button)

    var lifecycleOwner: LifecycleOwner? = null

    var viewModel: UserProfileDialogViewModel? = null
        set(value) {
            field = value
            val owner = lifecycleOwner ?: return
            value?.userNameLiveData?.observe(owner) { profileDialogName.setText(it) }
            value?.userRutLiveData?.observe(owner) { profileDialogRut.setText(it) }
            value?.userCountryCodeLiveData?.observe(owner) {
                profileDialogRut.visibility = if (it == "cl") View.VISIBLE else View.GONE
            }
        }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            DialogUserProfileBinding(inflater.inflate(R.layout.dialog_user_profile, parent, attachToParent))
    }
}
