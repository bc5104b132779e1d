/*
 * Turns one reward record into a list row that shows its image, offer, title, an earned marker and
 * a status caption, and opens a details screen when clicked. The row's type decides which details
 * screen opens. Through ListRow, the adapter asks the row for its layout, creates the ViewHolder
 * from it and then passes that holder to bindViewHolder.
 */
package com.evrovia.allpointsrewards.view.places

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.RewardItem
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.findAppCompatActivity as getAppCompatActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.launcher.setTextOrHide
import com.evrovia.eaglerewards.R

/**
 * Renders one [rewardItem] of the retailer [programRetailerId]; a click opens its details.
 */
data class MyRewardItemRow(
    private val programRetailerId: String,
    private val rewardItem: RewardItem
) : ListRow() {


    /**
     * The key is the data-class hash of the retailer id and the reward, so rows that are equal
     * share a key, and a changed reward usually gives a new one.
     */
    override fun getItemKey(): Int = hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view)

    /**
     * Looks up each child view once, when the holder is created, so that rebinding a recycled view
     * does not repeat findViewById.
     */
    class ViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

        val rewardImageView = view.findViewById<ImageView>(R.id.reward_image)
        val offerView = view.findViewById<TextView>(R.id.reward_offer)
        val earnedImageView =  view.findViewById<TextView>(R.id.reward_earned_image)
        val titleView = view.findViewById<TextView>(R.id.reward_title)
        val captionView = view.findViewById<TextView>(R.id.reward_caption)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        // The holder must be one made by createViewHolder; any other holder type throws
        // ClassCastException here.
        holder as ViewHolder


        GlideLoader.with(holder.itemView.context.getAppCompatActivity())
            .load(rewardItem.rewardImage.nullIfBlank())
            .into(holder.rewardImageView)
        holder.offerView.text = rewardItem.rewardOffer

        holder.titleView.text = rewardItem.rewardTitle

        // Only the exact strings "1" and "2" count as earned; any other value, including null,
        // hides the marker and switches the caption to the earning color.
        val isEarned = rewardItem.earnStatus == "2" || rewardItem.earnStatus == "1"
        holder.earnedImageView.visibility = if (isEarned) View.VISIBLE else View.GONE

        holder.captionView.setTextOrHide(rewardItem.earnStatusMessage)
        // The color is resolved through the application instance, not the view's context.
        holder.captionView.setTextColor(ContextCompat.getColor(
        AllPointRewardsApplication.instance,
        if (isEarned) R.color.list_caption else R.color.reward_earning_text
        ))

        // The listener is set again on every bind, so a recycled view opens the reward it now
        // shows and not the one it showed before.
        holder.itemView.setOnClickListener { openDetails(it) }

    }

    override fun getLayoutRes(): Int = R.layout.myreward_list_item

    private fun openDetails(view: View) {
        val intent = when {
            // Catalog rewards match this type name exactly and need only the reward id. Every
            // other reward also needs an earnStatus. If a required value is null, the intent stays
            // null and the click does nothing.
            rewardItem.rewardTypeName.equals("BTE Catalog Reward") ->
                rewardItem.rewardId?.let { RewardDetailActivity.createIntent(it) }
            else -> rewardItem.rewardId?.let { r ->
                rewardItem.earnStatus?.let { e ->
                    MyRewardsDetailsScreen.buildIntent(r, e, programRetailerId,
                        rewardItem.loyaltyConsumerId, rewardOffer = rewardItem.rewardOffer,
                        rewardEarnedId = rewardItem.earnedRewardId)
                }
            }
        }
        intent?.let { view.context.startActivity(it) }
    }
}
