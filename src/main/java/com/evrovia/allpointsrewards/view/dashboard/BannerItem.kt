/*
 * Renders one dashboard banner as a list row. It sizes the ImageView to the banner image's
 * width-to-height ratio, then loads the image URL through GlideLoader at those dimensions with
 * center cropping and high priority. The row's key is the banner id, while equality and hashing
 * delegate to the whole banner, so a changed banner with the same id keeps its key but compares
 * unequal.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R

class BannerItem(
    private val banner: Dashboard.Banner
) : ListRow() {
    private val bannerId = banner.id

    override fun getItemKey() = bannerId

    override fun getLayoutRes() = R.layout.banner_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder =
        BannerViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as BannerViewHolder

        setViewRatio(
            view = holder.bannerImageView,
            wRatio = banner.image.width,
            hRatio = banner.image.height
        )
        // A blank URL becomes null through nullIfBlank before loading, and Glide is tied to the
        // application instance rather than to the row's view.
        GlideLoader.with(AllPointRewardsApplication.instance)
            .load(
                banner.image.url.nullIfBlank()
            )
            .override(banner.image.width, banner.image.height)
            .centerCrop()
            .priority(Priority.HIGH)
            .into(holder.bannerImageView)
    }

    override fun toString(): String {
        return "BannerItem(banner=$banner)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerItem) return false

        if (banner != other.banner) return false

        return true
    }

    override fun hashCode(): Int {
        return banner.hashCode()
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bannerImageView: ImageView = itemView.findViewById(R.id.banner_image_view)
    }
}
