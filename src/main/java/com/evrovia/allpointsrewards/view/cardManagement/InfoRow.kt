/*
 * A list row that shows a title and a description in the info list item layout. Its binding copies
 * both strings into the holder's two text views. Equality and hashing both use the two strings.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.eaglerewards.R

class InfoRow(private val title: String, private val description: String) :
    ListRow() {

    /**
     * The key comes from hashCode, so two rows with the same title and description get the same
     * key.
     */
    override fun getItemKey(): Int {
        return hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.info_list_item
    }

    override fun createViewHolder(itemView: View): RecyclerView.ViewHolder {
        return InfoRowViewHolder(itemView)
    }

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as InfoRowViewHolder
        holder.titleView.text = title
        holder.descriptionView.text = description

    }

    class InfoRowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)
        val descriptionView: TextView = view.findViewById(R.id.description)
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InfoRow) return false

        if (title != other.title) return false
        if (description != other.description) return false

        return true
    }

    /**
     * For example, a title hash of 1 and a description hash of 2 give 31 * 1 + 2 = 33. This uses
     * the same fields as equals, which keeps the two consistent.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + description.hashCode()
        return result
    }

    override fun toString(): String {
        return "InfoRow(title=$title, description=$description)"
    }


}
