/*
 * Runs a registration wizard that shows one step at a time (login, form or preferences) as a
 * fragment in a single container. Two flows are collected in the activity's lifecycleScope. The
 * wizard view model's UI events drive the loading overlay, messages, dialogs and step changes. The
 * shared status view model carries events from the step fragments, such as submits and errors,
 * back to the wizard view model. The current user lives in the view model and survives recreation
 * through the saved instance state under ".dcUser".
 */
package it.jalvatia.android.ui.mainscreen.login

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import es.galrobex.android.R
import it.jalvatia.android.data.model.identities.DCUser
import it.jalvatia.android.databinding.RegistrationWizardBinding
import it.jalvatia.android.ui.base.activity.BaseActivity2
import it.jalvatia.android.ui.common.customviews.MessagePresenter
import it.jalvatia.android.ui.mainscreen.login.form.FormFragments
import it.jalvatia.android.ui.mainscreen.login.login.LoginFragments
import it.jalvatia.android.ui.mainscreen.login.preferences.PreferencesFragments
import it.jalvatia.android.ui.mainscreen.login.viewmodel.ActivityStatus
import it.jalvatia.android.ui.mainscreen.login.viewmodel.RegistrationWizardViewModel
import it.jalvatia.android.ui.mainscreen.login.viewmodel.SharedStatus
import it.jalvatia.android.ui.mainscreen.login.viewmodel.StatusViewModel
import it.jalvatia.android.utils.DialogUtils
import it.jalvatia.android.utils.ext.hide
import it.jalvatia.android.utils.ext.show
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class RegistrationWizardActivity : BaseActivity2() {

    companion object

    private val viewModel: RegistrationWizardViewModel by viewModels()

    /**
     * Read lazily from the intent and defaults to false when the extra is absent. Only the login
     * and form fragments receive it.
     */
    private val profilingStatus: Boolean by lazy {
        intent.getBooleanExtra(".profilingStatus", false)
    }

    private lateinit var binding: RegistrationWizardBinding

    //region SHOW ERROR MESSAGES
    private var dialog: Dialog? = null
    //endregion

    //region SHARED STATUS VIEW MODEL
    private val statusViewModel: StatusViewModel by viewModels()
    //endregion

    private val messagePresenter: MessagePresenter = MessagePresenter(TimeUnit.SECONDS.toMillis(6))

    override fun createTracker(): RegistrationWizardViewModel = viewModel

    override fun applyTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * super is not called, so the system's default back handling never runs here. The view model
     * alone decides what back does.
     */
    override fun onBackPressed() {
        viewModel.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RegistrationWizardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        viewModel.incrementFacebookCount()

        // Both collectors are launched once per onCreate and run in lifecycleScope, so they stop
        // when the activity is destroyed.
        collectSharedStatus()
        collectActivityStatus()

        with(binding.toolbar) {
            // The close button goes through the finishActivity override below, so
            // registration-start tracking runs on this path too.
            setNavigationOnClickListener { finishActivity(false) }
            navigationIcon = getDrawable(R.drawable.icon_close_medium_dark_color)
            navigationContentDescription = getString(R.string.close_action)

            setSupportActionBar(this)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The user is saved so that a recreated activity can give the restored step the same user
        // data.
        outState.putParcelable(".dcUser", viewModel.currentUser)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // API 33 and later use the typed getParcelable. Older versions use the deprecated call
        // with a safe cast. A null result leaves viewModel.currentUser untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState.getParcelable(".dcUser", DCUser::class.java)
        } else {
            @Suppress("DEPRECATION")
            savedInstanceState.getParcelable(".dcUser") as? DCUser
        }?.also {
            viewModel.currentUser = it
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The platform and the libraries' home ids (the app's R.id.home, which Facebook's R
            // shares) both mean "up". The method returns true for every item, so it consumes all
            // menu selections.
            android.R.id.home, R.id.home -> viewModel.onUpPressed()
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, including when the activity returns from the background, not
        // only on first creation.
        viewModel.initializeStep()
    }

    override fun onStop() {
        super.onStop()
        viewModel.notifyStopped()
    }

    override fun finishActivity(fromNotification: Boolean) {
        // Tracking runs before super finishes the activity, for every caller of this override: the
        // toolbar close button and both Close statuses.
        viewModel.trackRegistrationStart()
        super.finishActivity(fromNotification)
    }

    /**
     * Assigned only in showStep, just before the transaction that uses it.
     */
    private lateinit var currentFragment: Fragment

    /**
     * Cleared after the first shown step, so only later steps animate. It is not saved, so after
     * recreation the next step appears without animation again.
     */
    private var isFirstLaunch: Boolean = true

    private fun createFragment(
        step: LoginStep,
        user: DCUser?,
        profilingStatus: Boolean
    ): Fragment? = when (step) {
        LoginStep.LOGIN -> LoginFragments.newInstance(profilingStatus)
        LoginStep.FORM -> FormFragments.newInstance(user, profilingStatus)
        // With no user, the preferences step yields null. showStep then does nothing, so no
        // fragment is replaced and the title stays the same.
        LoginStep.PREFERENCES -> user?.let { PreferencesFragments.newInstance(it) }
    }

    private fun collectActivityStatus() {
        lifecycleScope.launch {
            // Loading is hidden before every event is handled. As a result, ShowLoading is the
            // only event that leaves the overlay visible.
            viewModel.uiEvents.collect { status ->
                hideLoading()
                when (status) {
                    ActivityStatus.ShowLoading -> showLoading()
                    ActivityStatus.HideLoading -> hideLoading()
                    ActivityStatus.Close -> finishActivity(false)
                    ActivityStatus.EmailError -> {
                        messagePresenter.show(
                            1,
                            getString(R.string.wizard_registration_email_error_first_line),
                            getString(R.string.wizard_registration_email_error_second_line)
                        )
                    }

                    is ActivityStatus.ShowError -> showErrorDialog(errorMessage = status.message)
                    is ActivityStatus.FormError -> {
                        // A null message falls back to the generic form prompt. EmailError always
                        // uses its fixed two-line text.
                        messagePresenter.show(
                            1,
                            status.message ?: getString(R.string.wizard_registration_form_error_prompt)
                        )
                    }

                    ActivityStatus.RegistrationCompleted -> {
                        DialogUtils.showRegistrationCompleted(this@RegistrationWizardActivity)
                    }

                    is ActivityStatus.ShowStep -> {
                        showStep(status.step)
                    }
                }
            }
        }
    }

    private fun collectSharedStatus() {
        lifecycleScope.launch {
            // Step fragments report through this flow instead of calling the activity directly.
            // Errors are forwarded with false and their type, and submits pass the fragment's user
            // and step.
            statusViewModel.sharedStatus.collect {
                when (it) {
                    is SharedStatus.Error -> viewModel.reportError(it.error, false, it.type)
                    SharedStatus.OpenForm -> viewModel.openForm()
                    SharedStatus.Close -> finishActivity(false)
                    SharedStatus.HideLoading -> hideLoading()
                    SharedStatus.ShowLoading -> showLoading()
                    is SharedStatus.SubmitStep -> {
                        viewModel.submitStep(it.user, it.step)
                    }
                }
            }
        }
    }

    private fun hideLoading() {
        binding.loadingLayout.containerLoading.hide()
    }

    private fun showLoading() {
        binding.loadingLayout.containerLoading.show()
    }

    private fun showErrorDialog(@Suppress("SameParameterValue") errorMessage: String?) {
        // Any dialog still on screen is dismissed before the reference is overwritten, so at most
        // one error dialog from this activity stays visible.
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
        dialog = DialogUtils.showDialog(
            this,
            getString(R.string.dialog_no_phone_title),
            errorMessage ?: getString(R.string.wizard_registration_api_error),
            getString(R.string.alert_btn_ok)
        )
        dialog?.show()
    }

    private fun showStep(step: LoginStep) {
        createFragment(step, viewModel.currentUser, profilingStatus)?.also {
            currentFragment = it
            // The step name is used as the fragment tag, so each replaced fragment can be found by
            // its step. Only the first commit skips the custom animations.
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                if (!isFirstLaunch) {
                    setCustomAnimations(R.anim.anim_show, R.anim.anim_hide)
                }
                replace(R.id.step_container, currentFragment, step.name)
            }
            // The toolbar title follows the step, and it is set only when a fragment was actually
            // created.
            supportActionBar?.title = step.title(this)
            isFirstLaunch = false
        }
    }

}
