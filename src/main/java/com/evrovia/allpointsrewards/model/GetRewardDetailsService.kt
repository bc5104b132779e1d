/*
 * Declares two Retrofit POST calls to the same absolute GetRewardDetails URL, each sending a
 * RewardRequest as a JSON body and answering through one RxJava Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/** Retrofit service for the GetRewardDetails call */

interface GetRewardDetailsService {

    @Headers("Content-Type: application/json")
    @POST("https://ws.rewards-host.example/RewardsService.svc/GetRewardDetails")
    fun rewardDetailsRequest(@Body body: RewardRequest): Single<RewardDetails>

    /**
     * Wrapping the result in Response keeps the HTTP status and headers visible, so a non-2xx
     * reply arrives as a value rather than as an error of the Single.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.rewards-host.example/RewardsService.svc/GetRewardDetails")
    fun rewardDetailsResponse(@Body body: RewardRequest): Single<Response<RewardDetails>>
}
