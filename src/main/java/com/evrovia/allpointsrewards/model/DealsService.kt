/*
 * Retrofit interface for deal lists by category or by place and for master categories; each call
 * posts JSON to an absolute URL, which Retrofit uses in place of its base URL, and returns a
 * Single that runs only when subscribed.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DealsService {

    @Headers("Content-Type: application/json")
    @POST("https://ws.dealhub.example/DealsService.svc/GetDealsByCategory")
    fun getDealsByCategory(@Body requestBody: GetDealsByCategoryBody): Single<DealsByCategoryResponse>

    /**
     * Returns the plain DealsResponse, while the category call parses into DealsByCategoryResponse
     * with the same three fields.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.dealhub.example/DealsService.svc/GetDealsByPlaceID")
    fun getDealsByPlaceId(@Body requestBody: GetDealsByPlaceIdBody): Single<DealsResponse>

    /**
     * Takes the same body type as the category deals call.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.dealhub.example/DealsService.svc/GetMasterCategories")
    fun getMasterCategories(@Body requestBody: GetDealsByCategoryBody): Single<MasterCategoriesResponse>
}
