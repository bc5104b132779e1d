/*
 * Shows a single deal's details as a list of rows, loading them from the backend with the device
 * location and tracking each loaded deal in Mixpanel and Firebase. An ordinary deal is loaded in
 * onStart, cancelled in onStop and reloaded by swipe-to-refresh. A child game deal is loaded once
 * in onCreate, cancelled in onDestroy, and cannot be refreshed. Each successful response goes
 * through onDealLoaded into showDeal. showDeal either redirects parent deals or sets the share and
 * favorite menu configs and the adapter rows. Menu, back, permission and activity results are
 * passed to the shared mixin helpers before the activity's own handling.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.ApiConfig
import app.error.handling.combinedErrorHandler
import app.feedback.FeedbackPrompter
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.askLocationRequiredMaybe as getLocationMaybeWithRequirements
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.maybe.Maybe
import app.maybe.valueOrNull
import app.share.ShareException
import app.share.dialog.ShareItDialog
import com.facebook.CallbackManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.isSpecialProgram
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.DealDetailsResponse
import com.evrovia.allpointsrewards.model.DealsDetailsRequestBody
import com.evrovia.allpointsrewards.model.DealsRequest
import com.evrovia.allpointsrewards.model.SetFavorite
import com.evrovia.allpointsrewards.model.GetChildDealDetailsService
import com.evrovia.allpointsrewards.model.GetDealsDetailsService
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.registerPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.unregisterPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.claimScreen.ClaimActivity
import com.evrovia.allpointsrewards.view.formatDistance
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.parcelableExtra
import com.evrovia.allpointsrewards.view.getTintedDrawable
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.postRequestAsync
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffectsMaybe
import com.evrovia.allpointsrewards.view.parentDeal.ParentDealActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterResult
import com.evrovia.eaglerewards.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit

class DealDetailScreen : BaseActivity(), ToolbarHost, SummaryHost, SessionMixinProvider,
    MobileIdMenuHost, LoginIdMixinProvider,
    LocationMixinProvider, ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var mobileIdToolbarMixin: MobileIdMenuController
    override lateinit var shareToolbarMixin: ShareToolbarMixin
    override lateinit var loginIdMixin: LoginStateHolder
    override lateinit var favoriteToolbarMixin: FavoriteMenuPresenter
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: RowAdapter

    /**
     * Created with the activity so the share dialog and onActivityResult use the same Facebook
     * callback manager.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Assigned only for child game deals, and disposed only in onDestroy for that same case.
     */
    private lateinit var onCreateDisposable: Disposable
    /**
     * Assigned only for non-child deals, in onStart and onRefresh. onRefresh therefore relies on
     * onStart having run first.
     */
    private lateinit var onStartDisposable: Disposable
    private var dealDetailsResponse: DealDetailsResponse? = null
    lateinit var retrofit: Retrofit

    fun getSummary(): ShareToolbarMixin {
        return shareToolbarMixin
    }

    fun getSessionMixin(): FavoriteMenuPresenter {
        return favoriteToolbarMixin
    }

    fun getMenuController(): MobileIdMenuController {
        return mobileIdToolbarMixin
    }

    /**
     * A getter, so isChildGameDeal is evaluated again on each access rather than being cached.
     */
    private val isChildGameDealIntent get() = isChildGameDeal(this)

    // Each deal response is tracked only once.
    private val viewedDeals = mutableMapOf<DealDetailsResponse, Any>()

    /**
     * Runs from showDeal after the parent-deal redirect check, so redirected parent deals are
     * never tracked here.
     */
    private val onDealDetailsLoaded = { response: DealDetailsResponse ->
        if (viewedDeals[response] == null) {
            val attributes = mutableMapOf<String, Any?>(
                "Offer ID" to response.dealId,
                "Offer Title" to response.featureBox,
                "Offer Text" to response.dealName,
                "Offer Type" to getDealDisplayName(this, response)
            )
            // Child game deals report the intent's gameType, and other deals report the favorite
            // flag; an attribute never gets both.
            when {
                isChildGameDealIntent -> attributes += ("Game Type" to intent.stringExtra("gameType"))
                else -> attributes += ("Is A Favorite" to response.isFavorite)
            }
            // Null values are removed before the cast, which is what makes the cast to a map of
            // non-null values hold.
            @Suppress("UNCHECKED_CAST")
            MixpanelEvent.OfferViewed.track(props = attributes.filterValues { it != null } as Map<String, Any>)

            AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("view_item", Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, response.dealId)
                putString(FirebaseAnalytics.Param.ITEM_NAME, response.featureBox)
                putString("item_description", response.dealName)
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "offer")
                putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getDealTypeTag(this@DealDetailScreen, response))
            })
            // The deal is marked only after both the Mixpanel and Firebase events are sent.
            viewedDeals[response] = Unit
        }
    }

    /**
     * Builds the single Places row, whose subtitle is the formatted distance from the response.
     */
    private fun buildPlacesItem(response: DealDetailsResponse): List<ClickableWebItem> {
        val title = getString(R.string.places)
        val description = formatDistance(response.distance)

        return listOf(
            ClickableWebItem(
                R.drawable.ic_place, R.color.dark_icon, title, description
            ) {
                // A null dealId makes the row do nothing when tapped, because the places list is
                // created from the deal id.
                if (response.dealId != null) {
                    startActivity(
                        PlacesListScreen.createIntent(
                            response.dealId,
                            headerValue = response.featureBox,
                            partnerRetailerName = response.partnerRetailerName,
                            location = intent.parcelableExtra<Location>("location")
                        )
                    )
                }
            })
    }

    /**
     * Turns the Single into a Maybe so it can be flatMapped onto the location Maybe.
     */
    private fun fetchDealDetailsForLocation(location: Location) = requestDealDetails(location)
        .toMaybe()

    /**
     * If the location Maybe finishes without a value, the flatMap never runs and no request is
     * sent. onDealLoaded only runs when a location was obtained and the request succeeded. The
     * refresh spinner is turned on at subscription and off when the chain finishes.
     */
    private fun refreshDealDetails(): Disposable {
        return getLocationMaybeWithRequirements()
            .flatMap(::fetchDealDetailsForLocation)
            .compose(
                sideEffectsMaybe(
                    onSubscribed = {
                        swipeRefreshLayout.isRefreshing = true
                    },
                    onFinish = {
                        swipeRefreshLayout.isRefreshing = false
                    }
                )
            )
            .subscribe(::onDealLoaded, ::handleDealError)
    }

    private fun onRefresh() {
        if (!isChildGameDealIntent) {
            // The running load is disposed before a new one starts, so two loads never update the
            // list at once.
            onStartDisposable.dispose()
            onStartDisposable = refreshDealDetails()
        } else {
            // Child game deals are not refreshed.
            swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Saves the layout manager state before replacing the rows and restores it afterwards, so a
     * refresh keeps the scroll position.
     */
    private fun onDealLoaded(response: DealDetailsResponse) {
        val layoutManager = recyclerView.layoutManager
        val savedLayoutManagerState = layoutManager?.onSaveInstanceState()
        // Stored so onActivityResult can open the claim screen for the deal last shown.
        dealDetailsResponse = response
        showDeal(response)
        layoutManager?.onRestoreInstanceState(savedLayoutManagerState)
    }

    private fun handleDealError(throwable: Throwable?) {
        // A null throwable is replaced by a ShareException before it reaches the error handler.
        // Dismissing the error closes the screen.
        Maybe.just(throwable ?: ShareException())
            .valueOrNull()
            ?.let(
                combinedErrorHandler(
                    onDismiss = { finish() }
                )
            )
            ?: Maybe.none()
    }

    private fun requestDealDetails(location: Location): Single<DealDetailsResponse> {
        // The intent's location is used as the click point when present; otherwise the device
        // location fills both pairs of coordinates.
        val clickLocation =
            intent.parcelableExtra<Location>("location") ?: location
        // A missing dealId fails the Single at once, without a network call.
        val dealId = intent.stringExtra("dealId")
            ?: return Single.error(IllegalArgumentException("dealId is null"))
        // Accuracy is sent in feet.
        val requestBody = DealsDetailsRequestBody(
            dealId,
            (location.accuracy * 3.28F).toString(),
            location.latitude.toString(),
            location.longitude.toString(),
            clickLocation.latitude.toString(),
            clickLocation.longitude.toString()
        )

        // The child service already returns a Single. The regular service's stream is reduced with
        // singleOrError, which fails unless it emits exactly one item.
        val detailsRequest = when {
            isChildGameDealIntent -> retrofit.create(GetChildDealDetailsService::class.java)
                .childDealDetailsRequest(requestBody)
            else -> retrofit.create(GetDealsDetailsService::class.java)
                .dealsDetailsRequest(requestBody).singleOrError()
        }
        // Each response passes through getOniErrorSingle after the connectivity transformer,
        // before it reaches onDealLoaded.
        return detailsRequest
            .compose(connectivityTransformer())
            .flatMap { response -> response.getOniErrorSingle() }
    }

    private fun onNavigationClick(@Suppress("UNUSED_PARAMETER") view: View) {
        onBackPressed()
    }

    private fun showDeal(response: DealDetailsResponse) {
        // A parent deal with a userAction opens ParentDealActivity without animation and closes
        // this screen, unless this screen was opened as a child game deal.
        if (response.userAction != null &&
            response.isParent == true && !isChildGameDealIntent
        ) {
            startActivity(ParentDealActivity.newIntent(response))
            overridePendingTransition(0, 0)
            finish()
            return
        }

        // Tracking happens before the menus and rows are built, so every response shown here has
        // gone through it once.
        onDealDetailsLoaded(response)

        // When canShare is false or null, the existing shareConfigHolder is passed back unchanged.
        applyShareConfig(when (response.canShare) {
            // The share action opens the share dialog and logs a Firebase share event tagged with
            // the deal type.
            true -> createShareConfig {
                ShareItDialog(this, response.imageUrl, response.dealName,
                    response.featureBox, 0, callbackManager, getString(
                        R.string.deal
                    ), response.dealId, null).show()

                AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
                    FirebaseAnalytics.Event.SHARE,
                    Bundle().apply {
                        putString(FirebaseAnalytics.Param.ITEM_ID, response.dealId)
                        putString(
                            FirebaseAnalytics.Param.CONTENT_TYPE, getDealTypeTag(this@DealDetailScreen, response)
                        )
                    })
            }
            else -> shareConfigHolder
        })
        // When canFavorite is false or null, the existing configRelay is emitted again.
        emitConfig(
            when (response.canFavorite) {
                // Builds two actions, one that sets the favorite and one that clears it. A null
                // isFavorite starts the menu as not favorited.
                true -> createFavoriteConfig(
                    response.isFavorite ?: false,
                    favoriteAction(response.dealId
                        ?: "", true),
                    favoriteAction(response.dealId
                        ?: "", false)
                )
                else -> configRelay
            }
        )

        // Special programs get the same rows minus the feedback row: details, places, then the
        // response's inline web items.
        if (isSpecialProgram) {
            universalListAdapter.setItems(
                listOf(
                    listOf(DealDetailsRow(toolbarMixin, response)),
                    buildPlacesItem(response),
                    response.inlineWebItem(this)
                ).flatten()
            )
        } else {
            universalListAdapter.setItems(
                listOf(
                    listOf(DealDetailsRow(toolbarMixin, response)),
                    buildPlacesItem(response),
                    response.inlineWebItem(this),
                    feedbackItem(response)
                ).flatten()
            )
        }
    }

    /**
     * Tapping opens RegisterActivity with a deal feedback intent as the next screen. A dealId that
     * is not numeric is sent as a null id.
     */
    private fun feedbackItem(response: DealDetailsResponse) =
        listOf(ClickableWebItem(
            R.drawable.ic_feedback, R.color.dark_icon,
            getString(R.string.feedback), "") {
            startActivity(
                RegisterActivity.createIntentWithNext(
                    FeedbackType.Deal.createIntent(
                        response.dealId?.toIntOrNull(),
                        response.featureBox
                    )
                )
            )
        })

    /**
     * A success of true emits nothing. False or null emits the server's error message, or a
     * generic message when that is missing.
     */
    private fun getFavoriteResult(response: SetFavorite): Observable<String> = when (response.success) {
        true -> Observable.empty()
        else ->
            Observable.just(
                response.errorMessage
                    ?: getString(R.string.something_went_wrong_message)
            )
    }

    private fun parseSetFavorite(response: String): SetFavorite {
        return gsonInstance
            .fromJson(response, SetFavorite::class.java)
    }

    /**
     * Returns a function that sends nothing until it is called and subscribed. Its LoginSession
     * argument is not read.
     */
    private fun favoriteAction(dealId: String, isFavorite: Boolean):
            (LoginSession) -> Observable<String> {

        return {
            val uri = Uri.parse("${ApiConfig.baseUrl}DealsService.svc/SetDealFavorite")
            // POSTs the deal id and the flag as JSON to SetDealFavorite. The reply is parsed with
            // Gson and turned into a stream of error messages.
            postRequestAsync(
                uri,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson(DealsRequest(
                    dealId = dealId,
                    favorite = isFavorite.toString()
                )))
            )
                .toObservable()
                .map(::parseSetFavorite)
                .flatMap(::getFavoriteResult)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.deal_detail_activity)

        // toolbarMixin must be assigned before onCreateToolbarMixin and before the toolbar's
        // navigation listener is set.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        toolbar.setNavigationOnClickListener(::onNavigationClick)

        // All mixins are assigned before any request or menu callback can use them.
        mobileIdToolbarMixin = MobileIdMenuController(this)
        shareToolbarMixin = ShareToolbarMixin(this)
        loginIdMixin = LoginStateHolder(this)
        favoriteToolbarMixin = FavoriteMenuPresenter(this)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)

        when {
            isChildGameDealIntent -> getTintedDrawable(R.drawable.ic_close, R.color.white)
            else -> null
        }

        // Assigned before the child-deal load below, which needs retrofit through
        // requestDealDetails.
        retrofit = AllPointRewardsApplication.instance.apiRetrofit

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        // Pull-to-refresh is disabled for child game deals, matching onRefresh, which ignores
        // them.
        swipeRefreshLayout.isEnabled = !isChildGameDealIntent
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(
                this, R.color.primary
            )
        )
        swipeRefreshLayout.setOnRefreshListener(::onRefresh)

        recyclerView = findViewById(R.id.recycler_view)
        // With no item animator, replacing all rows on each load is not animated.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        universalListAdapter = RowAdapter()
        recyclerView.adapter = universalListAdapter

        when {
            // Child game deals load once here instead of in onStart.
            isChildGameDealIntent -> refreshDealDetails().also { onCreateDisposable = it }
            else -> null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        inflateMobileIdMenu(menu)
        inflateShareMenu(menu)
        // Returns true so the inflated menu is shown.
        emitMenu(menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        when {
            // Disposes the one-time child-deal load; ordinary deals were already disposed in
            // onStop.
            isChildGameDealIntent -> onCreateDisposable.dispose()
            else -> null
        }

        refreshFavoriteMenu()
    }

    /**
     * Each handler is tried in turn, and the first one that returns true consumes the click.
     */
    override fun onOptionsItemSelected(item: MenuItem) = onMobileIdMenuItemSelected(item) ||
            onShareItemSelected(item) ||
            handleFavoriteClick(item) ||
            super.onOptionsItemSelected(item)

    override fun onPause() {
        super.onPause()
        // The preference listener is registered only while the screen is in the foreground,
        // between onResume and onPause.
        unregisterPreferenceListener()
    }

    override fun onResume() {
        super.onResume()
        registerPreferenceListener()
    }

    override fun onStart() {
        super.onStart()
        if (!isChildGameDealIntent) {
            // Only ordinary deals record a launch with the feedback prompter and start a load.
            FeedbackPrompter.recordLaunch(1)
            onStartDisposable = refreshDealDetails()
        }
    }

    override fun onStop() {
        super.onStop()
        if (!isChildGameDealIntent) {
            onStartDisposable.dispose()
        }
    }

    override fun onBackPressed() {
        // The mobile ID handler gets the first chance, then the fragment back stack, and only then
        // the default behaviour.
        if (handleBackPressed(this).not() &&
            supportFragmentManager.popBackStackImmediate().not()
        ) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(
            requestCode, permissions, grantResults
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the Facebook callback manager and the location helper before the
        // registration result is checked.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)

        RegisterActivity.handleResult(requestCode, resultCode, data) {
            when (it) {
                // On Registered or Skipped, the claim screen opens if a deal has loaded. The
                // screen finishes in either case.
                RegisterResult.Registered, RegisterResult.Skipped -> {
                    dealDetailsResponse
                        ?.also { startActivity(ClaimActivity.createIntent(it, getDealDisplayName(this, it))) }
                    finish()
                }
                else -> Unit
            }
        }
    }

    companion object {
        /**
         * Built from the application instance, so it does not need an activity context.
         */
        fun createIntent(dealId: String): Intent = Intent(AllPointRewardsApplication.instance,
            DealDetailScreen::class.java)
            .putExtra("dealId", dealId)

        /**
         * Adds the child-game flag and the gameType that the Mixpanel event reads.
         */
        fun newChildGameIntent(dealId: String, gameType: String) = createIntent(dealId)
            .putExtra("isChildGameDeal", true)
            .putExtra("gameType", gameType)
    }
}
