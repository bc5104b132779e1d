/*
 * Shows a fixed list of receipt line items in a RecyclerView, with one row per item holding a name
 * and a formatted price. onCreateViewHolder inflates the row and keeps the parent's context, and
 * onBindViewHolder fills both text views from the item at that position. The last row, which the
 * caller builds as the total line, gets medium-weight Roboto.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.receipts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrovia.allpointsrewards.model.formatMoney
import com.evrovia.allpointsrewards.model.haskellCaseEachWord
import com.evrovia.allpointsrewards.view.mobilePay.ReceiptLineItem
import com.evrovia.eaglerewards.R

import app.font.FontQuery
import app.font.applyFont

class ReceiptLineItemAdapter(private val items: List<ReceiptLineItem>) :
    RecyclerView.Adapter<ReceiptLineItemAdapter.LineItemViewHolder>() {
    /**
     * Set from the parent each time a row is inflated, so it is only usable after the first
     * onCreateViewHolder call.
     */
    private lateinit var context: Context

    override fun onBindViewHolder(holder: LineItemViewHolder, position: Int) {
        with(items[position]) {
            item.lowercase().capitalize()
            holder.item.text = haskellCaseEachWord(item)
            // The price is formatted with the item's own currency type, so rows in one list could
            // show different currencies.
            holder.price.text = formatMoney(price, currencyType)
            // The last row is the total line
            if (position == items.size - 1) {
                holder.item.applyFont(FontQuery.ROBOTO_MEDIUM)
                holder.price.applyFont(FontQuery.ROBOTO_MEDIUM)
            }
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineItemViewHolder {
        context = parent.context
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.receipt_line_item, parent, false)
        return LineItemViewHolder(itemView)
    }

    /**
     * Looks up both text views once per inflated row, so binding never searches the view tree.
     */
    class LineItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val item: TextView = v.findViewById(R.id.item)
        val price: TextView = v.findViewById(R.id.price)
    }
}
