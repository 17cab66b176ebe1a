/*
 * Holds at most maxItems predictions and draws each one as a padded TextView built in code. submit
 * replaces the whole list and scrolls back to the first row. Taps go to the single listener set by
 * setOnPredictionClickListener.
 */
package it.jalvatia.android.ui.common.customviews.edittext.adapter

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melretec.location.data.model.mapsgeolocation.Prediction

/** The places found for the typed text, at most maxItems, one line each; a tap chooses the place. */
class PlacesAdapter(private val recyclerView: RecyclerView, private val maxItems: Int) :
    RecyclerView.Adapter<PlacesAdapter.PlaceHolder>() {

    class PlaceHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var predictions: List<Prediction> = emptyList()
    private var onClick: ((Prediction) -> Unit)? = null

    fun setOnPredictionClickListener(listener: (Prediction) -> Unit) {
        onClick = listener
    }

    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun submit(predictions: List<Prediction>) {
        // Caps the list; for example, 8 results with maxItems 5 show the first 5.
        this.predictions = predictions.take(maxItems)
        notifyDataSetChanged()
        recyclerView.scrollToPosition(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceHolder {
        // 16 dp in pixels; for example, density 2.0 gives 32 px.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        return PlaceHolder(TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding, padding, padding)
        })
    }

    override fun onBindViewHolder(holder: PlaceHolder, position: Int) {
        val prediction = predictions[position]
        // The zip comes first when there is one: zip "12345" and name "Town" show "12345 Town",
        // and a null zip shows only the name.
        holder.text.text = listOfNotNull(prediction.zip, prediction.name).joinToString(" ")
        // The listener is read at tap time, so one set after binding still applies.
        holder.text.setOnClickListener { onClick?.invoke(prediction) }
    }

    override fun getItemCount() = predictions.size
}
