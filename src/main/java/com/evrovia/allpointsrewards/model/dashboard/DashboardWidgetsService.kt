/*
 * Retrofit endpoint that fetches the dashboard widget definitions as an unparsed JsonElement,
 * delivered once through a Single.
 */
package com.evrovia.allpointsrewards.model.dashboard

import com.google.gson.JsonElement
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers

interface DashboardWidgetsService
{
    @Headers("Content-Type: application/json")
    @GET("https://api2.service.example/v2/widgets/dashboard")
    fun getDashboardWidgets() : Single<JsonElement>
}
