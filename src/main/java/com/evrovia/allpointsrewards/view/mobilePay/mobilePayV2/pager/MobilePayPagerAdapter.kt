/*
 * Builds a pager fragment for each card up front, choosing the fragment class by the card's
 * subclass, and hands them out by position. addCards appends fragments for more cards and
 * refreshes the pager.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MobilePayPagerAdapter(fm: FragmentManager, cards: List<Card>, val key: String) :
  FragmentPagerAdapter(fm) {

  private var fragments = cards.map { card ->
    getFragment(card)
  }

  private fun getFragment(card: Card) =
    when (card) {
      is StoreCard -> {
        StoreCardMobilePayFragment.newInstance(card)
      }
      is PumpCard -> {
        ActivePumpCardMobilePayFragment.newInstance(card, key)
      }
      is DealCard -> {
        DealCardMobilePayFragment.newInstance(card)
      }
      is BarcodeCard -> {
        BarcodeCardMobilePayFragment.newInstance(card)
      }
      is TokenCard -> {
        TokenCardMobilePayFragment.newInstance(card)
      }
      else -> {
        // Construction fails for any Card subclass not listed above.
        throw NoWhenBranchMatchedException()
      }
    }

  override fun getItem(position: Int): Fragment = fragments[position]

  /**
   * Existing fragments keep their positions; the new cards' fragments are added after them.
   */
  fun addCards(cards: List<Card>) {
    fragments = listOf(fragments,cards.map {
      getFragment(it)
    }).flatten()
    notifyDataSetChanged()
  }

  override fun getCount(): Int {
    return fragments.size
  }

}
