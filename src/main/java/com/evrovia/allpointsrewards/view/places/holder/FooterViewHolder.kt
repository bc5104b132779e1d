package com.evrovia.allpointsrewards.view.places.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**

ViewHolder for footer items in the RecyclerView.
 @param view View for the footer item
 */
class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
