/*
 * Fetches the user's cards through a CardsService created from the application's Retrofit
 * instance, and passes the call through the host's connectivity transformer with an optional error
 * transform.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import app.font.FontFamily
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.CardsService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import io.reactivex.Single

/**
 * Requests a list of CardData from the Retrofit service.
 */
fun ConnectivityHost.loadCards(errorTransform: FontFamily? = null): Single<List<CardData>>? {
    val cardsService =  AllPointRewardsApplication.instance.apiRetrofit
        .create(CardsService::class.java)
    // Because of the safe call, a null from compose makes the whole result null; otherwise the
    // emitted cards are turned into a List.
    return cardsService.getCards()
        .compose(connectivityTransformer(errorTransform))
        ?.map { it.toList() }
}
