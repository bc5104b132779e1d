/*
 * Retrofit declarations that fetch one reward by id, sending the login id header and location
 * query values, and return RxJava Singles.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface CatalogRewardsService {
	@GET("rewards/{id}")
	fun getRewards(@Header("X-LoginId") loginId: String, @Path("id") id: String,
	               @Query("latitude") latitude: String, @Query("longitude") longitude: String,
	               @Query("accuracy") accuracy: String): Single<CatalogRewardsResponse>

	/**
	 * This is the same request, but it takes nullable arguments and wraps the result in Response
	 * so callers can inspect the HTTP status and headers.
	 */
	@GET("rewards/{id}")
	fun getRewardsResponse(@Header("X-LoginId") loginId: String?, @Path("id") id: String,
	                       @Query("latitude") latitude: String?, @Query("longitude") longitude: String?,
	                       @Query("accuracy") accuracy: String?): Single<Response<CatalogRewardsResponse>>
}
