/*
 * A list row whose whole item opens MobileIdActivity for its card when tapped. The intent is built
 * at click time and started from the clicked view's context.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.eaglerewards.R

data class MobileIdRow( private val cardData:CardData) : ListRow() {

    /**
     * Because this is a data class, the key is the generated hashCode over cardData, so rows for
     * equal cards share a key.
     */
    override fun getItemKey(): Int {
        return hashCode()
    }

    override fun getLayoutRes(): Int {
     return R.layout.mobile_id_list_item
    }

    override fun createViewHolder(itemView: View): RecyclerView.ViewHolder {
        return MobileIdViewHolder(itemView)
    }

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as MobileIdViewHolder
        holder.itemView.setOnClickListener {
            val intent = MobileIdActivity.createIntent(cardData)
            it.context.startActivity(intent)
        }
    }



    class MobileIdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemView : View = view
    }

}
