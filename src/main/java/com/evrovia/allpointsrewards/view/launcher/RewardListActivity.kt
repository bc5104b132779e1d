package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.feedback.FeedbackPrompter
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.core.common.features.location.onLocationActivityResult
import app.core.common.features.location.onLocationPermissionResult
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdDialog
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.getIntentString
import com.evrovia.allpointsrewards.view.isFragmentAlive
import com.evrovia.allpointsrewards.view.memoize
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.places.RetailerRewardFragments
import com.evrovia.allpointsrewards.view.places.RewardsListFragmentFactory
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterFragment
import com.evrovia.eaglerewards.R

class RewardListActivity : BaseActivity(), ToolbarHost, MobileIdMenuHost, HeaderHost, MenuHost, LocationMixinProvider,
    ConnectivityHost {
	override lateinit var toolbarMixin: ToolbarHolder
	override lateinit var navigationMixin: NavigationDrawerHolder
	private lateinit var tabActivityMixin: TabActivityMixin
	override lateinit var rewardIdToolbarMixin: MenuItemHolder
	override lateinit var mobileIdToolbarMixin: MobileIdMenuController
	override lateinit var locationMixin: LocationMixin
	override lateinit var connectivityMixin: ConnectivityMixin

	private val retailerId: String
		get() = intent.getIntentString(RETAILER_ID) ?: "0"

	override fun onActivityResult(requestCode: Int, resultState: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultState, data)
		onLocationActivityResult(this, requestCode, resultState, data)
	}

	override fun onBackPressed() {
		// Back is offered in order to the mobile ID dialog, the drawer, and then the fragment
		// manager. The first one that consumes it stops the chain.
		when {
			MobileIdDialog.handleBackPressed(this, this) -> return
			closeDrawerIfOpen(this) -> return
			supportFragmentManager.isFragmentAlive() -> return
		}

		finish()
		// Passing 0 for both animations closes the screen with no exit transition.
		overridePendingTransition(0, 0)
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		onNavigationConfigurationChanged(this, newConfig)
	}

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)
		super.setContentView(R.layout.tab_activity)
		toolbarMixin = ToolbarHolder(this)
		navigationMixin = NavigationDrawerHolder(this, R.id.nav_rewards)
		tabActivityMixin = TabActivityMixin(this)
		rewardIdToolbarMixin = MenuItemHolder()
		mobileIdToolbarMixin = MobileIdMenuController(this)
		locationMixin = LocationMixin(this)
		connectivityMixin = ConnectivityMixin(this)
        onCreateToolbarMixin(this) {
            a(getString(R.string.rewards))
        }
        setupNavigation(this)
        tabActivityMixin.setTabs(arrayOf(TabItem(getString(R.string.my_rewards), {
            // The tab builder runs when the tab needs a fragment. A logged-in user gets their
            // retailer rewards, and anyone else gets the registration fragment.
            LoginId.current?.loginId?.let { RetailerRewardFragments.create(it, retailerId) } ?: RegisterFragment()
        }, memoize {
            // Each tab's analytics block is wrapped in memoize and logs a VIEW_ITEM_LIST event
            // with that tab's category.
            val firebaseAnalytics = AllPointRewardsApplication.instance.getFirebaseAnalytics()
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "my_rewards")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params)
        }), TabItem(getString(R.string.all_rewards), { RewardsListFragmentFactory.create(retailerId) }, memoize {
            val firebaseAnalytics = AllPointRewardsApplication.instance.getFirebaseAnalytics()
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "all_rewards")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params)
        })).asList())
    }

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		super.onCreateOptionsMenu(menu)
		onCreateRewardIdMenu(this, this, menu)
		MobileIdDialog.onCreateOptionsMenu(this, menu)
		return true
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		// The new intent is not stored with setIntent, so retailerId keeps reading the original
		// extras. Only the tab selection resets, back to the first tab.
		tabActivityMixin.selectTab(0)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when {
			onRewardIdMenuSelected(this, this, item) -> true
			MobileIdDialog.handleOptionsItemSelected(this, item) -> true
			onNavigationItemSelected(this, item) -> true
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onPause() {
		super.onPause()
		MobileIdDialog.onPause(this)
	}

	override fun onPostCreate(bundle: Bundle?) {
		super.onPostCreate(bundle)
		// This runs after onCreate and any state restore have finished.
		syncState(this)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		onLocationPermissionResult(this, requestCode, permissions, grantResults)
	}

	override fun onResume() {
		super.onResume()
		MobileIdDialog.onResume(this)
	}

	override fun onStart() {
		super.onStart()
        refreshNavigation(this)
        // bind in onStart is paired with unbind in onStop, so tabs are attached only while the
        // screen is visible.
        tabActivityMixin.bind()
		updateRewardIdMenu(this)
		FeedbackPrompter.maybeShowPrompts(this)
	}

	override fun onStop() {
		super.onStop()
		// Any pending sidebar load is cancelled while the screen is stopped, and navigation is
		// refreshed again in onStart.
		cancelSidebarLoad(this)
		tabActivityMixin.unbind()
	}

	companion object {
		private const val RETAILER_ID = "RetailerId"


		fun createIntent(retailerId: String? = null): Intent =
			Intent(AllPointRewardsApplication.instance, RewardListActivity::class.java).putExtra(RETAILER_ID, retailerId)
	}
}
