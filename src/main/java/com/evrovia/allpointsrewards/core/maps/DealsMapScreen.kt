/*
 * Shows a list of places, passed in through the intent, as markers on a Google Map and opens a
 * place detail screen when a marker's info window is tapped. createIntent packs the list and
 * header into extras, and onCreate reads them back and waits for the map asynchronously. The map
 * callback centres the camera on the first site, adds one marker per site titled
 * "index|placeName", and installs an info window adapter and a click listener that both parse that
 * title back apart. Permission and activity results are forwarded to the location mixin helpers so
 * the my-location layer can be turned on.
 */
package com.evrovia.allpointsrewards.core.maps

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.hasLocationRequirementsMaybe
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.error.handling.combinedErrorHandler
import app.maybe.Maybe
import app.maybe.valueOrNull

class DealsMapScreen : AppCompatActivity(), ToolbarHost, LocationMixinProvider {

    /**
     * Assigned only inside the getMapAsync callback, so moveCamera and addMarker must not run
     * before that callback does.
     */
    private lateinit var mapView: GoogleMap
    private lateinit var sitesArrayList: ArrayList<PlaceDetailsResponse>
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: LocationMixin


    companion object DealsMapCompanion {
        fun createIntent(
            dealArrayList: ArrayList<PlaceDetailsResponse>, headerValue: String?, location: Location?
        ): Intent {
            // These extra keys must match the ones onCreate reads.
            return Intent(AllPointRewardsApplication.instance, DealsMapScreen::class.java).putParcelableArrayListExtra(
                "dealArrayList", dealArrayList
            ).putExtra("headerValue", headerValue).putExtra("location", location)
        }

        /**
         * split is expected to be [index, placeName], and the caller has already checked that the
         * index is in range. For a title "2|Cafe", the details screen opens only if
         * sitesArrayList[2].placeName is "Cafe", the site is not marked as another vendor, and it
         * has a placeId.
         */
        fun openPlaceDetails(
            split: Array<String>?, sitesArrayList: ArrayList<PlaceDetailsResponse>?, activity: Activity
        ) {
            if (sitesArrayList != null && sitesArrayList.isNotEmpty()) {
                // A site with a null placeName gets the title "2|null", and "null" never equals a
                // null name, so such a site never opens details.
                if (split!!.getOrElse(1) { "" } == sitesArrayList[split[0].toInt()].placeName) {
                    // A null isOtherVendor counts as not another vendor.
                    if (sitesArrayList[split[0].toInt()].isOtherVendor != true) {
                        val obj2: PlaceDetailsResponse = sitesArrayList[split[0].toInt()]
                        // Without a placeId, the tap does nothing.
                        val placeId = obj2.placeId ?: return
                        activity.startActivity(
                            PlacesDetailScreen.createIntent(
                                placeId, obj2.googlePlaceId, obj2.googlePlaceReferenceId
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.evrovia.eaglerewards.R.layout.deal_map_screen)
        toolbarMixin = ToolbarHolder(this)
        // headerValue may be absent, and then the title is set to null.
        onCreateToolbarMixin {
            setTitle(intent.getStringExtra("headerValue"))
        }
        // A missing extra yields an empty list, so the screen shows a map with no markers.
        sitesArrayList =
            intent.getParcelableArrayListExtra<PlaceDetailsResponse>("dealArrayList") ?: arrayListOf()
        val mapFragment: SupportMapFragment =
            supportFragmentManager.findFragmentById(com.evrovia.eaglerewards.R.id.mapview) as SupportMapFragment
        // Everything that needs the GoogleMap runs in this callback, which fires once the map is
        // ready.
        mapFragment.getMapAsync { googleMap ->
            googleMap.mapType = 1
            googleMap.uiSettings.isMapToolbarEnabled = false
            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.isCompassEnabled = false
            googleMap.setInfoWindowAdapter(BalloonInfoAdapter(this@DealsMapScreen))
            // If the location requirements are met, the my-location layer is enabled; otherwise
            // the throwable goes to the combined error handler.
            hasLocationRequirementsMaybe().subscribe(
                { enableMyLocation(googleMap) },
                { throwable ->
                    val result = Maybe.just(throwable)
                    val handler = combinedErrorHandler()
                    result.valueOrNull()?.let(handler) ?: Maybe.none()
                }
            )

            // mapView must be set before the moveCamera call just below, which uses it.
            mapView = googleMap
            // The camera centres on the first site only, at zoom 10. Unparsable coordinates fall
            // back to 0.0, and an empty list leaves the camera at the map default.
            sitesArrayList.firstOrNull()?.apply {
                moveCamera(
                    latitude?.toDoubleOrNull() ?: 0.0, longitude?.toDoubleOrNull() ?: 0.0
                )
            }
            // Marker titles carry "index|placeName" so the adapter and click handler can find the site.
            for ((i, obj) in sitesArrayList.withIndex()) {
                // The index i in the title is the site's position in sitesArrayList, and the click
                // handler and openPlaceDetails rely on that.
                mapView.addMarker(
                    MarkerOptions().position(
                        LatLng(
                            obj.latitude?.toDoubleOrNull() ?: 0.0,
                            obj.longitude?.toDoubleOrNull() ?: 0.0
                        )
                    ).title("$i|${obj.placeName}").snippet(obj.address1)
                )
            }
            // The index must be numeric and inside the list before openPlaceDetails is called,
            // because that method indexes the list without a range check. A copy of the list is
            // passed.
            googleMap.setOnInfoWindowClickListener(GoogleMap.OnInfoWindowClickListener { marker ->
                val split: Array<String>? =
                    marker?.title?.split(Regex("[|]"))?.dropLastWhile { it.isEmpty() }?.toTypedArray()
                if (split != null) {
                    val index = split.getOrNull(0)?.toIntOrNull()
                    if (index != null && sitesArrayList.getOrNull(index) != null) {
                        openPlaceDetails(split, ArrayList(sitesArrayList), this@DealsMapScreen)
                    }
                }
            })
        }
        // The location mixin backs the permission and activity-result forwarding below.
        this.locationMixin = LocationMixin(this)
    }

    /**
     * Jumps to the position without animation, always at zoom 10.
     */
    private fun moveCamera(latitude: Double, longitude: Double) {
        val lat = CameraPosition.Builder()
        lat.target(LatLng(latitude, longitude))
        lat.zoom(10f)
        mapView.moveCamera(CameraUpdateFactory.newCameraPosition(lat.build()))
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is passed to the location mixin after the framework's own handling.
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded so the location mixin can react to its own requests, such as a
        // location settings prompt.
        this.onLocationActivityResult(requestCode, resultCode, data)
    }


    private fun enableMyLocation(googleMap: GoogleMap) {
        // 0 is PackageManager.PERMISSION_GRANTED, and setting isMyLocationEnabled without fine
        // location permission throws a SecurityException.
        if (ContextCompat.checkSelfPermission(
                this@DealsMapScreen, Manifest.permission.ACCESS_FINE_LOCATION
            ) == 0
        ) {
            googleMap.isMyLocationEnabled = true
        }
    }

    /**
     * getInfoWindow always returns a view, so it replaces the whole info window frame, and the map
     * never consults getInfoContents.
     */
    inner class BalloonInfoAdapter(context: Context) : GoogleMap.InfoWindowAdapter {
        private val inflater: LayoutInflater = context.getSystemService("layout_inflater") as LayoutInflater
        /**
         * Inflated once with no parent, so one view is reused and refilled for every marker.
         */
        private val v: View = inflater.inflate(com.evrovia.eaglerewards.R.layout.balloon_overlay, null)
        override fun getInfoWindow(marker: Marker): View? {
            val tv: TextView = v.findViewById(com.evrovia.eaglerewards.R.id.balloon_item_title)
            val location: TextView = v.findViewById(com.evrovia.eaglerewards.R.id.balloon_item_snippet)
            // The text appearances are reapplied on every call, before the text is filled in.
            location.setTextAppearance(this@DealsMapScreen, com.evrovia.eaglerewards.R.style.TextAppearance_style_G)
            tv.setTextAppearance(this@DealsMapScreen, com.evrovia.eaglerewards.R.style.TextAppearance_style_F)
            if (marker.title != null) {
                val split: Array<String> = marker.title.split(Regex("[|]"))
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                // For a title "2|Cafe", this shows "Cafe", and a title with nothing after the bar
                // shows an empty string.
                tv.text = split.getOrElse(1) { "" }
                location.text = marker.snippet
            }
            return this.v
        }

        /**
         * This is never reached for display, because getInfoWindow never returns null.
         */
        override fun getInfoContents(marker: Marker): View? {
            return null
        }
    }
}
