/*
 * Shows places as markers on a Google map. onViewCreated finds the child map fragment and the
 * views, and onStart asks for the map asynchronously. onMapReady then sets up the map and either
 * draws places cached as extras on the activity intent or loads them through getPlacesSingle while
 * the progress bar shows. A load with no exception writes the places and the city-center location
 * back to the intent, so later starts reuse them. onStop clears the shared disposables, and marker
 * taps open the detail screen for places whose isOtherVendor is false.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.sideEffectsMaybe
import com.evrovia.eaglerewards.R

import app.error.handling.combinedErrorHandler
import app.location.LocationMixinProvider
import app.share.ShareException

import io.reactivex.disposables.CompositeDisposable

class MapPlacesFragment : Fragment() {
    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onStart reads it.
     */
    private lateinit var supportMapFragment: SupportMapFragment
    private lateinit var progressBar: View
    private lateinit var errorTextView: TextView
    /**
     * Holds the load started in onMapReady and whatever showPlaceMarkers adds; clear in onStop
     * disposes pending work but leaves the container usable on the next start.
     */
    private val disposables = CompositeDisposable()

    private fun onMapReady(map: GoogleMap) {
        // onMapReady runs after every start, so markers from a previous start are removed before
        // new ones are drawn.
        map.clear()
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        map.isBuildingsEnabled = true
        map.setIndoorEnabled(true)
        map.isTrafficEnabled = true
        map.uiSettings.apply {
            isZoomControlsEnabled = true
            isMapToolbarEnabled = false
            isCompassEnabled = true
            isTiltGesturesEnabled = false
            isMyLocationButtonEnabled = true
        }
        map.setOnMarkerClickListener { marker -> onMarkerClick(marker) }
        // Places already loaded earlier are kept in the activity intent
        val cachedPlaces = requireActivity().intent.getParcelableArrayListExtra<PlaceDetailsResponse>("placeDetailsList")

        // A cached list skips the network load and is drawn with the location extra stored beside
        // it, which may be null.
        if (cachedPlaces != null) {
            showPlaceMarkers(requireActivity() as LocationMixinProvider, disposables, map, cachedPlaces, requireActivity().intent.getParcelableExtra("location"))
        } else {
            // The progress bar is shown and hidden through the onSubscribed and onFinish hooks
            // passed to sideEffectsMaybe.
            val placesDisposable =
                getPlacesSingle(requireActivity() as LocationMixinProvider)
                    .compose(
                        sideEffectsMaybe(
                            onSubscribed = { progressBar.visibility = View.VISIBLE },
                            onFinish = { progressBar.visibility = View.GONE }
                        )
                    )
                    .subscribe(
                        { result -> onMapPlacesLoaded(map, result) },
                        { throwable -> showMapError(throwable) }
                    )
            // Registered so that onStop cancels the load and its callbacks do not touch the views
            // after the fragment has stopped.
            disposables.add(placesDisposable)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.list_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.places_map_fragment, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // If the host is not an AppCompatActivity, the item is reported as not handled.
        val parentActivity = activity as? AppCompatActivity ?: return false
        return when (item.itemId) {
            R.id.action_list -> {
                // Restarts the host with its own intent, so the cached places and location extras
                // go along, with show_map set to false.
                parentActivity.startActivity(parentActivity.intent.putExtra("show_map", false))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Map setup is done on each start, once the map is ready, rather than in onViewCreated.
        supportMapFragment.getMapAsync { map -> onMapReady(map) }
    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        supportMapFragment =
            childFragmentManager.findFragmentById(R.id.map_view) as SupportMapFragment
        progressBar = view.findViewById(R.id.progress_bar)
        errorTextView = view.findViewById(R.id.error_text_view)
        setHasOptionsMenu(true)
    }

    private fun onMarkerClick(marker: Marker): Boolean {
        // Null tags, tags of another type and places whose isOtherVendor is true or null all fall
        // to the else branch.
        val markerTag = marker.tag as? PlaceDetailsResponse
        if (markerTag != null && markerTag.isOtherVendor == false) {
            val placeId = markerTag.placeId
            val googlePlaceReferenceId = markerTag.googlePlaceReferenceId
            // With no placeId nothing opens, but the tap is still consumed.
            if (placeId != null) {
                val location: Location? = requireActivity().intent?.getParcelableExtra("location")
                startActivity(
                    PlacesDetailScreen.createIntent(
                        placeId = placeId,
                        GooglePlaceReferenceId = googlePlaceReferenceId,
                        location = location
                    )
                )
            }
            // Both branches return true, which consumes the click, so the map does not run its
            // default marker behaviour.
            return true
        } else {
            return true
        }
    }

    private fun onMapPlacesLoaded(map: GoogleMap, placesResult: Pair<PlacesResponse, DialogException?>) {
        // The pair carries the response plus an optional DialogException, and markers are drawn in
        // either case.
        val (response, exception) = placesResult
        errorTextView.visibility = View.GONE
        // A null places list becomes empty, so the map is simply left without markers.
        val places = response.places ?: ArrayList()
        val cityCenter = response.cityCenter
        // For example, a city center of 40.7, -74.0 gives a Location with provider "Places Search"
        // at those coordinates, and a missing city center gives null.
        val locationFromCityCenter = if (cityCenter != null) {
            Location("Places Search").apply {
                latitude = cityCenter.latitude
                longitude = cityCenter.longitude
            }
        } else {
            null
        }

        showPlaceMarkers(
            mixinProvider = requireActivity() as LocationMixinProvider,
            compositeDisposable = disposables,
            googleMap = map,
            placeDetailsList = places.filterIsInstance<PlaceDetailsResponse>(),
            location = locationFromCityCenter
        )

        // A result that carries an exception is not written to the intent, so a later start
        // downloads again unless an earlier result is already cached.
        if (exception == null) {
            // The unfiltered list is stored, together with the location in the next line, which
            // may be null.
            requireActivity().intent.putParcelableArrayListExtra("placeDetailsList", ArrayList(places))
            requireActivity().intent.putExtra("location", locationFromCityCenter)
        }
    }

    private fun showMapError(error: Throwable?) {
        // A null throwable is replaced with a new ShareException, so the handler always receives
        // an error object.
        requireActivity().combinedErrorHandler()(error ?: ShareException())
    }
}
