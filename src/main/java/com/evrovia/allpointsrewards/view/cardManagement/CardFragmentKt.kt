/*
 * Builds an AddRewardCardFragment from the card data and adds it to the container under that
 * fragment's tag, returning the same transaction so calls can be chained.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import androidx.fragment.app.FragmentTransaction
import com.evrovia.allpointsrewards.model.CardData

fun FragmentTransaction.addCardFragment(containerId: Int, cardData: CardData): FragmentTransaction {
    val fragment = AddRewardCardFragment.newInstance(cardData)
    return add(containerId, fragment, AddRewardCardFragment.tag)
}
