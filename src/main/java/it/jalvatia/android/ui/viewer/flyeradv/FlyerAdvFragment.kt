package it.jalvatia.android.ui.viewer.flyeradv

import androidx.fragment.app.Fragment

/** The retailer-media ad of a flyer: its arguments, read by FlyerAdvViewModel from its saved state. */
class FlyerAdvFragment : Fragment() {
    companion object {
        const val requestDataKey = "FlyerAdvFragment.requestData"
        const val storeIdKey = "FlyerAdvFragment.storeId"
    }
}
