/*
 * Runs the choose-retailers splash step on the shared step layout. Step ONE lists retailers as
 * checkboxes under a search field, and step TWO is about the push permission. The screen view
 * model sets a Compose navigation state, which this fragment turns into the permission request,
 * the final sync, or the splash view model's onRetailersChosen. The search view model supplies the
 * retailers, and each state it emits redraws the list. All collections run in the view lifecycle's
 * scope, so they stop with the view.
 */
package it.jalvatia.android.ui.splashsequantial.chooseretailers.ui.choose

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshotFlow
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.melretec.sftracker.dvc.SfTrackerHolder
import es.galrobex.android.R
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersRepository
import it.jalvatia.android.ui.search.engine.source.RetailerSearchSource
import it.jalvatia.android.ui.splashsequantial.SplashStepFragment
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.repository.AskPermissionRepository
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.repository.RetailerLogoProvider
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.usecase.AskPermissionNotificationUseCase
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.usecase.GetDefaultRetailersUseCase
import it.jalvatia.android.ui.splashsequantial.chooseretailers.ui.choose.OnboardingPreferredRetailerScreenViewModel.NavigationAction
import it.jalvatia.android.ui.splashsequantial.chooseretailers.ui.search.OnBoardingSearchRetailersScreenViewModel
import it.jalvatia.android.ui.splashsequantial.chooseretailers.ui.search.OnBoardingSearchState
import it.jalvatia.android.utils.remoteconfig.ShowOnboardingRetailersRemoteConfigData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Step ONE: the user picks preferred retailers (the popular ones, or a search); step TWO: the
 * push permission. Continue/close go through OnboardingPreferredRetailerScreenViewModel, whose
 * navigation state says what comes next.
 */
class ChooseRetailersFragment : SplashStepFragment() {

    /**
     * One factory serves both view models, picked by the requested class. Any class other than the
     * screen view model gets the search view model. Each create call builds its own permission
     * repository and logo provider.
     */
    private val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val askPermission = AskPermissionRepository()
            val logos = RetailerLogoProvider()
            return when (modelClass) {
                OnboardingPreferredRetailerScreenViewModel::class.java -> OnboardingPreferredRetailerScreenViewModel(
                    AskPermissionNotificationUseCase(requireContext().applicationContext, askPermission), askPermission,
                    PreferredRetailersRepository, ShowOnboardingRetailersRemoteConfigData(), SfTrackerHolder.getTracker()
                )
                else -> OnBoardingSearchRetailersScreenViewModel(
                    GetDefaultRetailersUseCase(logos), PreferredRetailersRepository, PreferredRetailersRepository,
                    RetailerSearchSource(), PreferredRetailersRepository, logos, Dispatchers.IO
                )
            } as T
        }
    }
    private val screenViewModel: OnboardingPreferredRetailerScreenViewModel by viewModels { factory }
    private val searchViewModel: OnBoardingSearchRetailersScreenViewModel by viewModels { factory }

    /**
     * Registered at field initialization, before the fragment is created, as the Activity Result
     * API requires. Granted or not, the answer goes to the screen view model, and then the
     * preferred retailers are synced.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        screenViewModel.onPushPermissionResult(granted)
        screenViewModel.syncPreferredRetailer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        primary.setText(R.string.splash_continue)
        primary.setOnClickListener { screenViewModel.onContinueClicked() }
        secondary.visibility = View.VISIBLE
        secondary.setText(R.string.splash_skip)
        secondary.setOnClickListener { screenViewModel.onCloseClicked() }
        // Each text change sends the whole current text as a new search.
        search.doAfterTextChanged { searchViewModel.onSearchUpdate(it.toString()) }

        // The navigation state is Compose state: snapshotFlow sees its changes once they are applied.
        // The view model (and so its state) is created before the flow's first snapshot.
        val screen = screenViewModel
        // Writes to Compose state outside composition are not announced on their own. This
        // observer sends apply notifications on every global write so that snapshotFlow sees the
        // change. It is disposed when the collecting coroutine ends.
        val writes = Snapshot.registerGlobalWriteObserver { Snapshot.sendApplyNotifications() }
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // snapshotFlow emits the current value first and then only values that differ from
                // the last one, so setting the same action again emits nothing.
                snapshotFlow { screen.getNavigationState() }.collect { navigate(it) }
            } finally {
                writes.dispose()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            screenViewModel.stepFlow.collect { step ->
                val choosing = step == OnboardingPreferredRetailerScreenViewModel.Step.ONE
                // One layout serves both steps, and step TWO hides the search field and the list.
                title.setText(if (choosing) R.string.splash_retailers_title else R.string.splash_push_title)
                message.setText(if (choosing) R.string.splash_retailers_message else R.string.splash_push_message)
                search.visibility = if (choosing) View.VISIBLE else View.GONE
                list.visibility = search.visibility
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            screenViewModel.loadingFlow.collect { progress.visibility = if (it) View.VISIBLE else View.GONE }
        }
        viewLifecycleOwner.lifecycleScope.launch { searchViewModel.state.collect { render(it) } }
        searchViewModel.fetchRetailersList()
    }

    private fun navigate(action: NavigationAction) {
        when (action) {
            NavigationAction.ASK_PERMISSION -> {
                // Progress shows before the system permission dialog opens.
                screenViewModel.startLoading()
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            NavigationAction.COMPLETE -> {
                // With no permission to ask, the sync runs at once, the same call the permission
                // callback makes after an answer.
                screenViewModel.startLoading()
                screenViewModel.syncPreferredRetailer()
            }
            // Hands over to the splash sequence, which stores this step as done and moves on.
            NavigationAction.NAVIGATE_TO_NEXT_STEP -> splashViewModel.onRetailersChosen()
            NavigationAction.NOTHING -> {}
        }
    }

    private fun render(state: OnBoardingSearchState) {
        // Every state clears the list first, so Empty, Error and Initial leave it empty.
        list.removeAllViews()
        when (state) {
            is OnBoardingSearchState.Results -> {
                // While results are shown, the message line holds the state's label instead of the
                // step text.
                message.setText(state.label)
                state.retailers.forEach { retailer ->
                    list.addView(CheckBox(requireContext()).apply {
                        text = retailer.name
                        isChecked = retailer.isPreferred
                        setOnClickListener { searchViewModel.onRetailerTap(retailer) }
                    })
                }
            }
            is OnBoardingSearchState.Empty -> message.setText(state.emptyState.titleRes)
            is OnBoardingSearchState.Error -> message.setText(R.string.search_retailers_empty_state_no_results_message)
            OnBoardingSearchState.Initial -> {}
        }
    }

    companion object {
        fun newInstance() = ChooseRetailersFragment()
    }
}
