/*
 * Pairs the given card and mobile id into a Single that emits them at once, card first, without
 * any lookup.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import com.evrovia.allpointsrewards.model.CardData
import io.reactivex.Single

object FindZiplineCardAndMobileId: (CardData, CardData) -> Single<Pair<CardData,CardData>> {
    override fun invoke(ziplineCard: CardData, mobileId: CardData): Single<Pair<CardData,CardData>> {
        return Single.just(ziplineCard to mobileId)
    }
}
