/*
 * Lists the user's shopping lists, and each row can be opened, deleted or shared. Opening
 * navigates by list id, and sharing is handed to ShoppingListListener. Deleting asks for
 * confirmation in a dialog, then removes the row from the in-memory list at once and deletes the
 * matching ListEntity from Realm asynchronously. When the last list is gone, the listener's
 * onListCleared is called.
 */
package es.galrobex.android.presentation.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import es.galrobex.android.R
import es.galrobex.android.data.persistence.db.realm.ListEntity
import es.galrobex.android.domain.entities.ShoppingListEntity
import es.galrobex.android.presentation.listener.ShoppingListListener
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.my_lists.ShoppingListViewHolder

import io.realm.Realm

/**
 * deleteList modifies the caller's ArrayList in place.
 */
class ShoppingListAdapter(
    private val mListener: ShoppingListListener,
    private val mListOfLists: ArrayList<ShoppingListEntity>
) : RecyclerView.Adapter<ShoppingListViewHolder>() {

    override fun getItemCount(): Int {
        return mListOfLists.size
    }

    override fun onBindViewHolder(holder: ShoppingListViewHolder, position: Int) {
        val entity = mListOfLists[position]
        holder.bindViews(entity)
        holder.rootViewSetOnClickListener {
            val context = holder.itemView.context
            Navigator.openShoppingListScreen(context, entity.id)
        }
        holder.removeViewSetOnClickListener {
            val context = holder.itemView.context
            // The dialog and the deletion use the position captured when this row was bound.
            showDeleteDialog(context, position)
        }
        holder.shareViewSetOnClickListener {
            mListener.onShareClick(entity)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShoppingListViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_shopping_list_item, parent, false)
        return ShoppingListViewHolder(view)
    }

    private fun deleteList(position: Int) {
        // The id is read before removeAt, because removal shifts every later item down one index.
        val id = mListOfLists[position].id
        mListOfLists.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds every row after the removed one, so their click handlers capture their new
        // positions.
        notifyItemRangeChanged(position, mListOfLists.size)
        val defaultRealm = Realm.getDefaultInstance()
        // The transaction runs off the main thread and finds the record by the captured id, not
        // the position. The instance is closed in both the success and the error callbacks.
        defaultRealm.executeTransactionAsync({ realm ->
            val obj = realm.where(ListEntity::class.java).equalTo("id", id).findFirst()
            obj?.deleteFromRealm()
        }, { defaultRealm.close() }, { defaultRealm.close() })
        // Checked right after the in-memory removal, so it fires without waiting for the Realm
        // delete to finish.
        if (mListOfLists.isEmpty()) {
            mListener.onListCleared()
        }
    }

    private fun showDeleteDialog(context: Context, position: Int) {
        val dialog = AlertDialog.Builder(context)
                .setTitle(context.resources.getString(R.string.shopping_list_dialog_title))
                .setMessage(context.resources
                        .getString(R.string.shopping_list_dialog_text, mListOfLists[position].name))
                .setPositiveButton(R.string.icon_badge_memo_remove) { _, _ ->
                    deleteList(position)
                }
                .setNegativeButton(android.R.string.cancel) { di, _ ->
                    di.dismiss()
                }
                .create()

        dialog.show()
    }
}
