/*
 * Shows places in a swipe-to-refresh list. onStart reuses places cached on the activity intent or
 * downloads them. onPlacesLoaded either shows the DialogException's message or renders the list
 * and writes the places and city center back to the intent; MapPlacesFragment reads and writes the
 * same extras, so switching views reuses one load. onStartDisposable holds the current download:
 * onStart must assign it before refreshPlaces or onStop dispose it. showPlaces logs an analytics
 * event, builds the adapter from places whose isOtherVendor is false, and opens the detail screen
 * on tap.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.sideEffectsMaybe
import com.evrovia.allpointsrewards.view.placedetail.PlaceListAdapter
import com.evrovia.eaglerewards.R

import app.error.handling.combinedErrorHandler
import app.location.LocationMixinProvider
import app.share.ShareException

import io.reactivex.Maybe
import io.reactivex.disposables.Disposable

class PlacesListFragment : Fragment() {
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var listView: RecyclerView
    private lateinit var errorTextView: TextView
    /**
     * Assigned in both branches of onStart; refreshPlaces and onStop dispose it, so they rely on
     * onStart having run first.
     */
    private lateinit var onStartDisposable: Disposable

    private fun refreshPlaces() {
        // Disposing the old download first keeps two loads from both filling the list.
        onStartDisposable.dispose()
        onStartDisposable = downloadPlaces(requireActivity())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.map_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.places_list_fragment, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val parentActivity = activity as? AppCompatActivity ?: return false
        return when (item.itemId) {
            R.id.action_map -> {
                parentActivity.startActivity(parentActivity.intent.putExtra("show_map", true))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        val intent = requireActivity().intent
        // Places already loaded earlier are kept in the activity intent
        val cachedPlaces = intent?.getParcelableArrayListExtra<PlaceDetailsResponse>("placeDetailsList")
        // The cached branch subscribes to an empty Maybe only to get a Disposable, so onStop and
        // refreshPlaces always have one to dispose.
        onStartDisposable = if (cachedPlaces != null) {
            val location = intent.getParcelableExtra<Location>("location")
            showPlaces(requireActivity(), cachedPlaces, location)
            Maybe.empty<Unit>().subscribe()
        } else {
            downloadPlaces(requireActivity())
        }
    }

    override fun onStop() {
        super.onStop()
        // Disposes the running download so its callbacks do not touch the views after stop.
        onStartDisposable.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        // The spinner colour is set only while a context is attached.
        context?.let {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.primary))
        }
        // A pull always downloads, even when a cached list exists, and a result with no exception
        // overwrites the cache.
        swipeRefreshLayout.setOnRefreshListener { refreshPlaces() }
        listView = view.findViewById(R.id.list_view)
        listView.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        errorTextView = view.findViewById(R.id.error_text_view)
        setHasOptionsMenu(true)
    }

    /**
     * Returns the subscription for the caller to keep in onStartDisposable; the refresh spinner
     * follows the request through the sideEffectsMaybe hooks.
     */
    private fun downloadPlaces(activity: FragmentActivity): Disposable =
        getPlacesSingle(activity as LocationMixinProvider)
            .compose(sideEffectsMaybe(
                onSubscribed = { swipeRefreshLayout.isRefreshing = true },
                onFinish = { swipeRefreshLayout.isRefreshing = false }))
            .subscribe(
                { placesResult -> onPlacesLoaded(activity, placesResult) },
                { exception -> showError(activity, exception) }
            )

    private fun onPlacesLoaded(activity: FragmentActivity, placesResult: Pair<PlacesResponse, DialogException?>) {
        val (response, exception) = placesResult
        // Unlike the map fragment, an exception here hides the list and shows only the message,
        // even if the response has places, and nothing is cached.
        if (exception != null) {
            errorTextView.visibility = View.VISIBLE
            listView.visibility = View.GONE
            errorTextView.text = exception.message
        } else {
            // A null places list becomes empty, which renders an empty list.
            val places = response.places ?: ArrayList()
            val cityCenter = response.cityCenter
            // For example, a city center of 51.5, -0.1 gives a Location with provider "Places
            // Search" at those coordinates, and a missing city center gives null.
            val locationFromCityCenter = if (cityCenter != null) {
                Location("Places Search").apply {
                    latitude = cityCenter.latitude
                    longitude = cityCenter.longitude
                }
            } else {
                null
            }
            // Only PlaceDetailsResponse elements are kept, copied into an ArrayList because
            // showPlaces takes one.
            showPlaces(activity, ArrayList(places.filterIsInstance<PlaceDetailsResponse>()), locationFromCityCenter)
            // The unfiltered list and the possibly null location are stored for the next start and
            // for the map view.
            activity.intent.putParcelableArrayListExtra("placeDetailsList", ArrayList(places))
            activity.intent.putExtra("location", locationFromCityCenter)
        }
    }

    private fun showError(activity: FragmentActivity, error: Throwable?) {
        // A null throwable is replaced with a new ShareException, so the handler always receives
        // an error object.
        activity.combinedErrorHandler()(error ?: ShareException())
    }

    private fun showPlaces(activity: FragmentActivity, placeDetailsList: ArrayList<PlaceDetailsResponse>, location: Location?) {
        errorTextView.visibility = View.GONE
        listView.visibility = View.VISIBLE

        // Logged on every render, which includes each start served from the cache and each
        // refresh.
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.VIEW_ITEM_LIST,
            Bundle().apply { putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Places Category/Search List") }
        )

        // The adapter holds only entries whose isOtherVendor is false; clicks are looked up by
        // position in that same list.
        val shownPlaces = ArrayList(placeDetailsList.filter { it.isOtherVendor == false })
        val adapter = PlaceListAdapter(activity, R.layout.placedetail_list_item, shownPlaces)
        adapter.setOnItemClickListener { view, position ->
            val placeDetails = shownPlaces.getOrNull(position) ?: return@setOnItemClickListener
            if (placeDetails.isOtherVendor == false) {
                // Places without a placeId are not opened; unlike the map path, this one also
                // passes googlePlaceId.
                placeDetails.placeId?.let { placeId ->
                    view.context.startActivity(
                        PlacesDetailScreen.createIntent(
                            placeId = placeId,
                            googlePlaceId = placeDetails.googlePlaceId,
                            GooglePlaceReferenceId = placeDetails.googlePlaceReferenceId,
                            location = location
                        )
                    )
                }
            }
        }
        listView.adapter = adapter
    }
}
