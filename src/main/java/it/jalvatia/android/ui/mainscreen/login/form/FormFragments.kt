/*
 * Shows the registration form filled from the user in its arguments. On submit it checks the
 * entered e-mail and name, then hands the completed user to the wizard. Both the validation error
 * and the finished step are posted to the activity-scoped StatusViewModel, which the wizard
 * collects. The user is copied, so fields not on the form keep the values it arrived with.
 */
package it.jalvatia.android.ui.mainscreen.login.form

import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import es.galrobex.android.R
import it.jalvatia.android.data.model.identities.DCUser
import it.jalvatia.android.ui.mainscreen.login.ErrorDisplayType
import it.jalvatia.android.ui.mainscreen.login.LoginStep
import it.jalvatia.android.ui.mainscreen.login.viewmodel.SharedStatus
import it.jalvatia.android.ui.mainscreen.login.viewmodel.StatusViewModel

/** The wizard's form: e-mail, name and gender; a wrong e-mail or an empty name is said, not sent. */
class FormFragments : Fragment() {

    /**
     * Scoped to the activity, so this is the same instance the wizard and the other steps use.
     */
    private val statusViewModel: StatusViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_registration_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The typed getParcelable exists from API 33, and older versions use the deprecated
        // untyped call with a cast. A missing or null user falls back to an empty DCUser, which is
        // what newInstance(null) produces.
        val user = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(USER, DCUser::class.java)
        } else {
            @Suppress("DEPRECATION") arguments?.getParcelable(USER) as? DCUser
        } ?: DCUser()
        val email = view.findViewById<EditText>(R.id.registration_form_email).apply { setText(user.email) }
        val name = view.findViewById<EditText>(R.id.registration_form_name).apply { setText(user.name) }
        val gender = view.findViewById<RadioGroup>(R.id.registration_form_gender)
        view.findViewById<View>(R.id.registration_form_submit).setOnClickListener {
            val filled = user.copy(
                email = email.text.toString().trim(),
                name = name.text.toString().trim(),
                gender = GENDERS[gender.checkedRadioButtonId]
            )
            if (!Patterns.EMAIL_ADDRESS.matcher(filled.email).matches() || filled.name.isEmpty()) {
                statusViewModel.post(SharedStatus.Error(IllegalArgumentException(getString(R.string.wizard_registration_form_error_prompt)), ErrorDisplayType.TOAST))
            } else {
                statusViewModel.post(SharedStatus.SubmitStep(filled, LoginStep.FORM))
            }
        }
    }

    companion object {
        private const val USER = "user"
        private val GENDERS = mapOf(R.id.registration_form_female to "F", R.id.registration_form_male to "M")

        fun newInstance(user: DCUser?, profilingStatus: Boolean) = FormFragments().apply {
            arguments = Bundle().apply {
                putParcelable(USER, user)
                putBoolean("profilingStatus", profilingStatus)
            }
        }
    }
}
