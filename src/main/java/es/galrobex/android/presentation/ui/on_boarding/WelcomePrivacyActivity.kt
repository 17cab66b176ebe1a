/*
 * Presents the privacy welcome step and reacts to its three tappable views. Accepting asks the
 * view model to record acceptance and then closes the screen. The privacy and terms links each
 * open WebActivity, using EXTRA_TYPE to say which document to show. onCreate must inflate the
 * layout before the views are looked up and given listeners.
 */
package es.galrobex.android.presentation.ui.on_boarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import es.galrobex.android.R
import es.galrobex.android.presentation.ui.activities.WebActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class WelcomePrivacyActivity : AppCompatActivity() {

    companion object {
        @JvmOverloads
        @JvmStatic
        fun buildIntent(context: Context): Intent {
            return Intent(context, WelcomePrivacyActivity::class.java)
        }
    }

    /**
     * Koin resolves this lazily on first use and keeps the same instance across configuration
     * changes.
     */
    private val welcomePrivacyViewModel: WelcomePrivacyViewModel by viewModel()

    private fun onAcceptClick() {
        welcomePrivacyViewModel.acceptPrivacyPolicy()
        // Closes as soon as the request is handed off, without waiting for a result.
        finish()
    }

    private fun onPrivacyLinkClick() {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_PRIVACY)
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun onTermsLinkClick() {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_TERMS)
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_privacy)

        // Safe calls skip attaching a listener if the view is absent from the inflated layout.
        findViewById<TextView>(es.galrobex.android.lib.R.id.accept_button)?.setOnClickListener {
            onAcceptClick()
        }

        findViewById<TextView>(es.galrobex.android.lib.R.id.privacy_link)?.setOnClickListener {
            onPrivacyLinkClick()
        }

        findViewById<TextView>(es.galrobex.android.lib.R.id.terms_link)?.setOnClickListener {
            onTermsLinkClick()
        }
    }
}
