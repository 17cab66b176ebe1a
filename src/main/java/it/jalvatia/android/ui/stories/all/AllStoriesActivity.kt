/*
 * Shows story groups in a ViewPager2 built from intent extras. Those extras are a category, a
 * story group id and an exit-method source. onCreate starts two collectors on the view model's
 * flows and then asks it to load stories. Content states drive the loading view and the pager, and
 * actions move the pager or close the screen. Pager scroll and selection changes, along with
 * volume key presses, are reported back to the view model, so the view model sees both loaded data
 * and user input.
 */
package it.jalvatia.android.ui.stories.all

import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers

import androidx.lifecycle.ViewModelProvider
import it.jalvatia.android.DCApplication
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.databinding.ActivityAllStoriesBinding
import it.jalvatia.android.ui.stories.all.AllStoriesViewModel.ViewModelAction
import it.jalvatia.android.ui.stories.all.AllStoriesViewModel.ContentState
import it.jalvatia.android.ui.stories.all.AllStoriesViewModel.PagerStatus
import it.jalvatia.android.utils.ext.hide
import it.jalvatia.android.utils.ext.show

import kotlinx.coroutines.launch

class AllStoriesActivity : AppCompatActivity() {

    companion object

    private lateinit var binding: ActivityAllStoriesBinding

    private val category: Category? by lazy {
        getCategoryExtra()
    }

    private val storyGroupId: String? by lazy {
        getStoryGroupIdExtra()
    }

    /**
     * Falls back to the session default when the extra is missing or of another type. It is read
     * only when the pager adapter is built.
     */
    private val sourceTracker: ExitMethod by lazy {
        getSourceExtra()
    }

    private val viewModel by viewModels<AllStoriesViewModel>()

    private val viewPager by lazy { binding.viewPager }

    private val loadingView by lazy { binding.loadingView }

    /**
     * Nullable cast, so a missing service leads to a reported volume of 0f rather than a crash.
     */
    private val audioManager by lazy { getSystemService(AUDIO_SERVICE) as AudioManager? }

    private fun closeActivity() = finish()

    /**
     * Makes viewModels() build AllStoriesViewModel through the application's shared factory.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory = DCApplication.getInstance().viewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAllStoriesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        // Both collectors are launched before loadStories is called.
        handleAction()
        handleStatusView()
        // Without a category there are no stories to load. The story group id may be null.
        viewModel.loadStories(category, storyGroupId)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Reports the current music-stream volume, then returns super's result so the key keeps
        // its normal handling.
        if (keyCode in listOf(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN)) {
            viewModel.changeVolume(audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)?.toFloat() ?: 0f)
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun handleAction() {
        lifecycleScope.launch {
            viewModel.getActionsFlow().collect { action ->
                when (action) {
                    is ViewModelAction.ChangeStoryGroup -> viewPager.currentItem = action.position
                    ViewModelAction.CloseAction -> closeActivity()
                    is ViewModelAction.ChangeVolume -> Unit
                }
            }
        }
    }

    private fun hideLoadingView() {
        loadingView.hide()
    }

    private fun showLoadingView() {
        loadingView.show()
    }

    private fun handleStatusView() {
        lifecycleScope.launch {
            viewModel.getContentStateFlow().collect { state ->
                when (state) {
                    is ContentState.Content -> {
                        // Each Content emission installs a fresh adapter and a new page callback.
                        viewPager.setupPager(state)
                        hideLoadingView()
                    }
                    ContentState.Loading -> {
                        showLoadingView()
                    }
                    ContentState.Error -> {
                        closeActivity()
                    }
                }
            }
        }
    }

    private fun ViewPager2.setupPager(state: ContentState.Content) {
        adapter = StoriesPagerAdapter(
            activity = this@AllStoriesActivity,
            storyGroupDataList = state.listOfStoryGroup,
            sourceTracker = sourceTracker
        )

        // Dragging reports nothing. Idle and settling are both reported as SETTLING_OR_IDLE, and
        // every selection as PAGE_SELECTED.
        this.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if(state == ViewPager2.SCROLL_STATE_IDLE || state == ViewPager2.SCROLL_STATE_SETTLING) {
                    viewModel.updateStatusViewPager(PagerStatus.SETTLING_OR_IDLE)
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.updateStatusViewPager(PagerStatus.PAGE_SELECTED)
            }
        })
        // Jumps without animation to the group to open. The callback is registered first, so this
        // jump is reported when it changes the page.
        setCurrentItem(state.storyGroupPositionToOpen, false)
    }

    private fun getSourceExtra(): ExitMethod =
        intent.run {
            // On API 33 and up the typed getter is used. Older versions use the untyped getter
            // with a safe cast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializableExtra(
                    ".SourceExtra",
                    ExitMethod::class.java
                )
            } else {
                getSerializableExtra(".SourceExtra") as? ExitMethod
            } ?: SessionIdentifiers.defaultExitMethod
        }

    private fun getStoryGroupIdExtra(): String? =
        intent.getStringExtra(".StoryGroupIdExtra")

    private fun getCategoryExtra(): Category? =
        intent.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelableExtra(
                    ".CategoryExtra",
                    Category::class.java
                )
            } else {
                // Yields null when the extra is absent or is not a Category, and loadStories then
                // gets null.
                getParcelableExtra<Parcelable>(".CategoryExtra") as? Category
            }
        }
}
