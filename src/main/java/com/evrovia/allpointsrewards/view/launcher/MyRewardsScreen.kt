/*
 * Shows the rewards for one place, named by the placeId extra, as a pull-to-refresh list.
 * createIntent packs the place id, a header label and an optional location; onCreate sets up the
 * toolbar, helpers, RewardsService and list, and logs a view_item_list analytics event. onStart
 * subscribes through subscribeToRewards and onStop disposes it, while a refresh swaps the
 * subscription for a new one. The request uses the location from the intent when present,
 * otherwise the current location, and a load error closes the screen once the error handler runs
 * its onDismiss callback.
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

import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.model.GetRewardListByPlaceIdBody
import com.evrovia.allpointsrewards.model.RewardsService
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.eaglerewards.R

import app.location.LocationMixinProvider
import app.location.LocationMixin
import app.location.getLocationSingle
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.error.handling.combinedErrorHandler

import io.reactivex.Single
import io.reactivex.disposables.Disposable

class MyRewardsScreen : AppCompatActivity(), ToolbarHost, LocationMixinProvider, ConnectivityHost {
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    /**
     * Assigned in onStart; onRefresh and onStop dispose it, so they rely on onStart having run
     * first, since reading an unassigned lateinit throws.
     */
    private lateinit var onStartDisposable: Disposable
    private lateinit var universalListAdapter: RowAdapter
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rewardsService: RewardsService

    companion object {

        /**
         * The extra keys here must match those read back: placeId in subscribeToRewards,
         * headerValue for analytics and location in the location property. A null location makes
         * the request look up the current location instead.
         */
        fun createIntent(placeId: String, headerValue: String?, location: Location?): Intent {
            return Intent(AllPointRewardsApplication.instance, MyRewardsScreen::class.java)
                .putExtra("placeId", placeId).putExtra("headerValue", headerValue)
                .putExtra("location", location)


        }
    }


    /**
     * Read from the intent on each access; null when the caller passed no location.
     */
    private val location: Location?
        get() = intent.getParcelableExtra<Location>("location")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.myrewards_rewardslist_screen)

        //Toolbar
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            setTitle(getString(R.string.rewards))
        }

        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)



        // The service is created from the application's shared Retrofit instance.
        rewardsService =
            AllPointRewardsApplication.instance.apiRetrofit.create(RewardsService::class.java)

        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.addItemDecoration(DividerItemDecoration(this, RecyclerView.VERTICAL))
        universalListAdapter = RowAdapter()
        recyclerView.adapter = universalListAdapter
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener { onRefresh() }
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))
        //========= Firebase setup ==========
        val firebaseAnalytics: FirebaseAnalytics =
            AllPointRewardsApplication.instance.firebaseAnalytics
        // The category is headerValue plus " Place's Rewards", e.g. "Cafe" gives "Cafe Place's
        // Rewards"; a missing headerValue is concatenated as the text null.
        val rewardBundle = Bundle()
        rewardBundle.putString(
            FirebaseAnalytics.Param.ITEM_CATEGORY,
            intent.getStringExtra("headerValue") + " Place's " + "Rewards"
        )
        firebaseAnalytics.logEvent("view_item_list", rewardBundle)

    }

    private fun onRefresh() {
        // The old request is disposed before the new one starts, so only the newest load updates
        // the list.
        onStartDisposable.dispose()
        onStartDisposable = subscribeToRewards()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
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

    override fun onStart() {
        super.onStart()
        // Each start opens a new load of the rewards.
        onStartDisposable = subscribeToRewards()
    }

    override fun onStop() {
        super.onStop()
        // Disposing here stops results from arriving while the screen is stopped; onStart
        // subscribes again.
        onStartDisposable.dispose()
    }

    /**
     * Picks a location, then requests the reward list with the place id and the coordinates as
     * strings, e.g. latitude 43.65 becomes "43.65". The reply passes through
     * connectivityTransformer and is then unwrapped by getOniErrorSingle before reaching the list.
     */
    private fun subscribeToRewards(): Disposable {
        // a location passed in the intent is used instead of asking for the current one
        return (location?.let { Single.just(it) }
            ?: getLocationSingle()).flatMap { location1 ->
            rewardsService.getRewardListByPlaceId(
                GetRewardListByPlaceIdBody(
                    placeId = intent.stringExtra(
                        "placeId"
                    ),
                    latitude = location1.latitude.toString(),
                    longitude = location1.longitude.toString(),
                )
            ).compose(connectivityTransformer())
                .flatMap { it.getOniErrorSingle() }
        }.compose(sideEffects({
            // The first lambda shows the refresh spinner and the second hides it.
            swipeRefreshLayout.isRefreshing = true
        }, {
            swipeRefreshLayout.isRefreshing = false
        })).subscribe({
            // toRewardRows builds the rows from the response and the AppRetailerId extra read from
            // the intent.
            universalListAdapter.setItems(
                toRewardRows(
                    it,
                    intent.stringExtra("AppRetailerId")
                )
            )
        }, {
            // Passing finish as onDismiss closes this screen when the handler invokes its dismiss
            // callback.
            combinedErrorHandler(onDismiss = {
                finish()
            })(it)
        })
    }
}
