/*
 * Lists the stored push notifications by inflating one cell per message into a plain LinearLayout
 * when the view is created, so the store is read once and not refreshed while the screen is shown.
 * Each cell shows the title, the message and the received time formatted by the cell view model.
 * Only pushes with a deep link get a click handler. An empty-state view appears when the store has
 * no pushes.
 */
package it.jalvatia.android.ui.drawer.push

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import es.galrobex.android.R
import it.jalvatia.android.ui.drawer.push.model.PushDateFormatter
import it.jalvatia.android.ui.drawer.push.model.PushStore
import it.jalvatia.android.ui.drawer.push.ui.component.PushCellViewModel
import it.jalvatia.android.utils.intent.DeepLinkLauncher
import java.util.Date

/** The notifications received, newest first; one with a deep link opens it when tapped. */
class PushFragment : Fragment() {

    private val cellViewModel = PushCellViewModel(PushDateFormatter())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_push, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.push_list)
        // Comes from the store newest first, so cells are added in that order.
        val pushes = PushStore.all()
        pushes.forEach { push ->
            val cell = layoutInflater.inflate(R.layout.push_cell, list, false)
            cell.findViewById<TextView>(R.id.push_title).text = push.title
            cell.findViewById<TextView>(R.id.push_message).text = push.message
            // receivedAt is epoch milliseconds, as Date(long) expects.
            cell.findViewById<TextView>(R.id.push_date).text = cellViewModel.formatDate(Date(push.receivedAt))
            push.deeplink?.let { link ->
                cell.setOnClickListener {
                    // setPackage limits the view intent to this app, so the link is resolved only
                    // inside it.
                    DeepLinkLauncher.start(requireContext(), Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(requireContext().packageName))
                }
            }
            list.addView(cell)
        }
        // Shown only when the store returned no pushes; otherwise it is removed from layout.
        view.findViewById<View>(R.id.push_empty).visibility = if (pushes.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        const val TAG = "PushFragment"

        @JvmStatic
        fun newInstance() = PushFragment()
    }
}
