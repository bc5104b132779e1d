/*
 * Declares Retrofit endpoints for the places service: each one posts a JSON body and returns an
 * RxJava Single that emits one decoded response or an error, and nothing is sent until it is
 * subscribed.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface PlacesService {

    @Headers("Content-Type: application/json")
    @POST("https://api.service-host.example/PlacesService.svc/GetMasterCategories")
    fun getMasterCategories(@Body placesRequest: GetPlacesMasterCategoriesBody): Single<MasterCategoriesResponse>

    @Headers("Content-Type: application/json")
    @POST("https://api.service-host.example/PlacesService.svc/GetPlacesByDealId")
    fun getPlacesByDealId(@Body placesRequest: GetPlacesByDealIdBody): Single<PlacesResponse>

    @Headers("Content-Type: application/json")
    @POST("https://api.service-host.example/PlacesService.svc/GetPlacesByRewardId")
    fun getPlacesByRewardId(@Body placesRequest: GetPlacesByRewardIdBody): Single<PlacesResponse>

    /**
     * Returns one PlaceDetailsResponse, the same type listed in PlacesResponse.places.
     */
    @Headers("Content-Type: application/json")
    @POST("https://api.service-host.example/PlacesService.svc/GetPlaceDetails")
    fun getPlaceDetails(@Body placesRequest: GetPlaceDetailsBody): Single<PlaceDetailsResponse>

}
