package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.connectivityDialogs
import k.c.e0.c.a
import k.c.y

/**
 * Sends the X-LoginId header only when a login session exists; with none the header value is null.
 * The earned-reward id travels in the body.
 */
fun ConnectivityHost.PostRewardClaim(claimsService: ClaimsService, rewardId: String, rewardEarnedId: String, latitude: String?, longitude: String?, accuracy: String?): y<ClaimData>
        = claimsService.postRewardClaim(LoginSession.current()?.loginId(), ClaimsPostBody(latitude, longitude, accuracy, rewardEarnedId), rewardId)
                .a(connectivityDialogs())

/**
 * Same claim flow as rewards, but the body leaves rewardEarnedId at its null default.
 */
fun ConnectivityHost.PostDealClaim(claimsService: ClaimsService, dealId: String, latitude: String?, longitude: String?, accuracy: String?): y<ClaimData>
        = claimsService.postDealClaim(LoginSession.current()?.loginId(), ClaimsPostBody(latitude, longitude, accuracy), dealId)
                .a(connectivityDialogs())

/**
 * Unlike the two claims above, this one applies no connectivity dialogs and is not a
 * ConnectivityHost extension.
 */
fun PostCatalogRewardClaim(claimsService: ClaimsService, rewardId: String, catalogId: String, latitude: String?, longitude: String?, accuracy: String?): y<ClaimData>
        = claimsService.postCatalogRewardClaim(LoginSession.current()?.loginId(), ClaimsPostBody(latitude, longitude, accuracy), rewardId, catalogId)
        .b(k.c.n0.a.b())
        .a(a.a())
