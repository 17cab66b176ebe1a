/*
 * Feeds a spinner with the localized name of each CountryUtil.COUNTRY entry, in enum order,
 * resolved once at construction. The closed spinner view takes its layout from Type, while
 * dropdown rows always use view_spinner_row_country. Both paths recycle rows through a ViewHolder
 * kept in the view tag, and an item's id is its position.
 */
package es.galrobex.android.presentation.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import es.galrobex.android.R
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil

class CountryListAdapter(context: Context, type: Type): BaseAdapter() {
    private val mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val mCountries: List<String>
    private val mType : Type

    init {
        // Names come from string resources with the context's locale at construction time, so a
        // later locale change is only picked up by a new adapter.
        mCountries = CountryUtil.COUNTRY.values().map { context.getString(it.countryName) }
        mType = type
    }

    override fun getCount(): Int {
        return mCountries.size
    }

    override fun getDropDownView(position: Int, view: View?, viewGroup: ViewGroup): View {
        var convertView = view
        val viewHolder: ViewHolder
        if (convertView != null) {
            // The cast holds only for views this adapter inflated, since they are the only ones
            // given a ViewHolder tag.
            viewHolder = convertView.tag as ViewHolder
        } else {
            convertView = mLayoutInflater.inflate(R.layout.view_spinner_row_country, viewGroup, false)
            // The layout's root view must be a TextView, otherwise this cast throws.
            viewHolder = ViewHolder(convertView as TextView)
            convertView.tag = viewHolder
        }
        viewHolder.bindView(mCountries[position])
        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return mCountries[position]
    }

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        // DEFAULT uses the same row layout as the dropdown, and WELCOME uses
        // view_spinner_country_welcome.
        val viewId = if (mType == CountryListAdapter.Type.DEFAULT) R.layout.view_spinner_row_country
        else R.layout.view_spinner_country_welcome
        var convertView = view
        val viewHolder: ViewHolder
        if (convertView != null) {
            viewHolder = convertView.tag as ViewHolder
        } else {
            convertView = mLayoutInflater.inflate(viewId, viewGroup, false)
            viewHolder = ViewHolder(convertView as TextView)
            convertView.tag = viewHolder
        }
        viewHolder.bindView(mCountries[position])
        return convertView
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, so ids are only valid for as long as the list order
        // stays the same.
        return position.toLong()
    }

    enum class Type {
        DEFAULT,
        WELCOME
    }

    class ViewHolder(val view: View?) {
        private val textView: TextView?

        init {
            this.textView = view as TextView
        }

        fun bindView(countryName: String) {
            this.textView?.text = countryName
        }
    }
}
