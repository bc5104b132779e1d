/*
 * A dashboard row that holds a nested RecyclerView of featured deals, or an error message when the
 * deals could not be loaded. At construction the Either state is mapped: a Right becomes a list of
 * CarouselFeaturedDealsItem rows, and a Left keeps its message. On bind, a RowAdapter and the
 * shared view pool are installed the first time a holder is seen. The adapter then gets either the
 * deal rows or an empty list, and the error text is set to match.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.either.Either
import app.nonempty.NonEmptyList
import com.evrovia.allpointsrewards.model.dashboard.Dashboard
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsEntity
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.eaglerewards.R

data class CarouselItem(
    val carousel: Dashboard.Carousel,
    val rewardStatusTotalState: Either<String, NonEmptyList<FeaturedDealsEntity>>,
    val recycledViewPool: RecyclerView.RecycledViewPool,
) : ListRow() {

    /**
     * A Right holds a NonEmptyList, so the mapped list has at least one deal. A Left passes
     * through unchanged as the message string.
     */
    private val itemsState: Either<String, List<CarouselFeaturedDealsItem>> =
        when (rewardStatusTotalState) {
            is Either.Right -> {
                Either.right(rewardStatusTotalState.value.list.map { CarouselFeaturedDealsItem(it) })
            }
            is Either.Left -> rewardStatusTotalState
        }

    /**
     * The carousel id is used as this row's key, so the row keeps its identity while its deals
     * change.
     */
    private val carouselId = carousel.id

    // Equality compares only the carousel and its state
    override fun equals(other: Any?): Boolean =
        other is CarouselItem &&
            carousel == other.carousel &&
            rewardStatusTotalState == other.rewardStatusTotalState

    /**
     * Each field is folded in with the usual multiply-by-31 scheme. itemsState and the key are
     * derived from carousel and rewardStatusTotalState.
     */
    override fun hashCode(): Int {
        var result = carousel.hashCode()
        result = 31 * result + rewardStatusTotalState.hashCode()
        result = 31 * result + recycledViewPool.hashCode()
        result = 31 * result + itemsState.hashCode()
        result = 31 * result + getItemKey().hashCode()
        return result
    }

    override fun getItemKey(): String = carouselId

    override fun getLayoutRes(): Int = R.layout.carousel_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder = CarouselHolder(view)

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        holder as CarouselHolder

        // The adapter is created only on a holder's first bind. A recycled holder keeps its
        // adapter, and its inner deal views are drawn from the shared pool.
        if (holder.recyclerView.adapter == null) {
            holder.recyclerView.adapter = RowAdapter()
            holder.recyclerView.setRecycledViewPool(recycledViewPool)
        }

        (holder.recyclerView.adapter as RowAdapter).run {
            when (val data = itemsState) {
                is Either.Left -> {
                    // Clearing the list stops a recycled holder from still showing another
                    // carousel's deals next to the error.
                    setItems(emptyList())
                    holder.errorTextView.text = data.value
                }
                is Either.Right -> {
                    setItems(data.value)
                    // The error text is cleared so that a message from an earlier bind does not
                    // stay next to the loaded deals.
                    holder.errorTextView.text = null
                }
            }
        }
    }

    class CarouselHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)
        val errorTextView: TextView = itemView.findViewById(R.id.error_text_view)
    }

}
