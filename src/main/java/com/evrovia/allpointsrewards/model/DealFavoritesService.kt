/*
 * Retrofit interface for the favourite and featured deal lists and for setting a deal's favourite
 * flag; each call posts its body as JSON to an absolute URL and returns a Single that runs only
 * when subscribed.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DealFavoritesService {

    /**
     * FavoriteDealsResponse is an alias of DealsResponse, so this call and the featured call parse
     * the same way.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.dealhub.example/DealsService.svc/GetFavoriteDeals")
    fun getFavoriteDeals(@Body requestBody: GetFavoriteDealsBody): Single<FavoriteDealsResponse>

    @Headers("Content-Type: application/json")
    @POST("https://ws.dealhub.example/DealsService.svc/GetFeaturedDeals")
    fun getFeaturedDeals(@Body requestBody: GetFeaturedDealsBody): Single<FeaturedDealsResponse>

    @Headers("Content-Type: application/json")
    @POST("https://ws.dealhub.example/DealsService.svc/SetDealFavorite")
    fun setDealFavorite(@Body requestBody: SetFavoriteBody): Single<SetFavorite>
}
