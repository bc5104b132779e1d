/*
 * Declares the Retrofit endpoints for posting claims. Each sends a ClaimsPostBody as JSON, passes
 * the login id in the X-LoginId header and returns the server's ClaimData as a Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface ClaimsService {
    @POST("rewards/{rewardId}/claims")
    @Headers("Content-Type: application/json")
    fun postRewardClaim(@Header("X-LoginId") loginId: String?, @Body body: ClaimsPostBody, @Path("rewardId")rewardId: String?): Single<ClaimData>

    @POST("deals/{dealId}/claims")
    @Headers("Content-Type: application/json")
    fun postDealClaim(@Header("X-LoginId") loginId: String?, @Body body: ClaimsPostBody, @Path("dealId") dealId: String): Single<ClaimData>

    /**
     * The catalog item sits under its reward in the path, so both ids are needed.
     */
    @POST("rewards/{rewardId}/items/{catalogId}/claims")
    @Headers("Content-Type: application/json")
    fun postCatalogRewardClaim(@Header("X-LoginId") loginId: String?, @Body body: ClaimsPostBody, @Path("rewardId")rewardId: String?, @Path("catalogId") catalogId: String): Single<ClaimData>
}
