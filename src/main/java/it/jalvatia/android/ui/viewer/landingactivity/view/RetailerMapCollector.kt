package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.RetailerState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Unwraps retailer state objects before forwarding the actual retailer payload.
 *
 */
class RetailerMapCollector(
    private val collector: FlowCollector<Retailer>
) : FlowCollector<RetailerState> {

    /**
     * Only the retailer is forwarded, and the rest of the state is dropped.
     */
    override suspend fun emit(value: RetailerState) {
        collector.emit(value.retailer)
    }

}
