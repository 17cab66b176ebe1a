/*
 * Binds one brochure to a grid cell: it sizes the preview image, loads it with Picasso, fills the
 * title, distance and validity texts, and shows a heart icon for whether the retailer is a
 * favourite. The public bindView does the cell-wide setup, then preBindView starts the image load
 * and calls the private bindView, which fills texts and, when alerts are shown, calls
 * initAlertIcon. Favourite lookups and toggles run on IO and apply their result on the main
 * thread. Before touching views they check that the title text still equals the retailer name,
 * because this holder may have been rebound meanwhile.
 */
package es.galrobex.android.presentation.ui.brochure_grid

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import es.galrobex.android.R
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.UtilFavourites
import es.galrobex.android.presentation.adapter.RecyclerBrochuresGridAdapter
import es.galrobex.android.presentation.extensions.setColorFilter

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CatalogHolder(rootView: View) : RecyclerView.ViewHolder(rootView), View.OnClickListener {
    /**
     * Same view as R.id.title, whose text the background callbacks compare against the retailer
     * name.
     */
    val retailerName: TextView = rootView.findViewById(R.id.title)

    /**
     * Stays null until setClickListener is called; until then item and distance clicks do nothing.
     */
    var mListener: RecyclerBrochuresGridAdapter.GridAdapterClickListener? = null


    private fun adaptBrochureImageHeight(brochure: Brochure) {
        val container: View = itemView.findViewById(R.id.brochure_container)
        val containerWidth = container.measuredWidth
        // Skips dialog cells, and skips cells not yet laid out, whose measured width is still 0.
        // For example, a width of 300 and a ratio of 1.4 give an image 300 wide and 420 high.
        if (itemView.id != R.id.grid_dialog_brochure_item && containerWidth > 0) {
            val ratio = brochure.getBrochurePreviewImageRatio()
            if (ratio > 0) {
                val imageView = itemView.findViewById<ImageView?>(R.id.image)
                val imageParams: ViewGroup.LayoutParams? = imageView?.getLayoutParams()
                imageParams?.height = (containerWidth * ratio).roundToInt()
                imageParams?.width = containerWidth
                itemView.findViewById<ImageView?>(R.id.image)?.setLayoutParams(imageParams)
            }
        }
    }

    /**
     * Starts the heart lookup, makes the whole alert container toggle the favourite, and wires the
     * distance row to the listener only when alerts are shown.
     */
    private fun initAlertIcon(brochure: Brochure, showAlert: Boolean) {
        val name: String = brochure.retailerName
        setTickerDrawableInBackground(name)

        val alertContainer = itemView.findViewById<LinearLayout>(R.id.grid_alert_container)
        alertContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                toggleTicker(brochure)
            }
        })

        if (showAlert) {
            val distanceLayout = itemView.findViewById<View>(R.id.distanceLayout)
            distanceLayout?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mListener?.onDistanceClick()
                }
            })
        }
    }

    /**
     * Picasso fills the image asynchronously, so the texts are bound right away without waiting
     * for it. No load is started when the preview URL is null.
     */
    private fun preBindView(brochure: Brochure, showAlert: Boolean) {
        val imageUrl: String? = brochure.getBrochurePreviewImage()
        imageUrl?.let {
            val imageView: ImageView? = itemView.findViewById(R.id.image)
            if (imageView != null) {
                Picasso.get()
                    .load(imageUrl)
                    .priority(Picasso.Priority.HIGH)
                    .into(imageView, object : Callback {
                        override fun onSuccess() {
                            // A successful load marks the image's content description as "Loaded";
                            // failures leave it unchanged.
                            itemView.findViewById<ImageView?>(R.id.image)?.contentDescription = "Loaded"
                        }

                        override fun onError(e: Exception) {
                        }
                    })
            }
        }
        // The two-argument call resolves to the private bindView overload, which takes no default
        // arguments, rather than the public one, so it does not recurse.
        bindView(brochure, showAlert)
    }

    /**
     * Detects if the current retailer it's a ticker or not
     * in background and sets favorite image accordingly
     *
     * @param name Retailer's name
     */
    private fun setTickerDrawableInBackground(name: String?) {
        // A new scope is made on each call, and no shown code cancels it. Only the title check
        // below keeps a late result off a rebound cell.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        scope.launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
            }
        }) {
            val isTicker = isTickerEnabled(name)
            withContext(Dispatchers.Main) {
                // This cell now shows another retailer, so this result is dropped.
                if (itemView.findViewById<TextView?>(R.id.title)?.text?.toString() != name) {
                    return@withContext
                }
                // The drawable and content description both follow the favourite state: a filled
                // heart with "remove" text, or an empty heart with "add" text.
                val bg =
                    if (isTicker) {
                        itemView.findViewById<ImageView>(R.id.grid_alert)?.contentDescription =
                            itemView.context.getString(R.string.remove_favorite)

                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.ico_fav_enabled_heart
                        )
                    } else {

                        itemView.findViewById<ImageView>(R.id.grid_alert).contentDescription =
                            itemView.context.getString(R.string.add_ticker)

                        ContextCompat.getDrawable(
                            itemView.context,
                            R.drawable.ico_fav_disabled_heart
                        )
                    }

                itemView.findViewById<ImageView>(R.id.grid_alert)?.setImageDrawable(bg)
                itemView.findViewById<ImageView>(R.id.grid_alert)?.visibility = View.VISIBLE
                // The icon replaces the spinner only after the state is known.
                itemView.findViewById<ProgressBar>(R.id.grid_alert_progress)?.visibility = View.GONE
            }
        }
    }

    /**
     * Checks UtilFavourites to see if current shop is being followed by user or not
     *
     * @param name Retailer's name
     * @return true if this shop is in UtilFavourites,
     * false if not in favorites
     */
    fun isTickerEnabled(name: String?): Boolean {
        // Called from IO coroutines here, so any work UtilFavourites does runs off the main
        // thread.
        return UtilFavourites.getInstance().isTickerWithName(itemView.context, name)
    }

    /**
     * Stores/Removes the retailer brochure from favourites
     *
     * @param brochure Brochure whose retailer is toggled
     */
    open fun toggleTicker(brochure: Brochure) {
        // Reads the current state first, then toggles it. The state read is passed to
        // toggleFavourite so it knows which way to switch.
        val name: String? = brochure.retailerName
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        // Any failure in the lookup or the toggle ends here and restores the icon, with no message
        // to the user.
        scope.launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                itemView.post {
                    if (itemView.findViewById<TextView?>(R.id.title)?.text?.toString() == name) {
                        itemView.findViewById<ImageView?>(R.id.grid_alert)?.visibility = View.VISIBLE
                        itemView.findViewById<ProgressBar?>(R.id.grid_alert_progress)?.visibility =
                            View.GONE
                    }
                }
            }
        }) {
            val isTicker = isTickerEnabled(name)
            withContext(Dispatchers.Main) {

                // As before, the toggle runs only if the cell still shows this retailer. The
                // spinner replaces the heart while the toggle is in progress.
                if (itemView.findViewById<TextView?>(R.id.title)?.text == name) {
                    itemView.findViewById<ImageView?>(R.id.grid_alert)?.visibility = View.GONE
                    itemView.findViewById<ProgressBar?>(R.id.grid_alert_progress)?.visibility =
                        View.VISIBLE

                    // A null or empty coordinate becomes 0.0. Non-numeric text makes valueOf
                    // throw, and the handler then hides the spinner and shows the icon again.
                    val lat: Double = if (brochure.getLat() != null && !brochure.getLat()!!
                            .isEmpty()
                    ) java.lang.Double.valueOf(brochure.getLat())
                    else .0
                    // Parsed the same way as the latitude: null or empty gives 0.0.
                    val lng: Double = if (brochure.getLng() != null && !brochure.getLng()!!
                            .isEmpty()
                    ) java.lang.Double.valueOf(brochure.getLng())
                    else .0

                    val city: String? = brochure.getCity()

                    if (itemView.context != null) {
                        // Records the change with the HOME source, the coordinates and the city.
                        UtilFavourites.getInstance().toggleFavourite(
                            itemView.context, name, isTicker,
                            Brochure.Source.HOME.toString(), lat, lng, city, null
                        )
                    }
                }
            }
        }
    }

    /**
     * Public entry point for the adapter. Each call redoes the click listener, spinner tint and
     * visibility rules, so a recycled cell does not keep the state of an earlier bind.
     */
    fun bindView(
        brochure: Brochure, showAlert: Boolean = true,
        showDistance: Boolean = true
    ) {
        // The holder handles clicks on the whole cell and reports them through onClick.
        itemView.setOnClickListener(this)
        val progressBar = itemView.findViewById<ProgressBar?>(R.id.grid_alert_progress)
        // Passes the loading colour and SRC_ATOP to the setColorFilter extension for the spinner's
        // indeterminate drawable.
        progressBar?.indeterminateDrawable?.let {
            it.setColorFilter(
                itemView.context, R.color.loading,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        itemView.setContentDescription(brochure.getBrochureId())
        // INVISIBLE rather than GONE keeps the row's space, so cells stay aligned.
        if (!showDistance) {
            itemView.findViewById<LinearLayout>(R.id.distanceLayout)?.visibility = View.INVISIBLE
        }
        if (!showAlert) {
            itemView.findViewById<LinearLayout>(R.id.grid_alert_container)?.visibility = View.INVISIBLE
        }
        // With the distance row shown alone, its background resource is cleared and replaced by
        // plain white.
        if (showDistance && !showAlert) {
            itemView.findViewById<LinearLayout>(R.id.distanceLayout)?.setBackgroundResource(0)
            itemView.findViewById<LinearLayout>(R.id.distanceLayout)
                ?.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
        }
        // Sizing runs before the image load starts. It has no effect while the container still
        // measures 0 wide.
        adaptBrochureImageHeight(brochure)
        preBindView(brochure, showAlert)
    }

    override fun onClick(view: View) {
        // Item clicks carry no brochure; the listener gets only the event.
        mListener?.onBrochureClick()
    }

    fun setClickListener(listener: RecyclerBrochuresGridAdapter.GridAdapterClickListener) {
        mListener = listener
    }

    /**
     * Sets the title before initAlertIcon runs, so the background name checks match on this bind.
     * The alert container is made visible again here because the public bindView may have hidden
     * it on an earlier bind.
     */
    private fun bindView(brochure: Brochure, showAlert: Boolean) {
        itemView.findViewById<TextView>(R.id.title)?.text = brochure.getRetailerName()
        itemView.findViewById<TextView>(R.id.distance)?.text = brochure.getPrettyDistance()
        itemView.findViewById<TextView>(R.id.validity)?.text = brochure.getValidityText(itemView.context.resources)
        if (showAlert) {
            itemView.findViewById<LinearLayout>(R.id.grid_alert_container)?.visibility = View.VISIBLE
            initAlertIcon(brochure, showAlert)
        }
    }

}
