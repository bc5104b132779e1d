/*
 * Builds the favourite-deals fragment and its network request. newInstance puts the login id into
 * the fragment's arguments. fetchFavoriteDeals hands off to requestFavoriteDeals, which posts the
 * device coordinates, wraps the call in the fragment's connectivity transformer, then flat-maps
 * each response through getOniErrorSingle.
 */
package com.evrovia.allpointsrewards.view.places

import android.location.Location
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.model.DealFavoritesService
import com.evrovia.allpointsrewards.model.FavoriteDealsResponse
import com.evrovia.allpointsrewards.model.GetFavoriteDealsBody
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.mixins.fragmentConnectivityTransformer
import io.reactivex.Single

@Suppress("UNCHECKED_CAST")
fun fetchFavoriteDeals(
    fragment: Fragment,
    dealsService: DealFavoritesService,
    loginId: String,
    location: Location?
): Single<FavoriteDealsResponse> {
    return requestFavoriteDeals(
        fragment,
        dealsService,
        loginId,
        location
    )
}

/**
 * The id is stored under LOGIN_ID, which FavoriteDealsFragment reads with !!, so a fragment built
 * without this factory fails when it loads.
 */
fun newInstance(loginId: String): FavoriteDealsFragment {
    val fragment =
        FavoriteDealsFragment()
    val bundle = Bundle()
    bundle.putString("LOGIN_ID", loginId)
    fragment.arguments = bundle
    return fragment
}

private fun requestFavoriteDeals(fragment: Fragment, dealsService: DealFavoritesService, loginId: String, location: Location?):
        Single<FavoriteDealsResponse> {
    // A null location sends both coordinates as null rather than skipping the request.
    return dealsService
        .getFavoriteDeals(GetFavoriteDealsBody(location?.latitude?.toString(), location?.longitude?.toString()))
        .compose(fragment.fragmentConnectivityTransformer())
        .flatMap { it.getOniErrorSingle() }
}
