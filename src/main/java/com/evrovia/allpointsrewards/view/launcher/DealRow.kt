/*
 * Renders one deal as a compact list item showing a favorite star, the featureBox text in the name
 * view, dealName in the value view, a logo and a distance. Tapping the item opens DealDetailScreen
 * for the deal's id.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.findAppCompatActivity as getAppCompatActivity
import com.evrovia.allpointsrewards.view.localizeDistances
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R

data class DealRow(
        val dealDetails: DealDetailsResponse
) : ListRow() {

    override fun createViewHolder(view: View) = DealViewHolder(view)

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as DealViewHolder
        // The star shows only when isFavorite is true. Both null and false hide it.
        holder.favoriteView.isVisible = dealDetails.isFavorite == true
        holder.dealNameView.text = dealDetails.featureBox
        // When the condition fails the value view is cleared, so it keeps no text from an
        // earlier bind of a recycled holder.
        if (dealDetails.featureBox?.isNotEmpty() == true &&
                dealDetails.dealName != null) {
            holder.dealValueView.text = dealDetails.dealName
        } else {
            holder.dealValueView.text = ""
        }
        val context = viewHolder.itemView.context.getAppCompatActivity()
        GlideLoader.with(context)
                .load(dealDetails.imageUrl.nullIfBlank())
                .into(holder.logoView)
        val distance = dealDetails.distance
        // A null or empty distance, or "-1", hides the view. Any other value gets " mi" appended
        // before localizing, so "2.3" becomes "2.3 mi" and then passes through localizeDistances.
        if (TextUtils.isEmpty(distance) || distance == "-1") {
            holder.distanceView.isVisible = false
        } else {
            holder.distanceView.apply {
                isVisible = true
                text = ("$distance mi").localizeDistances()
            }
        }

        // The listener is reassigned on every bind so a recycled holder opens the deal of the row
        // it now shows.
        holder.rootView.setOnClickListener { onDealClick(this, it) }
    }

    private fun onDealClick(row: DealRow, view: View) {
        // A deal with no dealId ignores the tap.
        row.dealDetails.dealId?.let {
            view.context.startActivity(DealDetailScreen.createIntent(it))
        }
    }

    override fun getLayoutRes(): Int = R.layout.deal_list_item

    class DealViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View = view
        val dealNameView: TextView = view.findViewById(R.id.txtDealName)
        val dealValueView: TextView = view.findViewById(R.id.txtDealValueDescrption)
        val distanceView: TextView = view.findViewById(R.id.txtDistanceFormDeal)
        val logoView: ImageView = view.findViewById(R.id.imgvDealLogo)
        val favoriteView: ImageView = view.findViewById(R.id.imgFavoriteStar)
    }

    /**
     * The data class hashCode comes from dealDetails alone, so rows with equal deal data share a
     * key.
     */
    override fun getItemKey(): Int =
        hashCode()

}
