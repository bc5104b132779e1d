/*
 * Retrofit call that fetches one deal's details as a Single, placing dealId in the relative path.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path

interface RewardsDetailsService {
    @GET("rewards/{id}/details")
    fun getRewardsDetails(@Path("id") dealId: String): Single<RewardsDetails>
}
