/*
 * Retries stored pending installation updates, removing each one the handler reports as applied or
 * unchanged and logging failures. resolve reads every pending entry from the repository and
 * launches a separate coroutine for each on the given dispatcher. The updates therefore run
 * concurrently, and resolve returns before any of them finishes.
 */
package com.melmerio.sdk.optout

import com.melmerio.engage.InstallationUpdateHandler
import com.melmerio.engage.Logger
import com.melmerio.engage.PendingOptOutRepository
import com.melmerio.engage.UpdateResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PendingOptOutResolver internal constructor(
    private val pendingOptOutRepository: PendingOptOutRepository,
    private val installationUpdateHandler: InstallationUpdateHandler,
    private val logger: Logger,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    fun resolve() {
        for (pendingUpdate in pendingOptOutRepository.getAll()) {
            CoroutineScope(dispatcher).launch {
                val response = installationUpdateHandler.update(pendingUpdate);
                // Any other result leaves the entry stored, so a later resolve call retries it.
                if (response is UpdateResult.Success || response == UpdateResult.Unchanged) {
                    pendingOptOutRepository.remove(pendingUpdate)
                } else if (response is UpdateResult.Failure) {
                    logger.logError("error updating the installation code = [${response.code()}], message = [${response.message()}]")
                }
            }
        }
    }
}
