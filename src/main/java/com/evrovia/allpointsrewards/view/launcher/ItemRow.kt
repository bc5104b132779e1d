/*
 * Defines a list row with an icon, title and detail text and a click action, for a RecyclerView
 * that uses the ListRow contract. The row supplies its layout and creates a ViewHolder that finds
 * the views once. bindViewHolder then fills those views from this row's values on every bind.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.eaglerewards.R

/** The detail screens' name for this row. */
typealias ClickableWebItem = ItemRow

data class ItemRow(
        @DrawableRes private val icon: Int,
        @ColorRes private val iconTint: Int,
        private val title: String,
        private val detail: String,
        private val onClick: () -> Unit)
    : ListRow() {

    /**
     * The key comes from the data-class hashCode over all five properties, including the onClick
     * lambda. Two rows with the same text but different lambda objects can therefore get different
     * keys.
     */
    override fun getItemKey(): Int = hashCode()

    override fun getLayoutRes(): Int = R.layout.list_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as ViewHolder
        // Drawables and colors are resolved through the application context from the app
        // singleton, not through the view's own context.
        val appContext = AllPointRewardsApplication.instance.applicationContext
        viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(appContext, icon))
        // The tint is applied after the drawable is set, so it recolors the icon that was just
        // loaded.
        ImageViewCompat.setImageTintList(viewHolder.iconView, ColorStateList.valueOf(
                ContextCompat.getColor(appContext, iconTint)))
        viewHolder.titleView.text = title
        viewHolder.detailView.text = detail
        // The listener is replaced on each bind, so a recycled holder calls this row's action
        // rather than the action of the row it last showed.
        viewHolder.rootView.setOnClickListener { onClick() }
    }

    class ViewHolder(
            view: View
    ) : RecyclerView.ViewHolder(view) {

        val rootView: View = view

        val iconView: ImageView = view.findViewById(R.id.icon)

        val titleView: TextView = rootView.findViewById(R.id.title)

        val detailView: TextView = rootView.findViewById(R.id.detail)

    }
}
