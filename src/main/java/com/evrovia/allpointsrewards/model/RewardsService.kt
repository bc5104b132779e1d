/*
 * Retrofit interface that posts JSON bodies to two absolute endpoints, one listing rewards for a
 * place and one fetching rewards, each returning its decoded response as a Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface RewardsService {

    @Headers("Content-Type: application/json")
    @POST("https://ws.loyalty-service.example/RewardsService.svc/GetRewardListByPlaceId")
    fun getRewardListByPlaceId(@Body body: GetRewardListByPlaceIdBody): Single<RewardListResponse>

    @Headers("Content-Type: application/json")
    @POST("https://ws.loyalty-service.example/RewardsService.svc/GetRewards")
    fun getRewards(@Body body: GetRewardsBody): Single<MyRewardResponse>
}
