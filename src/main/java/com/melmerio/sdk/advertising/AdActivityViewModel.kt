/*
 * Handles the ad activity's impression. The URL is loaded on the IO dispatcher in the
 * communicator's scope, and the measurement session, if there is one, is told an impression
 * occurred. onCleared releases the adapter and cancels a load that is still running.
 */
package com.melmerio.sdk.advertising

import androidx.lifecycle.ViewModel
import com.melmerio.engage.AdFormCommunicator
import com.melmerio.engage.ImpressionLoader
import com.melmerio.engage.LogLevel
import com.melmerio.engage.Logger
import com.melmerio.engage.OmSdkAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job

/**
 * Loads the ad impression and registers it with the OM SDK adapter.
 */
internal class AdActivityViewModel(
    private val logger: Logger,
    private val adFormCommunicator: AdFormCommunicator,
    private val omSdkAdapter: OmSdkAdapter,
) : ViewModel() {

    /**
     * Kept only so onCleared can cancel a load still in flight.
     */
    private var impressionJob: Job? = null

    fun loadImpression(impressionUrl: String?) {
        if (impressionUrl == null) {
            logger.log("cannot load adv impression because impression url is null", LogLevel.WARN)
            return
        }
        // Launched in the communicator's scope rather than viewModelScope, so only the cancel in
        // onCleared stops it.
        impressionJob = adFormCommunicator.scope.launch(Dispatchers.IO) {
            ImpressionLoader(adFormCommunicator, impressionUrl).load()
        }

        // Runs without waiting for the load job, so the impression event is sent whatever the URL
        // load does.
        if (omSdkAdapter.adSession == null) {
            omSdkAdapter.logger.log("cannot registerImpression because adSession is null", LogLevel.WARN)
        } else {
            omSdkAdapter.logger.log("registerImpression() called", LogLevel.DEBUG)
            try {
                omSdkAdapter.adSession?.adEvents?.impressionOccurred()
            } catch (e: IllegalStateException) {
                omSdkAdapter.logger.errorReporter.report(e)
            }
        }
    }

    override fun onCleared() {
        omSdkAdapter.release()
        impressionJob?.cancel()
        super.onCleared()
    }
}
