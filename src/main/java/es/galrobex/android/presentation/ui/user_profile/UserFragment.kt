/*
 * Shows the user profile screen and sends taps on its entries to other screens. onCreateView
 * inflates the binding, gives it the view model and starts watching the photo. onViewCreated then
 * wires the click listeners, which need the view. The photo observer loads the photo URL if there
 * is one; otherwise it sets the default drawables. Each tap, including the settings menu item,
 * logs a named event through Event.sendFirebase before it navigates or opens the edit dialog.
 */
package es.galrobex.android.presentation.ui.user_profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import es.galrobex.android.R
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.lib.databinding.FragmentUserBinding
import es.galrobex.android.presentation.extensions.loadCircularImage
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.activities.LoginActivity
import es.galrobex.android.presentation.ui.base.BaseHomeActivityFragment
import es.galrobex.android.presentation.ui.dialogs.user_profile_dialog.UserProfileDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Fragment that shows the user profile screen.
 *
 */
class UserFragment : BaseHomeActivityFragment() {
    /**
     * Assigned in onCreateView; reading it before then throws because it is lateinit.
     */
    private lateinit var fragmentUserBinding: FragmentUserBinding

    /**
     * Supplied by Koin and created on first access, so onCreateView is where it first exists.
     */
    private val userViewModel: UserViewModel by viewModel()

    /**
     * Function to observe the user photo of [userViewModel].
     */
    private fun observeUserData() {
        observe(userViewModel.userPhoto) {
            // Both null and an empty string fall through to the default avatar, so clearing the
            // photo restores the placeholder images.
            if (it != null && it.isNotEmpty()) {
                Picasso.get().loadCircularImage(it, requireView().findViewById<ImageView>(R.id.user_image))
            } else {
                // The avatar is set as the background and the face as the image, so the two
                // drawables are layered.
                requireView().findViewById<ImageView>(R.id.user_image).background = ContextCompat.getDrawable(requireContext(), R.drawable.avatar)
                requireView().findViewById<ImageView>(R.id.user_image).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.img_sidebar_profile_face))
            }
        }
    }

    /**
     * Function to set DataBinding view model.
     */
    private fun setViewModel() {
        // Starts the user data request each time the view is created, before the binding sees the
        // model.
        userViewModel.init()
        fragmentUserBinding.viewModel = userViewModel
    }

    /**
     * Function to set view click listeners.
     */
    private fun setOnClickListeners() {
        with(requireView()) {
            // set open login screen or edit profile dialog click listener
            findViewById<LinearLayout>(R.id.user_layout).setOnClickListener {
                // Only a null user name opens login; any non-null value, even an empty string,
                // opens the edit profile dialog.
                if (userViewModel.userName.value == null) {
                    Event.sendFirebase(requireContext(), "profile_section_login")
                    Navigator.openLoginScreen(requireContext(), LoginActivity.Origin.PROFILE)
                } else {
                    Event.sendFirebase(requireContext(), "profile_section_edit_profile")
                    UserProfileDialogFragment().show(
                            parentFragmentManager,
                            "UserProfileDialogFragment"
                    )
                }
            }

            // set open loyalty cards screen click listener
            findViewById<CardView>(R.id.my_loyalty_cards).setOnClickListener {
                Event.sendFirebase(requireContext(), "profile_section_cards")
                Navigator.openLoyaltyCardScreen(requireContext())
            }

            // set open shopping list screen click listener
            findViewById<CardView>(R.id.my_lists).setOnClickListener {
                Event.sendFirebase(requireContext(), "profile_section_lists")
                Navigator.openShoppingListGridScreen(requireContext())
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.settings) {
            Event.sendFirebase(requireContext(), "profile_section_settings")
            Navigator.openSettingsScreen(requireActivity())
        }
        // Always defers to the superclass, even after handling settings, so its result is the
        // return value.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set here, not in onCreateView, because requireView() needs the view to be
        // created.
        setOnClickListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this flag, onCreateOptionsMenu is not called and the settings item never
        // appears.
        setHasOptionsMenu(true)
        fragmentUserBinding = FragmentUserBinding.inflate(inflater, container, false)
        // Lets binding expressions that read LiveData from the view model refresh as it changes.
        fragmentUserBinding.lifecycleOwner = this
        // Must follow the inflate above, since setViewModel writes to the binding.
        setViewModel()
        observeUserData()

        return fragmentUserBinding.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.user_profile_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
}
