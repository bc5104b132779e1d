package com.evrovia.allpointsrewards.view

import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/** A row represents a list item.  You can think of this as a recycler view pattern that encapsulates the
 * view holder, layout and related code.  Simply extend this class and implement the abstract methods
 * per the documentation.
 */
abstract class ListRow {

    /**
     * One layout per row class, because view types are assigned per class.
     */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    /** Creates an ideal view holder for your list item.
     * @param view The view that will serve as the item view of the holder.
     * @return Your view holder.
     */
    abstract fun createViewHolder(view: View): RecyclerView.ViewHolder

    /** Binds a view holder.
     * This will be called to update the view holder with your list item.
     * @param holder The holder to bind.
     */
    abstract fun bindViewHolder(holder: RecyclerView.ViewHolder)

    /**
     * Provides an object that uniquely identifies your item.  An example use case would be if the item
     * was selected and we needed to persist that selection in the list.  In a Java implementation, not
     * overriding both `equals` and `hashcode` can result in bugs, similar to providing a unique identifier.
     *
     * This is what a typical implementation looks like if you have a view model with an id:
     * ```
     *    override fun getItemKey(): Any = viewModel.id
     * ```
     *
     * @return An object that uniquely identifies your item.
     */
    abstract fun getItemKey(): Any
}
