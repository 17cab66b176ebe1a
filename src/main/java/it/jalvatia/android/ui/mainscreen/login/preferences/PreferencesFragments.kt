/*
 * Loads the category list from the server and shows one check box per category, pre-checked from
 * the user's saved preferences. On submit it posts a copy of the user whose preferences are
 * exactly the checked categories. Loading is announced through the shared StatusViewModel with
 * ShowLoading and, after success, HideLoading. A load failure is posted as a dialog error. The
 * boxes map links each check box to its category and is the only state the submit handler reads.
 */
package it.jalvatia.android.ui.mainscreen.login.preferences

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import es.galrobex.android.R
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.data.model.identities.DCUser
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.ui.mainscreen.login.ErrorDisplayType
import it.jalvatia.android.ui.mainscreen.login.LoginStep
import it.jalvatia.android.ui.mainscreen.login.viewmodel.SharedStatus
import it.jalvatia.android.ui.mainscreen.login.viewmodel.StatusViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The wizard's last step: the categories of the server the user wants offers of. */
class PreferencesFragments : Fragment() {

    private val statusViewModel: StatusViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_registration_preferences, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val user = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The user argument is required. newInstance always puts one, and a fragment created
            // any other way throws here.
            requireArguments().getParcelable(USER, DCUser::class.java)!!
        } else {
            @Suppress("DEPRECATION") requireArguments().getParcelable<DCUser>(USER)!!
        }
        val list = view.findViewById<LinearLayout>(R.id.registration_categories)
        // mutableMapOf keeps insertion order, so the chosen list follows the server's order of
        // categories.
        val boxes = mutableMapOf<CheckBox, Category>()
        // Tied to the view's lifecycle, so the request is cancelled if the view is destroyed
        // before it returns.
        viewLifecycleOwner.lifecycleScope.launch {
            statusViewModel.post(SharedStatus.ShowLoading)
            runCatching { withContext(Dispatchers.IO) { ApiClient.get("categories").asJsonArray.map { Category.from(it.asJsonObject) } } }
                .onSuccess { categories ->
                    statusViewModel.post(SharedStatus.HideLoading)
                    categories.forEach { category ->
                        val box = CheckBox(requireContext()).apply { text = category.name; isChecked = category in user.categoryPreferences }
                        boxes[box] = category
                        list.addView(box)
                    }
                }
                .onFailure { statusViewModel.post(SharedStatus.Error(it, ErrorDisplayType.DIALOG)) }
        }
        view.findViewById<View>(R.id.registration_preferences_submit).setOnClickListener {
            // Before the categories have loaded, boxes is empty, so submitting at that point sends
            // an empty preference list.
            val chosen = boxes.filterKeys { it.isChecked }.values.toList()
            statusViewModel.post(SharedStatus.SubmitStep(user.copy(categoryPreferences = chosen), LoginStep.PREFERENCES))
        }
    }

    companion object {
        private const val USER = "user"

        fun newInstance(user: DCUser) = PreferencesFragments().apply { arguments = Bundle().apply { putParcelable(USER, user) } }
    }
}
