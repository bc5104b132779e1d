/*
 * Looks up the flag, name and calling-code text views of one country row once, so CountryAdapter
 * can rebind them without searching again.
 */
package com.evrovia.allpointsrewards.view.registrationScreen.country

import android.view.View
import android.widget.TextView
import com.evrovia.eaglerewards.R

internal class CountryViewHolder(view: View) {
    val flagView: TextView
    val nameView: TextView
    val callingCodeView: TextView

    init {
        flagView = view.findViewById(R.id.flag)
        nameView = view.findViewById(R.id.country_name)
        callingCodeView = view.findViewById(R.id.country_calling_code)
    }
}
