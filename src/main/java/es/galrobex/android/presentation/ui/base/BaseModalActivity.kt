/*
 * Activity base that, after BaseActivity's own Navigator.setAnimation calls, calls it again with
 * UP on creation and DOWN on back. Each of these calls comes after the parent's.
 */
package es.galrobex.android.presentation.ui.base

import android.os.Bundle
import es.galrobex.android.presentation.navigation.Navigator

abstract class BaseModalActivity : BaseActivity() {

    override fun onBackPressed() {
        super.onBackPressed()
        Navigator.setAnimation(this, Navigator.ActivityTransitionEnum.DOWN)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Navigator.setAnimation(this, Navigator.ActivityTransitionEnum.UP)
    }
}
