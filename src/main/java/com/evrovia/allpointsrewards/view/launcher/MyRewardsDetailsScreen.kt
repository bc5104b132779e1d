/*
 * Shows one reward's details: it loads them from a Retrofit service using the launch intent's
 * extras and an optional location, then renders them as rows in a RecyclerView. onStart starts a
 * refresh, pull-to-refresh restarts it, and onStop disposes it, so one shared Disposable always
 * holds the request in flight. Each refresh asks for a location, fetches the details, records view
 * analytics, sets up sharing and replaces the adapter's rows. Toolbar, Mobile ID, share, location
 * and connectivity behaviour comes from host interfaces whose lateinit fields onCreate fills in
 * before any of them are used.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.CallbackManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.isSpecialProgram
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.GetRewardDetailsService
import com.evrovia.allpointsrewards.model.RewardDetails
import com.evrovia.allpointsrewards.model.RewardRequest
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.registerPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.unregisterPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.feedback.FeedbackType
import com.evrovia.allpointsrewards.view.formatDistance
import com.evrovia.allpointsrewards.view.stringExtra as getIntentString
import com.evrovia.allpointsrewards.view.parcelableExtra as getParcelable
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R
import app.error.handling.combinedErrorHandler
import app.feedback.FeedbackPrompter
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.askLocationMaybe
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.maybe.Maybe
import app.maybe.valueOrNull
import app.share.ShareException
import app.share.dialog.ShareItDialog
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import retrofit2.Retrofit

class MyRewardsDetailsScreen : BaseActivity(),
    ToolbarHost,
    SummaryHost,
    MobileIdMenuHost,
    LocationMixinProvider,
    ConnectivityHost {

    // Each reward's view is tracked only once per screen instance.
    private val viewTracker: (RewardDetails) -> Unit = LinkedHashMap<RewardDetails, Unit>().let { trackedDetails ->
        { details: RewardDetails ->
            trackedDetails.getOrPut(details) {
                MixpanelEvent.OfferViewed.track(
                    mapOf(
                        "Offer Type" to "Reward",
                        "Offer ID" to details.rewardId,
                        "Offer Title" to details.rewardOffer,
                        "Offer Text" to details.rewardTitle
                    )
                )

                // The Firebase view_item event repeats the Mixpanel event's ID, title and text
                // under Firebase's item keys, with a fixed category and content type.
                val firebaseAnalytics: FirebaseAnalytics = AllPointRewardsApplication.instance.firebaseAnalytics
                val bundle = Bundle()
                bundle.putString("item_id", details.rewardId)
                bundle.putString("item_name", details.rewardOffer)
                bundle.putString("item_description", details.rewardTitle)
                bundle.putString("item_category", "reward")
                bundle.putString("content_type", "offer")
                firebaseAnalytics.logEvent("view_item", bundle)
            }
        }
    }

    /**
     * These mixin fields are only assigned in onCreate, so reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var mobileIdToolbarMixin: MobileIdMenuController
    override lateinit var shareToolbarMixin: ShareToolbarMixin
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var universalListAdapter: RowAdapter

    /**
     * Assigned in onStart and replaced on pull-to-refresh, so it always refers to the latest
     * refresh; onStop disposes whichever one is current.
     */
    private lateinit var onStartDisposable: Disposable
    lateinit var retrofit: Retrofit

    /**
     * Facebook callback manager handed to the share dialog; it only receives results because
     * onActivityResult forwards them to it.
     */
    private val callbackManager = CallbackManager.Factory.create()

    companion object {
        // The extra keys must match what fetchRewardDetails reads; the "location" extra read there
        // and by the places row is not set by this builder.
        fun buildIntent(
            rewardId: String,
            infoId: String? = null,
            appRetailerId: String? = null,
            loyaltyConsumerId: String? = null,
            isClaimable: Boolean? = null,
            rewardOffer: String? = null,
            rewardEarnedId: String? = null
        ): Intent =
            Intent(AllPointRewardsApplication.instance, MyRewardsDetailsScreen::class.java)
                .putExtra("rewardId", rewardId)
                .putExtra("InfoID", infoId)
                .putExtra("AppRetailerId", appRetailerId)
                .putExtra("LoyaltyConsumerId", loyaltyConsumerId)
                .putExtra("isClaimable", isClaimable)
                .putExtra("rewardOffer", rewardOffer)
                .putExtra("RewardEarnedId", rewardEarnedId)
    }

    /**
     * Each result goes to the base class, then the Facebook share callbacks, then the location
     * mixin, so location-settings results still reach the location flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The Mobile ID handler is asked first, then the fragment back stack; the activity
        // finishes through the default handling only if neither consumed the press.
        val navigated =
            handleBackPressed(this) || supportFragmentManager.popBackStackImmediate()

        if (!navigated) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.reward_detail_activity)

        // toolbarMixin has to exist before onCreateToolbarMixin runs, because that setup works
        // through the holder.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        mobileIdToolbarMixin = MobileIdMenuController(this)
        shareToolbarMixin = ShareToolbarMixin(this)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)
        retrofit = AllPointRewardsApplication.instance.apiRetrofit

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setColorSchemeColors(ContextCompat.getColor(this@MyRewardsDetailsScreen, R.color.primary))
            // The running request is disposed before a new one starts, so an older response can't
            // arrive after the newer one and overwrite its rows.
            setOnRefreshListener {
                onStartDisposable.dispose()
                onStartDisposable = refreshRewardDetails()
            }
        }

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            // With no item animator, replacing every row on each refresh redraws at once without
            // change animations.
            itemAnimator = null
            addItemDecoration(DividerItemDecoration(this@MyRewardsDetailsScreen, DividerItemDecoration.VERTICAL))
            universalListAdapter = RowAdapter()
            adapter = universalListAdapter
        }

        FeedbackPrompter.recordLaunch(1)
    }

    /**
     * Returning true makes the Mobile ID and share items appear in the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        inflateMobileIdMenu(menu)
        inflateShareMenu(menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The first handler that returns true consumes the selection; the rest are not called.
        return onMobileIdMenuItemSelected(item)
            || onShareItemSelected(item)
            || super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Paired with registerPreferenceListener in onResume, so the listener is active only while
        // the screen is in the foreground.
        unregisterPreferenceListener()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        registerPreferenceListener()
    }

    override fun onStart() {
        super.onStart()
        // The request is tied to start/stop, so returning to the screen always reloads the
        // details.
        onStartDisposable = refreshRewardDetails()
    }

    override fun onStop() {
        super.onStop()
        // Disposing cancels the pending subscription, so its callbacks can't touch views after the
        // screen stops.
        onStartDisposable.dispose()
    }

    /**
     * The device fix fills deviceLatitude, deviceLongitude and accuracy, while latitude/longitude
     * prefer the intent's "location" extra and fall back to that same fix; with no extra and no
     * fix, every coordinate field is null.
     */
    private fun fetchRewardDetails(fallbackLocation: Location?): Single<RewardDetails> {
        val location = intent.getParcelable<Location>("location") ?: fallbackLocation
        // Each response passes through the connectivity transformer, and the Single returned by
        // getOniErrorSingle becomes the result, so its error reaches the subscriber's error
        // branch.
        return retrofit.create(GetRewardDetailsService::class.java)
            .rewardDetailsRequest(
                RewardRequest(
                    rewardId = intent.getIntentString("rewardId"),
                    infoId = intent.getIntentString("InfoID"),
                    loyaltyConsumerId = intent.getIntentString("LoyaltyConsumerId"),
                    deviceLatitude = fallbackLocation?.latitude?.toString(),
                    deviceLongitude = fallbackLocation?.longitude?.toString(),
                    // accuracy in metres, sent in feet
                    gpsAccuracyInFeet = fallbackLocation?.let { (it.accuracy * 3.28f).toString() },
                    rewardEarnedId = intent.getIntentString("RewardEarnedId").nullIfBlank(),
                    latitude = location?.latitude?.toString(),
                    longitude = location?.longitude?.toString(),
                    programRetailerId = intent.getIntentString("AppRetailerId")
                )
            )
            .compose(connectivityTransformer())
            .flatMap { it.getOniErrorSingle() }
    }


    /**
     * If the location request completes empty, toSingle substitutes Maybe.none(), so the fetch
     * still runs, with a null location.
     */
    private fun refreshRewardDetails(): Disposable =
        askLocationMaybe()
            .toSingle(Maybe.none())
            .flatMap { location ->
                fetchRewardDetails(location.valueOrNull())
            }
            .compose(
                sideEffects(
                    onSubscribed = { swipeRefreshLayout.isRefreshing = true },
                    onFinish = { swipeRefreshLayout.isRefreshing = false }
                )
            )
            .subscribe(
                { rewardDetails ->
                    val recyclerViewState = recyclerView.layoutManager?.onSaveInstanceState()

                    showRewardDetails(rewardDetails)

                    recyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
                },
                { throwable ->
                    val error = Maybe.just(throwable ?: ShareException())
                    val errorHandler = combinedErrorHandler(onDismiss = this::finish)
                    error.valueOrNull()?.let(errorHandler) ?: Maybe.none()
                }
            )


    /**
     * Called on every successful refresh, so the share action is rebuilt and all rows are replaced
     * each time.
     */
    private fun showRewardDetails(details: RewardDetails) {
        viewTracker(details)

        applyShareConfig(createShareConfig {
            // The share image is the URL of the first content entry whose type equals
            // "RewardImages" ignoring case; if there is no such entry or its URL is null,
            // rewardImageURL is used.
            ShareItDialog(
                this,
                details.rewardContents?.firstOrNull {
                    it?.contentType?.let { contentType -> contentType.equals("RewardImages", true) } ?: false
                }?.url
                    ?: details.rewardImageURL,
                details.rewardTitle,
                details.rewardOffer,
                2,
                callbackManager,
                getString(R.string.reward),
                details.rewardId,
                null
            ).show()

            // The Firebase share event is logged after the dialog is shown, so it counts opening
            // the dialog, not a completed share.
            val firebaseAnalytics: FirebaseAnalytics = AllPointRewardsApplication.instance.firebaseAnalytics
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, details.rewardId)
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reward")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle)
        })

        // Rows appear in a fixed order: the details row, an optional places row, the clickable web
        // items, then feedback, which the special program leaves out.
        val sequences = when {
            isSpecialProgram -> listOf(
                listOf(RewardDetailsRow(details)),
                buildPlacesItems(details),
                details.clickableWebItem(this)
            )
            else -> listOf(
                listOf(RewardDetailsRow(details)),
                buildPlacesItems(details),
                details.clickableWebItem(this),
                buildFeedbackItems(details)
            )
        }
        val list =
            sequences.flatten()

        // setItems gets the whole list every time, so rows from a previous response never remain.
        universalListAdapter.setItems(list)
    }

    /**
     * Always a single feedback row with an empty subtitle; a reward ID that isn't numeric reaches
     * the feedback intent as null.
     */
    private fun buildFeedbackItems(details: RewardDetails): List<ClickableWebItem> {
        return listOf(
            ClickableWebItem(
                R.drawable.ic_feedback,
                R.color.dark_icon,
                getString(R.string.feedback),
                "",
                {
                    // The feedback screen is passed as the next intent to RegisterActivity, to be
                    // opened after it.
                    startActivity(
                        RegisterActivity.createIntentWithNext(FeedbackType.Reward.createIntent(
                            details.rewardId?.toIntOrNull(),
                            details.rewardOffer)))

                }
            )
        )
    }

    /**
     * A places row exists only when the categories include one whose information is
     * "GetPlacesByRewardId"; otherwise, or when there are no categories, the list is empty and no
     * row is shown.
     */
    private fun buildPlacesItems(details: RewardDetails): List<ClickableWebItem> =
        details.rewardDetailCategories
            ?.findCategoryByInformation("GetPlacesByRewardId")
            ?.let { category ->
                ClickableWebItem(
                    R.drawable.ic_place,
                    R.color.dark_icon,
                    category.name ?: "",
                    formatDistance(details.distance),
                    {
                        // The place list is copied into an ArrayList for the intent, a null list
                        // stays null, and a missing reward ID becomes an empty dealId.
                        startActivity(
                            PlacesListScreen.createIntent(
                                dealId = details.rewardId ?: "",
                                placeList = details.placeList?.toList()?.toTypedArray()?.let { arrayListOf(*it) },
                                navigatedFromRewardScreen = true,
                                location = intent.getParcelable("location"),
                            )
                        )
                    }
                )
            }
            ?.let {
                listOf(it)
            } ?: emptyList()

}
