/*
 * Builds a menu screen with two headed sections: terms and licences under info, and a report link
 * under contacts. Each entry launches a web intent, built either from remote-config links or from
 * a bundled raw HTML resource. onSetupMenu asks the view model for the links, and buildMenu fills
 * the inherited menuItems list while keeping the three action items in fields. onMenuItemSelected
 * matches a tapped item back to those fields to notify the view model. Lifecycle, back and
 * options-menu events are forwarded to a lazily created tracker.
 */
package it.jalvatia.android.ui.drawer.legal

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels

import com.melretec.sftracker.dvc.session.identifiers.InfoContactIdentifier

import es.galrobex.android.R

import it.jalvatia.android.data.model.ActionMenuItem
import it.jalvatia.android.data.model.HeaderMenuItem
import it.jalvatia.android.data.model.MenuItem
import it.jalvatia.android.sftracker.ActivityTracker
import it.jalvatia.android.sftracker.InfoContactTracker
import it.jalvatia.android.ui.base.activity.menulist.MenuListActivity
import it.jalvatia.android.ui.base.activity.web.ResourceWebIntentBuilder
import it.jalvatia.android.ui.base.activity.web.UrlWebIntentBuilder
import it.jalvatia.android.ui.drawer.legal.viewmodel.InfoContactViewModel
import it.jalvatia.android.utils.remoteconfig.RemoteConfigContactLinks

/**
 * Display legal and contacts info
 */
class InfoContactActivity : MenuListActivity() {

    private val viewModel: InfoContactViewModel by viewModels()
    /**
     * The tracker is built on first use, once the activity and its view model exist, and receives
     * both.
     */
    private val tracker: Lazy<ActivityTracker> = lazy { createTracker(this) }
    /**
     * These fields are set by buildMenu and stay null until it runs; onMenuItemSelected compares
     * against their texts.
     */
    private var contactsItem: ActionMenuItem? = null
    private var licenceItem: ActionMenuItem? = null
    private var termsItem: ActionMenuItem? = null

    override fun onSetupMenu(activity: Activity) {
        buildMenu(viewModel.getContactLinks())
    }

    override fun onMenuItemSelected(item: MenuItem) {
        super.onMenuItemSelected(item)
        // Matching goes by the shown text, not by identity, so items with equal titles would
        // resolve to the first matching branch: terms, then licence, then contacts.
        with(item.text) {
            when (this) {
                termsItem?.text -> viewModel.openTerms()
                licenceItem?.text -> viewModel.openLicence()
                contactsItem?.text -> viewModel.openContacts()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        tracker.value.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackButtonEnabled(true)
    }

    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        tracker.value.trackOptionsItem(item)

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        tracker.value.onStart()
        super.onStart()
    }

    override fun onStop() {
        tracker.value.onStop()
        super.onStop()
    }

    private fun createTracker(activity: InfoContactActivity): InfoContactTracker {
        return InfoContactTracker(activity, activity.viewModel)
    }

    /**
     * The order of additions sets the display order: info header, terms, licence, contacts header,
     * report item.
     */
    private fun buildMenu(contactLinks: RemoteConfigContactLinks) {

        termsItem = ActionMenuItem(getString(R.string.terms))
        termsItem?.intentAction = buildUrlIntent(contactLinks.termsUrl)
        termsItem?.action = ActionMenuItem.Action.LAUNCH_INTENT.value

        licenceItem = ActionMenuItem(getString(R.string.title_licence))
        // The licence entry shows the bundled R.raw.licences HTML under the title_licence string
        // instead of loading a remote URL.
        licenceItem?.intentAction = buildLicenceIntent(R.string.title_licence, R.raw.licences)
        licenceItem?.action = ActionMenuItem.Action.LAUNCH_INTENT.value

        contactsItem = ActionMenuItem(getString(R.string.title_send_report))
        contactsItem?.intentAction = buildUrlIntent(contactLinks.reportUrl)
        contactsItem?.action = ActionMenuItem.Action.LAUNCH_INTENT.value

        // info
        menuItems.add(
            HeaderMenuItem(
                getString(R.string.menu_item_info)
            )
        )
        // let skips a null item, but the fields were assigned just above, so here they are
        // non-null.
        termsItem?.let {
            menuItems.add(it)
        }
        licenceItem?.let {
            menuItems.add(it)
        }

        // contacts
        menuItems.add(
            HeaderMenuItem(
                getString(R.string.title_contacts)
            )
        )
        contactsItem?.let {
            menuItems.add(it)
        }

        // adapter may be null, in which case the list is filled but no refresh is requested.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Both intent builders tag the opened web page with InfoContactIdentifier, so pages opened
     * from this screen share the same identifier.
     */
    private fun buildUrlIntent(url: String): Intent {
        return UrlWebIntentBuilder()
            .context(this)
            .identifier(InfoContactIdentifier)
            .url(url)
            .configure()
            .intent()
    }

    /**
     * This takes resource ids rather than strings: titleResId for the page title and htmlResId for
     * the raw page content.
     */
    private fun buildLicenceIntent(titleResId: Int, htmlResId: Int): Intent {
        return ResourceWebIntentBuilder()
            .context(this)
            .identifier(InfoContactIdentifier)
            .resource(htmlResId)
            .title(titleResId)
            .configure()
            .intent()
    }
}
