/*
 * Shows the places tied to one deal or reward as a list with a small static map of the first
 * place. onCreate must run first, because it sets every lateinit view, service and mixin that the
 * rest of the class reads. Each onStart builds one Rx chain: get a location, either from the
 * intent or by asking through the location mixin, then request places, then fill the RecyclerView,
 * then wait for the map and add a marker. onStop disposes that chain, so every return to the
 * foreground reloads the data. Tapping a row opens PlacesDetailScreen, and tapping the map opens
 * DealsMapScreen with the whole list.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.error.handling.combinedErrorHandler
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.share.ShareException
import app.maybe.toMaybe
import app.maybe.valueOrNull
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.core.maps.DealsMapScreen
import com.evrovia.allpointsrewards.model.GetPlacesByDealIdBody
import com.evrovia.allpointsrewards.model.GetPlacesByRewardIdBody
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.model.PlacesService
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffectsCompletable
import com.evrovia.allpointsrewards.view.placedetail.PlaceListAdapter
import com.evrovia.eaglerewards.R
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableSource
import app.maybe.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable

/**
 * Each host interface exposes a mixin property that the imported extension functions
 * (handleBackPressed, askLocationMaybe, connectivityTransformer and others) read from this
 * activity, so those functions fail until onCreate has assigned the four properties.
 */
class PlacesListScreen : AppCompatActivity(), ToolbarHost, MobileIdMenuHost, LocationMixinProvider, ConnectivityHost {
    override lateinit var mobileIdToolbarMixin: MobileIdMenuController
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    override lateinit var toolbarMixin: ToolbarHolder

    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayout: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var placesService: PlacesService

    /**
     * Replaced on every onStart and disposed on the matching onStop.
     */
    private lateinit var onStartDisposable: Disposable
    private lateinit var supportMapFragment: SupportMapFragment
    /**
     * Index of the last tapped row, written by the adapter's click listener.
     */
    private var selectedPosition: Int = 0

    /**
     * Forwards results to the location mixin as well, so it can handle results of requests it
     * started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
    }

    /**
     * Order matters: the mobile-id dialog gets first claim on back, then any fragment on the back
     * stack, and only then does the activity finish.
     */
    override fun onBackPressed() {
        if (handleBackPressed(this)) return
        if (supportFragmentManager.popBackStackImmediate()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.places_screen)

        mobileIdToolbarMixin = MobileIdMenuController(this)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)
        toolbarMixin = ToolbarHolder(this)

        onCreateToolbarMixin { setTitle(getString(R.string.places)) }
        // Routes the toolbar arrow through the same three-step back logic as the system back key.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        val appBase = AllPointRewardsApplication.instance
        val retrofit = appBase.apiRetrofit
        placesService = retrofit.create(PlacesService::class.java)
        // The cast throws if the layout holds no SupportMapFragment under this id.
        supportMapFragment = supportFragmentManager.findFragmentById(R.id.support_map_fragment) as SupportMapFragment
        recyclerView = findViewById(R.id.recycler_view)
        // With no animator, adapter changes appear at once without item animations.
        recyclerView.itemAnimator = null
        linearLayout = findViewById(R.id.linear_layout)
        progressBar = findViewById(R.id.progress_bar)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

    }

    /**
     * Read from the launching intent on every access; null when the caller passed no location.
     */
    private val location get() = intent.getParcelableExtra<Location>(LOCATION_EXTRA)

    private fun getDealId() = intent.stringExtra(DEAL_ID_EXTRA)

    private fun getHeaderValue() = intent.stringExtra(HEADER_VALUE_EXTRA)

    /**
     * An absent extra reads as false, so buildPlacesRequest then takes the deal-id branch.
     */
    private val isNavigatedFromRewardScreen
        get() = intent.getBooleanExtra(NAVIGATED_FROM_REWARD_SCREEN, false)

    private fun getPartnerRetailerName() = intent.stringExtra(PARTNER_RETAILER_NAME)

    /**
     * Decides in onStart whether a device location has to be requested at all.
     */
    private val intentLocation
        get() = intent.getParcelableExtra<Location>(LOCATION_EXTRA)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        inflateMobileIdMenu(menu)
        // Returning true lets the menu be shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The mobile-id handler is asked only if the base class did not consume the item.
        return super.onOptionsItemSelected(item) || onMobileIdMenuItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets the location mixin continue a location request once the user answers the permission
        // prompt.
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onStart() {
        super.onStart()
        // An intent location is wrapped twice, an Rx Maybe holding an app Maybe, so both branches
        // give buildPlacesRequest the same shape. If any step completes empty, the later flatMaps
        // are skipped and the Completable simply completes with no list shown.
        onStartDisposable = (intentLocation?.let { io.reactivex.Maybe.just(Maybe.just(it)) } ?: askLocationMaybe())
            .flatMap(::buildPlacesRequest)
            .flatMap(::extractPlaces)
            .flatMapCompletable(::toPlaceListCompletable)
            .compose(
                sideEffectsCompletable(
                    {
                        // One block hides the content and shows the spinner, and the other
                        // restores the content. sideEffectsCompletable decides when each one runs.
                        linearLayout.visibility = View.GONE
                        progressBar.visibility = View.VISIBLE
                    },
                    {
                        linearLayout.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }
                )
            )
            .subscribe(
                ::doNothing,
                ::handleError
            )
    }

    override fun onStop() {
        super.onStop()
        // Cancels a pending request or map wait, so callbacks from an old chain cannot touch views
        // after the screen stops.
        onStartDisposable.dispose()
    }

    /**
     * Sets the adapter at once when the response arrives, then returns a cold Completable: loadMap
     * runs only when the chain subscribes, and markers are added after the map is ready.
     */
    private fun buildPlaceList(
        placeDetailsResponse: List<PlaceDetailsResponse>
    ): Completable {
        val placeListAdapter =
            PlaceListAdapter(this, R.layout.placedetail_list_item, placeDetailsResponse)
        placeListAdapter.setOnItemClickListener { view, position ->
            selectedPosition = position
            // The listener captures this exact list, so the position always indexes the data the
            // adapter was built from. Rows with a null placeId ignore taps.
            val placeDetail = placeDetailsResponse[position]
            if (placeDetail.placeId != null) {
                val intent = PlacesDetailScreen.createIntent(
                    placeDetail.placeId,
                    placeDetail.googlePlaceId,
                    placeDetail.googlePlaceReferenceId,
                    location
                )
                view.context.startActivity(intent)
            }
        }
        recyclerView.adapter = placeListAdapter
        return Single.create<GoogleMap> { emitter -> loadMap(emitter) }
            .flatMapCompletable { showPlaceMarkers(placeDetailsResponse, it) }
    }

    private fun buildPlacesRequest(optionLocation: Maybe<Location>): MaybeSource<PlacesResponse> {
        // A missing location sends null coordinates. A latitude of 40.5 is sent as the string
        // "40.5".
        val currentLocation = optionLocation.valueOrNull()
        val singlePlacesResponse: Single<PlacesResponse>

        // The reward path sends the id stored under the deal-id extra and no partner name. The
        // deal path adds the partner retailer name.
        if (isNavigatedFromRewardScreen) {
            singlePlacesResponse = placesService.getPlacesByRewardId(
                 GetPlacesByRewardIdBody(
                    getDealId(),
                    currentLocation?.latitude?.toString(),
                    currentLocation?.longitude?.toString()
                )
            )
        } else {
            singlePlacesResponse = placesService.getPlacesByDealId(
                GetPlacesByDealIdBody(
                    getDealId(),
                    getPartnerRetailerName(),
                    currentLocation?.latitude?.toString(),
                    currentLocation?.longitude?.toString()
                )
            )
        }

        // The connectivity transformer wraps the network Single before it becomes a Maybe, so its
        // effects apply to the request itself. Errors pass through toMaybe unchanged.
        return singlePlacesResponse.compose(connectivityTransformer())
            .toMaybe()
    }

    private fun extractPlaces(placesResponse: PlacesResponse) =
        placesResponse.getOniErrorSingle().toMaybe()

    /**
     * A null places array becomes an empty list. The adapter and map are still built, and the map
     * is only cleared.
     */
    private fun toPlaceListCompletable(placesResponse: PlacesResponse) =
        buildPlaceList(placesResponse.places?.toList().orEmpty())

    private fun handleError(error: Throwable?) {
        // A null error is replaced with a ShareException, so the handler always gets a throwable.
        // The handler is given finish as its callback, and the result of let is discarded.
        val errorOption = (error ?: ShareException()).toMaybe()
        val errorHandler = combinedErrorHandler { finish() }
        errorOption.valueOrNull()?.let(errorHandler) ?: Maybe.none()
    }

    private fun doNothing() {

    }

    private fun loadMap(singleEmitter: SingleEmitter<GoogleMap>) {
        // The map arrives through a callback, and onMapReady turns it into the Single's one
        // success value.
        supportMapFragment.getMapAsync { googleMap -> onMapReady(singleEmitter, googleMap) }
    }

    private fun onMapReady(singleEmitter: SingleEmitter<GoogleMap>, googleMap: GoogleMap) {
        singleEmitter.onSuccess(googleMap)
    }

    private fun showPlaceMarkers(
        sitesArrayList: List<PlaceDetailsResponse>,
        placesMap: GoogleMap
    ): CompletableSource {
        return Completable.create { emitter ->
            addMarkers(placesMap, sitesArrayList, emitter)
        }
    }

    private fun addMarkers(
        placesMap: GoogleMap,
        sitesArrayList: List<PlaceDetailsResponse>,
        emitter: CompletableEmitter
    ) {
        // Clearing removes markers left from an earlier onStart on the same map.
        placesMap.clear()
        val uiSettings = placesMap.uiSettings
        uiSettings.isMapToolbarEnabled = false
        // With gestures and the toolbar off, the map acts as a fixed preview. Its tap listener
        // opens the full map instead.
        uiSettings.setAllGesturesEnabled(false)

        placesMap.setOnMapClickListener { latLng: LatLng -> openDealsMap(sitesArrayList, latLng) }

        // Only the first place sets the camera and gets a marker. The emitter completes at once in
        // every case, so an empty list still finishes the chain.
        val placeResponse = sitesArrayList.firstOrNull()
        if (placeResponse != null) {
            addLatLngBounds(
                placeResponse,
                placesMap
            )
        }
        emitter.onComplete()
    }

    private fun addLatLngBounds(
        placeResponse: PlaceDetailsResponse,
        placesMap: GoogleMap
    ) {
        // A missing or unparseable coordinate becomes 0.0. For example, latitude "abc" and
        // longitude "12.3" give LatLng(0.0, 12.3).
        val latLng = LatLng(
            placeResponse.latitude?.toDoubleOrNull() ?: 0.0,
            placeResponse.longitude?.toDoubleOrNull() ?: 0.0
        )
        val cameraPosition = CameraPosition.Builder().run {
            target(latLng)
            // Zoom 18 frames a single building around the marker.
            zoom(18f)
            build()
        }
        placesMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
        val marker = MarkerOptions()
        marker.position(latLng)
        placesMap.addMarker(marker)
    }

    private fun openDealsMap(sitesArrayList: List<PlaceDetailsResponse>, it: LatLng) {
        // Passes a new ArrayList copy of the list, along with the header text and the intent
        // location.
        startActivity(
            DealsMapScreen.createIntent(
                ArrayList(sitesArrayList),
                getHeaderValue(),
                location
            )
        )
    }

    /**
     * Keys for the intent extras. createIntent writes every key, and the getters above read them
     * back.
     */
    companion object {
        private const val DEAL_ID_EXTRA = "dealId"
        private const val IS_FROM_PLACEDETAIL = "isFromPlaceDetail"
        private const val HEADER_VALUE_EXTRA = "headerValue"
        private const val NAVIGATED_FROM_REWARD_SCREEN = "navigatedFromRewardScreen"
        private const val LIST_OF_PLACES = "placeList"
        private const val PARTNER_RETAILER_NAME = "PartnerRetailerName"
        private const val LOCATION_EXTRA = "location"

        fun createIntent(
                dealId: String,
                placeList: ArrayList<String>? = null,
                headerValue: String? = null,
                isFromPlaceDetail: Boolean? = null,
                navigatedFromRewardScreen: Boolean? = null,
                partnerRetailerName: String? = null,
                location: Location? = null
        ): Intent =
                Intent(AllPointRewardsApplication.instance, PlacesListScreen::class.java).apply {
                    putExtra(DEAL_ID_EXTRA, dealId)
                    putExtra(IS_FROM_PLACEDETAIL, isFromPlaceDetail)
                    putExtra(HEADER_VALUE_EXTRA, headerValue)
                    putExtra(NAVIGATED_FROM_REWARD_SCREEN, navigatedFromRewardScreen)
                    putExtra(LIST_OF_PLACES, placeList)
                    putExtra(PARTNER_RETAILER_NAME, partnerRetailerName)
                    putExtra(LOCATION_EXTRA, location)
                }
    }
}
