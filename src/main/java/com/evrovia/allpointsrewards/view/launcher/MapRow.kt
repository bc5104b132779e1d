/*
 * Puts a small Google map inside a list row. Each view holder creates its map view once. Each bind
 * sets the click handlers, then waits for the map to be ready before drawing this row's markers
 * and moving the camera to the centre at the zoom level. A tap on the row view and a tap on the
 * map surface both run onClick.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.eaglerewards.R

/**
 * A small map centred on a point with the given markers; a tap anywhere on it runs onClick.
 */
class MapRow(
    private val center: LatLng,
    private val zoomLevel: Float,
    private val markers: List<MarkerOptions>,
    private val onClick: () -> Unit
) : ListRow() {

    override fun getItemKey(): Any = center

    override fun getLayoutRes(): Int = R.layout.map_list_item

    override fun createViewHolder(view: View): RecyclerView.ViewHolder =
        ViewHolder(view).apply { mapView.onCreate(null) }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as ViewHolder
        viewHolder.itemView.setOnClickListener { onClick() }
        viewHolder.mapView.getMapAsync { map ->
            map.clear()
            markers.forEach { map.addMarker(it) }
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel))
            map.setOnMapClickListener { onClick() }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mapView: MapView = view.findViewById(R.id.map_view)
    }
}
