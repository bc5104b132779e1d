/*
 * Shows rewards in two tabs inside a toolbar-and-drawer screen, both scoped to the retailer id
 * from the launch intent. The first tab builds a rewards fragment for the stored login id, or a
 * registration fragment when no login id is stored, and the second lists rewards for the retailer
 * alone. Each tab carries an action that logs a Firebase VIEW_ITEM_LIST event with its own
 * category. Holders for the toolbar, drawer, tabs, reward-id and mobile-id menus, location and
 * connectivity are made in onCreate. Tabs are bound and navigation refreshed in onStart, then
 * unbound with the sidebar load cancelled in onStop.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.feedback.FeedbackPrompter
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.registerPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.unregisterPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.stringExtra as getIntentString
import com.evrovia.allpointsrewards.view.memoize
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.places.newInstance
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

	/**
	 * The value is read from the current intent on each access, and a missing or null extra gives
	 * "0", as with createIntent() called with no argument.
	 */
	private val retailerId: String
		get() = intent.getIntentString(RETAILER_ID) ?: "0"

	override fun onActivityResult(requestCode: Int, resultState: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultState, data)
		onLocationActivityResult(requestCode, resultState, data)
	}

	/**
	 * Back is consumed by the first step that handles it: mobile-id handling, closing the drawer,
	 * then popping a fragment. Only when none does is the activity finished, with no transition
	 * animation.
	 */
	override fun onBackPressed() {
		when {
			handleBackPressed(this) -> return
			closeDrawerIfOpen() -> return
			supportFragmentManager.popBackStackImmediate() -> return
		}

		finish()
		overridePendingTransition(0, 0)
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		onNavigationConfigurationChanged(newConfig)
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
        onCreateToolbarMixin {
            setTitle(getString(R.string.rewards))
        }
        setupNavigation()
        tabActivityMixin.setTabs(arrayOf(TabItem(getString(R.string.my_rewards), {
            // The login id and retailerId are read when this lambda is called, not when the tabs
            // are set, and with no stored id the tab shows RegisterFragment.
            LoginSession.storedLoginId?.string?.let { newInstance(it, retailerId) } ?: RegisterFragment()
        }, memoize {
            val firebaseAnalytics = AllPointRewardsApplication.instance.firebaseAnalytics
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "my_rewards")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params)
        }), TabItem(getString(R.string.all_rewards), { newInstance(retailerId as String?) }, memoize {
            val firebaseAnalytics = AllPointRewardsApplication.instance.firebaseAnalytics
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "all_rewards")
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params)
        })).asList())
    }

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		super.onCreateOptionsMenu(menu)
		onCreateRewardIdMenu(this, menu)
		inflateMobileIdMenu(menu)
		return true
	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		// Only the pager resets to the first tab. The stored intent is not replaced, so retailerId
		// keeps reading the original launch intent.
		tabActivityMixin.pager.currentItem = 0
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when {
			// Reward-id, mobile-id and navigation handlers are tried in that order, and the first
			// to return true consumes the item.
			onRewardIdMenuSelected(this, item) -> true
			onMobileIdMenuItemSelected(item) -> true
			onNavigationItemSelected(item) -> true
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onPause() {
		super.onPause()
		unregisterPreferenceListener()
	}

	override fun onPostCreate(bundle: Bundle?) {
		super.onPostCreate(bundle)
		// onPostCreate runs after onRestoreInstanceState, so the toggle sync sees any restored
		// state.
		syncDrawerToggle()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		onLocationPermissionResult(requestCode, permissions, grantResults)
	}

	override fun onResume() {
		super.onResume()
		registerPreferenceListener()
	}

	override fun onStart() {
		super.onStart()
        refreshNavigation()
        // Binding here pairs with unbind in onStop, so the tabs are bound only while the activity
        // is started.
        tabActivityMixin.bind()
		updateRewardIdMenu()
		FeedbackPrompter.maybeShowPrompts(this)
	}

	override fun onStop() {
		super.onStop()
		cancelSidebarLoad()
		tabActivityMixin.unbind()
	}

	companion object {
		private const val RETAILER_ID = "RetailerId"


		fun createIntent(retailerId: String? = null): Intent =
			Intent(AllPointRewardsApplication.instance, RewardListActivity::class.java).putExtra(RETAILER_ID, retailerId)
	}
}
