/*
 * Base for the app's activities. Creating one calls Navigator.setAnimation with RIGHT and, once
 * BasicConfig is initialized, asks a Koin-injected view model whether the privacy policy was
 * accepted, opening WelcomePrivacyActivity when it was not. Each start locks smaller-than-large
 * screens to portrait. A survey URL returned by onActivityResult is held until the next onResume,
 * which shows it once in a SurveyFragment dialog. onResume also stores the start time that
 * getElapsedSeconds measures from.
 */
package es.galrobex.android.presentation.ui.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.presentation.fragment.SurveyFragment
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.on_boarding.WelcomePrivacyActivity
import es.galrobex.android.presentation.ui.on_boarding.WelcomePrivacyViewModel
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.DeviceScreenManager
import java.util.Calendar
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class BaseActivity : AppCompatActivity() {

    interface OnFragmentResultListener {
        fun onBrochureClicked(brochure: Brochure, bottomAdState: Brochure.Source)
    }

    private lateinit var exitAnimation: Navigator.ActivityTransitionEnum
    private var startTimestamp: Long = 0
    private var endTimeStamp: Long = 0
    /**
     * Evaluated on first use, once the activity has resources, and then cached for the activity's
     * lifetime.
     */
    private val isMobile: Boolean by lazy { !DeviceScreenManager.isGreaterOrEqualThanLargeScreen(resources) }
    private val welcomePrivacyViewModel by viewModel<WelcomePrivacyViewModel>()

    /**
     * Milliseconds since the latest onResume, cut to whole seconds by integer division, so 2500 ms
     * gives 2. Before any onResume the start is 0, so the result is seconds since the epoch.
     */
    fun getElapsedSeconds(): Long {
        endTimeStamp = Calendar.getInstance().timeInMillis
        val diff = endTimeStamp - startTimestamp
        return diff / 1000
    }

    private fun checkIfPrivacyPolicyAccepted() {
        // The observer is bound to this activity's lifecycle. Every false value it receives starts
        // WelcomePrivacyActivity again.
        welcomePrivacyViewModel.privacyPolicyAcceptedLiveData.observe(this, Observer { isPrivacyPolicyAccepted: Boolean ->
            if (!isPrivacyPolicyAccepted) {
                startActivity(WelcomePrivacyActivity.buildIntent(this))
            }
        })
        // Called after the observer is attached, so the answer it produces reaches the observer
        // above.
        welcomePrivacyViewModel.isPrivacyPolicyAccepted()
    }

    private fun setActivityOrientation() {
        // Only smaller-than-large screens are locked. Larger screens keep their current
        // orientation setting.
        if (isMobile) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Set by onActivityResult and consumed by the next onResume.
     */
    private var mSurveyPopupUrl: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the popup request, and only when it finishes with result code 1, delivers a survey
        // URL.
        if (requestCode == REQUEST_CODE_SHOW_POPUP && resultCode == 1) {
            mSurveyPopupUrl = data!!.getStringExtra(EXTRA_SURVEY_URL)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Navigator.setAnimation(this, Navigator.ActivityTransitionEnum.LEFT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Navigator.setAnimation(this, Navigator.ActivityTransitionEnum.RIGHT)

        // Without the basic configuration, the privacy check is skipped entirely.
        if (BasicConfig.isBasicConfigurationInitialized()) {
            checkIfPrivacyPolicyAccepted()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        endTimeStamp = Calendar.getInstance().timeInMillis
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume, so elapsed time counts from the most recent return to the
        // foreground.
        startTimestamp = Calendar.getInstance().timeInMillis
        // isEmpty treats null and "" alike. Clearing the URL afterwards means each result shows
        // the dialog only once.
        if (!TextUtils.isEmpty(mSurveyPopupUrl)) {
            val ft = supportFragmentManager.beginTransaction()
            val newFragment = SurveyFragment.newInstance(mSurveyPopupUrl)
            newFragment.show(ft, "dialog")
            mSurveyPopupUrl = null
        }
    }

    override fun onStart() {
        super.onStart()
        setActivityOrientation()
    }

    fun sendFirebaseEvent(event: String) {
        Event.sendFirebase(applicationContext, event)
    }

    companion object {
        const val REQUEST_CODE_SHOW_POPUP = 1
        const val EXTRA_SURVEY_URL = "url"
        const val EXTRA_POLL_SHOWN = 2
        const val EXTRA_EXIT_ANIMATION = "extraExitAnimation"
    }
}
