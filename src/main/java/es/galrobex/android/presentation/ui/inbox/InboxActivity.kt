/*
 * Shows the user's inbox messages in a swipeable list and reloads them from InboxViewModel on
 * every resume and on pull-to-refresh. Each list the LiveData emits replaces mInboxEntries, and a
 * new InboxAdapter is built around it, with the empty view shown or hidden. Tapping an entry marks
 * it read, then either hands a tab index back to the caller and closes, or opens a brochure viewer
 * or SearchActivity. Swipes ask the view model to remove an entry or mark it read, and onChildDraw
 * paints the coloured background behind the moving row.
 */
package es.galrobex.android.presentation.ui.inbox

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.galrobex.android.R
import es.galrobex.android.data.helper.BrochureHelper
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.InboxEntityResponseDTO
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.ui.base.BaseModalActivity
import es.galrobex.android.presentation.ui.inbox.InboxAdapter.Companion.INBOX_ACTIONS
import es.galrobex.android.presentation.ui.search.SearchActivity
import es.galrobex.android.presentation.utils.DividerItemDecoration

import kotlinx.android.synthetic.main.activity_inbox.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class InboxActivity : BaseModalActivity(), InboxAdapter.OnClick {

    private val inboxViewModel: InboxViewModel by viewModel()

    /**
     * Latest list received from the observer; the adapter and the swipe callback both index into
     * this same list by adapter position.
     */
    private var mInboxEntries: ArrayList<InboxEntityResponseDTO>? = null
    private var mAdapter: InboxAdapter? = null

    /**
     * A tab index comes from INBOX_ACTIONS only when campaignTaskId is non-empty and the action is
     * a key; an entry whose action is in the map but has an empty campaignTaskId still yields -1,
     * which onItemClick reads as "handle here".
     */
    private fun getActionTab(entry: InboxEntityResponseDTO): Int {
        val action = entry.action
        return if (!TextUtils.isEmpty(entry.campaignTaskId)
                && INBOX_ACTIONS.containsKey(action)) {
            INBOX_ACTIONS[action]!!
        } else {
            -1
        }
    }

    private fun getInboxMessages() {
        inboxViewModel.getInboxMessages()
    }

    /**
     * Wraps the current mInboxEntries reference in a new adapter; the RecyclerView keeps the old
     * one until listInbox.adapter is reassigned.
     */
    private fun instantiateAdapter() {
        mAdapter = InboxAdapter(mInboxEntries, this)
    }

    private fun setRecyclerView() {
        listInbox?.addItemDecoration(DividerItemDecoration(applicationContext, LinearLayoutManager.VERTICAL))
        listInbox?.layoutManager = LinearLayoutManager(applicationContext)
        instantiateAdapter()
        listInbox?.adapter = mAdapter
        // The touch helper is a property initialised at construction, so it already exists here
        // even though it is declared further down.
        swipeToDismissTouchHelper.attachToRecyclerView(listInbox)
    }

    private fun setRefreshLayout() {
        inbox_swipe_refresh?.setColorSchemeResources(
                es.galrobex.android.R.color.loading)
        // Runs the same fetch as onResume; the observer clears the spinner once data arrives.
        inbox_swipe_refresh?.setOnRefreshListener { getInboxMessages() }
    }

    private fun setToolbar() {
        toolbar.title = getString(R.string.menu_item_inbox)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
            actionBar.setHomeAsUpIndicator(es.galrobex.android.R.drawable.ico_close_white)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupAdapterData() {
        instantiateAdapter()
        listInbox?.adapter = mAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox)
        setRecyclerView()
        setToolbar()
        setRefreshLayout()

        // Every emission hides the loading view and stops the refresh spinner first; a null list
        // leaves the adapter and empty view as they were, while any non-null list, even an empty
        // one, gets a rebuilt adapter.
        observe(this, inboxViewModel.inboxMessagesLiveData) {
            loading_view?.visibility = View.GONE
            mInboxEntries = it
            inbox_swipe_refresh?.setRefreshing(false)
            if (mInboxEntries != null) {
                if (mInboxEntries!!.isEmpty()) {
                    // Show empty screen
                    empty_view_container?.visibility = View.VISIBLE
                    setupAdapterData()
                } else {
                    // Restart adapter and show list
                    empty_view_container?.visibility = View.GONE
                    setupAdapterData()
                }
            }
        }
    }

    override fun onItemClick(entry: InboxEntityResponseDTO) {
        // Only unread entries are reported as read, so re-tapping a read entry sends nothing.
        if (!entry.read) inboxViewModel.trackReadEntry(entry.id!!)
        val tab = getActionTab(entry)
        // A tab is passed back as the "selected_tab" extra with RESULT_OK, and the back press then
        // closes this activity.
        if (tab != -1) {
            val intent = Intent()
            intent.putExtra("selected_tab", tab)
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        } else {
            when (entry.action) {
                "OPEN_BROCHURE" -> {
                    val brochureId = entry.brochureId
                    if (!TextUtils.isEmpty(brochureId)) {
                        val previewUrl = entry.image
                        var page = entry.page
                        // Pages below 1 are clamped, so 0 or -3 opens page 1.
                        if (page < 1) page = 1
                        val viewerBuilder = BrochureHelper.initViewer(brochureId, Brochure.Source.INBOX)
                                .setPage(page)
                        // The preview is set only for a non-null, non-empty image URL; otherwise
                        // the viewer is built without one.
                        if (previewUrl != null && previewUrl.isNotEmpty()) {
                            viewerBuilder.setPreviewUrl(previewUrl)
                        }
                        viewerBuilder.view(this)
                    }
                }
                "SEARCH" -> {
                    // The search string is passed as the intent's data URI. Actions other than
                    // these two, when no tab matched, do nothing beyond the read tracking above.
                    val searchIntent = Intent(this, SearchActivity::class.java)
                    searchIntent.action = Intent.ACTION_VIEW
                    searchIntent.data = Uri.parse(entry.searchString)
                    startActivity(searchIntent)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This also performs the first load, because onResume follows onCreate.
        getInboxMessages()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Rows can be swiped left or right but not dragged, since onMove always returns false.
     */
    private val swipeToDismissTouchHelper = ItemTouchHelper(
            object : ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
                override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                    return false
                }

                // Left swipe removes the entry; right swipe marks an unread entry as read or removes a read one
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The bounds check skips positions such as -1 (no position) or ones past the
                    // list end. The list itself is not changed here; only the view model is told.
                    if ((viewHolder.adapterPosition >= 0) && (viewHolder.adapterPosition < mInboxEntries!!.size)) {
                        when (direction) {
                            ItemTouchHelper.LEFT -> {
                                inboxViewModel.trackRemoveEntry(mInboxEntries!![viewHolder.adapterPosition].id!!)
                            }
                            ItemTouchHelper.RIGHT -> if (mAdapter!!.isMessageRead(viewHolder.adapterPosition)) {

                                inboxViewModel.trackRemoveEntry(mInboxEntries!![viewHolder.adapterPosition].id!!)
                            } else {

                                inboxViewModel.trackReadEntry(mInboxEntries!![viewHolder.adapterPosition].id!!)
                            }
                        }
                    }
                }

                // Draws the coloured background and action icon behind a swiped item
                override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                    // Painting happens only while swiping. A right swipe (dX > 0) shows red with
                    // the delete icon on a read row and the accent colour with the read icon on an
                    // unread row, matching onSwiped. A left swipe always shows red with the delete
                    // icon.
                    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                        val itemView = viewHolder.itemView
                        val height = itemView.bottom.toFloat() - itemView.top.toFloat()
                        val icon = R.drawable.ico_alerts_delete
                        var color = R.color.red
                        if (dX > 0) {
                            val readColor = if (mAdapter!!.isMessageRead(viewHolder.adapterPosition)) R.color.red else R.color.accent
                            val readIcon = if (mAdapter!!.isMessageRead(viewHolder.adapterPosition)) icon else R.drawable.ico_alerts_read
                            val p = Paint()
                            p.color = ContextCompat.getColor(applicationContext, readColor)
                            c.drawRect(RectF(itemView.left.toFloat(), itemView.top.toFloat(), dX, itemView.bottom.toFloat()), p)
                            val iconDimens = BitmapFactory.decodeResource(resources, readIcon)
                            // The icon starts one icon-width in from the left edge and is centred
                            // vertically: for a 120px row and a 48px icon, it sits 36px from the
                            // top and 36px from the bottom.
                            c.drawBitmap(iconDimens, null, RectF(itemView.left.toFloat() + iconDimens.width, itemView.top.toFloat() + (height - iconDimens.height) / 2, itemView.left.toFloat() + 2 * iconDimens.width, itemView.bottom.toFloat() - (height - iconDimens.height) / 2), p)
                        } else {
                            val p = Paint()
                            p.color = ContextCompat.getColor(applicationContext, color)
                            // dX is negative here, so the rectangle runs from the right edge
                            // inward by the swipe distance.
                            c.drawRect(RectF(itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat()), p)
                            val iconDimens = BitmapFactory.decodeResource(resources, icon)
                            // Mirrors the right-swipe layout: the icon spans from two icon-widths
                            // to one icon-width inside the right edge.
                            c.drawBitmap(iconDimens, null, RectF(itemView.right.toFloat() - 2 * iconDimens.width, itemView.top.toFloat() + (height - iconDimens.height) / 2, itemView.right.toFloat() - iconDimens.width, itemView.bottom.toFloat() - (height - iconDimens.height) / 2), p)
                        }
                    }
                    // The super call offsets the row itself by dX after the background is drawn,
                    // so only the uncovered strip of colour and icon stays visible.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                }
            })
}
