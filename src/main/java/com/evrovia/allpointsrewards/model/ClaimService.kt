/*
 * Sends reward, deal and catalog-reward claims through ClaimsService, passing the stored login id
 * (null when none is stored) and the device location wrapped in a ClaimsPostBody. The reward and
 * deal calls extend ConnectivityHost and pass their Single through its connectivityTransformer.
 */
package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single

/**
 * Only this call fills rewardEarnedId; the other two leave it at its null default.
 */
fun ConnectivityHost.PostRewardClaim(claimsService: ClaimsService, rewardId: String, rewardEarnedId: String, latitude: String?, longitude: String?, accuracy: String?): Single<ClaimData>
        = claimsService.postRewardClaim(LoginSession.storedLoginId?.string, ClaimsPostBody(latitude, longitude, accuracy, rewardEarnedId), rewardId)
                .compose(connectivityTransformer())

fun ConnectivityHost.PostDealClaim(claimsService: ClaimsService, dealId: String, latitude: String?, longitude: String?, accuracy: String?): Single<ClaimData>
        = claimsService.postDealClaim(LoginSession.storedLoginId?.string, ClaimsPostBody(latitude, longitude, accuracy), dealId)
                .compose(connectivityTransformer())

/**
 * Not a ConnectivityHost extension, so no connectivity transformer applies; the network call runs
 * on the io scheduler and results arrive on the Android main thread.
 */
fun PostCatalogRewardClaim(claimsService: ClaimsService, rewardId: String, catalogId: String, latitude: String?, longitude: String?, accuracy: String?): Single<ClaimData>
        = claimsService.postCatalogRewardClaim(LoginSession.storedLoginId?.string, ClaimsPostBody(latitude, longitude, accuracy), rewardId, catalogId)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
