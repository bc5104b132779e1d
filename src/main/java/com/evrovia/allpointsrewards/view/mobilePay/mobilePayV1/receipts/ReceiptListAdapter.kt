/*
 * Shows receipts as expandable cards, each with place, date, total, receipt text and a nested
 * line-item list. Binding fills a possibly recycled holder, clearing the total and the nested
 * adapter before refilling them, and reads the expanded state from the shared ReceiptItem. Tapping
 * a card flips that flag on the item and asks for a rebind. Rows bound within 750 ms of the first
 * bind slide and fade in. On the first getItemCount call, an empty list fades in the screen's
 * noReceipts view.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.receipts

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.evrovia.allpointsrewards.model.formatMoney
import com.evrovia.allpointsrewards.model.parseZiplineDateTimeFormat
import com.evrovia.allpointsrewards.view.formatLocalizedDate
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptItem
import com.evrovia.eaglerewards.R

class ReceiptListAdapter(
    val activity: Activity,
    recyclerView: RecyclerView,
    private val receipts: List<ReceiptItem>
) : RecyclerView.Adapter<ReceiptListAdapter.ReceiptViewHolder>() {
    /**
     * Base vertical start offset, in pixels, for the slide-in.
     */
    private val offsetY = activity.resources.getDimensionPixelSize(R.dimen.offset_y).toFloat()
    private val interpolator = AnimationUtils.loadInterpolator(activity, android.R.interpolator.linear_out_slow_in)
    /**
     * Length in milliseconds of the window in which bound rows still animate, kept as a Double for
     * the ratio maths below.
     */
    private val AnimationDuration = 750.0
    /**
     * Time of the first animated bind. It is set once and never cleared, so the window is always
     * measured from that first bind.
     */
    private var lastAnimationTime: Long? = null
    /**
     * Cleared after the first getItemCount call, so the empty-state fade runs at most once.
     */
    private var firstLoad = true

    // Staggered slide-in for rows bound shortly after the first one; later rows are shown as is
    private fun setAnimation(v: ViewGroup, position: Int) {
        val loadTime = lastAnimationTime ?: System.currentTimeMillis()
        lastAnimationTime = loadTime

        val timeElapsed = System.currentTimeMillis() - loadTime
        // K is the fraction of the window still left. At 300 ms elapsed it is (750 - 300) / 750 =
        // 0.6, and from 750 ms on it is clamped to 0, so no animation runs.
        val K = Math.max((AnimationDuration.minus(timeElapsed)) / AnimationDuration, 0.0)
        val remainingDuration = K.times(AnimationDuration).toLong()
        if (K != 0.0) {
            // The start offset grows with the square of the position and shrinks with K. With
            // offsetY 10 px, position 2 and K 0.6, it is (10 × 0.45 × 4 + 10) × 0.6 = 16.8 px, and
            // the start alpha is 0.85 + 0.15 × 0.6 = 0.94.
            v.translationY = ((offsetY.times(0.45).times(position.toDouble()).times(position.toDouble()).plus(offsetY)).times(K)).toFloat()
            v.alpha = 0.85f.plus(0.15.times(K)).toFloat()
            // Animates back to rest over the remaining time, so late rows finish about when the
            // window closes.
            v
                .animate()
                .translationY(0f)
                .alpha(1.0f)
                .setInterpolator(interpolator)
                .setDuration(remainingDuration)
                .start()
        }
    }

    override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
        val listItem = receipts[position]
        holder.placeName.text = listItem.placeName
        holder.placeAddress.text = listItem.placeAddress
        // If the date cannot be parsed, the let is skipped and the text becomes null.
        holder.dateTime.text = parseZiplineDateTimeFormat(listItem.dateTime)
            ?.let { activity.formatLocalizedDate("MMM d, yyyy h:mm a", it) }
        // A null total clears whatever text the recycled holder last had.
        holder.total.text = null
        listItem.total?.let { holder.total.text = formatMoney(it, listItem.currencyType) }
        holder.receiptText.text = listItem.receiptText
        // A null line item list removes the previous adapter from a recycled holder.
        holder.receiptItems.adapter = null
        listItem.receiptLineItems?.let { holder.receiptItems.adapter = ReceiptLineItemAdapter(it) }
        // The activated state mirrors the expanded flag for the whole card.
        holder.itemView.isActivated = listItem.isExpanded
        holder.details.visibility = if (listItem.isExpanded) View.VISIBLE else View.GONE
        holder.expansionToggle.setImageResource(if (listItem.isExpanded) R.drawable.ic_caret_up else R.drawable.ic_caret_down)
        // The listener captures this item and position at bind time; toggleItem uses both.
        holder.itemView.setOnClickListener { toggleItem(listItem, holder, position) }
        setAnimation(holder.receiptCard, position)
    }

    private fun toggleItem(listItem: ReceiptItem, holder: ReceiptViewHolder, position: Int) {
        // The flag lives on the ReceiptItem, not the holder, so it survives recycling.
        listItem.isExpanded = !listItem.isExpanded
        // Must run before notifyItemChanged so that the rebind's visibility change inside this
        // card is animated.
        TransitionManager.beginDelayedTransition(holder.itemView as ViewGroup)
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int {
        // RecyclerView can call this many times; only the first call can trigger the fade.
        if (firstLoad && receipts.isEmpty()) {
            activity.findViewById<View>(R.id.noReceipts)?.let {
                it.animate()
                    .setDuration(activity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                    .alpha(1f)
                    .start()
            }
        }
        firstLoad = false
        return receipts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.receipt_list_item, parent, false)
        return ReceiptViewHolder(itemView)
    }

    class ReceiptViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val receiptCard: CardView = v.findViewById(R.id.receiptCard)
        val placeName: TextView = v.findViewById(R.id.placeName)
        val placeAddress: TextView = v.findViewById(R.id.placeAddress)
        val dateTime: TextView = v.findViewById(R.id.receiptDateTime)
        val total: TextView = v.findViewById(R.id.receiptTotal)
        val expansionToggle: ImageView = v.findViewById(R.id.expansionToggle)
        val details: View = v.findViewById(R.id.details)
        val receiptText: TextView = v.findViewById(R.id.receiptText)
        val receiptItems: RecyclerView = v.findViewById(R.id.receiptLineItems)
    }
}
