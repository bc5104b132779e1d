/*
 * Shows one user card as a RecyclerView row built on ListRow. The row supplies its layout and a
 * ViewHolder that holds the child views, and bindViewHolder fills them: the image when a media URL
 * exists, the description as title, and then a status label, tinted icon and click handler taken
 * from the card's CardDisplayState. Rows are equal when they hold the same activity and equal card
 * data.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.ensureHttpsScheme
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.R

internal class CardRow(
    private val activity: FragmentActivity,
    private val cardData: CardData
) : ListRow() {

    override fun getLayoutRes(): Int {
        return R.layout.card_management_list_item
    }

    /**
     * Checks identity first, then type, then both fields; hashCode uses the same two fields, so
     * equal rows hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardRow) return false

        if (activity != other.activity) return false
        if (cardData != other.cardData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = activity.hashCode()
        // This combines the two hashes with a multiplier of 31, so an activity hash of 2 and a
        // card hash of 5 give 31*2+5 = 67.
        result = 31 * result + cardData.hashCode()
        return result
    }

    override fun toString(): String {
        return "CardRow(activity=$activity, cardData=$cardData)"
    }

    override fun getItemKey(): Int {
        // The key comes from hashCode, so equal rows always get the same key.
        return hashCode()
    }

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as ViewHolder

        // A null or blank URL skips loading; otherwise the URL first goes through
        // ensureHttpsScheme.
        if (!cardData.mediaUrl.isNullOrBlank()) {
            GlideLoader.with(activity)
                .loadFromString(ensureHttpsScheme(cardData.mediaUrl))
                .into(viewHolder.cardImage)
        }

        viewHolder.cardTitle.text = cardData.description

        // Update status icon, colors & click handler with respect to card status.
       CardDisplayState.fromCard(cardData)?.let { cardStatus ->
            val color = ContextCompat.getColor(AllPointRewardsApplication.instance, cardStatus.colorRes)
            viewHolder.linkedText.setTextColor(color)

            viewHolder.linkedText.text = AllPointRewardsApplication.instance.getString(cardStatus.titleRes)
            ContextCompat.getDrawable(AllPointRewardsApplication.instance, cardStatus.iconRes)?.let {
                val wrappedDrawable = DrawableCompat.wrap(it)
                // Calling mutate gives this drawable its own state, so tinting it does not recolor
                // other uses of the same icon resource.
                DrawableCompat.setTint(wrappedDrawable.mutate(), color)
                viewHolder.statusIcon.setImageDrawable(wrappedDrawable)
            }

            viewHolder.itemView.setOnClickListener { cardListener ->
                onCardClicked(this, cardListener)
            }
        }
    }

    /**
     * Loads the card management activity to allow user to manage their card.
     *
     * @param cardRow The CardRow clicked.
     * @param view The clicked view.
     */
    private fun onCardClicked(cardRow: CardRow, view: View) {
        // createIntent wraps the detail intent with RegisterActivity.createIntentWithNext; the
        // clicked view's context starts it.
        val intent = RewardCardDetailActivity.createIntent(cardRow.cardData)
        view.context.startActivity(intent)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemView: View = view
        val cardImage: ImageView = view.findViewById(R.id.cardImage)
        val cardTitle: TextView = view.findViewById(R.id.cardTitle)
        val linkedText: TextView = view.findViewById(R.id.linkedText)
        val statusIcon: ImageView = view.findViewById(R.id.statusIcon)
    }
}
