/*
 * Ties the main activity's drawer layout to the action bar toggle, and on each open or close
 * refreshes the activity's drawer state and its options menu.
 */
package it.jalvatia.android.ui.mainscreen

import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import com.melretec.sftracker.dvc.session.identifiers.Navigation
import com.melretec.sftracker.dvc.useraction.DrawerUserAction
import es.galrobex.android.R

class MainActivityDrawerToggle(private val activity: MainActivity, layout: DrawerLayout) : ActionBarDrawerToggle(
    activity,
    layout,
    R.string.alert_btn_ok,
    R.string.alert_btn_exit,
) {
    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        activity.drawerController.refreshState()
        activity.drawerController.refreshItems()
        activity.invalidateOptionsMenu()
    }

    override fun onDrawerClosed(view: View) {
        super.onDrawerClosed(view)
        // A drawer user action is tracked only when the activity's opened-by-user flag is false.
        if (!activity.isDrawerOpenedByUser) {
            activity.eventTracker.track(DrawerUserAction(Navigation))
        }
        // The opened flag is cleared on every close, whether or not tracking ran.
        activity.setDrawerOpened(false)
        activity.invalidateOptionsMenu()
    }
}
