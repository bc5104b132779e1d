/*
 * Loads the user's favorite places from the places endpoint and shows them in a list with
 * swipe-to-refresh, or shows an error in its place. onStart and each refresh call loadPlaces,
 * which posts a JSON request, parses the reply with gson and then calls showPlaces or showError.
 * The shared disposable holds the one pending request, and onStop cancels it. The view fields are
 * assigned in onCreateView, which the fragment lifecycle runs before onStart. showPlaces also
 * replaces the claim section's map-menu action so that it carries the loaded places.
 */
package com.evrovia.allpointsrewards.view.places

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
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.placedetail.PlaceListAdapter
import com.evrovia.eaglerewards.R

import app.api.ApiConfig
import app.share.ShareException
import app.error.handling.combinedErrorHandler

import io.reactivex.Single
import io.reactivex.disposables.Disposable

import okhttp3.MediaType
import okhttp3.RequestBody

class PlacesFragment : Fragment(), ClaimSectionHost {

    private lateinit var listView: RecyclerView
    private lateinit var swipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    private lateinit var errorTextView: TextView

    private var disposable: Disposable? = null
    /**
     * The handler given here opens the places screen with no place list; showPlaces later assigns
     * onMapMenuClick with the loaded places.
     */
    private val helper = MapMenuHolder(onMapMenuOnClick = {
        startActivity(PlacesScreen.createIntent(null, null, "MyFavoritePlaces", true, true))
    })
    override val claimSection: MapMenuHolder
        get() = helper

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflateMapMenu(requireActivity(), menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.places_screen_withoutmap, container, false) as ViewGroup

        listView = view.findViewById(R.id.list_view)
        listView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.primary))
        // A pull to refresh goes through loadPlaces, which disposes any request still running
        // before it starts a new one.
        swipeRefreshLayout.setOnRefreshListener {
            loadPlaces()
        }

        errorTextView = view.findViewById(R.id.error_text_view)

        // Without this the system never calls onCreateOptionsMenu for this fragment, and the map
        // menu is not inflated.
        setHasOptionsMenu(true)

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled = onMapMenuItemSelected(item)
        if (!handled) {
            super.onOptionsItemSelected(item)
        }
        // The item counts as consumed even when neither onMapMenuItemSelected nor the superclass
        // handled it.
        return true
    }

    override fun onStart() {
        super.onStart()
        loadPlaces()
    }

    override fun onStop() {
        super.onStop()
        // Disposing here stops results from reaching the views after the fragment is stopped;
        // onStart loads again when it returns.
        disposable?.dispose()
    }

    private fun loadPlaces() {
        disposable?.dispose()

        // The lambdas passed to sideEffects turn the refresh spinner on when the request is
        // subscribed and off when it finishes.
        disposable = requestPlaces()
            .compose(sideEffects(
                onSubscribed = { swipeRefreshLayout.isRefreshing = true },
                onFinish = { swipeRefreshLayout.isRefreshing = false }
            ))
            .subscribe({
                showPlaces(it)
            }, {
                showError(it)
            })
    }

    private fun showPlaces(it: PlacesResponse) {
        val places = it.places

        errorTextView.visibility = View.GONE
        listView.visibility = View.VISIBLE

        // Null entries are dropped, and so is any place whose isOtherVendor is true or null,
        // because a nullable Boolean compared to false only matches false. For example, [A(false),
        // null, B(true), C(null)] becomes [A].
        val shownPlaces = places?.filterNotNull()?.filter { it.isOtherVendor == false } ?: emptyList()
        val adapter = PlaceListAdapter(requireActivity(), R.layout.placedetail_list_item, shownPlaces)
        adapter.setOnItemClickListener { v, itemIndex ->
            val place = shownPlaces.getOrNull(itemIndex)
            // The click index counts positions in the adapter's list, so the lookup uses that same
            // list.
            if (place != null && place.isOtherVendor == false) {
                // A place without a placeId cannot open the detail screen, so the click does
                // nothing.
                val placeId = place.placeId ?: return@setOnItemClickListener
                val intent = PlacesDetailScreen.createIntent(placeId, place.googlePlaceId, place.googlePlaceReferenceId)
                v.context.startActivity(intent)
            }
        }

        listView.adapter = adapter

        // The map menu gets the unfiltered response list, reduced only to PlaceDetailsResponse
        // instances, so other-vendor places that are hidden from the list can still appear on the
        // map.
        claimSection.onMapMenuClick = {
            val intent = PlacesScreen.createIntent(null, places?.filterIsInstance<PlaceDetailsResponse>(), "MyFavoritePlaces", true, true)
            requireActivity().startActivity(intent)
        }
    }

    /**
     * The body is a JSON PlacesRequest with the fixed search keyword. After parsing, the response
     * goes to getOniErrorSingle, and the Single it returns decides what reaches the subscriber.
     */
    private fun requestPlaces(): Single<PlacesResponse> {
        return postRequestAsync(
            Uri.parse(ApiConfig.PlacesEndpoint.url),
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson(
                PlacesRequest(
                    searchKeyWord = "MyFavoritePlaces"
                )
            ))
        )
            .map { parsePlacesResponse(it) }
            .flatMap { it.getOniErrorSingle() }
    }

    /**
     * If gson throws on malformed JSON inside map, RxJava turns the exception into an error
     * signal, so it ends up in showError.
     */
    private fun parsePlacesResponse(it: String): PlacesResponse = gsonInstance.fromJson(it, PlacesResponse::class.java)

    /**
     * A null throwable is replaced with a ShareException, so the rest of the chain always has a
     * non-null error.
     */
    private fun showError(it: Throwable?) {
        (it ?: ShareException())
            .let {
                when (it) {
                    is DialogException -> {
                        // Other exceptions are handled by the combined error handler we pass at the end of the chain
                        errorTextView.visibility = View.VISIBLE
                        listView.visibility = View.GONE
                        errorTextView.text = it.message
                        // Null stops the chain here, so the combined error handler never sees a
                        // DialogException; every other throwable is passed on to it.
                        null
                    }
                    else -> it
                }
            }
            ?.let(requireActivity().combinedErrorHandler())
    }
}
