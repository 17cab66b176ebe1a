/*
 * Runs a sequence of splash screens by collecting SplashStatus values from a view model and
 * turning each one into a fragment swap, an error dialog or a final navigation away. The view
 * model is built from the launching intent's extras and data. Each navigation outcome starts
 * either the main screen or a deeplink task stack and then closes this activity with a fade. On
 * creation the activity also asks the install-referrer manager for a referrer URL and rebroadcasts
 * it as an install-referrer intent to one fixed package.
 */
package it.jalvatia.android.ui.splashsequantial

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.localytics.androidx.Localytics
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.analytics.install.installreferrer.InstallReferrerManager
import it.jalvatia.android.ui.launchers.deeplinks.DeeplinkIntentBuilder
import it.jalvatia.android.ui.launchers.deeplinks.buildDeeplinkTaskStack
import it.jalvatia.android.ui.mainscreen.MainScreenLauncher
import it.jalvatia.android.ui.splashsequantial.chooseretailers.ui.choose.ChooseRetailersFragment
import it.jalvatia.android.ui.splashsequantial.country.ui.CountryFragment
import it.jalvatia.android.ui.splashsequantial.discovery.ui.DiscoveryFragment
import it.jalvatia.android.ui.splashsequantial.init.InitFragment
import it.jalvatia.android.ui.splashsequantial.onboarding.OnboardingScreen
import it.jalvatia.android.ui.splashsequantial.privacypolicy.PrivacyPolicyFragment
import it.jalvatia.android.ui.splashsequantial.profilation.ProfilationFragment
import it.jalvatia.android.utils.recordError.ErrorRecorder
import kotlinx.coroutines.launch
import timber.log.Timber

class SplashSequentialActivity : SplashBaseActivity() {

    /**
     * Lazy, so the manager is only created when onCreate first asks for the referrer.
     */
    private val installReferrer by lazy {
        InstallReferrerManager()
    }

    /**
     * Every exit gets the fade transition, including the finish at the end of handleNavigation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * The factory gets the whole intent plus values read from it. hasPush falls back to false when
     * the extra is missing, and the push source and campaign id are null when absent. The trailing
     * !! means the first access to viewModel throws if the activity has no intent.
     */
    private val viewModel: SplashSequentialViewModel by viewModels {
        intent?.run {
            SplashSequentialViewModelFactory(
                app = this@SplashSequentialActivity,
                intent = this,
                hasPush = intent?.getBooleanExtra(HASPUSH_EXTRA, false) ?: false,
                deeplink = intent?.data,
                pushSource = intent.extras?.getString("pushSource"),
                pushCampaignId = intent.extras?.getString("pushCampaignId")
            )
        }!!
    }
    /**
     * Holds the first dialog that was built, so later errors show it again instead of stacking new
     * dialogs.
     */
    private var errorDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_sequential)
        // Collection starts before the referrer lookup, so status rendering does not wait on it.
        observeStatus()
        // setPackage limits the rebuilt broadcast to that one package, and the URL travels in the
        // "referrer" extra.
        installReferrer.retrieveReferrer(this) { url ->
            val intent = Intent().apply {
                action = "com.android.vending.INSTALL_REFERRER"
                setPackage("es.galrobex.android")
                putExtra("referrer", url)
            }
            sendBroadcast(intent)
        }
    }

    private fun showError(error: SplashError) {
        ErrorRecorder().record(SplashErrorReport(error))
        // Every error is recorded, even when the dialog already exists. A dialog is only built
        // when none is cached yet.
        errorDialog?.run { show() } ?: showErrorDialog()
    }

    private fun handleNavigation(navigation: SplashNavigation) {
        when (navigation) {
            SplashNavigation.Main -> {
                navigateToMain()
            }

            is SplashNavigation.Push -> {
                // A missing push id extra becomes 0 and is still passed on for tracking.
                val pushId: Long = intent?.getLongExtra(PUSH_ID_EXTRA, 0L) ?: 0L
                // If the result failed or holds no intent, the flow falls back to the main screen
                // and skips the push logging and tracking.
                navigation.intentResult.getOrNull()
                    ?.let { intent: Intent ->
                        logPushExtras(intent)
                        viewModel.trackPushOpened(pushId)
                        buildDeeplinkTaskStack(
                            intent,
                            this@SplashSequentialActivity
                        ).startActivities()
                    } ?: navigateToMain()
            }

            is SplashNavigation.Deeplink -> {
                buildDeeplinkTaskStack(
                    buildDeeplinkIntent(navigation.uri, navigation.exitMethod),
                    this@SplashSequentialActivity
                ).startActivities()
                // The source is tracked only when present, after the deeplink activities have been
                // started.
                navigation.source?.let {
                    viewModel.trackDeeplinkSource(it)
                }
            }
        }
        // All three branches reach this line, so a Navigate status always closes the splash.
        finish()
    }

    private fun logPushExtras(intent: Intent) {
        Timber.d("Localytics Extras: ${intent.extras?.getString("ll")}")
        Localytics.handlePushNotificationOpened(intent)
    }

    /**
     * The deeplink intent carries over this activity's extras and uses the clear-top and new-task
     * flags. The exit method is passed on to the builder.
     */
    private fun buildDeeplinkIntent(deeplink: Uri, exitMethod: ExitMethod): Intent {
        return DeeplinkIntentBuilder()
            .withContext(this@SplashSequentialActivity)
            .withDeeplink(deeplink)
            .withExtras(this@SplashSequentialActivity.intent?.extras)
            .clearTop()
            .withEnterAnimation(android.R.anim.fade_in)
            .withExitAnimation(android.R.anim.fade_out)
            .withExitMethod(exitMethod)
            .newTask()
            .intent()
    }

    private fun navigateToMain() {
        // clearTask with newTask makes the main screen the only activity in a fresh task.
        MainScreenLauncher().withActivity(this).clearTask().newTask().launch()
    }

    private fun showErrorDialog() {
        // The dialog's action calls viewModel.retry. The dialog is cached after it is shown, and
        // showError reuses it.
        createErrorDialog(
            this
        ) { viewModel.retry() }.apply {
            show()
            errorDialog = this
        }
    }

    private fun showFragment(fragment: Fragment) {
        // replace leaves only one step fragment in the container at a time.
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.container_fragment, fragment)
            .commit()
    }

    /**
     * The when covers every SplashStatus case. Error and Navigate do not change the fragment.
     */
    private fun render(state: SplashStatus) {
        when (state) {
            is SplashStatus.Country -> showFragment(
                CountryFragment.newInstance()
            )

            is SplashStatus.Init -> showFragment(
                InitFragment.newInstance()
            )

            is SplashStatus.PrivacyPolicy -> showFragment(
                PrivacyPolicyFragment.newInstance(state.args)
            )

            is SplashStatus.Profilation -> showFragment(
                ProfilationFragment.newInstance(state.args)
            )

            is SplashStatus.ChooseRetailers -> showFragment(
                ChooseRetailersFragment.newInstance()
            )

            is SplashStatus.Onboarding -> showFragment(
                OnboardingScreen.newInstance()
            )

            is SplashStatus.Discovery -> showFragment(
                DiscoveryFragment.newInstance()
            )

            is SplashStatus.Error -> showError(state.error)

            is SplashStatus.Navigate -> handleNavigation(state.navigation)
        }
    }

    private fun observeStatus() {
        // Collection runs only while the activity is at least started, so fragment commits and
        // dialogs are not triggered while it is stopped.
        lifecycleScope.launchWhenStarted {
            viewModel.status.collect {
                render(it)
            }
        }
    }

    companion object {
        /**
         * Each extra key is prefixed with the class's canonical name, so it cannot collide with
         * extras of the same short name.
         */
        private val CLASS_NAME = SplashSequentialActivity::class.java.canonicalName

        val TYPE_EXTRA = "$CLASS_NAME.type"
        val RESOURCE_ID_EXTRA = "$CLASS_NAME.resourceId"
        val RETAILER_ID_EXTRA = "$CLASS_NAME.retailerId"
        val API_JOB_ID_EXTRA = "$CLASS_NAME.apiJobId"
        val DEEPLINK_EXTRA = "$CLASS_NAME.deeplink"
        val BUNDLE_EXTRA = "$CLASS_NAME.bundle"
        val SHOPPING_LIST_ITEM_ID_EXTRA = "$CLASS_NAME.shoppingListItemId"
        val PUSH_TYPE_EXTRA = "$CLASS_NAME.pushType"
        val PUSH_ID_EXTRA = "$CLASS_NAME.pushIdExtra"
        val HASPUSH_EXTRA = "$CLASS_NAME.hasPush"
    }
}
