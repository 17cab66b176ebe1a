/*
 * Runs a subclass's suspending repository call off the main thread and returns its result or a
 * wrapped error through callbacks. executeAsync launches on the IO scope, which calls
 * buildRepoCall and then switches to Main for onSuccess. Both scopes share one SupervisorJob, so
 * cancel stops calls from either scope.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.exceptions.BaseException
import es.galrobex.android.domain.exceptions.UnknownException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseUseCase<T, in Params> {

    companion object {
        private const val TAG = "BaseUseCase"
    }

    private var job: Job? = null

    /**
     * As a SupervisorJob, one failed call does not cancel the parent, so later calls still run.
     */
    private val supervisorJob = SupervisorJob()

    private val scopeAsync = CoroutineScope(Dispatchers.IO + supervisorJob)

    private val scopeMain = CoroutineScope(Dispatchers.Main + supervisorJob)

    // Any failure that is not already a BaseException is wrapped as UnknownException
    private fun createExceptionHandler(blockError: (BaseException?) -> Unit) =
        CoroutineExceptionHandler { _, throwable ->
            blockError(throwable as? BaseException ?: UnknownException(throwable))
        }

    private fun launchAsync(
        block: suspend CoroutineScope.() -> Unit,
        blockError: (BaseException?) -> Unit = {},
    ): Job = scopeAsync.launch(createExceptionHandler(blockError)) {
        block()
    }

    private fun launchUI(
        block: suspend CoroutineScope.() -> Unit,
        blockError: (BaseException?) -> Unit = {},
    ): Job = scopeMain.launch(createExceptionHandler(blockError)) {
        block()
    }

    private suspend fun CoroutineScope.withIOContext(block: suspend CoroutineScope.() -> Unit) =
        withContext(Dispatchers.IO) { block() }

    abstract suspend fun buildRepoCall(params: Params): T

    /**
     * If buildRepoCall throws, block is never called and the exception goes to the caller.
     */
    suspend fun launchRepoCallAsync(params: Params, block: (T) -> Unit) {
        val response = buildRepoCall(params)

        withContext(Dispatchers.Main) {
            block(response)
        }
    }

    /**
     * Cancels the children only, so supervisorJob stays active and new calls can still launch.
     */
    fun cancel() {
        scopeAsync.coroutineContext.cancelChildren()
    }

    fun isCancelled(): Boolean? = supervisorJob.isCancelled

    /**
     * onError is called by the exception handler, so it is not switched to Main like onSuccess,
     * and cancellation does not reach it.
     */
    fun executeAsync(
        params: Params,
        onSuccess: (T) -> Unit,
        onError: (BaseException?) -> Unit = {},
    ) {
        job = launchAsync(
            block = {
                launchRepoCallAsync(params, onSuccess)
            },
            blockError = onError
        )
    }
}
