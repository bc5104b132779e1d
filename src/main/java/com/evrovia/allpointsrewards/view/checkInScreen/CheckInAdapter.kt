/*
 * Shows a fixed list of check-in rows in a RecyclerView, where each row is either a header or a
 * place. getItemViewType picks a view type from the row's class, onCreateViewHolder inflates the
 * matching layout into a holder, and onBindViewHolder copies the row's fields into that holder.
 * Taps on a place row are pushed to a PublishSubject that callers reach through
 * getPlaceSelections, so the screen learns which place was chosen without the adapter handling it.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.eaglerewards.R
import io.reactivex.subjects.PublishSubject

internal class CheckInAdapter(private val activity: FragmentActivity,
                              private val rows: List<CheckInRow>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_PLACE = 1
    }

    /**
     * Emits the row of each tapped place; as a PublishSubject it delivers only to subscribers
     * present at the time of the tap and replays nothing to later ones.
     */
    private val placeSelections: PublishSubject<CheckInPlaceRow> = PublishSubject.create()
    fun getPlaceSelections(): PublishSubject<CheckInPlaceRow> = placeSelections

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int {
        val row = rows[position]
        return when (row) {
            is CheckInHeaderRow -> {
                TYPE_HEADER
            }
            is CheckInPlaceRow -> {
                TYPE_PLACE
            }
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // Switching on the holder's type rather than on the row lines up the casts below, because
        // onCreateViewHolder built this holder from the view type of the row's class.
        when (holder.itemViewType) {
            TYPE_HEADER -> bindHeader(holder as HeaderViewHolder, row as CheckInHeaderRow)
            TYPE_PLACE -> bindPlace(holder as PlaceViewHolder, row as CheckInPlaceRow)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.check_in_header, parent, false)
                HeaderViewHolder(view)
            }
            TYPE_PLACE -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.check_in_place_item, parent, false)
                PlaceViewHolder(view)
            }
            else -> TODO()
        }
    }

    private fun bindHeader(holder: HeaderViewHolder, row: CheckInHeaderRow) {
        with(holder) {
            headerText.text = row.text
        }
    }

    private fun bindPlace(holder: PlaceViewHolder, row: CheckInPlaceRow) {
        with(holder) {
            placeName.text = row.name
            placeAddress.text = row.address
            placeDistance.text = row.distance
            fuelText.text = row.fuelText
            // Both image URLs pass through nullIfBlank before Glide loads them into the image
            // views.
            GlideLoader.with(activity).load(row.placeImageUrl.nullIfBlank()).into(placeImage)
            GlideLoader.with(activity).load(row.fuelImageUrl.nullIfBlank()).into(fuelImage)
            // The listener is replaced on every bind, so a recycled view emits the row it
            // currently shows, not the row it was first bound to.
            placeView.setOnClickListener { placeSelections.onNext(row) }
        }
    }

    /**
     * Looks up every child view once when the holder is created, so binding only assigns values.
     */
    private class PlaceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val placeView: View = itemView.findViewById(R.id.place)
        val placeName: TextView = itemView.findViewById(R.id.placeName)
        val placeAddress: TextView = itemView.findViewById(R.id.placeAddress)
        val placeDistance: TextView = itemView.findViewById(R.id.placeDistance)
        val placeImage: ImageView = itemView.findViewById(R.id.placeImage)
        val fuelImage: ImageView = itemView.findViewById(R.id.fuelImage)
        val fuelText: TextView = itemView.findViewById(R.id.fuelText)
    }

    private class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val headerText: TextView = itemView.findViewById(R.id.header)
    }

}
