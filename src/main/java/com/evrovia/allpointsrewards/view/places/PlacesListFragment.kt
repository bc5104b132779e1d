/*
 * Shows a list of featured places near the user. On each start and on every swipe-to-refresh, it
 * asks the hosting activity for a location and posts the coordinates, or null ones when there is
 * none, to the places service. It then parses the JSON reply and either fills the RecyclerView or
 * shows an error text. The disposable field holds the request in flight, so a new load or a stop
 * cancels it. The map menu item's action lives in the shared MapMenuHolder presenter, and that
 * action is replaced once places load.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.model.PlacesRequest
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.postRequestAsync
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.launcher.ClaimSectionHost
import com.evrovia.allpointsrewards.view.launcher.MapMenuHolder
import com.evrovia.allpointsrewards.view.launcher.PlacesDetailScreen
import com.evrovia.allpointsrewards.view.launcher.PlacesScreen
import com.evrovia.allpointsrewards.view.launcher.inflateMapMenu
import com.evrovia.allpointsrewards.view.launcher.onMapMenuItemSelected
import com.evrovia.allpointsrewards.view.launcher.setMapMenuItemVisible
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.sideEffectsMaybe
import com.evrovia.allpointsrewards.view.placedetail.PlaceListAdapter
import com.evrovia.eaglerewards.R

import app.error.handling.combinedErrorHandler
import app.api.ApiConfig
import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.share.ShareException
import app.maybe.Maybe
import app.maybe.toMaybe
import app.maybe.valueOrNull

import io.reactivex.disposables.Disposable

import okhttp3.MediaType
import okhttp3.RequestBody

class PlacesListFragment : Fragment(), ClaimSectionHost {

    /**
     * Until a load succeeds, the map menu opens the places screen with no place list. The lambda
     * does nothing while the fragment is detached from an activity.
     */
    private val presenter = MapMenuHolder {
        activity?.let { activity ->
            activity.startActivity(
                PlacesScreen.createIntent(
                    null,
                    null,
                    null,
                    true,
                    true))
        }
    }

    override val claimSection: MapMenuHolder
        get() = presenter

    /**
     * Holds the subscription of the current load. loadPlaces replaces it and onStop disposes it.
     */
    var disposable: Disposable? = null
    /**
     * These views are set in onViewCreated, which runs before onStart calls loadPlaces, so they
     * are ready before any load callback touches them.
     */
    private lateinit var listView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var errorTextView: TextView

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        activity?.let { activity -> inflateMapMenu(activity, menu) }
    }

    // Always reports the item as handled, even when it is passed on to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (!onMapMenuItemSelected(item)) super.onOptionsItemSelected(item)
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.places_screen_withoutmap, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView = view.findViewById(R.id.list_view)
        listView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        // The refresh spinner colour is only set while a context is attached.
        context?.let { context -> swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.primary)) }
        // Refreshing reruns the whole load, which first cancels any request still running.
        swipeRefreshLayout.setOnRefreshListener { loadPlaces() }

        errorTextView = view.findViewById(R.id.error_text_view)
        // Without this call the fragment would not receive onCreateOptionsMenu, and the map item
        // would never be added.
        setHasOptionsMenu(true)
    }

    override fun onStart() {
        super.onStart()
        loadPlaces()
    }

    override fun onStop() {
        super.onStop()
        // Disposing here stops late results from updating views after the fragment stops. onStart
        // loads again when the fragment returns.
        disposable?.dispose()
    }

    private fun loadPlaces() {
        val activity = requireActivity()
        // The previous request is cancelled so that two responses cannot both fill the list.
        disposable?.dispose()
        // Data flows from location to request to parsed response. The side-effect wrapper turns
        // the spinner on at subscription and off when the chain finishes.
        disposable = (requireActivity() as LocationMixinProvider).askLocationMaybe()
                .flatMap { fetchPlaces(it) }
                .compose(
                        sideEffectsMaybe(
                                onSubscribed = { swipeRefreshLayout.isRefreshing = true },
                                onFinish = { swipeRefreshLayout.isRefreshing = false }))
                .subscribe({ showPlaces(activity, it) }, { showError(activity, it) })
    }

    /**
     * A missing location becomes null, so the request still runs, just without coordinates.
     */
    private fun fetchPlaces(option: Maybe<Location>) = requestPlaces(option.valueOrNull()).toMaybe()

    /**
     * Coordinates travel as strings; for example, latitude 52.5 is sent as "52.5", and both fields
     * are null when there is no location.
     */
    private fun requestPlaces(location: Location?) = postRequestAsync(
            Uri.parse(ApiConfig.baseUrl + "PlacesService.svc/GetFeaturedPlaces"),
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson(
                    PlacesRequest(
                            latitude = location?.latitude?.toString(),
                            longitude = location?.longitude?.toString()
                    )))
    )
            .map { it.parsePlacesResponse() }
            .flatMap { it.toErrorSingle() }

    /**
     * The parsed response is passed through getOniErrorSingle, and the Single it returns is what
     * requestPlaces emits.
     */
    private fun PlacesResponse.toErrorSingle() = getOniErrorSingle()

    /**
     * Parses the raw response body with the shared Gson instance.
     */
    private fun String.parsePlacesResponse(): PlacesResponse = gsonInstance.fromJson(this, PlacesResponse::class.java)

    private fun showPlaces(activity: FragmentActivity, response: PlacesResponse) {
        // A null place list is treated as empty, so the list is shown with no rows rather than as
        // an error.
        val places = response.places ?: mutableListOf()
        setMapMenuItemVisible(true)
        errorTextView.visibility = View.GONE
        listView.visibility = View.VISIBLE
        // The adapter gets a filtered list (nulls and other-vendor places dropped), and a row index
        // is looked up in that same list.
        val shownPlaces = places.filterNotNull().filter { it.isOtherVendor != true }
        val adapter = PlaceListAdapter(activity, R.layout.placedetail_list_item, shownPlaces)
        adapter.setOnItemClickListener { _, index ->
            shownPlaces.getOrNull(index)?.let { placeDetails ->
                if (placeDetails.isOtherVendor == false && placeDetails.placeId != null) {
                    activity.startActivity(
                            PlacesDetailScreen.createIntent(
                                    placeDetails.placeId,
                                    placeDetails.googlePlaceId,
                                    placeDetails.googlePlaceReferenceId))
                }
            }
        }
        listView.adapter = adapter
        // The map action is rebuilt from the unfiltered list, so it drops only nulls. For example,
        // with [A, null, B] where B is another vendor's place, the list shows only A, but the map
        // receives both A and B.
        claimSection.onMapMenuClick = {
            activity.startActivity(
                    PlacesScreen.createIntent(
                            null,
                            places.filterIsInstance<PlaceDetailsResponse>(),
                            null,
                            true,
                            true))
        }
    }

    // Dialog errors are shown in place of the list; any other error goes to the shared error handler.
    private fun showError(activity: FragmentActivity, throwable: Throwable?) {
        // A null throwable is replaced by a ShareException, so the code below always has an error
        // to classify.
        val unhandled = (throwable ?: ShareException()).toMaybe().valueOrNull()?.let { error ->
            when (error) {
                is DialogException -> {
                    errorTextView.visibility = View.VISIBLE
                    listView.visibility = View.GONE
                    setMapMenuItemVisible(false)
                    errorTextView.text = error.message
                    // Returning none marks a dialog error as fully handled here, so the shared
                    // handler below is skipped for it.
                    Maybe.none()
                }
                else -> error.toMaybe()
            }
        } ?: Maybe.none()
        val errorHandler = activity.combinedErrorHandler()
        // Only errors that are not dialog errors reach the combined handler from the activity.
        unhandled.valueOrNull()?.let { errorHandler(it) } ?: Maybe.none()
    }
}
