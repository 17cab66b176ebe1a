/*
 * Feeds a RecyclerView from a nullable list of inbox DTOs, inflating inbox_item rows into
 * InboxViewHolder and handing each entity to its bindView. setNewData swaps in a whole new list
 * and redraws every row. Bind and click both read the holder's current adapterPosition and check
 * it against the list before indexing. Item clicks go back to the optional OnClick listener.
 */
package es.galrobex.android.presentation.ui.inbox

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import es.galrobex.android.R
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent
import es.galrobex.android.domain.entities.InboxEntityResponseDTO
import es.galrobex.android.domain.entities.InboxEntry

/**
 * Adapter that handles the data of the inbox recyclerview
 */
class InboxAdapter(private var inboxData: ArrayList<InboxEntityResponseDTO>? = null, private val listener: InboxAdapter.OnClick? = null) : RecyclerView.Adapter<InboxViewHolder>() {

    interface InboxData {
        fun getCount(): Int
        fun getInboxEntry(position: Int): InboxEntry
        fun getIsRead(position: Int): Boolean
        fun getTitle(position: Int): String
        fun getImageUrl(position: Int): String?
        fun getEntryId(position: Int): String
        fun getSentDateString(position: Int): String
        fun getBrochureId(position: Int): String
        fun getBrochurePage(position: Int): Int
        fun getCampaignId(position: Int): String
        fun getAction(position: Int): String?
        fun getSearchString(position: Int): String
        fun getUnreadInbox(): Int
        fun removeEntryAt(position: Int)
        fun getIconUrl(position: Int): String
    }

    interface OnClick{
        fun onItemClick(entry: InboxEntityResponseDTO)
    }

    //Adapter methods
    override fun getItemCount(): Int {
        // A null list gives zero rows.
        return inboxData?.size ?: 0
    }

    fun isMessageRead(position: Int): Boolean{
        // Gives false instead of throwing for a null list or an out-of-range index; for example,
        // position 5 on a 5-element list returns false.
        return inboxData != null && position < inboxData!!.size && position >= 0 && inboxData!![position].read
    }

    override fun onBindViewHolder(holder: InboxViewHolder, position: Int) {
        // Uses holder.adapterPosition rather than the position argument. A row whose index falls
        // outside 0 until size, such as -1, is left unbound.
        inboxData?.let { data ->
            if(holder.adapterPosition < data.count()
                    && holder.adapterPosition >= 0){
                val entity = data[holder.adapterPosition]
                holder.bindView(entity)
                holder.setClickListener{
                    // Checked again at click time because the row may have moved since binding.
                    // Indexing uses the list captured when the row was bound.
                    if(holder.adapterPosition < data.size && holder.adapterPosition >= 0){
                        listener?.onItemClick(data[holder.adapterPosition])
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.inbox_item, parent, false)
        return InboxViewHolder(view)
    }

    fun setNewData(data: ArrayList<InboxEntityResponseDTO>) {
        // The caller's list is stored by reference.
        this.inboxData = data
        try{
            this.notifyDataSetChanged()
        }catch(ex: java.lang.Exception){
            // A failed refresh is reported as an analytics error event instead of crashing, and
            // the new list stays assigned.
            GoogleAnalyticsEvent("error", "TRY_CATCH").apply {
                this.setLabel("notifyDataSetChanged() - setNewData() - InboxAdapter")
                this.track()
            }
        }
    }

    companion object{
        private val TAG = InboxAdapter::class.java.simpleName
        const val NO_TAB_CODE = -1
        //Actions
        const val ACTION_BROCHURE_VIEW = "OPEN_BROCHURE"
        const val ACTION_SEARCH = "SEARCH"
        private const val ACTION_MAIN_PAGE = "MAIN_PAGE"
        private const val ACTION_FILTER_VIEW = "FILTER_VIEW"
        private const val ACTION_SIDEBAR = "SIDEBAR"
        private const val ACTION_RATE = "RATE"
        private const val ACTION_SHARE = "SHARE"
        private const val ACTION_ALERTS = "ALERTS"
        private const val ACTION_MY_LIST = "MY_LIST"
        private const val ACTION_CONFIG = "CONFIG"

        /**
         * Maps action names to numeric codes that skip 1, 6 and 8. The two public actions are not
         * keys, so looking them up gives null.
         */
        val INBOX_ACTIONS: HashMap<String, Int> = hashMapOf(
            ACTION_MAIN_PAGE to 0,
            ACTION_FILTER_VIEW to 2,
            ACTION_SIDEBAR to 3,
            ACTION_RATE to 4,
            ACTION_SHARE to 5,
            ACTION_ALERTS to 7,
            ACTION_MY_LIST to 9,
            ACTION_CONFIG to 10
        )
    }
}
