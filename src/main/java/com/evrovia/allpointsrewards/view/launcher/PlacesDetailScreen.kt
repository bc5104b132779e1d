/*
 * Shows one place's details, loaded from the intent's place ids and rendered as a list of rows
 * with share, favorite and check-in actions. onCreate attaches the mixins behind the toolbar,
 * mobile id menu, share, login, favorite, location and connectivity host interfaces, then sets up
 * Retrofit and the views. Each onStart sends the details request, and a swipe-to-refresh sends it
 * again. Every successful response goes through bindPlaceDetails, which logs analytics, sets the
 * share and favorite configs, replaces the list rows and decides whether the check-in button
 * shows. A check-in tap runs stored login, location, store radius and check-in calls in sequence
 * behind a progress dialog.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.CallbackManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.isCheckInEnabled
import com.evrovia.allpointsrewards.core.config.isSpecialProgram
import com.evrovia.allpointsrewards.core.maps.DealsMapScreen
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.CheckInService
import com.evrovia.allpointsrewards.model.GetPlaceDetailsBody
import com.evrovia.allpointsrewards.model.PlaceDetailCategories
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.model.PlacesRequest
import com.evrovia.allpointsrewards.model.PlacesService
import com.evrovia.allpointsrewards.model.SetAttributesResponse
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.getMenuIcon
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.postRequestAsync
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.registerPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.unregisterPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.checkInScreen.checkDeviceWithinStoreRadius
import com.evrovia.allpointsrewards.view.checkInScreen.checkInPlace
import com.evrovia.allpointsrewards.view.checkInScreen.checkInPlaceSuccess
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.dialogSideEffectsMaybe
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.eaglerewards.R
import app.error.handling.combinedErrorHandler
import app.api.ApiConfig
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.askLocationRequiredMaybe
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.share.ShareException
import app.share.dialog.ShareItDialog
import app.unit.toUnitOrNull
import app.maybe.toMaybe
import app.maybe.valueOrNull
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit

/**
 * Every host interface is backed by a lateinit field that is assigned in onCreate, so any mixin
 * call made before onCreate would throw UninitializedPropertyAccessException.
 */
class PlacesDetailScreen :
    BaseActivity(),
    ToolbarHost,
    SummaryHost,
    SessionMixinProvider,
    MobileIdMenuHost,
    LoginIdMixinProvider,
    LocationMixinProvider,
    ConnectivityHost {
    /**
     * These mixin fields are assigned once in onCreate, before initializeToolbar and the menu
     * callbacks read them.
     */
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var mobileIdToolbarMixin: MobileIdMenuController
    override lateinit var shareToolbarMixin: ShareToolbarMixin
    override lateinit var loginIdMixin: LoginStateHolder
    override lateinit var favoriteToolbarMixin: FavoriteMenuPresenter
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    /**
     * Set in each onStart and disposed in the matching onStop, so it is always initialized by the
     * time it is disposed.
     */
    private lateinit var onStartDisposable: Disposable
    /**
     * Created in onCreate, handed to every ShareItDialog, and fed activity results so Facebook
     * share outcomes reach it.
     */
    private lateinit var facebookCallbackManager: CallbackManager
    /**
     * This is the application's shared apiRetrofit. Both CheckInService and PlacesService are
     * created from it.
     */
    lateinit var retrofit: Retrofit
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: RowAdapter
    /**
     * onCheckInClick reads this through the screen parameter for the radius check and the check-in
     * calls.
     */
    private lateinit var checkInService: CheckInService
    /**
     * bindPlaceDetails sets only the visibility and click listener, never isEnabled, so after a
     * successful check-in the button stays disabled through later reloads.
     */
    private lateinit var btnCheckin: Button

    // Tracks each distinct place response only once
    private val viewTracker: (PlaceDetailsResponse) -> Unit = LinkedHashMap<PlaceDetailsResponse, Unit>().let { trackedDetails ->
        { placeDetails: PlaceDetailsResponse -> trackedDetails.getOrPut(placeDetails) {
            // filterValues drops null properties before the cast. For example, a place with no
            // phone sends six keys instead of seven.
            MixpanelEvent.PlaceViewed.track(
                mapOf(
                    "Place ID" to placeDetails.placeId,
                    "Place Name" to placeDetails.placeName,
                    "Place Address" to placeDetails.address1,
                    "Place City" to placeDetails.city,
                    "Place State" to placeDetails.state,
                    "Place Phone Number" to placeDetails.phone,
                    "Is A Favorite" to placeDetails.isFavorite
                ).filterValues { it != null } as Map<String, Any>
            )
            // Firebase receives a VIEW_ITEM event with content type "place" and the location built
            // as address, city and state joined by ", ".
            val firebaseAnalytics = AllPointRewardsApplication.instance.firebaseAnalytics
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, placeDetails.placeId)
                putString(FirebaseAnalytics.Param.ITEM_NAME, placeDetails.placeName)
                putString(FirebaseAnalytics.Param.LOCATION, placeDetails.address1 + ", " + placeDetails.city + ", " + placeDetails.state)
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "place")
            })
        } }
    }

    /**
     * Mixins are created first, because onCreateToolbarMixin in initializeToolbar uses them.
     * Retrofit and the views must exist before onStart, which calls refreshPlaceDetails and so
     * needs retrofit and swipeRefreshLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.place_detail_activity)

        toolbarMixin = ToolbarHolder(this)
        mobileIdToolbarMixin = MobileIdMenuController(this)
        shareToolbarMixin = ShareToolbarMixin(this)
        loginIdMixin = LoginStateHolder(this)
        favoriteToolbarMixin = FavoriteMenuPresenter(this)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)

        initializeFacebookCallback()
        initializeToolbar()
        initializeRetrofit()
        initializeViews()
    }

    override fun onStart() {
        super.onStart()
        // The load starts in onStart and its disposable is released in onStop, so no request
        // outlives the visible screen. Disposing also clears the refresh spinner through
        // doFinally.
        onStartDisposable = refreshPlaceDetails()
    }

    /**
     * Every result goes to all three receivers: Facebook, registration and location. The
     * registration callback is empty, so a finished registration triggers nothing extra here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        RegisterActivity.handleResult(requestCode, resultCode, data) { }
        onLocationActivityResult(requestCode, resultCode, data)
    }

    /**
     * After the default handling, permission results are passed to the location mixin's handler.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }

    /**
     * The preference listener is registered only while the screen is resumed, and onPause removes
     * it, so the two calls stay balanced.
     */
    override fun onResume() {
        super.onResume()
        registerPreferenceListener()
    }

    override fun onPause() {
        super.onPause()
        unregisterPreferenceListener()
    }

    override fun onStop() {
        super.onStop()
        onStartDisposable.dispose()
    }

    override fun onBackPressed() {
        // Back first closes the mobile id dialog, then whatever supportFragmentManager.popBackStackImmediate()
        // handles. The activity only finishes when neither one consumed the press.
        if (!handleBackPressed(this) && !supportFragmentManager.popBackStackImmediate()) {
            super.onBackPressed()
        }
    }

    /**
     * The menu is built in this order: mobile id items, the share item, then the favorite item
     * through emitMenu. Returning true shows it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        inflateMobileIdMenu(menu)
        inflateShareMenu(menu)
        emitMenu(menu)
        return true
    }

    /**
     * The handlers short-circuit, so the first one that returns true consumes the click. The
     * default handling only runs when no mixin claims the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return onMobileIdMenuItemSelected(item)
                || onShareItemSelected(item)
                || handleFavoriteClick(item)
                || super.onOptionsItemSelected(item)
    }

    /**
     * The toolbar navigation icon reuses onBackPressed, so it also closes the mobile id dialog or
     * pops fragments before finishing.
     */
    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    /**
     * With no item animator, the full row replacement on each reload happens without change
     * animations.
     */
    private fun initializeViews() {
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).also {
            it.setColorSchemeColors(ContextCompat.getColor(this, R.color.primary))
            it.setOnRefreshListener { refreshPlaceDetails() }
        }
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).also {
            it.itemAnimator = null
            it.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
            universalListAdapter = RowAdapter()
            it.adapter = universalListAdapter
        }
        btnCheckin = findViewById(R.id.btnCheckin)
    }

    /**
     * Only CheckInService is kept. PlacesService is created again from the same Retrofit on each
     * details request.
     */
    private fun initializeRetrofit() {
        val applicationScope = AllPointRewardsApplication.instance
        retrofit = applicationScope.apiRetrofit
        checkInService = retrofit.create(CheckInService::class.java)
    }

    /**
     * onCreateToolbarMixin must run before the toolbar is read to attach the navigation listener.
     */
    private fun initializeToolbar() {
        onCreateToolbarMixin()
        toolbar.setNavigationOnClickListener(::onNavigationClick)
    }

    private fun initializeFacebookCallback() {
        facebookCallbackManager = CallbackManager.Factory.create()
    }

    /**
     * The spinner turns on when the request is subscribed and off when it finishes. Successes are
     * bound to the list, and errors go to onPlaceLoadError.
     */
    private fun refreshPlaceDetails(): Disposable {
        return requestPlaceDetails()
            .compose(sideEffects(
                onSubscribed = {
                    swipeRefreshLayout.isRefreshing = true
                },
                onFinish = {
                    swipeRefreshLayout.isRefreshing = false
                }
            ))
            .subscribe(
                this::onPlaceDetailsLoaded,
                this::onPlaceLoadError
            )
    }

    /**
     * The request body carries the three id extras that createIntent writes, including the
     * capitalized "GooglePlaceReferenceId" key. Each response then passes through
     * getOniErrorSingle, whose Single decides whether it becomes the loaded value or an error.
     */
    private fun requestPlaceDetails(): Single<PlaceDetailsResponse> {
        return retrofit.create(PlacesService::class.java)
            .getPlaceDetails(
                GetPlaceDetailsBody(
                    placeId = intent.stringExtra("placeId"),
                    googlePlaceId = intent.stringExtra("googlePlaceId"),
                    googlePlaceReferenceId = intent.stringExtra("GooglePlaceReferenceId")
                )
            )
            .compose(connectivityTransformer())
            .flatMap { it.getOniErrorSingle() }
    }

    /**
     * The layout manager state is saved before the rows are replaced and restored afterwards, so a
     * refresh keeps the user's scroll position.
     */
    private fun onPlaceDetailsLoaded(response: PlaceDetailsResponse) {
        val layoutManager = recyclerView.layoutManager
        val scrollState = layoutManager?.onSaveInstanceState()
        bindPlaceDetails(response)
        layoutManager?.onRestoreInstanceState(scrollState)
    }

    /**
     * combinedErrorHandler is given finish() as its action. A null error is replaced with a
     * ShareException so the handler always receives a Throwable.
     */
    private fun onPlaceLoadError(error: Throwable?) {
        combinedErrorHandler {
                finish()
            }.invoke(error ?: ShareException())
    }

    /**
     * Runs on every successful load. It tracks the view, sets the share and favorite configs,
     * replaces all rows and reconfigures the check-in button, in that order.
     */
    private fun bindPlaceDetails(placeDetails: PlaceDetailsResponse) {
        viewTracker(placeDetails)

        // The share config holds a builder, so a new ShareItDialog is created and shown each time
        // share is triggered.
        applyShareConfig(createShareConfig {
            // Blank parts are dropped before joining. For example, city "Austin" and state "" give
            // "Austin", and both blank gives an empty subtitle.
            val city = placeDetails.city?.takeIf { it.isNotBlank() }
            val state = placeDetails.state?.takeIf { it.isNotBlank() }

            val cityAndState = listOfNotNull(city, state).joinToString(separator = ", ")

            ShareItDialog(
                this@PlacesDetailScreen,
                placeDetails.imageName,
                cityAndState,
                placeDetails.placeName,
                3,
                facebookCallbackManager,
                this@PlacesDetailScreen.getString(R.string.place),
                placeDetails.placeId,
                null
            ).show()
        })

        // The favorite state starts from isFavorite, with null treated as false. Both request
        // factories use the same ids, with a missing id sent as an empty string, and differ only
        // in the favorite flag.
        emitConfig(
            createFavoriteConfig(
                nextEnabled = placeDetails.isFavorite ?: false,
                isFavoriteObservable = setPlaceAttributesRequest(
                    placeDetails.placeId.orEmpty(),
                    placeDetails.googlePlaceId.orEmpty(),
                    placeDetails.googlePlaceReferenceId.orEmpty(),
                    true
                ),
                isNotFavoriteObservable = setPlaceAttributesRequest(
                    placeDetails.placeId.orEmpty(),
                    placeDetails.googlePlaceId.orEmpty(),
                    placeDetails.googlePlaceReferenceId.orEmpty(),
                    false
                )
            )
        )
        // The two branches build the same rows except that the special program leaves out the
        // feedback row. The order is info, map, directions, categories, then feedback.
        if (isSpecialProgram) {
            val placeModel: List<PlaceDetailsRow> = placeDetails.buildInfoItems()
            val mapModel: List<MapRow> = placeDetails.buildMapItems()
            val directions: List<ClickableWebItem> = placeDetails.buildDirectionsItems()
            val category: List<ClickableWebItem> = placeDetails.buildCategoryItems()

            val items: List<ListRow> =
                listOf(
                    placeModel,
                    mapModel,
                    directions,
                    category,
                ).flatten()
            universalListAdapter.setItems(items)
        } else {

            val placeModel: List<PlaceDetailsRow> = placeDetails.buildInfoItems()
            val mapModel: List<MapRow> = placeDetails.buildMapItems()
            val directions: List<ClickableWebItem> = placeDetails.buildDirectionsItems()
            val category: List<ClickableWebItem> = placeDetails.buildCategoryItems()
            val feedback: List<ClickableWebItem> = placeDetails.buildFeedbackItems()


            val items: List<ListRow> =
                listOf(
                    placeModel,
                    mapModel,
                    directions,
                    category,
                    feedback
                ).flatten()
            universalListAdapter.setItems(items)
        }


        // Setup visibility configuration
        val (visibility, clickAction) = when {
            // The button shows only when the global flag and the place's flag both give a non-null
            // toUnitOrNull and both coordinates parse as doubles. For example, latitude "40.7"
            // with longitude "" gives a null latLng, so the button is hidden.
            isCheckInEnabled.toUnitOrNull() == null -> View.GONE to null

            placeDetails?.checkinEnabled?.toUnitOrNull() == null -> View.GONE to null

            else -> {
                val latLng = placeDetails?.latitude?.toDoubleOrNull()
                    ?.let { lat ->
                        placeDetails?.longitude?.toDoubleOrNull()
                            ?.let { lng ->
                                LatLng(lat, lng)
                            }
                    }

                if (latLng == null) {
                    View.GONE to null
                } else {
                    // The listener captures the coordinates already parsed here, so onCheckInClick
                    // does not parse them again.
                    View.VISIBLE to View.OnClickListener { view ->
                        onCheckInClick(this, placeDetails, latLng, view)
                    }
                }
            }
        }

        // Apply configuration
        with(btnCheckin) {
            // The listener is replaced on every bind. When the button is hidden it is set to null,
            // so no stale listener stays attached.
            setOnClickListener(clickAction)
            setVisibility(visibility)
        }
    }

    /**
     * The whole response goes into one PlaceDetailsRow.
     */
    private fun PlaceDetailsResponse.buildInfoItems(): List<PlaceDetailsRow> {
        return listOf(PlaceDetailsRow(this))
    }

    /**
     * Unlike the map row, the directions row is always built. The raw latitude and longitude
     * strings are placed directly into the Google Maps directions URL.
     */
    private fun PlaceDetailsResponse.buildDirectionsItems(): List<ClickableWebItem> {
        return listOf(
            ClickableWebItem(
                icon = R.drawable.ic_directions,
                iconTint = R.color.dark_icon,
                title = (this@PlacesDetailScreen.getString(R.string.directions)),
                detail = ""
            ) {
                val uri = Uri.parse(
                    "https://www.google.com/maps/dir/?api=1" +
                            "&destination=$latitude,$longitude"
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)

                startActivity(intent)
            }
        )
    }

    /**
     * A placeId that is not numeric reaches the feedback intent as null. The feedback intent is
     * passed to RegisterActivity.createIntentWithNext as the next step.
     */
    private fun PlaceDetailsResponse.buildFeedbackItems(): List<ClickableWebItem> {
        val placeId = placeId
        return listOf(
            ClickableWebItem(
                icon = R.drawable.ic_feedback,
                iconTint = R.color.dark_icon,
                title = (this@PlacesDetailScreen.getString(R.string.feedback)),
                detail = ""
            ) {
                val intent = RegisterActivity.createIntentWithNext(
                    FeedbackType.Place.createIntent(placeId?.toIntOrNull(), placeName)
                )

                startActivity(intent)

            }
        )
    }

    /**
     * If either coordinate is missing or not numeric, the function returns an empty list, so no
     * map row appears. Otherwise it returns one map at zoom 15 with a single marker. A tap opens
     * DealsMapScreen with this response as the only item in "dealArrayList".
     */
    private fun PlaceDetailsResponse.buildMapItems(): List<MapRow> {
        val (lat, long) = (latitude?.toDoubleOrNull() ?: return emptyList()) to
                (longitude?.toDoubleOrNull() ?: return emptyList())

        val latLng = LatLng(lat, long)

        return listOf(
            MapRow(
                center = latLng,
                zoomLevel = 15f,
                markers = listOf(MarkerOptions().position(latLng)),
            ) {
                startActivity(
                    Intent(AllPointRewardsApplication.instance, DealsMapScreen::class.java)
                        .putExtra("ActivityName", DealsMapScreen::class.java)
                        .putExtra("headerValue", placeName)
                        .putExtra("placeId", placeId)
                        .putParcelableArrayListExtra("dealArrayList", arrayListOf(this))
                )
            }
        )
    }


    /**
     * Categories are split by groupId prefix into chain, state prize and amenity groups, and the
     * results are concatenated in that order. All four prefixes are distinct and eight characters
     * long, so a groupId matches at most one of them. A category that matches none produces no
     * row.
     */
    private fun PlaceDetailsResponse.buildCategoryItems(): List<ClickableWebItem> {
        val placeCategories = placeDetailCategories?.filterNotNull().orEmpty()

        val chainGroups = placeCategories.filterCategoriesByGroup(listOf("99999904"))
        val statePrizeGroups =
            placeCategories.filterCategoriesByGroup(
                listOf(
                    "99999900",
                    "99999901",
                )
            )
        val amenityGroups = placeCategories.filterCategoriesByGroup(listOf("99999902"))

        // Chain rows display a name and icon but have an empty click action.
        val chainCat = chainGroups.map { details ->
            ClickableWebItem(
                icon = details.name?.lowercase()?.let {
                    // A zero or null icon id from getMenuIcon falls back to the store icon, as
                    // does a null name.
                    getMenuIcon(it)?.takeIf { it != 0 }
                }
                    ?: R.drawable.ic_store,
                iconTint = R.color.dark_icon,
                title = details.name.orEmpty(),
                detail = ""
            ) {
            }
        }

        // State prize entries whose information equals "SubmitFeedback", ignoring case, are
        // dropped. Entries with null information are kept.
        val stateCat = statePrizeGroups.filter {
            (it.information)?.uppercase() != "SubmitFeedback".uppercase()
        }.map { details ->
            ClickableWebItem(
                icon = details.name?.lowercase()?.let {
                    getMenuIcon(it)?.takeIf { it != 0 }
                }
                    ?: R.drawable.ic_store,
                iconTint = R.color.dark_icon,
                title = details.name.orEmpty(),
                detail = ""
            ) {
                // The information value is matched without regard to case to choose
                // PlacesDealScreen or MyRewardsScreen, both given the launching intent's
                // "location" extra. Any other value, or a null placeId, yields null, so the tap
                // does nothing.
                when (details.information?.uppercase()) {
                    "GetDealsByPlaceID".uppercase() -> {
                        placeId?.let {
                            PlacesDealScreen
                                .createIntent(
                                    placeId = it,
                                    placeName = placeName,
                                    location = intent.getParcelableExtra("location")
                                )
                        }
                    }

                    "GetRewardListByPlaceId".uppercase() -> {
                        placeId?.let {
                            MyRewardsScreen
                                .createIntent(
                                    placeId = it,
                                    headerValue = placeName,
                                    location = intent.getParcelableExtra("location")
                                )
                        }
                    }

                    else -> {
                        null
                    }
                }?.let { startActivity(it) }
            }
        }



        // Amenity rows treat information as HTML content for WebViewActivity, titled with the
        // category name. Null information makes the tap do nothing.
        val ameCat = amenityGroups.map { details ->
            ClickableWebItem(
                icon = details.name?.lowercase()?.let {
                    getMenuIcon(it)?.takeIf { it != 0 }
                }
                    ?: R.drawable.ic_store,
                iconTint = R.color.dark_icon,
                title = details.name.orEmpty(),
                detail = ""
            ) {
                details.information?.let {
                    val intent = WebViewActivity.createHtmlIntent(
                        baseUrl = null,
                        data = it,
                        title = details.name
                    )
                    startActivity(intent)
                }
            }
        }

        return listOf(chainCat, stateCat, ameCat).flatten()
    }

    /**
     * A category matches when its groupId starts with any listed id, ignoring case. For example,
     * "99999902AB" matches "99999902". A null groupId never matches.
     */
    private fun List<PlaceDetailCategories>.filterCategoriesByGroup(
        groupIds: List<String>
    ): List<PlaceDetailCategories> = filter { category ->
        groupIds.any { group ->
            category.groupId?.startsWith(group, ignoreCase = true) == true
        }
    }

    /**
     * Returns a factory, so no request is made until the favorite logic invokes it with a
     * LoginSession and subscribes. A successful response is parsed and then replaced by an empty
     * stream, so success completes with no items. Any failure, including a parse error, becomes
     * one emitted string from error.toString().
     */
    private fun setPlaceAttributesRequest(
        placeId: String,
        googlePlaceID: String,
        googlePlaceRef: String,
        isFavorite: Boolean
    ): (LoginSession) -> Observable<String> {
        return { loginSession ->
            val url = Uri.parse(
                "${ApiConfig.baseUrl}ComponentsService.svc/SetMemberPlaceAttributes"
            )
            postRequestAsync(
                url,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), PlacesRequest(
                    placeId = placeId,
                    isFavorite = isFavorite.toString(),
                    googlePlaceId = googlePlaceID,
                    googlePlaceReferenceId = googlePlaceRef
                ).let { toJson(it) })
            )
                .map {
                    // A Gson parse failure thrown here flows into onErrorResumeNext like any other
                    // error.
                    gsonInstance.fromJson(it, SetAttributesResponse::class.java)
                }
                .toObservable()
                .flatMap {
                    Observable.empty<String>()
                }
                .onErrorResumeNext { error: Throwable ->
                    Observable.just(error.toString())
                }
        }
    }

    /**
     * The stored login id is read when the chain is subscribed. With no login the Maybe completes
     * empty, so no location is requested and neither handler runs. Otherwise the location, the
     * radius check and the check-in run in sequence, and the result goes to the success or error
     * handler.
     */
    private fun onCheckInClick(
        screen: PlacesDetailScreen,
        placeDetails: PlaceDetailsResponse,
        latLng: LatLng,
        view: View
    ) {
        Single.fromCallable { LoginSession.storedLoginId.toMaybe() }
            .flatMapMaybe { maybe ->
                if (maybe.valueOrNull() != null) {
                    screen.askLocationRequiredMaybe()
                } else {
                    io.reactivex.Maybe.empty<Location>()
                }
            }
            .flatMap { location ->
                screen.checkDeviceWithinStoreRadius(
                    checkInService = screen.checkInService,
                    placeId = placeDetails.placeId ?: "",
                    placeLatLng = LatLng(
                        latLng.latitude,
                        latLng.longitude
                    ),
                    location = location
                ).flatMap {
                    // checkInPlace runs only after the radius check emits. An error from the
                    // radius check skips the check-in and goes to the error handler.
                    screen.checkInPlace(
                        screen.checkInService,
                        placeId = placeDetails.placeId ?: "",
                        location = location
                    )
                }.toMaybe()
            }
            .compose(
                screen.dialogSideEffectsMaybe(
                    message = screen.getString(R.string.processing_with_ellipsis)
                )
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { clockResponse ->
                    screen.btnCheckin.isEnabled = false
                    // The button is disabled first, so further taps on this screen cannot send a
                    // second check-in. The success handler then receives an empty callback.
                    screen.checkInPlaceSuccess(clockResponse) {}
                },
                { error ->
                    screen.combinedErrorHandler()(error ?: ShareException())
                }
            )
    }

    companion object {
        /**
         * The extra keys here must match those read by requestPlaceDetails and buildCategoryItems.
         * The optional extras are put even when they are null.
         */
        fun createIntent(
            placeId: String,
            googlePlaceId: String? = null,
            GooglePlaceReferenceId: String? = null,
            location: Location? = null,
        ): Intent {
            return Intent(AllPointRewardsApplication.instance, PlacesDetailScreen::class.java)
                .putExtra("placeId", placeId)
                .putExtra("googlePlaceId", googlePlaceId)
                .putExtra("GooglePlaceReferenceId", GooglePlaceReferenceId)
                .putExtra("location", location)
        }
    }
}
