/*
 * Defines the argument keys, the factory that stores the login and retailer ids in a new
 * MyRewardsFragment, and the reward request that the fragment runs. fetchRewards sends a
 * GetRewardsBody through RewardsService and applies the fragment's connectivity transformer. It
 * then flatMaps each response through getOniErrorSingle, which can turn an error response into an
 * error of the Single.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.model.GetRewardsBody
import com.evrovia.allpointsrewards.model.MyRewardResponse
import com.evrovia.allpointsrewards.model.RewardsService
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.mixins.fragmentConnectivityTransformer
import io.reactivex.Single

/**
 * The same constants are used when newInstance writes the arguments and when loadRewards reads
 * them.
 */
internal const val loginIdKey = "LOGIN_ID"
internal const val programRetailerIdKey = "PROGRAM_RETAILER_ID"

/**
 * Returns the request that loadRewards subscribes to, built by requestRewards.
 */
fun fetchRewards(fragment: Fragment, rewardsService: RewardsService, loginId: String,
                 location: Location?, programRetailerId: String): Single<MyRewardResponse> {
    return requestRewards(fragment, rewardsService, loginId, location, programRetailerId)
}

/**
 * Requests the rewards, sending the location's coordinates when there is one, and turns error responses into
 * errors of the returned [Single].
 */
private fun requestRewards(fragment: Fragment, rewardsService: RewardsService, loginId: String,
                           location:Location?,
                           programRetailerId: String): Single<MyRewardResponse> {
    // Coordinates are sent as strings, so a latitude of 40.5 becomes "40.5". A null location
    // leaves both fields null and still sends the retailer id.
    return rewardsService.getRewards(GetRewardsBody(location?.latitude?.toString(), location?.longitude?.toString(), programRetailerId ))
        .compose(fragment.fragmentConnectivityTransformer())
        .flatMap { it.getOniErrorSingle() }
}

/**
 * Creates the fragment with both ids in its arguments, which loadRewards reads with `!!`.
 */
fun newInstance(loginId: String, programRetailerId: String): MyRewardsFragment {
    val myRewardsFragment = MyRewardsFragment()
    val args = Bundle()
     args.putString(loginIdKey, loginId)
     args.putString(programRetailerIdKey, programRetailerId)
    myRewardsFragment.arguments = args
    return myRewardsFragment
}
