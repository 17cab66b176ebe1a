/*
 * Builds a legal menu screen. Once the GDPR response loads, it adds a header and three entries
 * that launch intents, then watches the login state to add or remove a logout entry at the end of
 * the list. The list and adapter are shared with the base class, so every change ends with
 * notifyDataSetChanged. Picking the logout entry opens a confirmation dialog whose positive button
 * asks the view model to log out.
 */
package it.jalvatia.android.ui.drawer.legal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.melretec.networking.service.gdpr.response.GdprResponse
import com.melretec.sftracker.dvc.session.identifiers.PrivacyPolicyIdentifier
import es.galrobex.android.R
import it.jalvatia.android.data.model.ActionMenuItem
import it.jalvatia.android.data.model.HeaderMenuItem
import it.jalvatia.android.data.model.MenuItem
import it.jalvatia.android.ui.base.activity.menulist.MenuListActivity
import it.jalvatia.android.ui.base.activity.web.UrlWebIntentBuilder
import it.jalvatia.android.ui.drawer.legal.customization.CustomizationIntentBuilder
import it.jalvatia.android.ui.drawer.legal.viewmodel.PrivacyPolicyViewModel
import it.jalvatia.android.utils.DialogFactory
import it.jalvatia.android.utils.intent.IntentHelper
import it.jalvatia.android.utils.remoteconfig.RemoteConfigContactLinks
import kotlinx.coroutines.launch

class PrivacyPolicyMenuActivity : MenuListActivity() {

    private val viewModel: PrivacyPolicyViewModel by viewModels()

    /**
     * A single lazy instance is reused, so the item added to the list is the same object that
     * findLogoutMenuItem later looks for.
     */
    private val logoutItem: ActionMenuItem by lazy {
        createFacebookLogoutItem()
    }

    // Shows the logout entry only while the user is logged in
    private fun collectUserIsLoggedIn() {
        // Collection lasts for the lifetime of lifecycleScope. Each emission checks whether the
        // entry is already in the list, so a repeated true never adds it twice and a repeated
        // false does nothing.
        lifecycleScope.launch {
            viewModel.isUserLoggedInFlow().collect { userIsLoggedIn ->
                val logoutActionItem = findLogoutMenuItem()
                if (userIsLoggedIn) {
                    if (logoutActionItem == null) {
                        // Adding at index menuItems.size appends to the end. With the header and
                        // three entries already present, the logout item lands at index 4.
                        menuItems.add(menuItems.size, getLogoutActionItem())
                        adapter?.notifyDataSetChanged()
                    }
                } else {
                    if (logoutActionItem != null) {
                        menuItems.remove(logoutActionItem)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun showFacebookLogoutDialog() {
        DialogFactory.createDialog(
            context = this,
            message = getString(R.string.facebook_logout_dialog_message),
            positiveBtn = getString(R.string.facebook_logout),
            positiveClick = ::onFacebookLogoutConfirmed,
            negativeBtn = getString(R.string.facebook_logout_dialog_negative_button)
        ).show()
    }

    /**
     * The unused view parameter is needed so this function can be passed as the dialog's
     * positiveClick reference.
     */
    private fun onFacebookLogoutConfirmed(view: View?) {
        viewModel.logout()
    }

    /**
     * SHOW_DIALOG only marks the action; onMenuItemSelected opens the dialog by matching the item
     * text.
     */
    private fun createFacebookLogoutItem() = ActionMenuItem(text = getString(R.string.facebook_logout)).apply {
        action = ActionMenuItem.Action.SHOW_DIALOG.value
    }

    private fun findLogoutMenuItem(): MenuItem? =
        menuItems.firstOrNull { it == getLogoutActionItem() }

    /**
     * If IntentHelper returns null, an empty Intent is used so the entry still has an intent to
     * launch.
     */
    private fun buildUrlIntent(url: String?) = IntentHelper.createIntent(url) ?: Intent()

    private fun getLogoutActionItem() = logoutItem

    private fun buildSendReportIntent(url: String?) =
        UrlWebIntentBuilder()
            .context(this)
            .identifier(PrivacyPolicyIdentifier)
            .url(url)
            .configure()
            .intent()

    private fun buildCustomizationIntent() =
        CustomizationIntentBuilder()
            .withContext(this)
            .withTracker(PrivacyPolicyIdentifier)
            .withDefaults()
            .getIntent()

    private fun addMenuItems(contact: RemoteConfigContactLinks, gdprResponse: GdprResponse) {
        val privacyPolicy =
            ActionMenuItem(text = getString(R.string.privacy)).apply {
                intentAction = buildUrlIntent(gdprResponse.privacyUrl)
                action = ActionMenuItem.Action.LAUNCH_INTENT.value
            }

        val customizationPrivacy =
            ActionMenuItem(text = getString(R.string.title_customization)).apply {
                intentAction = buildCustomizationIntent()
                action = ActionMenuItem.Action.LAUNCH_INTENT.value
            }

        val sendReport =
            ActionMenuItem(text = getString(R.string.title_send_report)).apply {
                intentAction = buildSendReportIntent(contact.reportUrl)
                action = ActionMenuItem.Action.LAUNCH_INTENT.value
            }
        // The order of these calls sets the on-screen order: the header first, then privacy,
        // customization and report.
        menuItems.apply {
            add(HeaderMenuItem(text = getString(R.string.title_data_and_security)))
            add(privacyPolicy)
            add(customizationPrivacy)
            add(sendReport)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onSetupMenu(activity: Activity) {
        lifecycleScope.launch {
            // Entries are added only on success. On failure the menu stays without them and login
            // collection never starts, so the logout entry cannot appear.
            viewModel.fetchGdprResponse().onSuccess {
                addMenuItems(viewModel.getContactLinks(), it)
                // Collection starts after the four items are added, so the logout entry always
                // follows them.
                collectUserIsLoggedIn()
            }
        }
    }

    override fun onMenuItemSelected(item: MenuItem) {
        super.onMenuItemSelected(item)
        // The base handling runs first; the dialog is then chosen by comparing the item's text
        // with the logout string.
        if (item.text == getString(R.string.facebook_logout)) {
            showFacebookLogoutDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackButtonEnabled(true)
    }
}
