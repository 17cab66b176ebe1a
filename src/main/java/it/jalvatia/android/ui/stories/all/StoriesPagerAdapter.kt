/*
 * Shows story groups in a ViewPager2. The adapter makes one StoryGroupFragment per group and
 * passes only its position, and each page looks its group up in the activity-scoped
 * AllStoriesViewModel. Within a page, taps on the TouchView step through the group's stories. A
 * tap on the last story asks the view model to move past this group.
 */
package it.jalvatia.android.ui.stories.all

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.addon.contract.model.storyGroup.StoryGroup
import it.jalvatia.android.ui.stories.TouchView

/** One page per story group. */
class StoriesPagerAdapter(
    activity: FragmentActivity,
    private val storyGroupDataList: List<StoryGroup>,
    private val sourceTracker: ExitMethod
) : FragmentStateAdapter(activity) {

    override fun getItemCount() = storyGroupDataList.size

    /**
     * Only the position goes into the arguments and the page reads the group back from the view
     * model's content list, so that list must match storyGroupDataList in size and order.
     */
    override fun createFragment(position: Int): Fragment = StoryGroupFragment.newInstance(position)
}

/**
 * A retailer's stories, one at a time: a tap shows the next one, and after the last the next
 * group (or, after the last group, the screen closes).
 */
class StoryGroupFragment : Fragment(), TouchView.GestureCallback {

    /**
     * Scoped to the activity, so every page and the activity share one instance and its content
     * state.
     */
    private val viewModel: AllStoriesViewModel by activityViewModels { DCApplication.getInstance().viewModelFactory }
    private val position by lazy { requireArguments().getInt(ARG_POSITION) }
    /**
     * Index of the story on screen, starting at 0; it is not written to the saved instance state.
     */
    private var current = 0
    private lateinit var group: StoryGroup

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_story_group, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the Content state carries groups. In any other state the page stays as inflated and
        // no gesture listener is set, so taps reach nothing.
        val content = viewModel.getContentStateFlow().value as? AllStoriesViewModel.ContentState.Content ?: return
        group = content.listOfStoryGroup[position]
        view.findViewById<TouchView>(R.id.story_touch).gestureListener = this
        show()
    }

    private fun show() {
        // With no view attached there is nothing to draw into, so the call does nothing.
        val view = view ?: return
        val story = group.stories[current]
        view.findViewById<TextView>(R.id.story_retailer).text = group.retailer.name
        // Progress text example: with 3 stories and current 1, it gets the story's title, 2 and 3.
        view.findViewById<TextView>(R.id.story_progress).text =
            getString(R.string.stories_progress, story.title, current + 1, group.stories.size)
        // Glide is bound to this fragment's lifecycle, so the load is dropped when the fragment
        // goes away.
        Glide.with(this).load(story.imageUrl).into(view.findViewById<ImageView>(R.id.story_image))
    }

    override fun onPress() = Unit

    override fun onTouchEnd() = Unit

    /**
     * Advances while a next story exists. With 3 stories, taps move current from 0 to 1 to 2, and
     * the tap on index 2 hands this page's position to the view model instead.
     */
    override fun onTap() {
        if (current + 1 < group.stories.size) {
            current++
            show()
        } else {
            viewModel.goToNextStoryGroup(position)
        }
    }

    companion object {
        private const val ARG_POSITION = "position"

        fun newInstance(position: Int) = StoryGroupFragment().apply { arguments = bundleOf(ARG_POSITION to position) }
    }
}
