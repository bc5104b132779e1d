/*
 * Deals drawer screen: it gives DrawerTabsActivity two tabs, nearby deals and favorites.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.Intent
import com.evrovia.allpointsrewards.view.places.DealsListFragment
import com.evrovia.allpointsrewards.view.places.newInstance
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterFragment
import com.evrovia.eaglerewards.R

/**
 * The drawer's Deals screen: deals near the device, and the signed-in user's favorite deals.
 */
class DealsFragmentActivity : DrawerTabsActivity(R.id.nav_deals, R.string.deals) {
    override fun tabs() = listOf(
        TabItem(getString(R.string.deals), { DealsListFragment() }, {}),
        TabItem(getString(R.string.favorites), {
            // Favorites need a stored login id; without one the tab shows the registration
            // fragment instead. The id is read when the factory runs.
            LoginSession.storedLoginId?.string?.let { newInstance(it) } ?: RegisterFragment()
        }, {})
    )

    companion object {
        fun createIntent(): Intent = Intent(AllPointRewardsApplication.instance, DealsFragmentActivity::class.java)
    }
}
