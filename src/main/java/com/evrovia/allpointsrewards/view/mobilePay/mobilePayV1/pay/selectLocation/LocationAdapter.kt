/*
 * Shows each StationInfo as a card with its name and address, a small map with a marker, and a
 * select icon that is visible only on the selected row. Tapping the card or the map calls
 * setSelectedIndex, which rebinds the old and new rows so the icon moves. The adapter keeps the
 * selected index and gives it back through getSelectedIndex. The list is fixed when the adapter is
 * built, so the item count never changes.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.selectLocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay.StationInfo
import com.evrovia.eaglerewards.R

/**
 * selectedIndex is not range-checked, so a value outside the list leaves every row without the
 * icon.
 */
class LocationAdapter(
    private val list: List<StationInfo>, private var selectedIndex: Int
) : RecyclerView.Adapter<LocationAdapter.LocationViewHolder>() {

    class LocationViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val card: CardView = v.findViewById(R.id.locationCard)
        val text: TextView = v.findViewById(R.id.text)
        val map: MapView = v.findViewById(R.id.map)
        val selectButton: ImageView = v.findViewById(R.id.select)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder =
        LocationViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.select_location_item, parent, false)
        )

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        list[position].let { listItem ->
            holder.selectButton.visibility = if (position == selectedIndex) View.VISIBLE else View.INVISIBLE

            holder.text.text = holder.itemView.context.getString(
                R.string.string_end_line_string,
                listItem.name,
                listItem.address
            )

            with(holder.map) {
                // A MapView must get onCreate before getMapAsync, and passing null means no saved
                // map state is restored.
                onCreate(null as Bundle?)
                getMapAsync { location ->
                    location.clear()
                    location.uiSettings.isZoomControlsEnabled = false
                    location.uiSettings.isMapToolbarEnabled = false
                    // The listener captures the position from this bind, so a tap selects the row
                    // that was bound here.
                    location.setOnMapClickListener(GoogleMap.OnMapClickListener { setSelectedIndex(position) })
                    // Camera is centred slightly north of the marker
                    location.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                listItem.latitude + 0.001,
                                listItem.longitude
                            ), 15f
                        )
                    )
                    location.addMarker(
                        MarkerOptions().apply {
                            position(
                                LatLng(
                                    listItem.latitude,
                                    listItem.longitude
                                )
                            )
                        }
                    )
                }
            }

            with(holder.card) {
                // The card and the map both select the row, so a tap anywhere on the item works.
                setOnClickListener { setSelectedIndex(position) }
            }
        }
    }

    /**
     * let captures the old index before it is overwritten. Both rows then rebind: going from 2 to
     * 5 hides the icon on row 2 and shows it on row 5. Picking the same row notifies that row
     * twice.
     */
    private fun setSelectedIndex(index: Int) {
        selectedIndex.let {
            selectedIndex = index
            notifyItemChanged(it)
            notifyItemChanged(index)
        }
    }

    fun getSelectedIndex() = selectedIndex

    override fun getItemCount(): Int = list.size
}
