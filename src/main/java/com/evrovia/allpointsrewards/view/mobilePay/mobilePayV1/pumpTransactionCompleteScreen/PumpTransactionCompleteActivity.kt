/*
 * Shows the screen after a pump transaction finishes: the transaction details first, then the
 * deals at the closest place, with the user's favorites marked. onCreate installs an adapter with
 * no deals and builds one Rx chain. The chain resolves a location, looks up one nearby place, and
 * zips the deals at that place with the user's favorite deals. It then rebuilds the adapter with
 * favorite flags set. The chain's Disposable is created in onCreate and disposed in onDestroy, and
 * location permission and settings results are forwarded to the location helpers.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pumpTransactionCompleteScreen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.config.storeRadius
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.CancelCardTransaction
import com.evrovia.allpointsrewards.model.DealFavoritesService
import com.evrovia.allpointsrewards.model.FavoriteDealsResponse
import com.evrovia.allpointsrewards.model.GetFavoriteDealsBody
import com.evrovia.allpointsrewards.model.LatLng
import com.evrovia.allpointsrewards.model.v2Service.Deal
import com.evrovia.allpointsrewards.model.v2Service.DealCategory
import com.evrovia.allpointsrewards.model.v2Service.Place
import com.evrovia.allpointsrewards.model.v2Service.V2Service
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.mobilePay.PostFavoriteForOfferIntentService
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.share.ShareException
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.api.UnitConverter
import app.error.handling.combinedErrorHandler
import app.items.Items
import app.maybe.Maybe
import app.maybe.just
import app.maybe.valueOrNull

class PumpTransactionCompleteActivity : BaseActivity(), LocationMixinProvider, ConnectivityHost {
    private lateinit var v2Service: V2Service
    private lateinit var dealFavorites: DealFavoritesService

    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    /**
     * Holds the single deals-loading subscription; it is assigned in onCreate and disposed in
     * onDestroy, so it must exist before onDestroy runs.
     */
    lateinit var disposable: Disposable

    /**
     * Called by the adapter when a deal's favorite state changes; the numeric id is sent as a
     * string to the background service, with this activity as the context.
     */
    private val onFavoriteToggle: (Int, Boolean) -> Unit = { id, isFavorite ->
        PostFavoriteForOfferIntentService.enqueueSetFavorite(this, id.toString(), isFavorite)
    }

    companion object Factory {
        /**
         * The extra keys written here are the ones onCreate reads back, so both sides must change
         * together; categories travel as a String array and are turned back into DealCategory
         * values in nearbyDealsFor.
         */
        fun newIntent(dealCategories: List<String>, transactionInfo: CancelCardTransaction, storeLatitude: Double, storeLongitude: Double): Intent {
            return Intent(AllPointRewardsApplication.instance, PumpTransactionCompleteActivity::class.java)
                    .putExtra("transactionInfo", transactionInfo)
                    .putExtra("extraDealCategoryId", dealCategories.toTypedArray())
                    .putExtra("extraStoreLatitude", storeLatitude)
                    .putExtra("extraStoreLongitude", storeLongitude)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_complete)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)
        // Places and deals come from one Retrofit instance and favorites from another, so the two
        // services can reach different base endpoints.
        v2Service = AllPointRewardsApplication.instance.ziplineRetrofit.create(V2Service::class.java)
        dealFavorites = AllPointRewardsApplication.instance.apiRetrofit.create(DealFavoritesService::class.java)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The activity expects the extras set by newIntent; a missing category array or
        // transaction makes these reads throw.
        val categories = intent.getStringArrayExtra("extraDealCategoryId")!!.toList()
        // NaN is the fallback when no coordinate was passed; it fails the range checks in
        // locationFor, so the device location is asked for instead.
        val latitude = intent.getDoubleExtra("extraStoreLatitude", Double.NaN)
        val longitude = intent.getDoubleExtra("extraStoreLongitude", Double.NaN)
        val transactionInfo = intent.getParcelableExtra<CancelCardTransaction>("transactionInfo")!!
        // Starting with an empty deal array lets the transaction details show at once; showDeals
        // swaps in a new adapter once deals arrive.
        findViewById<RecyclerView>(R.id.dealsList).adapter = PumpTransactionAdapter(this, transactionInfo, emptyArray(), onFavoriteToggle)
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        // Order of the chain: location, then deals and favorites, then progress-bar effects, then
        // a switch to the main thread for the view updates in showDeals and handleDealsError.
        disposable = locationFor(latitude, longitude)
                .flatMap { nearbyDealsFor(categories, it) }
                .compose(sideEffects(
                        onSubscribed = { findViewById<ProgressBar>(R.id.dealsLoading).visibility = View.VISIBLE },
                        onFinish = {
                            findViewById<ProgressBar>(R.id.dealsLoading).animate()
                                    .setDuration(shortAnimTime.toLong())
                                    .alpha(0f)
                                    .setListener(object : AnimatorListenerAdapter() {
                                        // Hiding the view after the fade also removes it from
                                        // layout, so it no longer takes space above the list.
                                        override fun onAnimationEnd(animation: Animator) {
                                            findViewById<ProgressBar>(R.id.dealsLoading).visibility = View.GONE
                                        }
                                    })
                        }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showDeals(transactionInfo, it) }, { handleDealsError(it) })
    }

    /**
     * Used as the zip combiner, pairing the deal list with the favorites response for showDeals.
     */
    private fun combineWithFavorites(deals: List<Deal>, favoriteDeals: FavoriteDealsResponse) = deals to favoriteDeals

    private fun fetchFavoriteDeals(): Single<FavoriteDealsResponse> {
        return dealFavorites.getFavoriteDeals(GetFavoriteDealsBody())
                .compose(connectivityTransformer())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.transaction_complete_menu, menu)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so a pending askLocationMaybe request can go on after the user returns from a
        // settings screen.
        onLocationActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the chain, so no callback touches views of a destroyed activity.
        disposable.dispose()
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.done -> {
            // The "done" menu item leaves the screen the same way the back button does.
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    // Uses the store's coordinates when they are valid, otherwise asks for the device location.
    private fun locationFor(latitude: Double, longitude: Double): Single<Maybe<Location>> = when {
        (latitude in -90.0..90.0) && latitude != 0.0 && (longitude in -180.0..180.0) && longitude != 0.0 -> {
            // Example: (40.7, -74.0) passes the checks and becomes a Location without any device
            // request, while a latitude or longitude of exactly 0.0, or NaN, falls back to
            // askLocationMaybe.
            val location = Location("Zipline")
            location.latitude = latitude
            location.longitude = longitude
            // The coordinates are wrapped in a Maybe so that both branches return the same
            // Single<Maybe<Location>> type.
            Single.just(location.just())
        }
        else -> askLocationMaybe().toSingle()
    }

    private fun showDeals(transactionInfo: CancelCardTransaction, dealsAndFavorites: Pair<List<Deal>, FavoriteDealsResponse>) {
        val deals = dealsAndFavorites.first
        val favorites = dealsAndFavorites.second

        // A deal is marked favorite when any favorite entry's dealId parses to an Int equal to
        // deal.id. For example, "42" matches id 42, while "abc" or a null favorites list yields
        // false.
        findViewById<RecyclerView>(R.id.dealsList).adapter = PumpTransactionAdapter(
                this,
                transactionInfo,
                deals.map { deal -> deal.copy(isFavorite = favorites.deals?.any { it?.dealId?.toIntOrNull() == deal.id } == true) }.toTypedArray(),
                onFavoriteToggle)
    }

    private fun nearbyDealsFor(categoryIds: List<String>, maybeLocation: Maybe<Location>): Single<Pair<List<Deal>, FavoriteDealsResponse>> {
        // Without a location, no request is made and an empty pair is emitted. Otherwise the deals
        // and favorites requests are zipped, so both must succeed for the result to emit, and an
        // error in either reaches handleDealsError.
        return maybeLocation.valueOrNull()
                ?.let {
                    Single.zip(
                            dealsNearLocation(it, Items(categoryIds.mapNotNull { string -> DealCategory.valueOf(string) })),
                            fetchFavoriteDeals(),
                            ::combineWithFavorites)
                } ?: Single.just(Pair(emptyList(), FavoriteDealsResponse(deals = emptyList())))
    }

    private fun dealsNearLocation(location: Location, categories: Items<DealCategory>): Single<List<Deal>> {
        return nearbyPlace(location)
                .flatMap { dealsForFirstPlace(categories, it) }
    }

    private fun dealsForFirstPlace(categories: Items<DealCategory>, possiblePlaces: List<Place>): Single<List<Deal>> {
        // Only the first place returned is used; with no place the deal list is empty, while
        // favorites are still fetched by the zip.
        return possiblePlaces.firstOrNull()
                ?.let { dealsAtPlace(it, categories) }
                ?: Single.just(emptyList())
    }

    private fun nearbyPlace(location: Location): Single<List<Place>> {
        // Worked radius: if storeRadius converts to 1609 meters and the location's accuracy is 20,
        // the search radius is 1629 meters. For store coordinates built in locationFor, accuracy
        // is read as 0. The retailer id string resource must parse as an Int, or toInt throws.
        val latLng = LatLng(
                location.latitude,
                location.longitude
        )
        // Search radius covers the configured store radius plus the location's accuracy; only the closest place is needed.
        return v2Service.getPlaces(
                retailerId = getString(R.string.app_retailer_value).toInt(),
                latlng = latLng,
                radius = UnitConverter.milesToMeters(storeRadius.toDouble()) + location.accuracy,
                limit = 1
        ).compose(connectivityTransformer())
    }

    private fun dealsAtPlace(place: Place, categories: Items<DealCategory>): Single<List<Deal>> {
        // The chosen place's id is sent as the place filter, and the deals are limited to the
        // categories taken from the intent.
        return v2Service.getDeals(
                retailerId = getString(R.string.app_retailer_value).toInt(),
                placeIds = place.id.toString(),
                includedCategories = categories
        ).compose(connectivityTransformer())
    }

    private fun handleDealsError(error: Throwable?) {
        // A null error is replaced with a ShareException, so combinedErrorHandler always receives
        // a Throwable.
        Maybe.just(error ?: ShareException()).valueOrNull()?.let(combinedErrorHandler()) ?: Maybe.none()
    }
}
