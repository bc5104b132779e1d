/*
 * Supplies the rows of a country drop-down, one per entry of the given array, each showing the
 * flag, localized name and dialing code. Row views are reused through a CountryViewHolder kept in
 * the view's tag.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.country

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.evrovia.eaglerewards.R

class CountryAdapter(private val context: Context, private val countries: Array<Country>) : BaseAdapter() {

    override fun getCount() = countries.size

    override fun getItem(position: Int): Any = countries[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: CountryViewHolder

        // A row is inflated only when no recycled view is given; a recycled view already carries
        // its holder, so the view lookups run once per inflated row.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_drop_down_country_flag, parent, false)
            holder = CountryViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as CountryViewHolder
        }

        val item = getItem(position) as Country
        holder.flagView.text = item.flagEmoji
        holder.nameView.text = item.getLocalizedName(context)
        // The plus sign is prepended to the bare dialing code, so Mexico shows "+52".
        holder.callingCodeView.text = "+${item.dialingCode}"

        return view
    }
}
