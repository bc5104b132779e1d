/*
 * Renders each Item as a button labelled with its transaction type's text. The button is styled as
 * selected (white text) or unselected (primary-colour text) according to the item's isSelected
 * flag. Tapping a button marks only that item as selected, redraws the whole list and passes the
 * tapped type to onClick. Selection state lives in the Item objects of the shared list, so it
 * survives rebinds and recycling.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.PayTransactionType
import com.evrovia.eaglerewards.R

class TransactionTypeAdapter(
    val list: List<Item>,
    val onClick: (transactionType: PayTransactionType) -> Unit
) : RecyclerView.Adapter<TransactionTypeAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val button: Button = v.findViewById(R.id.transactionType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.button.text = item.transactionType.text
        // Both branches set isSelected and the text colour, because a recycled holder still
        // carries the styling of the item it showed before.
        when (item.isSelected) {
            true -> {
                holder.button.isSelected = true
                holder.button.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.white)
                )
            }
            false -> {
                holder.button.isSelected = false
                holder.button.setTextColor(
                    ContextCompat.getColor(holder.itemView.context, R.color.primary)
                )
            }
        }
        // The listener is re-set on every bind, so a recycled button reports the position it was
        // last bound to.
        holder.button.setOnClickListener {
            selectButton(position)
        }
    }

    // Marks only the tapped item as selected and reports its transaction type
    private fun selectButton(position: Int) {
        // For example, tapping position 2 of three items leaves the flags false, false, true.
        list.forEachIndexed { index, item -> item.isSelected = index == position }
        // The whole list is refreshed because the previously selected row, wherever it is, also
        // needs restyling.
        notifyDataSetChanged()
        // The callback runs after the flags are updated, so the list already shows the new
        // selection.
        onClick(list[position].transactionType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.transaction_type_list_item, parent, false)
        return ViewHolder(v)
    }
}
