/*
 * Shows one store's details and lets the user report wrong store data by email. buildIntent copies
 * a Store into a StoreData extra, and onCreate reads it back into mStore and sets up the toolbar.
 * It then calls init, which fills the text views and the reason spinner, and setOnClickListeners,
 * which wires the submit button. On submit, sendMail builds an HTML body from mStore, the chosen
 * reason and the typed suggestion, opens a mail chooser and closes the screen. If mStore is still
 * null when init runs, the screen closes at once.
 */
package es.galrobex.android.presentation.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat

import com.google.android.material.textfield.TextInputEditText

import es.galrobex.android.R
import es.galrobex.android.data.jsonmodel.StoreData
import es.galrobex.android.domain.entities.Store
import es.galrobex.android.presentation.ui.base.BaseModalActivity

class EditStoreActivity : BaseModalActivity() {

    /**
     * Stays null unless onCreate finds the extra; init, sendMail and mailHTMLString all read it
     * after that point, and the getter asserts it is non-null with !!.
     */
    private var mStore: StoreData? = null

    /**
     * Rebuilt from the current view state on every read. The sections are the store address, the
     * chosen problem, the suggestion and the store id, each under a bold header. The title gets
     * its own line only when it differs from the retailer name, so a retailer "X" whose title is
     * also "X" yields a single line.
     */
    private val mailHTMLString: String
        get() {
            val message = StringBuilder()
            message.append("<b>").append(getString(R.string.feedback_store) + getString(R.string.newLineSymbol)).append("</b>").append(getString(R.string.newLineSymbol))
            message.append(mStore!!.retailerName + getString(R.string.newLineSymbol))
            if (mStore!!.retailerName != mStore!!.title) {
                message.append(mStore!!.title + getString(R.string.newLineSymbol))
            }
            message.append(mStore!!.street + getString(R.string.newLineSymbol))
            message.append(mStore!!.zipAndCity + getString(R.string.newLineSymbol))
            message.append(getString(R.string.newLineSymbol))

            message.append("<b>").append(getString(R.string.store_feedback_problem) + getString(R.string.newLineSymbol)).append("</b>")
            message.append(findViewById<Spinner>(es.galrobex.android.lib.R.id.wrongStoreReasonSpinner)?.selectedItem.toString() + getString(R.string.newLineSymbol))
            message.append(getString(R.string.newLineSymbol))

            message.append("<b>").append(getString(R.string.store_feedback_suggest) + getString(R.string.newLineSymbol)).append("</b>")
            val et = findViewById<TextInputEditText>(R.id.wrongStoreSuggestion)
            // The typed text is HTML-escaped first and only then has its line breaks swapped for
            // the new-line symbol. Typed tags therefore show as plain text, while the user's line
            // breaks survive fromHtml.
            message.append(TextUtils.htmlEncode(et!!.text.toString()).replace("\n", getString(R.string.newLineSymbol)))

            message.append(getString(R.string.newLineSymbol))
            message.append(getString(R.string.newLineSymbol))
            message.append(getString(R.string.wrongStoreIDText) + " " + mStore!!.id + getString(R.string.newLineSymbol))

            message.append(getString(R.string.newLineSymbol))
            message.append(getString(R.string.feedback_store_send_by_android) + getString(R.string.newLineSymbol))

            return message.toString()
        }

    private fun init() {
        if (mStore != null) {
            val prettyDistance = findViewById<TextView>(es.galrobex.android.lib.R.id.retailer)
            prettyDistance?.text = mStore!!.retailerName

            val distance = findViewById<TextView>(es.galrobex.android.lib.R.id.distance)
            distance?.text = mStore!!.prettyDistance

            val street = findViewById<TextView>(es.galrobex.android.lib.R.id.street)
            street?.text = mStore!!.street

            val zip = findViewById<TextView>(es.galrobex.android.lib.R.id.zip)
            zip?.text = mStore!!.zip


            //opening hours
            val tv = findViewById<TextView>(R.id.opening_hours)
            // Treats null, an empty value and the literal text "null" alike, showing the no-hours
            // message for all three.
            if (mStore!!.openingHours == "null" || mStore!!.openingHours == null || mStore!!.openingHours?.length == 0) {
                tv.text = resources.getString(R.string.noOpeningHours)
            } else {
                // Stored hours separate lines with <br/>, which a plain TextView would not render,
                // so they become real newlines.
                tv.text = mStore!!.openingHours!!.replace("<br/>", "\n")
            }

            val telNumber = findViewById<TextView>(R.id.telnumber)

            if (mStore!!.telNumber == "null" || mStore!!.telNumber == null || mStore!!.telNumber!!.length == 0) {
                telNumber.text = getString(R.string.noPhoneNumber)
            } else {
                telNumber.text = mStore!!.telNumber
            }

            val spinner = findViewById<Spinner>(R.id.wrongStoreReasonSpinner)
            // The reason options come from a string array. Whichever item is selected appears in
            // both the mail subject and the body.
            val arrayAdapter = ArrayAdapter.createFromResource(this, R.array.report_wrong_store_data_reasons, R.layout.wrong_data_item)
            arrayAdapter.setDropDownViewResource(R.layout.wrong_data_spinner)
            spinner.adapter = arrayAdapter

        } else {
            // With no store there is nothing to show or report, so the screen closes instead.
            onBackPressed()
        }
    }

    private fun sendMail() {
        // The mail is only built when the spinner exists, but the screen closes either way.
        if (findViewById<Spinner>(es.galrobex.android.lib.R.id.wrongStoreReasonSpinner) != null) {
            val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                // ACTION_SENDTO with a mailto: URI keeps the chooser to apps that handle email.
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.storefeedback_to)))
                // Gives a subject such as "Title City - Reason".
                putExtra(Intent.EXTRA_SUBJECT, mStore?.title + " " + mStore?.city + " - " + findViewById<Spinner>(es.galrobex.android.lib.R.id.wrongStoreReasonSpinner)!!.selectedItem.toString())
                // Flag 0 is legacy mode, which turns the built markup into styled text for the
                // body.
                putExtra(Intent.EXTRA_TEXT, HtmlCompat.fromHtml(mailHTMLString, 0))
            }
            startActivity(Intent.createChooser(emailIntent, getString(R.string.suggest_title)))
        }
        onBackPressed()
    }

    private fun setOnClickListeners() {
        (findViewById<View>(es.galrobex.android.lib.R.id.submit_button) as Button?)?.setOnClickListener { sendMail() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_store)

        // get intent extras
        if (intent != null && intent.extras != null && intent.extras!!.containsKey(EXTRA_STORE)) {
            // The cast relies on buildIntent having stored a StoreData under this key.
            mStore = intent.getSerializableExtra(EXTRA_STORE) as StoreData
        }

        if (findViewById<Toolbar?>(es.galrobex.android.lib.R.id.toolbar) != null) {
            findViewById<Toolbar?>(es.galrobex.android.lib.R.id.toolbar)?.setTitle(getString(R.string.wrongStoreHeader))
            findViewById<Toolbar?>(es.galrobex.android.lib.R.id.toolbar)?.setNavigationIcon(R.drawable.ico_close_white)
            setSupportActionBar(findViewById(es.galrobex.android.lib.R.id.toolbar))
        }
        // Must follow setContentView, because init and the listener setup look up views from that
        // layout.
        init()
        setOnClickListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's close icon arrives as the home item, so tapping it closes the screen.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Key shared by buildIntent, which writes the extra, and onCreate, which reads it.
         */
        private const val EXTRA_STORE = "store"

        @JvmStatic
        fun buildIntent(context: Context, store: Store): Intent {
            val intent = Intent(context, EditStoreActivity::class.java)
            // Store is copied field by field into StoreData so it can travel as a serializable
            // extra.
            intent.putExtra(EXTRA_STORE, StoreData(store.id, store.title, store.largeLogoUrl, store.retailerName, store.prettyDistance, store.street, store.zip,
                                                   store.zipAndCity, store.city, store.openingHours, store.telNumber))
            return intent
        }
    }
}
