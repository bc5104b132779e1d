/*
 * Adds a CardDetailFragment for the given card to a container view, under that fragment's tag.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import androidx.fragment.app.FragmentTransaction
import com.evrovia.allpointsrewards.model.CardData

fun FragmentTransaction.addCardDetailFragment(viewId: Int, cardData: CardData): FragmentTransaction =
 add(viewId, CardDetailFragment.newInstance(cardData), CardDetailFragment.tag)
