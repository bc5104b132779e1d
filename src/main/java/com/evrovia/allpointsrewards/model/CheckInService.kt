/*
 * Declares Retrofit POST calls that send JSON bodies and return RxJava Singles, each emitting one
 * parsed reply or an error; no request is sent until a Single is subscribed.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface CheckInService {

    @Headers("Content-Type: application/json")
    @POST("https://api2.checkin-host.example/checkins")
    fun checkInPlace(@Body body: CheckInPlaceBody): Single<CheckInPlaceResponse>

    /**
     * Each annotation holds a full URL, which replaces the Retrofit base URL, so a host change
     * means editing these strings.
     */
    @Headers("Content-Type: application/json")
    @POST("https://ws.checkin-host.example/ComponentsService.svc/IsDeviceWithinStoreRadius")
    fun isDeviceWithinStoreRadius(@Body body: IsDeviceWithinStoreRadiusBody): Single<IsDeviceWithinStoreRadiusResponse>

    @Headers("Content-Type: application/json")
    @POST("https://ws.checkin-host.example/PlacesService.svc/PlacesNearBy")
    fun placesNearBy(@Body body: PlacesNearByBody): Single<PlacesNearByResponse>
}
