/*
 * Shows a pull-to-refresh list of deals for the user's location, fetched from DealsService and
 * shown as DealRow items in a RowAdapter. onCreate wires the toolbar, mobile-ID menu, location and
 * connectivity helpers, the service and the list. onStart and each swipe-to-refresh call
 * loadDeals, which chains a location lookup, the loadDealsByCategory request and a null check on
 * the deal list. Only one load subscription is kept in onStartDisposable, and each new load
 * disposes the previous one first. Permission, activity-result and back-press callbacks are
 * forwarded to the location and mobile-ID helpers.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evrovia.allpointsrewards.model.DealsService
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.registerPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.unregisterPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.sideEffectsMaybe
import com.evrovia.eaglerewards.R

import app.feedback.FeedbackPrompter
import app.location.LocationMixinProvider
import app.location.LocationMixin
import app.error.handling.combinedErrorHandler
import app.location.askLocationRequiredMaybe as getLocationMaybeWithRequirements
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult

import io.reactivex.Maybe
import io.reactivex.disposables.Disposable

/**
 * Hosts the toolbar, mobile-ID menu, location and connectivity helpers through overridden lateinit
 * properties, all four of which onCreate assigns.
 */
class DealsScreen : AppCompatActivity(), ToolbarHost, MobileIdMenuHost, LocationMixinProvider, ConnectivityHost {
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var mobileIdToolbarMixin: MobileIdMenuController
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var dealsService: DealsService
    private lateinit var universalListAdapter: RowAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Subscription of the load in progress or last finished; null until the first loadDeals call.
     */
    private var onStartDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.deals_screen_activity)

        //Toolbar
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            setTitle(getString(R.string.deals))
        }
        mobileIdToolbarMixin = MobileIdMenuController(this)

        //location
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)
        // The service is created from the application's shared Retrofit instance.
        dealsService = AllPointRewardsApplication.instance.apiRetrofit.create(DealsService::class.java)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            onRefresh()
        }
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))
        recyclerView = findViewById(R.id.recycler_view)
        // With no item animator, the rows replaced by setItems are redrawn without change
        // animations.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        universalListAdapter = RowAdapter()
        recyclerView.adapter = universalListAdapter
    }

    private fun onRefresh() {
        loadDeals()
    }

    override fun onResume() {
        super.onResume()
        // Paired with unregisterPreferenceListener in onPause, so the listener is active only
        // while the screen is in the foreground.
        registerPreferenceListener()

        FeedbackPrompter.maybeShowPrompts(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super<AppCompatActivity>.onCreateOptionsMenu(menu)
        inflateMobileIdMenu(menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The mobile-ID handler gets the item first; when it returns true, the default handling is
        // skipped.
        return onMobileIdMenuItemSelected(item) || super<AppCompatActivity>.onOptionsItemSelected(
            item
        )
    }

    override fun onStart() {
        super<AppCompatActivity>.onStart()
        // Runs each time the screen becomes visible, so returning to it reloads the deals.
        loadDeals()
    }

    override fun onPause() {
        super<AppCompatActivity>.onPause()
        unregisterPreferenceListener()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super<AppCompatActivity>.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
        // Called after super so that answers to location permission requests reach the location
        // helper.
        onLocationPermissionResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<AppCompatActivity>.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val wasDialogDismissed = handleBackPressed(this)
        // Back first dismisses a mobile-ID dialog if one is showing, then tries to pop a fragment;
        // only when neither happened does the activity's default back behaviour run.
        if (!wasDialogDismissed && !supportFragmentManager.popBackStackImmediate()) {
            super<AppCompatActivity>.onBackPressed()
        }
    }

    private fun loadDeals() {
        // Cancels a load still in progress, so a pull-to-refresh during onStart's load leaves a
        // single subscription updating the list.
        onStartDisposable?.dispose()
        onStartDisposable = getLocationMaybeWithRequirements()
            .flatMap {
                loadDealsByCategory(dealsService, it).toMaybe()
            }.flatMap {
                // A response without a deals list becomes an error, so it reaches the error
                // handler instead of emptying the list.
                it.deals?.let { deals -> Maybe.just(deals) } ?: Maybe.error(Exception(""))
            }.compose(sideEffectsMaybe({
                swipeRefreshLayout.isRefreshing = true
            }) {
                swipeRefreshLayout.isRefreshing = false
            }).subscribe({
                // The cast throws if the list uses any other kind of layout manager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // keep the scroll position while the items are replaced
                val oldState = layoutManager.onSaveInstanceState()

                // Null entries are dropped before wrapping, e.g. [a, null, b] yields two DealRows.
                universalListAdapter.setItems(it.filterNotNull().map { deal -> DealRow(deal) })
                layoutManager.onRestoreInstanceState(oldState)
            }, {
                // combinedErrorHandler() builds a handler function, which is then applied to the
                // error.
                combinedErrorHandler()(it)
            })

    }
}
