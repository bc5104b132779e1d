/*
 * Hosts the reward detail screen. A retained CatalogRewardFragment loads the reward and a
 * CatalogRewardFragment2 displays it, alongside toolbar, mobile ID, location and connectivity
 * mixins created in onCreate. The reward id comes from the "rewardId" intent extra and is
 * requested once askLocationRequiredMaybe yields a location. Whether that location request was
 * still pending is saved, so it can be restarted after recreation. Back presses first close the
 * mobile ID screen, then pop fragments, then leave the activity.
 */
package com.evrovia.allpointsrewards.view.catalogRewardDetail

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.registerPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.unregisterPreferenceListener
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.launcher.toolbar
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R
import app.feedback.FeedbackPrompter
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.askLocationRequiredMaybe
import io.reactivex.disposables.Disposable
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult

class RewardDetailActivity : BaseActivity(),
    ToolbarHost,
    MobileIdMenuHost,
    ConnectivityHost,
    LocationMixinProvider {

    override lateinit var toolbarMixin : ToolbarHolder
    override lateinit var mobileIdToolbarMixin: MobileIdMenuController
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    /**
     * Pending location request, disposed once it delivers or ends; onSaveInstanceState records
     * whether it is still pending.
     */
    private var locationDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_detail)

        toolbarMixin = ToolbarHolder(this)
        mobileIdToolbarMixin = MobileIdMenuController(this)
        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)

        // Reuses the retained fragment after recreation and creates and adds it only the first
        // time, so an already loaded result carries over.
        val retainedFragment = supportFragmentManager.fragments.filterIsInstance<CatalogRewardFragment>().firstOrNull()
            ?: CatalogRewardFragment().also { addFragment(it) }

        // First launch: add the display fragment, flush the transaction, then ask for a location
        // before requesting the reward.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.reward_detail_fragment, CatalogRewardFragment2())
                .commit()
            // The reward is loaded once, at the device's location; the retained fragment keeps
            // the result for recreated screens.
            supportFragmentManager.executePendingTransactions()
            locationDisposable = askLocationRequiredMaybe().subscribe {
                retainedFragment.requestRewardDetail(intent.getStringExtra("rewardId").orEmpty(), it)
            }
        } else {
            // On recreation the container gets a new display instance through replace, so only one
            // sits in it.
            supportFragmentManager.beginTransaction()
                .replace(R.id.reward_detail_fragment, CatalogRewardFragment2())
                .commit()
            // Restarts the location request only if it was still pending when state was saved.
            if (savedInstanceState.getBoolean("locationPending")) {
                locationDisposable = askLocationRequiredMaybe().subscribe {
                    retainedFragment.requestRewardDetail(intent.getStringExtra("rewardId").orEmpty(), it)
                }
            }
        }

        onCreateToolbarMixin()
        // Up navigation follows the same path as the back button.
        toolbar.setNavigationOnClickListener(this::onNavigateUpClicked)

        FeedbackPrompter.recordLaunch(1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        inflateMobileIdMenu(menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The mobile ID item is handled here, and any other item falls through to the base class.
        return onMobileIdMenuItemSelected(item) || super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // The preference listener is active only while the activity is resumed, matching the
        // unregister call in onPause.
        registerPreferenceListener()
    }

    override fun onPause() {
        super.onPause()
        unregisterPreferenceListener()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves true only while a location request exists and has been neither disposed nor
        // completed.
        outState.putBoolean("locationPending", locationDisposable?.isDisposed == false)
    }

    override fun onDestroy() {
        // Ends any pending location request so its callback cannot request the reward after the
        // activity is destroyed.
        locationDisposable?.dispose()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onNavigateUpClicked(view: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        // Default handling runs only when there was no mobile ID screen to close and
        // popBackStackImmediate found nothing to pop.
        if (!handleBackPressed(this)) {
            if (!supportFragmentManager.popBackStackImmediate()) super.onBackPressed()
        }
    }

    companion object {
        fun createIntent(rewardId: String): Intent {
            val application = AllPointRewardsApplication.instance
            val intent = Intent(application, RewardDetailActivity::class.java)
                    .putExtra("rewardId", rewardId)

            // Returns the intent built by RegisterActivity.createIntentWithNext from a copy of the
            // detail intent, not the detail intent itself.
            return RegisterActivity.createIntentWithNext(Intent(intent))
        }
    }
}
