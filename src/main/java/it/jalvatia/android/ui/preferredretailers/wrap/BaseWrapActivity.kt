package it.jalvatia.android.ui.preferredretailers.wrap

import it.jalvatia.android.ui.base.activity.BaseActivity2

/** A screen that wraps one of the main screen's tabs on its own, with an up button. */
abstract class BaseWrapActivity : BaseActivity2() {
    fun setHomeButtonEnabled(enabled: Boolean) = setHomeAsUpEnabled(enabled)
}
