/*
 * Declares the Retrofit calls that read, create and update a consumer and its restriction and
 * notification settings, each returning an RxJava Single that emits once. Calls with full URLs
 * ignore the client's base URL, while the settings calls use relative paths resolved against it.
 * Two list extensions then reduce a fetched settings list to a yes-or-no answer for one named
 * setting.
 */
package com.evrovia.allpointsrewards.model.v1Service

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ConsumerService {

    /**
     * Same request as the next overload, but without an explicit Authorization header.
     */
    @GET("https://api2.loyalty-hub.example/consumers")
    fun getConsumer(): Single<ConsumerResponse>

    @GET("https://api2.loyalty-hub.example/consumers")
    fun getConsumer(@Header("Authorization") securityToken: String?): Single<ConsumerResponse>

    @PUT("https://api2.loyalty-hub.example/consumers/{guid}")
    fun putConsumer(@Path("guid") guid: String, @Body body: ConsumerBody): Single<ConsumerResponse>

    /**
     * A HEAD reply has no body, so the caller reads the outcome from the wrapped Response's status
     * code.
     */
    @HEAD("https://api2.loyalty-hub.example/consumers")
    fun headConsumer(@Query("email") email: String): Single<Response<Void>>

    @POST("https://api2.loyalty-hub.example/consumers")
    fun postConsumer(@Header("Authorization") securityToken: String?, @Body body: ConsumerBody): Single<ConsumerResponse>

    @GET("consumers/{guid}/restrictionsettings")
    @Headers("Content-Type: application/json")
    fun getRestrictionSettings(@Path("guid") guid: String): Single<List<RestrictionSetting>>

    @PUT("consumers/{guid}/restrictionsettings")
    @Headers("Content-Type: application/json")
    fun putRestrictionSettings(@Path("guid") guid: String, @Body body: List<RestrictionSetting>): Single<String>

    @GET("consumers/{guid}/notificationsettings")
    @Headers("Content-Type: application/json")
    fun getNotificationSettings(@Path("guid") guid: String): Single<List<NotificationSetting>>

    @PUT("consumers/{guid}/notificationsettings")
    @Headers("Content-Type: application/json")
    fun putNotificationSettings(@Path("guid") guid: String, @Body body: List<NotificationSetting>): Single<String>
}

// True only if a setting with the given name exists and is marked restricted.
fun List<RestrictionSetting>.findRestrictions(type: RestrictionType): Boolean {
    // Matches on the enum's value string, and the first match wins if names repeat. A missing name
    // yields false.
    val setting = this.find { it.name == type.value }
    return setting?.isRestricted ?: false
}

// True only if a setting with the given title exists and its status is on.
fun List<NotificationSetting>.findStatus(type: NotificationType): Boolean {
    // Same lookup keyed by title, so with duplicate titles only the first one counts.
    val setting = this.find { it.title == type.value }
    return setting?.status ?: false
}
