/*
 * List row for a place search suggestion: it binds its icon and title into the
 * autocomplete_list_item layout and turns each tap into an emission of clicks. The title is also
 * its item key, so rows with equal titles share a key.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.eaglerewards.R
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A place search suggestion (recent search or autocomplete hit); clicks emits on each tap.
 */
class AutocompleteRow(private val icon: Drawable, private val title: String) : ListRow() {

    /**
     * A PublishSubject gives taps only to current subscribers; earlier taps are not replayed.
     */
    private val clickSubject = PublishSubject.create<Unit>()
    val clicks: Observable<Unit> get() = clickSubject

    override fun getItemKey(): Any = title

    override fun getLayoutRes(): Int = R.layout.autocomplete_list_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as ViewHolder
        viewHolder.iconView.setImageDrawable(icon)
        viewHolder.titleView.text = title
        // Set again on each bind, so a recycled holder emits on this row's subject, not the
        // previous row's.
        viewHolder.itemView.setOnClickListener { clickSubject.onNext(Unit) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.icon)
        val titleView: TextView = view.findViewById(R.id.title)
    }
}
