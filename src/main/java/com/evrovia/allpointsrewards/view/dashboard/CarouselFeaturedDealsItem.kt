/*
 * Shows one featured deal as a row inside a carousel. Binding loads the deal image at high
 * priority, center-cropped, into the holder's image view, and attaches a click handler that opens
 * the detail screen for the deal's id. The rest of the ListRow contract supplies the key, the
 * layout and the holder.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsEntity
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.DealDetailScreen
import com.evrovia.eaglerewards.R

data class CarouselFeaturedDealsItem(val featuredDeals: FeaturedDealsEntity) : ListRow() {

    /**
     * Computed once at construction from this item's hashCode, so the key stays fixed for the
     * item's lifetime.
     */
    private val stableKey: String = this.hashCode().toString()

    override fun getItemKey(): String = stableKey

    override fun getLayoutRes(): Int = R.layout.carousel_featured_deal_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = FeaturedDealHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        // The cast throws if the adapter passes a holder that this row's createViewHolder did not
        // create.
        holder as FeaturedDealHolder

        GlideLoader.with(AllPointRewardsApplication.instance)
            .load(featuredDeals.imageUrl)
            .centerCrop()
            .priority(Priority.HIGH)
            .into(holder.imageView)

        // The listener is replaced on every bind, so a recycled holder opens the deal of the item
        // now bound to it.
        holder.itemView.setOnClickListener { view -> openDealDetail(view) }
    }

    private fun openDealDetail(view: View) {
        val intent = DealDetailScreen.createIntent(featuredDeals.dealId)
        view.context.startActivity(intent)
    }

    class FeaturedDealHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = itemView.findViewById(R.id.featured_deal_image_view)
    }

}
