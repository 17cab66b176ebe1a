package es.galrobex.android.presentation.ui.inbox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import es.galrobex.android.R
import es.galrobex.android.domain.entities.InboxEntityResponseDTO
import es.galrobex.android.presentation.extensions.setEmptyImage

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Inbox recyclerView viewHolder
 */
class InboxViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
    var mImageView: ImageView
    var mListener: InboxAdapterClickListener? = null
    private var mTarget: Target? = null
    private val mTitleTypeface: Typeface? = view.findViewById<TextView>(R.id.inbox_title).typeface

    init {
        view.setOnClickListener(this)
        mImageView = view.findViewById(R.id.inbox_icon) //Views cached
    }

    /**
     * Set the time of the message
     */
    private fun setDateText(entryDate: String) {
        val nowDate = Date()
        // If the date cannot be parsed, the time view keeps whatever text it already had.
        val inboxDate = stringToDate(entryDate, INBOX_DATE_FORMAT) ?: return
        //Get minutes, hours and days and set text value
        val elapsedMillis: Long = nowDate.time - inboxDate.time //Difference in millisecond
        var min = elapsedMillis / DateUtils.MINUTE_IN_MILLIS
        // Worked example: 150 minutes gives hours 2 and min 30, shown with the hours-and-minutes
        // string. Exactly 60 minutes is not above 60, so it stays as 60 minutes. Once days is
        // non-zero, only the day count is shown, so 50 hours shows as 2 days.
        var hours: Int = (if (min > 60) min / 60 else 0).toInt() //Get some hours if greater than 1 hour
        min -= (if (hours > 0) hours * 60 else 0)

        val days = (if (hours >= 24) hours / 24 else 0) //Get some days if greater than 1 day
        hours -= (if (days > 0) days * 24 else 0)
        itemView.findViewById<TextView>(R.id.inbox_time).text = if (days == 0) {
            if (hours == 0) if (min == 0L) {
                itemView.findViewById<TextView>(R.id.inbox_time).context.getString(R.string.inbox_time_less_than_minute)
            } else {
                itemView.findViewById<TextView>(R.id.inbox_time).context.getString(R.string.inbox_time_minutes, min.toString())
            } else {
                (if (min > 0) itemView.findViewById<TextView>(R.id.inbox_time).context.getString(R.string.inbox_time_minutes_hours, hours.toString(), min.toString())
                else itemView.findViewById<TextView>(R.id.inbox_time).context.getString(R.string.inbox_time_hours, hours.toString()))
            }
        } else {
            itemView.findViewById<TextView>(R.id.inbox_time).context.getString(R.string.inbox_time_days, days.toString())
        }
    }

    /**
     * Giving a size and a bitmap, scale the bitmap to that size, cropping non-landscape bitmaps to a square
     */
    private fun squareBitmap(size: Int, bitmap: Bitmap?): Bitmap? {
        // A zero size, as before the view is measured, returns the bitmap unscaled.
        if (size == 0) {
            return bitmap
        }
        var finalBitmap: Bitmap? = null
        if(bitmap != null && size > 0){
            val bitmapWidth = bitmap.width.toFloat()
            val bitmapHeight = bitmap.height.toFloat()
            val landscapeOrientation = bitmapWidth > bitmapHeight
            if(!landscapeOrientation){ //If not landscape orientation, use the bitmap w value as scale correspondence value
                // Portrait or square source: it is drawn at the origin onto a width-by-width
                // canvas, which keeps the top square and cuts the rest. For example, 100x200
                // becomes its top 100x100, then is scaled to size x size.
                val output: Bitmap = Bitmap.createBitmap(bitmapWidth.toInt(), bitmapWidth.toInt(), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(output)
                canvas.drawBitmap(bitmap, 0f, 0f, null)

                finalBitmap = Bitmap.createScaledBitmap(output, size, size, false)
            }else{
                // Landscape source keeps its aspect ratio. For example, 200x100 at size 50 gives
                // imgSize 25, so the result is 50x25.
                val imgSize = (size/ (if(landscapeOrientation) bitmapWidth/bitmapHeight else bitmapHeight/bitmapWidth)).toInt()
                finalBitmap = Bitmap.createScaledBitmap(bitmap, if (landscapeOrientation) size else imgSize, if (landscapeOrientation) imgSize else size, false)
           }
        }
        return finalBitmap
    }

    /**
     * Parse a string value to the desired format
     */
    private fun stringToDate(date: String?, aFormat: String): Date? {
        if (date == null)
            return null
        // With a ParsePosition, parse returns null on unreadable input instead of throwing
        // ParseException.
        val pos = ParsePosition(0)

        val simpledateformat = SimpleDateFormat(aFormat, Locale.getDefault())
        // The pattern matches 'Z' as a literal and parses no zone, so the timestamp is read as UTC
        // here.
        simpledateformat.timeZone = TimeZone.getTimeZone("UTC")
        return simpledateformat.parse(date, pos)
    }

    fun bindView(entry: InboxEntityResponseDTO) {
        //Set the new content
        itemView.findViewById<TextView>(R.id.inbox_title).text = entry.text
        // Throws if sentDate is null.
        setDateText(entry.sentDate!!) //Set the datetext of the message
        val imageUrl = entry.thumbnail
        mTarget?.let { Picasso.get().cancelRequest(it) }
        mTarget = null
        // The literal text "null" is treated the same as a missing thumbnail.
        if (imageUrl != null && imageUrl != "null" && imageUrl.isNotEmpty()) { //If there is a url to use, do it
            //Here we used the preloaded view size because the recyclerView know the final view and this caluclation is not for all pictures
            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                    //Do all the work for make the bitmap square
                    //Using variable set
                    mImageView.contentDescription = "Loaded"
                    // The target size is read from the view's measured height when the bitmap
                    // arrives, not when binding.
                    val output = squareBitmap(mImageView.measuredHeight, bitmap) //mImageView must be ready at the momment
                    if (output != null) {
                        mImageView.setImageBitmap(output)
                    } else {
                        mImageView.setEmptyImage()
                    }
                }

                override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                    mImageView.setEmptyImage()
                }
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    mImageView.setEmptyImage()
                }
            }

            mTarget = target
            Picasso.get()
                    .load(imageUrl)
                    .into(target)
        } else {
            //This loads a default galrobex icon if not icon defined
            mImageView.setImageDrawable(ContextCompat.getDrawable(mImageView.context, R.drawable.img_empty_galrobex))
        }
        //Styling
        if (entry.read) {
            // Both branches set the background and colors because holders are reused for rows with
            // either state.
            itemView.background = ContextCompat.getDrawable(mImageView.context, R.drawable.ripple_inbox_read)
            itemView.findViewById<TextView>(R.id.inbox_title).setTextColor(ContextCompat.getColor(mImageView.context, R.color.text_secondary))
            itemView.findViewById<TextView>(R.id.inbox_title).typeface = Typeface.DEFAULT
            itemView.findViewById<TextView>(R.id.inbox_time).setTextColor(ContextCompat.getColor(mImageView.context, R.color.transparent_black_10))
        } else {
            itemView.background = ContextCompat.getDrawable(mImageView.context, R.drawable.ripple_light_no_border)
            itemView.findViewById<TextView>(R.id.inbox_title).typeface = mTitleTypeface
            itemView.findViewById<TextView>(R.id.inbox_title).setTextColor(ContextCompat.getColor(mImageView.context, R.color.text_primary))
            itemView.findViewById<TextView>(R.id.inbox_time).setTextColor(ContextCompat.getColor(mImageView.context, R.color.text_primary))
        }
    }

    override fun onClick(view: View) {
        if (mListener != null) {
            // Only clicks on the item view itself reach the listener.
            if (view.id == itemView.id) {
                mListener?.onOptionClick()
            }
        }
    }

    fun setClickListener(listener: () -> Unit) {
        // This replaces the click listener set in init on the same view.
        itemView.setOnClickListener{
            listener()
        }
    }

    interface InboxAdapterClickListener {
        fun onOptionClick()
    }

    companion object {
        private const val INBOX_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    }
}
