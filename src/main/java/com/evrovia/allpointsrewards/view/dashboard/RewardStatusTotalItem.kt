/*
 * Wraps one dashboard reward status and its total as a list row. The row key is the status id,
 * binding writes the total's title and count into the holder's two text views, and a tap opens
 * reward detail for the status's reward id.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalEntity
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.catalogRewardDetail.RewardDetailActivity
import com.evrovia.eaglerewards.R

data class RewardStatusTotalItem(
    private val rewardStatus: Dashboard.RewardStatus,
    private val rewardStatusTotalState: RewardStatusTotalEntity
) : ListRow() {

    //region Properties
    private val itemId = rewardStatus.id
    //endregion

    //region ListRow
    override fun getItemKey(): String = itemId

    override fun getLayoutRes(): Int = R.layout.reward_status_total_item

    override fun createViewHolder(view: View) = RewardStatusTotalViewHolder(view)

    /**
     * The cast assumes the holder came from this row's createViewHolder; any other holder throws
     * ClassCastException. The listener is set again on each bind, so a recycled view opens the
     * reward of whichever row was bound last.
     */
    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {

        (holder as RewardStatusTotalViewHolder).titleView.text = rewardStatusTotalState.title
        holder.pointsView.text = rewardStatusTotalState.total.toString()

        holder.itemView.setOnClickListener(this::openRewardDetail)
    }
    //endregion

    //region Helpers
    private fun openRewardDetail(view: View) {
        view.context.startActivity(RewardDetailActivity.createIntent(rewardStatus.rewardId))
    }
    //endregion

    //region ViewHolder
    class RewardStatusTotalViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById<TextView>(R.id.title)!!
        val pointsView: TextView = view.findViewById<TextView>(R.id.points)!!
    }
    //endregion
}
