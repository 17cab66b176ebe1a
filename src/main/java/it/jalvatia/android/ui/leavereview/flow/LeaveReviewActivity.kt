/*
 * Drives a leave-review screen whose visible panel follows the UI states emitted by
 * LeaveReviewViewModel. onCreate inflates the binding, sets up the toolbar, starts collecting the
 * view model's state flow and then passes it the scenario read from the launching intent.
 * UiStateCollector routes each state to an on*Event method, and most of these call a show* method
 * that shows one container and hides the others. User actions (banner like and unlike, submit,
 * cancel, help, close) are reported back to the view model, and the lazy view properties read
 * binding, so they must not be touched before onCreate assigns it.
 */
package it.jalvatia.android.ui.leavereview.flow

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import es.galrobex.android.R
import it.jalvatia.android.databinding.LeaveReviewBinding
import it.jalvatia.android.ui.common.customviews.DCSpannableTextView
import it.jalvatia.android.ui.leavereview.LeaveReviewBanner
import it.jalvatia.android.ui.leavereview.LeaveReviewListener
import it.jalvatia.android.ui.leavereview.LeaveReviewScenario
import it.jalvatia.android.utils.DistanceFormatter
import it.jalvatia.android.utils.ext.hide
import it.jalvatia.android.utils.ext.show
import it.jalvatia.android.utils.intent.IntentHelper
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class LeaveReviewActivity : LeaveReviewBaseActivity(), LeaveReviewListener {

    companion object {

        private const val LEAVE_REVIEW_SCENARIO_EXTRA = "leave_review_scenario"
    }

    private lateinit var binding: LeaveReviewBinding

    private val viewModel: LeaveReviewViewModel by viewModels()

    /**
     * Read once, on first access, from the extra stored under LEAVE_REVIEW_SCENARIO_EXTRA; it is
     * null when the extra is missing, and on the older path also when it holds another type,
     * because of the safe cast.
     */
    private val scenario: LeaveReviewScenario? by lazy {
        // API 33 added the typed getSerializableExtra overload; older releases only have the
        // untyped one, which is deprecated from 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(
                LEAVE_REVIEW_SCENARIO_EXTRA,
                LeaveReviewScenario::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(LEAVE_REVIEW_SCENARIO_EXTRA) as? LeaveReviewScenario
        }
    }

    // Views

    private val progressContainer: FrameLayout by lazy { binding.progressContainer }

    /**
     * The container names differ from the binding parts they point to (errorLayout is the
     * positive-scenario container, emptyLayout the comment form, loadingLayout the negative
     * scenario), so the show* methods below are traced by binding part, not by name.
     */
    private val errorLayout: LinearLayout by lazy { binding.positiveScenario.positiveScenarioContainer }

    private val emptyLayout: LinearLayout by lazy { binding.commentForm.commentFormContainer }

    private val loadingLayout: LinearLayout by lazy { binding.negativeScenario.negativeScenarioContainer }

    private val contentLayout: ConstraintLayout by lazy { binding.content.contentContainer }

    private val banner: LeaveReviewBanner by lazy { binding.content.banner }

    private val descriptionView: DCSpannableTextView by lazy { binding.positiveScenario.description }

    private val counterView: TextView by lazy { binding.commentForm.counterText }

    private val commentInput: EditText by lazy { binding.commentForm.commentInput }

    private val submitButton: Button by lazy { binding.commentForm.submitButton }

    private val cancelButton: Button by lazy { binding.positiveScenario.cancelButton }

    // Negative state
    private val closeButton: Button by lazy { binding.negativeScenario.closeButton }

    // Help

    private val helpView: DCSpannableTextView by lazy { binding.positiveScenario.helpText }

    // Initial state

    private fun onInitialStateEvent() {
        showInitialState()
    }

    /**
     * Shows only the content container with the banner; the other four panels are hidden so just
     * one is visible.
     */
    private fun showInitialState() {
        // Banner callbacks come back through onLike, onUnlike and onDismiss, since this activity is
        // the LeaveReviewListener.
        banner.clickListener = this
        contentLayout.show()
        emptyLayout.hide()
        progressContainer.hide()
        errorLayout.hide()
        loadingLayout.hide()
    }

    // Loading state

    private fun onLoadingEvent() {
        showLoadingState()
    }

    /**
     * Only the progress container stays visible while loading.
     */
    private fun showLoadingState() {
        contentLayout.hide()
        emptyLayout.hide()
        errorLayout.hide()
        loadingLayout.hide()
        progressContainer.show()
    }

    private fun onEmptyEvent() {
        showPositiveScenario()
    }

    /**
     * Shows the positive-scenario container (errorLayout) with its cancel and help listeners and
     * its description set from a string resource.
     */
    private fun showPositiveScenario() {
        setupCancelButton()
        setupHelpButton()
        val htmlDescription = getString(R.string.leave_review_positive_scenario_description)
        descriptionView.setSpannableText(htmlDescription)
        contentLayout.hide()
        emptyLayout.hide()
        progressContainer.hide()
        loadingLayout.hide()
        errorLayout.show()
    }

    private fun onNegativeEvent() {
        showNegativeScenario()
    }

    /**
     * Shows the negative-scenario container (loadingLayout); its close button leads to
     * closeScreen(false).
     */
    private fun showNegativeScenario() {
        contentLayout.hide()
        emptyLayout.hide()
        progressContainer.hide()
        errorLayout.hide()
        loadingLayout.show()
        closeButton.setOnClickListener(this@LeaveReviewActivity::onCloseClicked)
    }

    private fun onCloseClicked(view: View) {
        closeScreen(false)
    }

    private fun onContentEvent(state: LeaveReviewViewModel.UiState.ContentState) {
        showContent(state)
    }

    /**
     * The counter and submit enablement are refreshed on every ContentState, even a read-only one.
     */
    private fun showContent(state: LeaveReviewViewModel.UiState.ContentState) {
        showCounter(
            currentLength = state.currentLength(),
            maxLength = state.maxLength()
        )

        submitButton.isEnabled = state.isSubmitEnabled()

        // A read-only state returns before the input is set up and before any visibility change,
        // so whatever panel was showing stays on screen.
        if (state.isReadOnly()) {
            return
        }

        setupCommentInput(state.maxLength())
        setupSubmitButton()

        // Shows the comment form (emptyLayout) and hides the other four containers.
        contentLayout.hide()
        errorLayout.hide()
        progressContainer.hide()
        loadingLayout.hide()
        emptyLayout.show()
    }

    private fun showCounter(currentLength: Int, maxLength: Int) {
        // Fills the format resource with both numbers; for example, 12 typed characters out of a
        // limit of 500 are passed as 12 and 500.
        counterView.text = resources.getString(R.string.leave_review_counter_message, currentLength,
            maxLength)
    }

    private fun setupCommentInput(maxLength: Int) {
        commentInput.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // do nothing
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            // Each edit reports the new length to the view model; a null sequence is reported as
            // 0.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onCommentLengthChanged(s?.length ?: 0)
            }
        })

        // LengthFilter stops input beyond maxLength characters, so with a limit of 500, pasting
        // 600 characters keeps only the first 500 and the reported length never goes above the
        // limit.
        commentInput.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }

    private fun setupSubmitButton() {
        submitButton.setOnClickListener(this::onSubmitClicked)
    }

    /**
     * The keyboard is hidden first, then the whole current text is sent to the view model as the
     * comment.
     */
    private fun onSubmitClicked(view: View) {
        DistanceFormatter.hideKeyboard(this)
        viewModel.onSubmit(commentInput.text.toString())
    }

    private fun onErrorEvent(state: LeaveReviewViewModel.UiState.ErrorState) {
        showErrorMessage(state)
    }

    /**
     * Only a long toast is shown; no container is hidden or shown, so the previous panel stays
     * visible behind it.
     */
    private fun showErrorMessage(state: LeaveReviewViewModel.UiState.ErrorState) {
        val message = state.message()
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun setupCancelButton() {
        cancelButton.setOnClickListener(this@LeaveReviewActivity::onCancelClicked)
    }

    /**
     * The result helper runs before finish, so whatever result it sets is in place when the
     * activity ends; the view model hears of the cancel in between.
     */
    private fun onCancelClicked(view: View) {
        IntentHelper.cancelResult(this)
        viewModel.onCancel()
        finish()
    }

    private fun setupHelpButton() {
        helpView.setOnClickListener(this::onHelpClicked)
    }

    private fun onHelpClicked(view: View) {
        viewModel.onHelp()
    }

    /**
     * The animated argument is ignored: the view model is told about the close, then the base
     * class always closes without animation.
     */
    override fun closeScreen(animated: Boolean) {
        viewModel.onClose()
        super.closeScreen(false)
    }

    /**
     * Dismissing the banner is ignored here and does not reach the view model.
     */
    override fun onDismiss() {
        // do nothing
    }

    /**
     * A like on the banner maps to the view model's primary action, and an unlike to its secondary
     * action.
     */
    override fun onLike() {
        viewModel.onPrimaryAction()
    }

    override fun onUnlike() {
        viewModel.onSecondaryAction()
    }

    /**
     * The binding must be assigned before observeUiState, since the collector reaches views
     * through the lazy properties that read it; collection is launched before start hands the
     * scenario to the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LeaveReviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setNavigationIconVisible(false)
        setupActionBar()
        observeUiState()
        viewModel.start(scenario)
    }

    private fun setupActionBar() {
        setToolbar(toolbar())
        configureActionBar()
    }

    /**
     * The home button shows the close icon in place of the up arrow, with no title; if there is no
     * support action bar, the null result is still passed on to onActionBarConfigured.
     */
    override fun configureActionBar() {
        super.setToolbarEnabled(true)
        val actionBar = supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(R.drawable.icon_close)
        }
        onActionBarConfigured(actionBar)
    }

    private fun observeUiState() {
        // The collection runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            viewModel.uiState().collect(UiStateCollector(this@LeaveReviewActivity))
        }
    }

    /**
     * Holds the activity and forwards every emitted state to its private handlers, one handler per
     * state.
     */
    private class UiStateCollector(
        private val activity: LeaveReviewActivity
    ) : FlowCollector<LeaveReviewViewModel.UiState> {

        override suspend fun emit(value: LeaveReviewViewModel.UiState) {
            handleUiState(value)
        }

        private suspend fun handleUiState(state: LeaveReviewViewModel.UiState) {
            // The when covers InitialState, ContentState, ErrorState, EmptyState, LoadingState and
            // NegativeState, and each branch calls exactly one on*Event method of the activity.
            when (state) {

                LeaveReviewViewModel.UiState.InitialState -> {
                    activity.onInitialStateEvent()
                }

                is LeaveReviewViewModel.UiState.ContentState -> {
                    activity.onContentEvent(state)
                }

                is LeaveReviewViewModel.UiState.ErrorState -> {
                    activity.onErrorEvent(state)
                }

                LeaveReviewViewModel.UiState.EmptyState -> {
                    activity.onEmptyEvent()
                }

                LeaveReviewViewModel.UiState.LoadingState -> {
                    activity.onLoadingEvent()
                }

                LeaveReviewViewModel.UiState.NegativeState -> {
                    activity.onNegativeEvent()
                }
            }
        }
    }

}
