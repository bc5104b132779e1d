/*
 * Shows receipts as expandable cards, each with place, date, total and receipt text. A card nests
 * a ReceiptLineItemsAdapter when its receipt has line items, and shows or hides a details section
 * from the receipt's isExpanded flag. Tapping a card flips that flag, starts a delayed transition
 * on the card and rebinds only that position. Cards bound while shouldAnimate is true slide up
 * from below the screen. The first slide to finish clears that flag, so later binds appear in
 * place. Expansion state is stored on the ReceiptItem objects themselves.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts

import android.animation.Animator
import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.formatMoney
import com.evrovia.allpointsrewards.model.parseZiplineDateTimeFormat
import com.evrovia.allpointsrewards.view.formatLocalizedDate
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptItem
import com.evrovia.eaglerewards.R
import androidx.transition.TransitionManager

class ReceiptListAdapter(
    val activity: Activity,
    val recyclerView: RecyclerView,
    val list: List<ReceiptItem>
) : RecyclerView.Adapter<ReceiptListAdapter.ViewHolder>() {
    /**
     * Starts true and is cleared by the first finished slide-in; nothing here sets it back to
     * true.
     */
    private var shouldAnimate = true

    /**
     * The full screen height in pixels is the base start distance, so every card begins at least
     * one screen height below its resting place.
     */
    private var initialOffset = Resources.getSystem().displayMetrics.heightPixels.toFloat()
    private var interpolator: Interpolator =
        AnimationUtils.loadInterpolator(activity, android.R.interpolator.linear_out_slow_in)
    /**
     * In milliseconds; it is converted to Long when passed to the animator.
     */
    val duration = 750.0

    // Slides the card in from below the screen; items further down start further away
    private fun setAnimation(group: ViewGroup, i: Int) {
        // With a height of 2000 px: i = 0 starts at 2000, i = 1 at 2900 and i = 2 at 5600. Every
        // card has the same duration, so cards further down travel faster.
        val offset = initialOffset * 0.45 * i * i + initialOffset
        group.translationY = offset.toFloat()
        val alphaValue = 1f
        group.alpha = alphaValue
        group.animate()
            .setInterpolator(interpolator)
            .setDuration(duration.toLong())
            .alpha(alphaValue)
            .translationY(0f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                // When any one card finishes, no later bind slides in, including rebinds after
                // expanding or collapsing.
                override fun onAnimationEnd(animator: Animator) {
                    this@ReceiptListAdapter.shouldAnimate = false
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            }).start()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val receiptCard: CardView = v.findViewById(R.id.receiptCard)
        val placeName: TextView = v.findViewById(R.id.placeName)
        val placeAddress: TextView = v.findViewById(R.id.placeAddress)
        val dateTime: TextView = v.findViewById(R.id.receiptDateTime)
        val total: TextView = v.findViewById(R.id.receiptTotal)
        val expansionToggle: ImageView = v.findViewById(R.id.expansionToggle)
        val details: View = v.findViewById(R.id.details)
        val receiptText: TextView = v.findViewById(R.id.receiptText)
        val bar: View = v.findViewById(R.id.bar)
        val receiptItems: RecyclerView = v.findViewById(R.id.receiptLineItems)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val receiptItem = list[position]
        holder.placeName.text = receiptItem.placeName
        holder.placeAddress.text = receiptItem.placeAddress
        // If parsing returns null, the text is set to null and the date shows blank.
        holder.dateTime.text = parseZiplineDateTimeFormat(receiptItem.dateTime)
            ?.let { activity.formatLocalizedDate("MMM d, yyyy h:mm a", it) }
        // A null total leaves the field blank.
        holder.total.text = null
        receiptItem.total?.toDouble()?.let {
            holder.total.text = formatMoney(it, receiptItem.currencyType)
        }
        holder.receiptText.text = receiptItem.receiptText
        // Receipts without line items hide the bar and the nested list and drop its adapter, so a
        // recycled holder never shows another receipt's items.
        receiptItem.receiptLineItems?.let { items ->
            holder.bar.visibility = View.VISIBLE
            holder.receiptItems.visibility = View.VISIBLE
            // A new nested adapter is created on every bind of this card.
            holder.receiptItems.adapter = ReceiptLineItemsAdapter(items)
        } ?: run {
            holder.bar.visibility = View.GONE
            holder.receiptItems.visibility = View.GONE
            holder.receiptItems.adapter = null
        }
        // An expanded receipt shows its details, the up caret and an activated itemView; a
        // collapsed one hides the details and shows the down caret.
        val isChecked = receiptItem.isExpanded
        holder.details.isVisible = isChecked
        holder.expansionToggle.setImageResource(if (isChecked) R.drawable.ic_caret_up else R.drawable.ic_caret_down)
        holder.itemView.isActivated = isChecked
        holder.itemView.setOnClickListener {
            receiptItem.isExpanded = !receiptItem.isExpanded
            // The transition begins before notifyItemChanged so the layout change from the rebind
            // animates; the cast requires the inflated root view to be a ViewGroup.
            TransitionManager.beginDelayedTransition(holder.itemView as ViewGroup)
            // Uses the position captured when this card was bound.
            notifyItemChanged(position)
        }
        if (shouldAnimate) {
            // The position doubles as the distance factor i, so lower cards start further away.
            setAnimation(holder.receiptCard, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.receipt_list_item_v2, parent, false)
        return ViewHolder(v)
    }
}
