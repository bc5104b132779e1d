/*
 * Gives DrawerTabsActivity the two tabs of the drawer's Places screen; each tab builds its
 * fragment through a factory lambda.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import com.evrovia.allpointsrewards.view.places.PlacesFragment
import com.evrovia.allpointsrewards.view.places.PlacesListFragment
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterFragment
import com.evrovia.eaglerewards.R

/**
 * The drawer's Places screen: featured places near the device, and the signed-in user's favorite places.
 */
class PlacesFragmentActivity : DrawerTabsActivity(R.id.nav_places, R.string.places) {
    override fun tabs() = listOf(
        TabItem(getString(R.string.places), { PlacesListFragment() }, {}),
        TabItem(getString(R.string.favorites), {
            // Decided each time the factory runs: with a stored login id the tab shows the
            // favorites list, without one the sign-up form.
            LoginSession.storedLoginId?.let { PlacesFragment() } ?: RegisterFragment()
        }, {})
    )

    companion object {
        fun createIntent(): Intent = Intent(AllPointRewardsApplication.instance, PlacesFragmentActivity::class.java)
    }
}
