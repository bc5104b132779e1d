/*
 * Shows one retailer's reward program as a list row with a tag image, earned-reward count,
 * retailer name and loyalty RFID, and opens that retailer's reward list on tap. bindViewHolder
 * fills the holder from the RewardSummary given at construction, and the activity serves only as
 * the image loader's context.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.RewardSummary
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R

data class RewardProgramRow(private val activity: FragmentActivity, private val rewardSummary: RewardSummary) : ListRow() {

    class RewardProgramViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tagImage: ImageView = itemView.findViewById(R.id.tag_image)
        val rewardCountText: TextView = itemView.findViewById(R.id.reward_count)
        val retailerNameText: TextView = itemView.findViewById(R.id.retailer_name)
        val loyaltyRfidText: TextView = itemView.findViewById(R.id.loyalty_rfid)

    }

    /**
     * The data-class hashCode covers both activity and rewardSummary, so the key changes if either
     * differs.
     */
    override fun getItemKey(): Int {
        return hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.reward_program_item
    }

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return RewardProgramViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        // The holder must come from createViewHolder; any other type makes this cast throw
        // ClassCastException.
        val h = holder as RewardProgramViewHolder
        GlideLoader.with(activity)
            .load(rewardSummary.tagImageURL.nullIfBlank())
            .into(h.tagImage);
        // A count of zero or less becomes an empty string, which setTextOrHide is given in place
        // of a number.
        h.rewardCountText.setTextOrHide(rewardSummary.earnedRewardCount
            .takeIf { it > 0 }?.toString() ?: "")
        h.retailerNameText.text = rewardSummary.retailerName
        h.loyaltyRfidText.text = rewardSummary.loyaltyRFID
        // Each bind replaces the previous listener, and the tap passes this row so openRewardList
        // uses the retailerId of the row bound at that moment.
        h.itemView.setOnClickListener {
            openRewardList(this, it)
        }
    }

    private fun openRewardList(row: RewardProgramRow, view: View) {
        view.context.startActivity(
            RewardListActivity.createIntent(row.rewardSummary.retailerId))
    }

}
