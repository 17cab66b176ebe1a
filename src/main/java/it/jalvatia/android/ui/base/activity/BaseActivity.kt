package it.jalvatia.android.ui.base.activity


/** A screen with the toolbar set up by setupToolbar and its own exit transition (onFinishTransition). */
abstract class BaseActivity : BaseActivity2() {

    open fun setupToolbar() {}

    open fun onFinishTransition() {}

    override fun applyExitTransition() = onFinishTransition()

    fun setDisplayHomeAsUp(enabled: Boolean) = setHomeAsUpEnabled(enabled)

    fun setHomeButtonEnabled(enabled: Boolean) = setHomeAsUpEnabled(enabled)

    fun setActionBarEnabled(enabled: Boolean) {
        if (enabled) supportActionBar?.show() else supportActionBar?.hide()
    }

}
