/*
 * Retrofit call that posts the dashboard information as a JSON body and emits the parsed
 * SplashScreen reply once through a Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface AppLaunchService {
  @Headers("Content-Type: application/json")
  @POST("https://ws.loyalty-service.example/ComponentsService.svc/GetAppLaunch")
  fun postAppLaunch(@Body dashboardInformationBody: DashboardInformationBody): Single<SplashScreen>
}
