/*
 * Retrofit interface that posts a DeleteNotificationPostBody as JSON to one absolute URL and emits
 * the parsed DeleteNotification once as an RxJava Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DeleteNotificationService {
    @Headers("Content-Type: application/json")
    @POST("https://ws.rewards-portal.example/ComponentsService.svc/DeleteNotification")
    fun postDeleteNotification(@Body data: DeleteNotificationPostBody): Single<DeleteNotification>
}
