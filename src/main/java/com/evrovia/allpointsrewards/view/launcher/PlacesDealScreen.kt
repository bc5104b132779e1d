/*
 * Loads and lists the deals of one place. createIntent sets the place id, name and an optional
 * location as intent extras. onCreate wires the toolbar, pull-to-refresh and the list. Every
 * onStart and every pull calls loadDeals, which cancels any request still running and posts the
 * place id with the location's coordinates. It then turns the answer into one DealRow per non-null
 * deal and replaces the list. onStop disposes the request, so its callbacks do not run on a
 * stopped screen.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.error.handling.combinedErrorHandler
import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.model.GetDealsByPlaceIdBody
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.parcelableExtra
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.eaglerewards.R
import io.reactivex.disposables.Disposable

/**
 * The deals of one place, titled with the place's name; a tap opens the deal.
 */
class PlacesDealScreen : AppCompatActivity(), ToolbarHost, ConnectivityHost {
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityMixin
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var universalListAdapter: RowAdapter
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deals_screen_activity)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { title = intent.stringExtra("placeName") }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        connectivityMixin = ConnectivityMixin(this)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        // A pull reruns the same load as onStart, and loadDeals passes sideEffects the actions
        // that set and clear the spinner.
        swipeRefreshLayout.setOnRefreshListener(::loadDeals)
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        universalListAdapter = RowAdapter()
        recyclerView.adapter = universalListAdapter
    }

    override fun onStart() {
        super.onStart()
        loadDeals()
    }

    override fun onStop() {
        super.onStop()
        disposable?.dispose()
    }

    private fun loadDeals() {
        // Disposing the previous subscription first means a pull during a running load does not
        // leave two requests that both write the list.
        disposable?.dispose()
        val location = intent.parcelableExtra<Location>("location")
        // Without a location both coordinates are sent as null; otherwise they go as decimal
        // strings, e.g. latitude 40.5 becomes "40.5". A missing deals list shows as an empty list,
        // and null entries are dropped.
        disposable = AllPointRewardsApplication.instance.apiRetrofit.create(DealsService::class.java)
            .getDealsByPlaceId(GetDealsByPlaceIdBody(intent.stringExtra("placeId"),
                location?.latitude?.toString(), location?.longitude?.toString()))
            .compose(connectivityTransformer())
            .flatMap { it.getOniErrorSingle() }
            .compose(sideEffects({ swipeRefreshLayout.isRefreshing = true }, { swipeRefreshLayout.isRefreshing = false }))
            .subscribe({ response ->
                universalListAdapter.setItems(response.deals.orEmpty().filterNotNull().map { DealRow(it) })
            }, { combinedErrorHandler()(it) })
    }

    companion object {
        /**
         * placeName and location may be null and are stored as they are; a null location makes
         * loadDeals send no coordinates.
         */
        fun createIntent(placeId: String, placeName: String?, location: Location?): Intent =
            Intent(AllPointRewardsApplication.instance, PlacesDealScreen::class.java)
                .putExtra("placeId", placeId)
                .putExtra("placeName", placeName)
                .putExtra("location", location)
    }
}
