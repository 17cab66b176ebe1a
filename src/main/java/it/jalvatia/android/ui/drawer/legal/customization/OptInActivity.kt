/*
 * Hosts the consent preference-center flow. It shows a loading view and starts the view model,
 * then acts on each status the view model emits. The consent listener passes preference-center
 * choices back to the view model as consent updates. Collecting the status flow and registering
 * the listener both happen before viewModel.start(), so the handlers are in place when the start
 * runs.
 */
package it.jalvatia.android.ui.drawer.legal.customization

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import es.galrobex.android.R
import it.jalvatia.android.cmp.CmpManager
import it.jalvatia.android.cmp.CmpManagerProvider
import it.jalvatia.android.databinding.ActivityOptInBinding
import it.jalvatia.android.ui.base.activity.BaseActivity
import it.jalvatia.android.ui.common.customviews.DCLoadingView
import it.jalvatia.android.ui.splashsequantial.buildErrorDialog
import it.jalvatia.android.utils.ActivityHelper
import it.jalvatia.android.utils.ext.visible
import kotlinx.coroutines.launch

class OptInActivity : BaseActivity() {

    private lateinit var binding: ActivityOptInBinding

    private val viewModel: OptInViewModel by viewModels() {
        OptInViewModelFactory(
            this,
        )
    }

    /**
     * Created lazily the first time START_ERROR arrives. Its two callbacks either rerun
     * viewModel.start() or close the activity.
     */
    private val errorDialog: AlertDialog by lazy {
        buildErrorDialog(
            this,
            { viewModel.start() },
            { finish() }
        )
    }

    private val loadingView: DCLoadingView by lazy {
        binding.loadingView
    }

    private val cmp: CmpManager by lazy {
        CmpManagerProvider.getInstance(this)
    }

    /**
     * Only preference-center events do anything here; every banner and vendor-list callback is an
     * empty override.
     */
    private val preferenceListener by lazy {
        object : OTEventListener() {
            /**
             * Hiding the preference center closes the activity whether or not a choice was made.
             */
            override fun onHidePreferenceCenter() {
                finish()
            }

            override fun onPreferenceCenterAcceptAll() {
                viewModel.updateConsent(true)
            }
            override fun onPreferenceCenterConfirmChoices() {
                // Confirming individual choices has no single yes or no, so the update uses
                // whatever consent state cmp reports afterwards.
                viewModel.updateConsent(cmp.hasConsent())
            }

            override fun onPreferenceCenterRejectAll() {
                viewModel.updateConsent(false)
            }

            /**
             * Tells the view model whether consent already exists at the moment the preference
             * center appears; the display reason is ignored.
             */
            override fun onShowPreferenceCenter(reason: OTUIDisplayReason?) {
                if (cmp.hasConsent()) {
                    viewModel.onConsentPresent()
                } else {
                    viewModel.onConsentMissing()
                }
            }

            override fun onBannerClickedAcceptAll() {}
            override fun onBannerClickedRejectAll() {}
            override fun onHideBanner() {}
            override fun onHideVendorList() {}
            override fun allSDKViewsDismissed(interactionType: String?) {}
            override fun onPreferenceCenterPurposeConsentChanged(purposeId: String?, consentStatus: Int) {}
            override fun onPreferenceCenterPurposeLegitimateInterestChanged(purposeId: String?, legitInterest: Int) {}
            override fun onShowBanner(reason: OTUIDisplayReason?) {}
            override fun onShowVendorList() {}
            override fun onVendorConfirmChoices() {}
            override fun onVendorListVendorConsentChanged(vendorId: String?, consentStatus: Int) {}
            override fun onVendorListVendorLegitimateInterestChanged(vendorId: String?, legitInterest: Int) {}
        }
    }

    private fun observeProfilationStatusFlow() {
        // The collection runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            viewModel.statusFlow().collect { status ->
                handleStatus(status)
            }
        }
    }

    private fun handleStatus(status: OptInStatus) {
        // Each status maps to one UI action. Both SUCCESS and FINISH_WITH_ERROR end the activity,
        // and the error path shows the generic message first.
        when (status) {
            OptInStatus.SHOW_PREFERENCE_CENTER -> {
                cmp.showPreferenceCenter(this)
            }
            OptInStatus.START_ERROR -> errorDialog.show()
            OptInStatus.SUCCESS -> {
                finish()
            }
            OptInStatus.FINISH_WITH_ERROR -> {
                ActivityHelper.showMessage(
                    this,
                    getString(R.string.message_error_generic),
                )
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOptInBinding.inflate(layoutInflater)

        setContentView(binding.root)

        loadingView.visible()

        observeProfilationStatusFlow()

        // Registered before start() so preference-center events raised after the center opens
        // reach the view model.
        cmp.addEventListener(preferenceListener)
        viewModel.start()
    }

}
