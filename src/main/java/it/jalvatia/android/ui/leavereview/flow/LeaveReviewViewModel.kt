package it.jalvatia.android.ui.leavereview.flow

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.ui.leavereview.LeaveReviewScenario
import it.jalvatia.android.ui.leavereview.LeaveReviewSessionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The follow-up of a leave-review answer. A liked app shows the positive scenario (rate it in the
 * store, or write to us); otherwise the banner asks for a comment, which is sent to the server
 * (feedback); the thanks follow a sent comment or a refusal.
 */
class LeaveReviewViewModel : ViewModel() {

    sealed class UiState {
        object InitialState : UiState()
        object LoadingState : UiState()
        object EmptyState : UiState()
        object NegativeState : UiState()

        /** The comment form: the typed length against the limit; read-only states only refresh the counter. */
        class ContentState(private val length: Int, private val readOnly: Boolean) : UiState() {
            fun currentLength() = length
            fun maxLength() = MAX_LENGTH
            fun isSubmitEnabled() = length > 0
            fun isReadOnly() = readOnly
        }

        class ErrorState(private val message: String) : UiState() {
            fun message() = message
        }
    }

    private val state = MutableSharedFlow<UiState>(replay = 1, extraBufferCapacity = 8)
    private var scenario: LeaveReviewScenario? = null
    private var started = false
    private var finished = false

    fun uiState(): Flow<UiState> = state

    fun start(scenario: LeaveReviewScenario?) {
        if (started) return
        started = true
        this.scenario = scenario
        state.tryEmit(if (scenario == LeaveReviewScenario.POSITIVE) UiState.EmptyState else UiState.InitialState)
    }

    /** The banner's "write to us". */
    fun onPrimaryAction() {
        state.tryEmit(UiState.ContentState(0, readOnly = false))
    }

    /** The banner's "no, thanks". */
    fun onSecondaryAction() {
        state.tryEmit(UiState.NegativeState)
    }

    fun onHelp() {
        state.tryEmit(UiState.ContentState(0, readOnly = false))
    }

    fun onCommentLengthChanged(length: Int) {
        state.tryEmit(UiState.ContentState(length, readOnly = true))
    }

    fun onSubmit(comment: String) {
        state.tryEmit(UiState.LoadingState)
        viewModelScope.launch {
            val sent = withContext(Dispatchers.IO) {
                runCatching {
                    ApiClient.post("feedback", JsonObject().apply {
                        addProperty("device", InstallAnalytics.installId())
                        addProperty("scenario", (scenario ?: LeaveReviewScenario.NEGATIVE).name)
                        addProperty("comment", comment)
                    })
                }.isSuccess
            }
            if (sent) {
                finished = true
                state.emit(UiState.NegativeState)
            } else {
                state.emit(UiState.ErrorState(DCApplication.getInstance().getString(R.string.leave_review_send_error)))
                state.emit(UiState.ContentState(comment.length, readOnly = false))
            }
        }
    }

    fun onCancel() = closedWithoutComment()

    fun onClose() = closedWithoutComment()

    /** A prompt closed without a comment counts once for the session handler. */
    private fun closedWithoutComment() {
        if (finished) return
        finished = true
        viewModelScope.launch { DCApplication.getInstance().leaveReviewSessionHandler.onAction(LeaveReviewSessionHandler.Action.CLOSE) }
    }

    private companion object {
        const val MAX_LENGTH = 500
    }
}
