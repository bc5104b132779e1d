/*
 * Shows ListRow items in a RecyclerView and diffs each new list against the old one in the
 * background. Each row class gets a view type the first time it appears. The first row of that
 * class is kept to inflate layouts and create holders, and binding is handed to the row at each
 * position.
 */
package com.evrovia.allpointsrewards.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** An adapter for a list.
 */
class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val differ = AsyncListDiffer(this, RowDiffCallback())
    private val viewTypeByClass = mutableMapOf<Class<*>, Int>()
    private val rowsByViewType = mutableMapOf<Int, ListRow>()
    private var nextViewType = 0

    /**
     * currentList, which the methods below read, changes only when the differ delivers its result.
     */
    fun setItems(items: List<ListRow>) = differ.submitList(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType registered this type, and RecyclerView calls it before creating a
        // holder.
        val row = rowsByViewType[viewType]!!
        val view = try {
            LayoutInflater.from(parent.context).inflate(row.getLayoutRes(), parent, false)
        } catch (e: Exception) {
            // If inflation fails, an empty View is used so a holder is still created.
            logException(e)
            View(parent.context)
        }
        return row.createViewHolder(view)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        val row = differ.currentList[position]
        val rowClass = row.javaClass
        // For example, rows of classes A, B, A get types 0, 1, 0, and the first A creates holders
        // for every later A.
        return viewTypeByClass.getOrElse(rowClass) {
            val newViewType = nextViewType++
            viewTypeByClass[RowAdapter::class.java] = newViewType
            rowsByViewType[newViewType] = row
            viewTypeByClass[rowClass] = newViewType
            newViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        differ.currentList[position].bindViewHolder(holder)
    }

    private class RowDiffCallback : DiffUtil.ItemCallback<ListRow>() {
        @SuppressLint("DiffUtilEquals") // See ListRow comments.
        override fun areContentsTheSame(oldItem: ListRow, newItem: ListRow): Boolean = oldItem == newItem

        override fun areItemsTheSame(oldItem: ListRow, newItem: ListRow): Boolean = oldItem.getItemKey() == newItem.getItemKey()
    }

}
