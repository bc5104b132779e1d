/*
 * Retrofit interface whose one call posts a GetDashboardNotificationsPostBody as JSON and returns
 * a Single that yields the parsed DashboardNotifications once subscribed.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DashboardNotificationsService {

    @Headers("Content-Type: application/json")
    @POST("https://ws.dealhub.example/ComponentsService.svc/GetDashBoardNotifications")
    fun postDashboardNotifications(@Body requestBody: GetDashboardNotificationsPostBody): Single<DashboardNotifications>

}
