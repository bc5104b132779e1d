package com.evrovia.allpointsrewards.model

import k.c.y as Single

import r.r_2 as Response
import r.z.a as Body
import r.z.i_2 as Headers
import r.z.l_2 as POST

/** Retrofit service for the GetRewardDetails call */

interface GetRewardDetailsService {

    /**
     * Both methods post the same body to the same endpoint. This one emits only the parsed
     * RewardDetails.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.rewards-host.example/RewardsService.svc/GetRewardDetails")
    fun rewardDetailsRequest(@Body body: RewardDetailsRequestBody): Single<RewardDetails>

    /**
     * Here the result is wrapped in Response, so callers can also see the raw response.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.rewards-host.example/RewardsService.svc/GetRewardDetails")
    fun rewardDetailsResponse(@Body body: RewardDetailsRequestBody): Single<Response<RewardDetails>>
}
