/*
 * Exposes a Flow<Retailer> backed by a Flow<RetailerState>: collecting it collects the source and
 * emits each state's retailer, acting as a hand-written map.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.RetailerState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Projects retailer UI states into retailer values for downstream collectors.
 *
 */
class RetailerFlow(
    private val flow: Flow<RetailerState>
) : Flow<Retailer> {

    override suspend fun collect(collector: FlowCollector<Retailer>) {
        // Each call to collect collects the source again.
        flow.collect(RetailerMapCollector(collector))
    }

}
