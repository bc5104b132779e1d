/*
 * A dashboard row that shows progress toward a reward. Binding fills the title and sets the
 * progress bar from the entity's max and progress. It also builds a progress text from an
 * annotated string resource with the progress and max filled in. Tapping the row opens the
 * reward's details screen.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressEntity
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.applyAnnotations
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.eaglerewards.R

data class RewardStatusProgressItem(
    private val rewardStatus: Dashboard.RewardStatus,
    private val rewardStatusProgressState: RewardStatusProgressEntity,
) : ListRow() {

    private val statusId = rewardStatus.id

    override fun getItemKey(): String = statusId

    override fun getLayoutRes(): Int = R.layout.reward_status_progress_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ProgressHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as ProgressHolder

        holder.titleView.text = rewardStatusProgressState.title
        // Max is set before progress because ProgressBar clamps progress to its current max. With
        // an old max of 10, setting progress 30 first would store 10 even though the new max is
        // 50.
        holder.progressBar.max = rewardStatusProgressState.max
        holder.progressBar.progress = rewardStatusProgressState.progress

        // getText keeps the resource's styling and annotation spans, which applyAnnotations needs.
        // With progress 3 and max 10 it receives "3" and "10".
        val progressFormat = AllPointRewardsApplication.instance.getText(R.string.progress_format)
        // The progress text has no clickable annotations, so the click action does nothing
        holder.progressTextView.text = progressFormat.applyAnnotations(
            { _, _ -> },
            rewardStatusProgressState.progress.toString(),
            rewardStatusProgressState.max.toString(),
        )

        holder.itemView.setOnClickListener { view -> openRewardDetails(view) }
    }

    private fun openRewardDetails(view: View) {
        // The reward id comes from the dashboard model, and the retailer value is read from the
        // application at tap time.
        val intent = MyRewardsDetailsScreen.buildIntent(
            rewardId = rewardStatus.rewardId,
            infoId = "3",
            appRetailerId = AllPointRewardsApplication.instance.getRetailerValue()
        )
        view.context.startActivity(intent)
    }

    class ProgressHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        val progressTextView: TextView = itemView.findViewById(R.id.progress_text)
    }

}
