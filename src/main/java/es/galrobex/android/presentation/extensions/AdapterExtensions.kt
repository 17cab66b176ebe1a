/*
 * Notifies the adapter that each given position changed, one call per position.
 */
package es.galrobex.android.presentation.extensions

import androidx.recyclerview.widget.RecyclerView

fun <E:RecyclerView.ViewHolder> RecyclerView.Adapter<E>.updateAlertDataSet(
    positions: Iterable<Int>
) = positions.forEach { this.notifyItemChanged(it) }
