/*
 * Shows the push notification settings as a RecyclerView list and sends each toggle from the
 * adapter listener to either the view model or PushSettingsRepository. onCreate inflates the
 * layout, registers a result launcher and sets up the toolbar and list. It then starts collectors
 * for the repository bitmask and for the view model's dialog, preferred-retailer and
 * adapter-update flows, loads the first list and calls viewModel.load(). Data moves from the
 * repository to the view model to the adapter. isAtTop is written by the scroll listener and read
 * after adapter updates, and onResume rechecks whether notifications are available.
 */
package it.jalvatia.android.ui.drawer.push.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melretec.sftracker.dvc.session.identifiers.PushDeleteDialogIdentifier
import com.melretec.sftracker.dvc.session.identifiers.PushSettingsScreenIdentifier
import es.galrobex.android.R
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.databinding.PushSettingsBinding
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.ui.base.activity.BaseActivity2
import it.jalvatia.android.ui.drawer.push.settings.adapter.PushSettingsAdapter
import it.jalvatia.android.ui.drawer.push.settings.adapter.SeparatorDecoration
import it.jalvatia.android.ui.launchers.pushes.PushKind
import it.jalvatia.android.ui.launchers.pushes.PushLauncher
import it.jalvatia.android.ui.mainscreen.featurediscovery.FeatureDiscoveryDialog
import it.jalvatia.android.ui.mainscreen.highlight.viewmodel.HighlightViewModelFactory
import it.jalvatia.android.utils.buildShowLocalInfoDialog
import it.jalvatia.android.utils.coroutines.CoroutineDispatchers.mainDispatcher
import it.jalvatia.android.utils.ext.canResolveIntent
import it.jalvatia.android.utils.intent.DeepLinkLauncher
import it.jalvatia.android.utils.intent.IntentHelper
import kotlinx.coroutines.launch

class PushSettingsActivity : BaseActivity2() {

    companion object {
        /**
         * Intent extra key. When it is true and notifications become enabled, the screen goes home
         * and finishes instead of staying open.
         */
        const val NOTIFICATION_SETTINGS_EXTRA_EXTERNAL = "NotificationSettingsActivity.extraExternal"
    }

    /**
     * Starts false, so adapter updates do not scroll to the top until the list has been scrolled
     * at least once.
     */
    private var isAtTop = false
    /**
     * Assigned in onCreate, before buildDeleteDialog can pass it to the dialog.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var binding: PushSettingsBinding

    private val recyclerView: RecyclerView by lazy { binding.recyclerView }
    /**
     * Read lazily from the launching intent. It is false when the extra is absent.
     */
    private val externalLaunch: Boolean by lazy {
        intent.getBooleanExtra(NOTIFICATION_SETTINGS_EXTRA_EXTERNAL, false)
    }
    /**
     * The factory receives this screen's identifier. The same view model is also returned as the
     * tracker by createTracker.
     */
    private val viewModel: PushSettingsViewModel by viewModels {
        HighlightViewModelFactory(this, PushSettingsScreenIdentifier)
    }
    private lateinit var notificationSettingsAdapter: PushSettingsAdapter

    private val notificationSettingsListener = object : PushSettingsAdapter.PushSettingsListener {
        override fun onClickCategoryNotification(category: Category, isEnabled: Boolean) {
            // Runs in lifecycleScope, so the category update is cancelled if the activity is
            // destroyed first.
            lifecycleScope.launch {
                try {
                    PushSettingsRepository.updateCategory(category, isEnabled)
                } catch (e: Exception) {
                }
            }
        }

        override fun onDeleteRequested() {
            buildDeleteDialog()
        }

        override fun onPushTypeChanged(type: PushType, isEnabled: Boolean) {
            viewModel.onPushTypeChanged(type, isEnabled)
        }
    }

    override fun onNotificationsEnabledChanged(enabled: Boolean) {
        // Gives the view model the adapter's current state before acting on the change. With an
        // external launch and notifications enabled, super is skipped and the activity navigates
        // home and finishes.
        viewModel.setAdapterState(notificationSettingsAdapter.adapterState)
        if (enabled && externalLaunch) {
            IntentHelper.goToHome(this@PushSettingsActivity)
            finishActivity(false)
        } else {
            super.onNotificationsEnabledChanged(enabled)
        }
    }

    override fun createTracker(): SfTracker = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PushSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Registration happens during onCreate, which the Activity Result API requires before the
        // activity is started.
        activityResultLauncher = registerResultLauncher()
        setHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Runs only on first creation. After recreation, the retained view model keeps the state
        // it already has.
        initViewModelIfNew(savedInstanceState)
        setupToolbar()
        // Must run before the observers and getBitmaskWithResources, because they use the lateinit
        // notificationSettingsAdapter that is created here.
        setupRecyclerView()
        observeBitmask()
        observerDialogNotificationsDisabled()
        observerSwitchNotificationsPreferredRetailer()
        observeCountNotificationSettings()
        getBitmaskWithResources()
        viewModel.load()
    }

    override fun onResume() {
        super.onResume()
        // Notifications count as enabled only if the shopping-alert push intent resolves. This is
        // rechecked on every resume because system settings may have changed while the screen was
        // in the background.
        viewModel.updateNotificationsEnabled {
            canResolveIntent(
                this,
                PushLauncher.intentFor(PushKind.SHOPPING_ALERT)
            )
        }
    }

    private fun registerResultLauncher(): ActivityResultLauncher<Intent> {
        // Only RESULT_OK triggers onSettingsReturned. Cancelled or other results are ignored.
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.onSettingsReturned()
            }
        }
    }

    private fun buildDeleteDialog() {
        // Shown through activityResultLauncher, so the dialog's outcome comes back to the callback
        // built in registerResultLauncher.
        FeatureDiscoveryDialog(
            R.drawable.artwork_notification_cancel,
            R.string.push_delete_positive_button,
            R.string.push_delete_negative_button,
            message = getString(R.string.push_delete_dialog_message),
            identifier = PushDeleteDialogIdentifier
        ).show(this, activityResultLauncher)
    }

    private fun openNotificationSettings(view: View) {
        // Opens the push deep link built from the shopping-alert intent. It is used as the
        // positive action of the notifications-disabled dialog.
        DeepLinkLauncher.open(
            this,
            IntentHelper.fromPush(this, PushLauncher.intentFor(PushKind.SHOPPING_ALERT)),
            null
        )
    }

    private fun getBitmaskWithResources() {
        lifecycleScope.launch {
            // The call returns a bitmask and an item list together. The bitmask is written to the
            // repository only when the resources state is enabled, and the list is copied into a
            // mutable list before it is submitted.
            val (bitmask, newState) = viewModel.loadNotificationSettingsWithCount()
            if (viewModel.bitmaskResourcesState().enabled) PushSettingsRepository.syncBitmask(bitmask)
            notificationSettingsAdapter.submitList(newState.toMutableList())
        }
    }

    private fun setupRecyclerView() {
        notificationSettingsAdapter = PushSettingsAdapter(notificationSettingsListener)
        recyclerView.setItemViewCacheSize(
            recyclerView.resources.getInteger(
                R.integer.gridview_cache_small_size
            )
        )
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = notificationSettingsAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // An offset of up to 190 counts as near the top: for example, 150 sets isAtTop to true
            // and 200 sets it to false.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Remembers whether the list is still close to its top
                isAtTop = recyclerView.computeVerticalScrollOffset() <= 190
            }
        })
        
        (this.getDrawable(R.drawable.list_separator))?.let { drawable ->
            recyclerView.addItemDecoration(SeparatorDecoration(drawable))
        }
    }

    private fun observeBitmask() {
        lifecycleScope.launch {
            // Each bitmask emission is forwarded to the view model. Collection lasts until the
            // activity is destroyed because it is not tied to STARTED.
            PushSettingsRepository.bitmaskFlow().collect {
                viewModel.onBitmaskChanged(it)
            }
        }
    }

    private fun observeCountNotificationSettings() {
        lifecycleScope.launch(mainDispatcher()) {
            // Collection stops below STARTED and restarts when the screen becomes visible again.
            // After each update the list jumps to position 0 only if the user was near the top.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.adapterUpdates.collect { newState ->
                    notificationSettingsAdapter.updateWith(newState) {
                        if (isAtTop) {
                            recyclerView.scrollToPosition(0)
                        }
                    }
                }
            }
        }
    }

    private fun observerDialogNotificationsDisabled() {
        lifecycleScope.launch {
            // Each emission shows a new dialog. Its positive button opens the notification
            // settings.
            viewModel.dialogNotificationsDisabled().collect {
                buildShowLocalInfoDialog(
                    context = this@PushSettingsActivity,
                    message = getString(R.string.preferred_retailer_dialog_notification_disabled_by_system_message),
                    positiveText = getString(R.string.preferred_retailer_dialog_notification_disabled_by_system_positive_action),
                    negativeText = getString(R.string.preferred_retailer_dialog_notification_disabled_by_system_negative_action),
                    positiveListener = { openNotificationSettings(it) }
                ).show()
            }
        }
    }

    private fun observerSwitchNotificationsPreferredRetailer() {
        lifecycleScope.launch {
            viewModel.preferredRetailerSwitch().collect {
                // Passes each emitted value to the adapter as PushTypeMemoSettings.
                notificationSettingsAdapter.setPushTypeMemo(it as PushTypeMemoSettings)
            }
        }
    }

    private fun initViewModelIfNew(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            viewModel.initialize()
        }
    }

    private fun setupToolbar() {
        // The title is set only if the layout contains a toolbar with this id.
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setTitle(R.string.push_settings_title_toolbar)
        }
    }
}
