/*
 * Declares the card storage calls that the mobile ID update uses: a reactive read of the stored
 * mobile ID cards, plus synchronous batch insert, delete and update.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import com.evrovia.allpointsrewards.model.CardData
import io.reactivex.Maybe
import io.reactivex.Single

interface MobileIdDao {

    fun getMobileIdPrimaryKeys(): Single<List<CardData>>

    fun insertCardsAndGetIds(items: List<CardData>): List<Long>

    fun deleteCards(cards: List<CardData>): Int

    fun updateCards(cards: List<CardData>): Int

    fun getMobileIdCard(): Maybe<CardData>
}
