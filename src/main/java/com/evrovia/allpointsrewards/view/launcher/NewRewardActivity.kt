/*
 * Shows the user's reward programs. onCreate builds the toolbar, drawer, mixins and views. Each
 * onStart asks for a location if one is available, posts it to the reward summary service, and
 * then lists the programs, shows the error text, or opens RewardListActivity and finishes. The
 * running load is held in onStartDisposable, which pull-to-refresh replaces and onStop disposes.
 * Menu, result and back-press events go first to the mobile-id, reward-id, location and navigation
 * helpers.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.RewardRequest
import com.evrovia.allpointsrewards.model.RewardSummary
import com.evrovia.allpointsrewards.model.RewardSummaryResponse
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.postRequestAsync
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.registerPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.unregisterPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R
import app.feedback.FeedbackPrompter
import app.location.LocationMixinProvider
import app.location.LocationMixin
import app.location.askLocationMaybe
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.maybe.Maybe
import app.maybe.valueOrNull
import app.api.ApiConfig
import app.error.handling.combinedErrorHandler
import app.share.ShareException
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.RequestBody

class NewRewardActivity : BaseActivity(), MenuHost, MobileIdMenuHost,
    ToolbarHost, HeaderHost, LocationMixinProvider, ConnectivityHost {

    /**
     * Assigned in onStart and replaced on every refresh. It must be set before onStop or a refresh
     * gesture reaches dispose, because reading an unset lateinit throws.
     */
    private lateinit var onStartDisposable: Disposable
    /**
     * Set only in the exactly-one-program branch, to the entry whose retailerId is forwarded.
     */
    private var selectedSummary: RewardSummary? = null
    private lateinit var universalListAdapter: RowAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorTextView: TextView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * These host properties are all assigned in onCreate before any later lifecycle or menu
     * callback reaches the helpers that run on this host.
     */
    override lateinit var navigationMixin: NavigationDrawerHolder
    override lateinit var rewardIdToolbarMixin: MenuItemHolder
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: LocationMixin
    override lateinit var mobileIdToolbarMixin: MobileIdMenuController
    override lateinit var connectivityMixin: ConnectivityMixin

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.new_reward_activity)

        // Both holders are created before onCreateToolbarMixin and setupNavigation, so those
        // lateinit properties are set by the time the host setup calls run.
        toolbarMixin = ToolbarHolder(this)
        navigationMixin = NavigationDrawerHolder(this, R.id.nav_rewards)

        onCreateToolbarMixin {
            title = getString(R.string.rewards)
        }

        setupNavigation()

        rewardIdToolbarMixin = MenuItemHolder()
        mobileIdToolbarMixin = MobileIdMenuController(this)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeColors(
            ContextCompat.getColor(swipeRefreshLayout.context, R.color.primary)
        )
        // The current load is disposed before a new one starts, so an older response cannot
        // overwrite the adapter or the spinner after the newer request begins.
        swipeRefreshLayout.setOnRefreshListener {
            onStartDisposable.dispose()
            onStartDisposable = updateRetailers()
        }

        recyclerView = findViewById(R.id.recycler_view)
        // With no animator, replacing the whole item list swaps rows without change animations.
        recyclerView.itemAnimator = null
        universalListAdapter = RowAdapter()
        recyclerView.adapter = universalListAdapter

        errorTextView = findViewById(R.id.error_text_view)
        recyclerView.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        )
    }

    override fun onStart() {
        super.onStart()
        refreshNavigation()
        updateRewardIdMenu()
        // Each start begins a fresh load. The matching dispose in onStop stops results from
        // reaching a stopped activity.
        onStartDisposable = updateRetailers()
        FeedbackPrompter.maybeShowPrompts(this)
    }

    override fun onStop() {
        super.onStop()
        cancelSidebarLoad()
        onStartDisposable.dispose()
    }

    override fun onResume() {
        super.onResume()
        // The preference listener is active only between onResume and onPause.
        registerPreferenceListener()
    }

    override fun onPause() {
        super.onPause()
        unregisterPreferenceListener()
    }

    // ── Menu ──────────────────────────────────────────────────────────────────

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        onCreateRewardIdMenu(this, menu)
        inflateMobileIdMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The first handler that returns true consumes the item. Mobile-id items go first, then
        // reward-id, then the drawer, then the default handling.
        return onMobileIdMenuItemSelected(item) ||
            onRewardIdMenuSelected(this, item) ||
            onNavigationItemSelected(item) ||
            super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onNavigationConfigurationChanged(newConfig)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        syncDrawerToggle()
    }

    override fun onBackPressed() {
        // Back is offered to the mobile-id handling, then the open drawer, then the fragment back
        // stack. Only when none of them consumes it does the activity finish with no exit
        // animation.
        if (!handleBackPressed(this)) {
            if (!closeDrawerIfOpen()) {
                if (!supportFragmentManager.popBackStackImmediate()) {
                    finish()
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    // ── Data ──────────────────────────────────────────────────────────────────

    private fun requestRewardSummary(location: Maybe<Location>): Single<RewardSummaryResponse> {
        // The path is appended straight to ApiConfig.baseUrl, so the base must already end with a
        // path separator.
        val url = Uri.parse(ApiConfig.baseUrl + "RewardsService.svc/GetRewardSummary")
        // Coordinates are sent as strings, or as null when no location is known. For example,
        // Maybe.none() gives latitude = null and longitude = null.
        val request = RewardRequest(
            latitude = location.valueOrNull()?.latitude?.toString(),
            longitude = location.valueOrNull()?.longitude?.toString()
        )
        // The response body is parsed with Gson into RewardSummaryResponse and then passed through
        // getOniErrorSingle.
        return postRequestAsync(
            url,
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson(request))
        )
            .map(::parseRewardSummary)
            .flatMap { it.getOniErrorSingle() }
    }

    private fun parseRewardSummary(json: String): RewardSummaryResponse =
        gsonInstance.fromJson(json, RewardSummaryResponse::class.java)

    private fun fetchRewardSummary(): Single<RewardSummaryResponse> {
        // A location failure and an empty location result both become Maybe.none(). The summary
        // request is therefore sent either way, only without coordinates.
        return askLocationMaybe()
            .onErrorReturnItem(Maybe.none())
            .toSingle(Maybe.none())
            .flatMap { requestRewardSummary(it) }
            .flatMap { it.getOniErrorSingle() }
    }

    private fun updateRetailers(): Disposable {
        // Old rows are cleared at the start of every load, so stale programs never show while the
        // spinner runs.
        universalListAdapter.setItems(emptyList())

        // sideEffects wraps the load with two callbacks, one setting and one clearing the refresh
        // spinner.
        return fetchRewardSummary()
            .compose(
                sideEffects(
                    { swipeRefreshLayout.isRefreshing = true },
                    { swipeRefreshLayout.isRefreshing = false }
                )
            )
            .subscribe({
                // A null flag is stored as false. It is written before
                // updateRewardIdMenuVisibility is called.
                AllPointRewardsApplication.instance.globalSharedPreferences.edit()
                    .putBoolean("isLoyaltyProgramPresent", it.isLoyaltyProgramPresent ?: false).apply()
                updateRewardIdMenuVisibility()
                // More than one program shows the list. Exactly one program skips the list and
                // opens that retailer directly. An empty non-null list shows the error text.
                if ((it.rewardSummary?.size ?: 0) > 1) {
                    // An analytics failure is logged and swallowed, so the list still appears.
                    try {
                        val analytics = AllPointRewardsApplication.instance.firebaseAnalytics
                        val bundle = Bundle()
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "reward_programs")
                        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle)
                    } catch (e: Throwable) {
                        logException(e)
                    }
                    // The size check above counts null entries, but the rows do not. For example,
                    // [A, null, B] passes the >1 test and shows two rows, and [A, null] shows a
                    // one-row list.
                    universalListAdapter.setItems(it.rewardSummary?.toList().orEmpty().filterNotNull().map {
                        RewardProgramRow(this, it)
                    })
                    errorTextView.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                } else if (it.rewardSummary?.isEmpty() == true) {
                    recyclerView.visibility = View.GONE
                    errorTextView.visibility = View.VISIBLE
                } else if (it.rewardSummary != null) {
                    errorTextView.visibility = View.GONE
                    recyclerView.visibility = View.GONE
                    // By this point the list is non-null, not empty and not larger than one, so
                    // get(0) is its only entry.
                    val summary = it.rewardSummary?.get(0)
                    selectedSummary = summary
                    startActivity(
                        RewardListActivity.createIntent(summary?.retailerId),
                        ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle()
                    )
                    // Finishing removes this screen from the back stack, so Back from the retailer
                    // screen does not return to it.
                    this@NewRewardActivity.finish()
                } else if (it.isLoyaltyIDAdded == true) {
                    errorTextView.visibility = View.GONE
                    recyclerView.visibility = View.GONE
                    startActivity(
                        RewardListActivity.createIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION),
                        ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle()
                    )
                    finish()
                } else {
                    finish()
                }
            }, {
                // On failure the list is hidden and the error text is shown. A null throwable is
                // replaced by ShareException before it goes to combinedErrorHandler.
                recyclerView.visibility = View.GONE
                errorTextView.visibility = View.VISIBLE
                val error = Maybe.just(it ?: ShareException())
                val handleError = combinedErrorHandler()
                error.valueOrNull()?.let(handleError) ?: Maybe.none()
            })
    }

    companion object {
        /**
         * A no-animation intent for this activity is passed to
         * RegisterActivity.createIntentWithNext, and the intent that call returns is used.
         */
        fun createIntent() = RegisterActivity.createIntentWithNext(
            Intent(AllPointRewardsApplication.instance, NewRewardActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        )
    }
}
