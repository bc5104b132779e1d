/*
 * Shows the home dashboard: a recycler list of rows fed by a retained DashboardPresenter, with
 * toolbar, navigation drawer, mobile-pay menu, notifications, location and connectivity helpers
 * attached through holder objects. onCreate builds the views and subscribes renderState to the
 * presenter's rowItemsState stream, which switches between the loading overlay, the error layout
 * and the rows. A load is requested by pushing Unit into loadEventObserver on a fresh start, on
 * retry, or when a location-provider change passes the settings check. Each onStart also runs an
 * app-launch check that may force a quit dialog or, on failure, searches the error's cause chain
 * for SSL or certificate-path failures. The presenter survives configuration changes as the
 * non-configuration instance and is disposed only when the activity is finishing.
 */
package com.evrovia.allpointsrewards.view.dashboard

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evrovia.allpointsrewards.core.config.backgroundImageUrl
import com.evrovia.allpointsrewards.core.config.featureLogoUrl
import com.evrovia.allpointsrewards.core.config.isPayAnywhereEnabled
import com.evrovia.allpointsrewards.core.geofence.receivers.IntentFilterBroadcastReceiver
import com.evrovia.allpointsrewards.core.glide.GlideLoader
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.core.mixpanel.getMixpanel
import com.evrovia.allpointsrewards.model.AppLaunchService
import com.evrovia.allpointsrewards.model.SplashScreen
import com.evrovia.allpointsrewards.model.getAppLaunchSingle
import com.evrovia.allpointsrewards.view.dashboard.loadstate.LoadState
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.NavigationDrawerHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.HeaderHost
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.launcher.onNavigationConfigurationChanged as onDrawerConfigurationChanged
import com.evrovia.allpointsrewards.view.launcher.onNavigationItemSelected as onDrawerOptionsItemSelected
import com.evrovia.allpointsrewards.view.launcher.closeDrawerIfOpen
import com.evrovia.allpointsrewards.view.launcher.setupNavigation
import com.evrovia.allpointsrewards.view.launcher.unregisterPreferenceListener as unregisterDrawerPreferenceListener
import com.evrovia.allpointsrewards.view.launcher.syncDrawerToggle
import com.evrovia.allpointsrewards.view.launcher.registerPreferenceListener as registerDrawerPreferenceListener
import com.evrovia.allpointsrewards.view.launcher.refreshNavigation
import com.evrovia.allpointsrewards.view.launcher.cancelSidebarLoad
import com.evrovia.allpointsrewards.view.RowAdapter
import com.evrovia.allpointsrewards.view.ListRow
import com.evrovia.allpointsrewards.view.callSafely
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.messages.NotificationsToolbarOwner
import com.evrovia.allpointsrewards.view.messages.onCreateOptionsMenuNotificationsToolbarMixin as onCreateNotificationsMenu
import com.evrovia.allpointsrewards.view.messages.onStartNotificationsToolbarMixin as onStartNotifications
import com.evrovia.allpointsrewards.view.messages.MessagesMenuState
import com.evrovia.allpointsrewards.view.mobilePay.MobilePayMenuProvider
import com.evrovia.allpointsrewards.view.mobilePay.MobilePayMenuState
import com.evrovia.allpointsrewards.view.mobilePay.inflateMenu
import com.evrovia.allpointsrewards.view.mobilePay.onMenuItemSelected
import com.evrovia.allpointsrewards.view.mobilePay.registerPreferenceListener
import com.evrovia.allpointsrewards.view.mobilePay.unregisterPreferenceListener
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.showOrPending
import app.location.LocationMixinProvider
import app.location.LocationMixin
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.location.checkLocationSettingsSingle
import app.feedback.FeedbackPrompter
import app.core.stub.EmptyHandler
import app.share.AppUtils
import app.share.ShareException
import app.error.handling.EmptyAction
import app.maybe.Maybe
import app.maybe.valueOrNull
import com.evrovia.eaglerewards.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.security.cert.CertPathValidatorException
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Implements the host interfaces so that the extension helpers for drawer, toolbar, mobile pay,
 * location, connectivity and notifications reach their state through the overridden lateinit
 * properties below.
 */
class DashboardActivity : BaseActivity(), ToolbarHost, HeaderHost,
    MobilePayMenuProvider, LocationMixinProvider, ConnectivityHost, NotificationsToolbarOwner {

    /**
     * Each holder is created early in onCreate, before any helper that reads it runs; touching one
     * earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var navigationMixin: NavigationDrawerHolder
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var menuState: MobilePayMenuState
    override lateinit var notificationsMixin: MessagesMenuState
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin

    /**
     * Receives the rows: emptied on Loading, replaced with the loaded list on Loaded, left
     * unchanged on Empty.
     */
    private lateinit var universalAdapter: RowAdapter

    /**
     * Row-state subscription made in onCreate and disposed in onDestroy, so rendering continues
     * while the activity is stopped but not destroyed.
     */
    private lateinit var onCreateDisposable: Disposable
    /**
     * Holds the per-start subscriptions (app launch check, location settings); onStop clears
     * rather than disposes it, so the same container is reused at the next onStart.
     */
    private lateinit var onStartDisposable: CompositeDisposable

    private lateinit var loadingLayout: FrameLayout
    private lateinit var progressBar: ProgressBar
    /**
     * Loading shows the progress bar and clears the rows; Empty (failed) hides the progress bar and
     * shows the error layout with its retry button; Loaded hides the whole loading overlay and shows
     * the rows.
     */
    private lateinit var errorLayout: LinearLayout
    private lateinit var retryButton: Button

    /**
     * Owns load requests and row state; either created here or taken over from the previous
     * instance after a configuration change.
     */
    private lateinit var dashboardConfiguration: DashboardPresenter
    private lateinit var appLaunchService: AppLaunchService
    /**
     * True only between an onCreate that reused a retained presenter and the next onStart, which
     * then skips the initial load because the presenter already holds state.
     */
    private var configurationRestored = false

    companion object {
        /**
         * Uses the application instance as context, so building the intent needs no activity.
         */
        fun createIntent(): Intent {
            return Intent(AllPointRewardsApplication.instance, DashboardActivity::class.java)
        }

        /**
         * Only logs; once the row-state stream errors it ends, and no further states are rendered
         * for this instance.
         */
        private val logError: (Throwable) -> Unit = { error ->
            logException(error)
        }

        /**
         * Does nothing when quitApp is false. Otherwise the dialog cannot be cancelled, and its OK
         * button opens the market URL and finishes the activity, so the user cannot stay on the
         * dashboard.
         */
        private fun showQuitDialog(activity: DashboardActivity, splashScreen: SplashScreen) {
            if (splashScreen.quitApp) {
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(splashScreen.messageToUser)
                builder.setPositiveButton(activity.getString(R.string.ok)) { dialog, which ->
                    val marketIntent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_url)))
                    activity.startActivity(marketIntent)
                    activity.finish()
                }
                builder.setCancelable(false)
                builder.show()
            }
        }

        /**
         * Error handler for the app-launch check. A null error is replaced with a ShareException
         * so the walk always has a throwable. The first pass looks for SSLPeerUnverifiedException
         * anywhere in the cause chain; on a match it logs it, shows the SSL dialog and yields
         * none, so the second pass is skipped. Otherwise the throwable goes on to the same search
         * for CertPathValidatorException. Errors matching neither show no dialog.
         */
        private fun handleSslError(activity: DashboardActivity, error: Throwable?) {
            val sslDismissAction = EmptyAction
            val afterSslCheck: Maybe<Throwable> = Maybe.just(error ?: ShareException())
                .valueOrNull()
                ?.let { throwable: Throwable ->
                    // Walk the cause chain looking for an unverified peer
                    var testException: Throwable? = throwable
                    // Stops at the end of the chain or at a throwable that is its own cause; for
                    // example an IOException whose cause is an SSLPeerUnverifiedException matches
                    // on the second step.
                    while (testException != null && testException != testException.cause) {
                        if (testException is SSLPeerUnverifiedException) {
                            val e: Exception = testException
                            logException(e)
                            val descriptionText = activity.getString(R.string.insecure_connection_description)
                            SslErrorDialog(activity).invoke(descriptionText, sslDismissAction)
                            e.printStackTrace()
                            Maybe.none()
                            return@let Maybe.none()
                        }
                        testException = testException.cause
                    }
                    Maybe.just(throwable)
                }
                ?: Maybe.none()

            val certPathDismissAction = EmptyAction
            afterSslCheck
                .valueOrNull()
                ?.let { throwable: Throwable ->
                    // Walk the cause chain looking for a failed certificate path validation
                    var testException: Throwable? = throwable
                    // Same stopping rule as the first walk; for example an exception caused by a
                    // CertificateException caused by a CertPathValidatorException matches on the
                    // third step.
                    while (testException != null && testException != testException.cause) {
                        if (testException is CertPathValidatorException) {
                            val e: Exception = testException
                            logException(e)
                            val descriptionText = activity.getString(R.string.insecure_connection_description)
                            CertPathErrorDialog(activity).invoke(descriptionText, certPathDismissAction)
                            e.printStackTrace()
                            Maybe.none()
                            return@let Maybe.none()
                        }
                        testException = testException.cause
                    }
                    Maybe.just(throwable)
                }
                ?: Maybe.none()
        }

        /**
         * Only true triggers a refresh; the location stream in onStart emits false first, so its
         * first emission loads nothing.
         */
        private val onLocationResult: (DashboardActivity, Boolean) -> Unit = { it, success ->
            if (success) {
                // Request refresh
                it.dashboardConfiguration.loadEventObserver.onNext(Unit)
            }
        }

        /**
         * Retry only requests a new load; the Loading state that follows hides the error layout
         * again.
         */
        private val onRetryClicked: (DashboardActivity, View) -> Unit = { it, _ ->
            it.dashboardConfiguration.loadEventObserver.onNext(Unit)
        }

        private val renderState:
                (DashboardActivity, LoadState<List<ListRow>>) -> Unit = { it, loadState ->
            when (loadState) {
                // Loaded only hides loadingLayout, so the progress bar and error layout keep their
                // last visibility until the next Loading or Empty sets them again.
                LoadState.Loading -> {
                    it.progressBar.visibility = View.VISIBLE
                    it.errorLayout.visibility = View.INVISIBLE
                    it.loadingLayout.visibility = View.VISIBLE
                    it.universalAdapter.setItems(emptyList())
                }
                LoadState.Empty -> {
                    it.progressBar.visibility = View.INVISIBLE
                    it.errorLayout.visibility = View.VISIBLE
                    it.loadingLayout.visibility = View.VISIBLE
                }
                is LoadState.Loaded -> {
                    it.loadingLayout.visibility = View.GONE
                    it.universalAdapter.setItems(loadState.value)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        onLocationActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Back first closes an open drawer; otherwise callSafely on the fragment manager may consume
     * it, and only when neither does the default back handling run.
     */
    override fun onBackPressed() {
        if (!closeDrawerIfOpen()) {
            if (!supportFragmentManager.callSafely()) {
                super.onBackPressed()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onDrawerConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.dashboard_activity_layout)

        // The holders must exist before onCreateToolbarMixin and setupNavigation, which read them
        // through the host interfaces.
        toolbarMixin = ToolbarHolder(this)
        navigationMixin = NavigationDrawerHolder(this, R.id.nav_home)
        menuState = MobilePayMenuState(this)
        notificationsMixin = MessagesMenuState(this)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)
        onStartDisposable = CompositeDisposable()

        onCreateToolbarMixin { title = getString(R.string.home) }
        setupNavigation()

        // Set up recycler view and adapter
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        universalAdapter = RowAdapter()
        recyclerView.adapter = universalAdapter
        loadingLayout = findViewById(R.id.loading_layout)
        progressBar = findViewById(R.id.progress_bar)
        errorLayout = findViewById(R.id.error_layout)
        retryButton = findViewById(R.id.retry_button)
        // MULTIPLY blends the primary color into the spinner's indeterminate drawable.
        progressBar.indeterminateDrawable
            .setColorFilter(ContextCompat.getColor(this, R.color.primary), PorterDuff.Mode.MULTIPLY)
        retryButton.setOnClickListener { onRetryClicked(this@DashboardActivity, it) }
        recyclerView.adapter = universalAdapter

        // Clears the stored sidebar object so that we have a clean start
        AppUtils.removePreference(this, "Sidebar_Object")

        // Retrofit service used by the app-launch check on every onStart.
        appLaunchService = AllPointRewardsApplication.instance
            .apiRetrofit
            .create(AppLaunchService::class.java)

        // Preload the feature images
        if (isPayAnywhereEnabled) {
            // Preloading only fills the image cache so that later screens can show these images
            // without waiting for them.
            GlideLoader.with(this).load(featureLogoUrl.nullIfBlank()).preload()
            backgroundImageUrl?.let {
                GlideLoader.with(this).load(it.nullIfBlank()).preload()
            }
        }

        // Returns the presenter kept by onRetainCustomNonConfigurationInstance when the activity
        // is recreated after a configuration change; configurationRestored is then set so onStart
        // skips the initial load. Either way the presenter is reattached to this instance,
        // replacing the references onDestroy cleared.
        dashboardConfiguration = (getLastCustomNonConfigurationInstance()?.also {
            configurationRestored = true
        } ?: DashboardPresenter())
            .apply {
                attachedView = this@DashboardActivity
                hasLocationMixin = this@DashboardActivity
            }

        // States are delivered on the main thread because renderState changes view visibility and
        // adapter contents.
        onCreateDisposable =
            dashboardConfiguration.rowItemsState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ renderState(this, it) }, { logError(it) })

        val handler = EmptyHandler()
        handler.handleMessage()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        inflateMenu(menu)
        onCreateNotificationsMenu(menu)
        // Returning true makes the menu, with mobile-pay and notification items, visible.
        return true
    }

    /**
     * On a configuration change the presenter is kept for the next instance, but its view
     * references are cleared so it does not hold this destroyed activity; it is disposed only when
     * finishing. The row-state subscription belongs to this instance and is always disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            dashboardConfiguration.dispose()
        }
        dashboardConfiguration.attachedView = null
        dashboardConfiguration.hasLocationMixin = null
        onCreateDisposable.dispose()
        getMixpanel().flush()
    }

    /**
     * Handlers are tried in order and the first to consume the item stops the chain, so mobile-pay
     * items are checked before drawer items and the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return onMenuItemSelected(item)
                || onDrawerOptionsItemSelected(item)
                || super.onOptionsItemSelected(item)
    }

    /**
     * Preference listeners are removed here and added again in onResume, so they are active only
     * while the activity is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        unregisterDrawerPreferenceListener()
        unregisterPreferenceListener()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        syncDrawerToggle()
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
        registerDrawerPreferenceListener()
        registerPreferenceListener()
    }

    override fun onStart() {
        super.onStart()
        refreshNavigation()
        onStartNotifications()
        FeedbackPrompter.maybeShowPrompts(this)

        // Resetting the flag makes a later stop and start of this same instance request a fresh
        // load.
        if (configurationRestored) {
            configurationRestored = false
        } else {
            // Handle initial refresh
            dashboardConfiguration.loadEventObserver.onNext(Unit)
        }

        // Runs on every start: success may show the quit dialog, failure goes through the SSL and
        // certificate-path checks.
        val appLaunchObservable = getAppLaunchSingle(appLaunchService)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showQuitDialog(this, it) }, { handleSslError(this, it) })

        onStartDisposable.add(appLaunchObservable)

        // startWith(false) gives an immediate emission that onLocationResult ignores; after that,
        // each provider change whose checkLocationSettingsSingle succeeds maps to true and
        // triggers a refresh.
        val locationSettingsDisposable =
            IntentFilterBroadcastReceiver
                .providerChanges
                .flatMapSingle { checkLocationSettingsSingle() }
                .map { true }
                .startWith(false)
                .subscribe {
                    onLocationResult(this, it)
                }

        onStartDisposable.add(locationSettingsDisposable)
    }

    /**
     * Cancels any sidebar load and clears the per-start subscriptions so nothing from this start
     * runs while the activity is stopped.
     */
    override fun onStop() {
        super.onStop()
        cancelSidebarLoad()
        onStartDisposable.clear()
    }

    /**
     * The as? cast yields null when nothing was retained or the retained object is not a
     * DashboardPresenter, and onCreate then creates a new presenter.
     */
    override fun getLastCustomNonConfigurationInstance(): DashboardPresenter? {
        return super.getLastCustomNonConfigurationInstance() as? DashboardPresenter
    }

    /**
     * Hands the presenter to the next instance across a configuration change; onCreate picks it up
     * there.
     */
    override fun onRetainCustomNonConfigurationInstance(): DashboardPresenter {
        return dashboardConfiguration
    }

    /**
     * Builds an insecure-connection dialog with a check-for-update button that opens the market
     * URL and an OK button that only dismisses it, then passes the builder and onDismiss2 to
     * showOrPending.
     */
    class SslErrorDialog(private val activity: Activity) {
        operator fun invoke(message: String, onDismiss2: () -> Unit) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.connection_insecure)
            builder.setMessage(message)
            val clickListener = MarketClickListener(activity)
            builder.setNeutralButton(R.string.check_for_update, clickListener)
            builder.setPositiveButton(R.string.ok, null)
            showOrPending(builder, onDismiss2)
        }

        /**
         * Opens the market URL but, unlike the quit dialog, leaves the activity running.
         */
        private class MarketClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_url)))
                activity.startActivity(marketIntent)
            }
        }
    }

    /**
     * Built exactly like SslErrorDialog; it is shown only for certificate-path validation failures
     * found by handleSslError's second pass.
     */
    class CertPathErrorDialog(private val activity: Activity) {
        operator fun invoke(message: String, onDismiss2: () -> Unit) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.connection_insecure)
            builder.setMessage(message)
            val clickListener = MarketClickListener(activity)
            builder.setNeutralButton(R.string.check_for_update, clickListener)
            builder.setPositiveButton(R.string.ok, null)
            showOrPending(builder, onDismiss2)
        }

        private class MarketClickListener(private val activity: Activity) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.market_url)))
                activity.startActivity(marketIntent)
            }
        }
    }
}
