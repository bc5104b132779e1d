/*
 * Creates a RewardsListFragment whose arguments carry the retailer id under the key the fragment
 * reads.
 */
package com.evrovia.allpointsrewards.view.places

import android.os.Bundle

fun newInstance(retailerId: String?) : RewardsListFragment {
    val fragment = RewardsListFragment()
    val args = Bundle()
    args.putString("AppRetailerId", retailerId)
    fragment.arguments = args
    return fragment
}
