package es.galrobex.android.presentation.ui.favourites_list

import android.view.ContextMenu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import es.galrobex.android.R
import es.galrobex.android.domain.entities.FavouriteEntity

/**
 * One favourite in the favourites list (layout row_favourite): logo, name, locality, number of
 * offers and, as a badge, the unread ones. A tap is passed to the listener with the position; a
 * long press opens the context menu whose items carry the position as their group id, which
 * FavouritesFragment.onContextItemSelected reads.
 */
class FavouritesViewHolder(view: View, private val listener: OnItemClickListener?) :
    RecyclerView.ViewHolder(view), View.OnClickListener, View.OnCreateContextMenuListener {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private val logoView: ImageView? = view.findViewById(R.id.logo)
    private val nameView: TextView? = view.findViewById(R.id.name)
    private val locationView: TextView? = view.findViewById(R.id.location)
    private val offersNumberView: TextView? = view.findViewById(R.id.offers_number)
    private val offersUnreadView: TextView? = view.findViewById(R.id.offers_read)

    private var hasUnread = false

    init {
        view.setOnClickListener(this)
        view.setOnCreateContextMenuListener(this)
    }

    fun bindViewHolder(entity: FavouriteEntity) {
        nameView?.text = entity.name
        locationView?.text = entity.locality
        locationView?.visibility = if (entity.locality.isEmpty()) View.GONE else View.VISIBLE
        offersNumberView?.text = entity.count.toString()
        hasUnread = entity.countUnread > 0
        offersUnreadView?.text = entity.countUnread.toString()
        offersUnreadView?.visibility = if (hasUnread) View.VISIBLE else View.GONE

        logoView?.let { logo ->
            Picasso.get().cancelRequest(logo)
            logo.setImageDrawable(null)
            val logoUrl = entity.logoUrl
            if (!logoUrl.isNullOrEmpty()) {
                Picasso.get().load(logoUrl).into(logo)
            }
        }
    }

    override fun onClick(v: View) {
        val position = adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            listener?.onItemClick(position)
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        val position = adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        nameView?.text?.let { menu.setHeaderTitle(it) }
        if (hasUnread) {
            menu.add(position, R.id.menu_mark_ticker_as_read, 0, R.string.favourite_mark_as_read)
        }
        menu.add(position, R.id.menu_ticker_delete, 1, R.string.remove_favorite)
    }
}
