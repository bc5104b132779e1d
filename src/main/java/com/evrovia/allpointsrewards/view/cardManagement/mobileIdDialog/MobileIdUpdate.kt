/*
 * Writes a mobile ID card to the database so that only one stored copy remains. The existing rows
 * are read on the IO scheduler, and then the card is inserted, updated or deduplicated.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

import com.evrovia.allpointsrewards.model.CardData
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

fun MobileIdDao.updateMobileIdOnDatabase(mobileIdCard: CardData): Single<Unit> {
    return getMobileIdPrimaryKeys()
            .flatMap { cards -> applyMobileIdUpdate(mobileIdCard, this, cards) }
            .subscribeOn(Schedulers.io())
}

private fun applyMobileIdUpdate(mobileIdCard: CardData, cardDao: MobileIdDao, cards: List<CardData>) : Single<Unit> {
    when {
        cards.isEmpty() -> cardDao.insertCardsAndGetIds(listOf(mobileIdCard)).first()
        cards.size == 1 -> cardDao.updateCards(listOf(mobileIdCard.copy(guid = cards.first().guid)))
        else -> {
            // With three stored cards, the last two are deleted, and the first keeps its guid
            // while taking the new card's data.
            cardDao.deleteCards(cards.drop(1))
            cardDao.updateCards(listOf(mobileIdCard.copy(guid = cards.first().guid)))
        }
    }
    return Single.just(Unit)
}
