/*
 * Shows places as a map or a list in one content area, picking the fragment from the "show_map"
 * extra of the current intent. Toolbar, search, mobile-id menu, location and connectivity
 * behaviour live in holder objects made in onCreate, and the lifecycle, menu, result and
 * permission callbacks forward to helpers for those hosts. A search result opens another
 * PlacesScreen in the same map or list mode. A new intent delivered to this activity replaces the
 * stored intent and rebuilds the fragment, while the mobile-id preference listener is registered
 * only between onResume and onPause.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import com.evrovia.allpointsrewards.core.mixpanel.BaseActivity
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.handleBackPressed
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.inflateMobileIdMenu
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.onMobileIdMenuItemSelected
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.registerPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.unregisterPreferenceListener
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuController
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdMenuHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.eaglerewards.R

class PlacesScreen : BaseActivity(), RewardPreviewHost, ToolbarHost, MobileIdMenuHost, LocationMixinProvider,
    ConnectivityHost {
	/**
	 * Each holder is assigned in onCreate, and reading one before then throws
	 * UninitializedPropertyAccessException.
	 */
	override lateinit var toolbarMixin: ToolbarHolder
	override lateinit var searchToolbarMixin: ActivityCallbackHolder
	override lateinit var mobileIdToolbarMixin: MobileIdMenuController
	override lateinit var locationMixin: LocationMixin
	override lateinit var connectivityMixin: ConnectivityMixin

	/**
	 * The clicked view is ignored, and going through onBackPressed gives the mobile-id back
	 * handling the first chance to consume the tap.
	 */
	private fun handleNavigationClick(target: View) {
		onBackPressed()
	}

	override fun onActivityResult(requestCode: Int, resultState: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultState, data)
		// Both the search and the location handlers receive every result, whatever its request
		// code.
		onSearchResult(requestCode, resultState, data)
		onLocationActivityResult(requestCode, resultState, data)
	}

	override fun onBackPressed() {
		if (handleBackPressed(this)) return
		super.onBackPressed()
	}

	override fun onCreate(bundle: Bundle?) {
		super.onCreate(bundle)
		super.setContentView(R.layout.places_screen_activity)
		toolbarMixin = ToolbarHolder(this)
		onCreateToolbarMixin {
			setTitle(getString(R.string.places))
		}
		connectivityMixin = ConnectivityMixin(this)
		// The first callback argument is ignored. The new screen keeps this screen's mode and
		// turns on GPS location, so with show_map true here the started intent also has show_map
		// true and show_gps_location true.
		searchToolbarMixin = ActivityCallbackHolder(this, { _, reference ->
			val activity = createIntent(reference, showMap = intent.getBooleanExtra("show_map", false), showGpsLocation = true)
			startActivity(activity)
		})
		mobileIdToolbarMixin = MobileIdMenuController(this)
		locationMixin = LocationMixin(this)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		super.onCreateOptionsMenu(menu)
		inflateMobileIdMenu(menu)
		inflateSearchMenu(menu)
		return true
	}

	override fun onNewIntent(newIntent: Intent) {
		super.onNewIntent(newIntent)
		// Replacing the stored intent lets showContentFragment read the new show_map value instead
		// of the old one.
		this.intent = newIntent
		setupSupportActionBar { }
		showContentFragment()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when {
			// Handlers are tried in order, and the first one that returns true consumes the item.
			onMobileIdMenuItemSelected(item) -> true
			onSearchItemSelected(item) -> true
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onPause() {
		super.onPause()
		unregisterPreferenceListener()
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
		// The fragment is replaced on every start, so returning to this screen rebuilds the map or
		// list.
		showContentFragment()
	}

	private fun setupSupportActionBar(action: ActionBar.() -> Unit) {
		val toolbar = toolbarMixin.toolbar
		setSupportActionBar(toolbar)
		toolbar.setNavigationOnClickListener { view -> handleNavigationClick(view) }
		// The configuration block runs only when an action bar exists.
		supportActionBar?.also(action)
	}

	private fun showContentFragment() {
		// Using replace leaves one fragment in main_content, and a missing or false show_map gives
		// the list.
		supportFragmentManager.beginTransaction().replace(R.id.main_content, when {
			intent.getBooleanExtra("show_map", false) -> MapPlacesFragment()
			else -> PlacesListFragment()
		}).commit()
	}

	companion object {

		/**
		 * All arguments are optional. The places list is stored as an ArrayList extra, as the
		 * fragments read it, and is null when places is null. "show_map" is the only key this class reads back.
		 */
		fun createIntent(referenceId: String? = null, places: List<PlaceDetailsResponse>? = null,
		                 searchKeyword: String? = null, showMap: Boolean = false, showGpsLocation: Boolean = false): Intent {
			// For example, createIntent(showMap = true) stores a null reference id, list and
			// keyword, with show_map true and show_gps_location false.
			return Intent(AllPointRewardsApplication.instance, PlacesScreen::class.java).putExtra("refreceId", referenceId)
				.putParcelableArrayListExtra("placeDetailsList", places?.let { ArrayList(it) }).putExtra("SearchKeyWord", searchKeyword).putExtra("show_map", showMap)
				.putExtra("show_gps_location", showGpsLocation)
		}
	}


}
