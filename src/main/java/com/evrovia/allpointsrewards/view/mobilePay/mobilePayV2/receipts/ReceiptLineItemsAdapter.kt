/*
 * Binds each ReceiptLineItem to a row showing its name, passed through haskellCaseEachWord, and
 * its price, formatted by formatMoney with the item's currencyType. The final row gets the
 * Montserrat medium font on both its text views. ReceiptListAdapter builds a fresh instance of
 * this adapter from a receipt's line items each time it binds a receipt card that has them.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts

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

class ReceiptLineItemsAdapter(val list: List<ReceiptLineItem>) :
    RecyclerView.Adapter<ReceiptLineItemsAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val item: TextView = v.findViewById(R.id.item)
        val price: TextView = v.findViewById(R.id.price)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        item.item.lowercase().capitalize()
        holder.item.text = haskellCaseEachWord(item.item)
        holder.price.text = formatMoney(item.price.toDouble(), item.currencyType)
        // The last line gets the medium font
        if (position == list.size - 1) {
            holder.item.applyFont(FontQuery.MONTSERRAT_MEDIUM)
            holder.price.applyFont(FontQuery.MONTSERRAT_MEDIUM)
        }
    }

    private lateinit var context: Context
    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches it to the parent
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val v = LayoutInflater.from(context).inflate(R.layout.receipt_line_item, parent, false)
        return ViewHolder(v)
    }
}
