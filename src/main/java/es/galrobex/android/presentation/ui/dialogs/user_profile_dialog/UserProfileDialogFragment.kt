/*
 * Shows the user's profile in a dialog whose layout is bound to UserProfileDialogViewModel, where
 * the name and rut fields can be edited and the photo is loaded as a circle when it arrives.
 * onCreateDialog asks the view model for user info, inflates the binding, and wires the observer
 * and click listeners. Closing with the button or cancelling saves the current name and rut.
 * Logging out sends an event and dismisses the dialog without saving.
 */
package es.galrobex.android.presentation.ui.dialogs.user_profile_dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import com.squareup.picasso.Picasso
import es.galrobex.android.R
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.lib.databinding.DialogUserProfileBinding
import es.galrobex.android.presentation.extensions.loadCircularImage
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.ui.dialogs.BaseDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class UserProfileDialogFragment : BaseDialogFragment() {

    private lateinit var dataBinding: DialogUserProfileBinding

    private val userProfileDialogViewModel: UserProfileDialogViewModel by viewModel()

    /**
     * Reads whatever text is in the two fields when the method is called and sends it to the view
     * model. Both the close button and onCancel call it, so edits are kept whichever way the
     * dialog is closed.
     */
    private fun saveUserData() {
        userProfileDialogViewModel.setUserName(dataBinding.profileDialogName.text.toString())
        userProfileDialogViewModel.setUserRut(dataBinding.profileDialogRut.text.toString())
    }

    private fun setObservable() {
        // A null photo value is skipped, so the image view keeps whatever it showed before.
        observe(userProfileDialogViewModel.userPhotoLiveData) { image ->
            image?.let {
                Picasso.get().loadCircularImage(it, dataBinding.userImage)
            }
        }
    }

    private fun setOnClickListeners() {
        dataBinding.profileDialogCloseButton.setOnClickListener {
            saveUserData()
            dismiss()
        }
        dataBinding.logoutButton.setOnClickListener {
            // This path calls dismiss but not saveUserData, so unsaved edits to the name or rut
            // are dropped on logout.
            Event.sendInternal(activity?.applicationContext!!, "logout", "login")
            userProfileDialogViewModel.logout()
            this.dismiss()
        }
    }

    /**
     * Cancelling here means the back key, because touches outside the dialog are turned off below.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        saveUserData()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The user-info request is started before the binding exists. Its results reach the views
        // through LiveData once the binding and observer are set up.
        userProfileDialogViewModel.getUserInfo()
        dataBinding = DialogUserProfileBinding.inflate(LayoutInflater.from(activity), null, false)
        // A lifecycle owner is needed for the layout's LiveData bindings to update the views.
        dataBinding.lifecycleOwner = this
        dataBinding.viewModel = userProfileDialogViewModel
        setObservable()
        setOnClickListeners()

        val alertDialog = AlertDialog.Builder(activity)
            .setView(dataBinding.root)
            .create()
        alertDialog.setCanceledOnTouchOutside(false)
        return alertDialog
    }

    companion object {
        const val TAG = "UserProfileDialogFragment"
    }

}
