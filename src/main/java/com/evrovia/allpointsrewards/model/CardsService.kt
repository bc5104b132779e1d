/*
 * Retrofit declarations for the card endpoints, relative to the client's base URL. Each call
 * returns an RxJava Single that emits one parsed response or an error. The calls for a single card
 * put its guid into the path.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface CardsService {

    /**
     * A call without an argument passes null, and Retrofit leaves a null query parameter out, so
     * the request carries no cardType filter.
     */
    @GET("cards")
    @Headers("Content-Type: application/json")
    fun getCards(@Query("cardType") cardType: String? = null): Single<Array<CardData>>

    @GET("cards/{guid}")
    @Headers("Content-Type: application/json")
    fun getCard(@Path("guid") guid: String): Single<CardData>

    @Headers("Content-Type: application/json")
    @POST("cards")
    fun postCards(@Body cardsPostBody: CardsPostBody): Single<CardData>

    /**
     * Sends CardReplaceBody as the JSON body for the card at guid and parses the response as
     * CardData.
     */
    @Headers("Content-Type: application/json")
    @PUT("cards/{guid}")
    fun putCard(@Path("guid") guid: String, @Body cardReplaceBody: CardReplaceBody): Single<CardData>

    @DELETE("cards/{guid}")
    @Headers("Content-Type: application/json")
    fun deleteCard(@Path("guid") guid: String): Single<String>
}
