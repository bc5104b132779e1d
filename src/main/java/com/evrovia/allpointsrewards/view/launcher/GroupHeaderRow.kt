/*
 * A list row that shows one group title as a header: it supplies its layout, creates a holder that
 * finds the title text view, and binds the title into it.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.eaglerewards.R

data class GroupHeaderRow(private val title: String): ListRow() {
    override fun getLayoutRes(): Int = R.layout.listitem_reward_seeallreward
    /**
     * Because this is a data class, the hash comes from title alone, so two headers with the same
     * title get the same item key.
     */
    override fun getItemKey(): Int =
        hashCode()

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return GroupHeaderViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        with((holder as GroupHeaderViewHolder)) {
            titleView.text = title
        }
    }

    class GroupHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.txtDealCategoryName_rewardgroup)
    }

}
