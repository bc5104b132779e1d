/*
 * Extension that adds a replace-card fragment built from the given card data into the container
 * with the given id.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import androidx.fragment.app.FragmentTransaction
import com.evrovia.allpointsrewards.model.CardData

fun FragmentTransaction.addReplaceCardFragment(id: Int, cardData: CardData): FragmentTransaction {
    // The tag allows later lookup of this fragment; the caller must still commit the returned
    // transaction.
    return add(id, ReplaceRewardCardFragment.newInstance(cardData), "replace_reward_card")
}
