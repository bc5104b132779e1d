/*
 * Holds the Bundle keys that card fragments use for their arguments. setupPager overlaps the
 * pages, keeps neighbors alive, attaches a new adapter and slides the pager in from the right.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

import android.animation.ObjectAnimator
import android.content.res.Resources
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

const val STORE_CARD_KEY = "storeCard"
const val PUMP_CARD_KEY = "pumpCard"
const val DEAL_CARD_KEY = "dealCard"
const val BARCODE_CARD_KEY = "barcodeCard"
const val TOKEN_CARD_KEY = "tokenCard"

fun setupPager(pager: ViewPager, fm: FragmentManager, cards: List<Card>, key: String): MobilePayPagerAdapter {
  // A negative margin of 36dp, converted with the system display density, makes neighboring cards
  // overlap and peek in.
  pager.pageMargin = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    -36f,
    Resources.getSystem().displayMetrics
  ).toInt()
  // Keeps two pages on each side of the current one alive.
  pager.offscreenPageLimit = 2

  val adapter = MobilePayPagerAdapter(fm, cards, key)
  pager.adapter = adapter

  // Starts the pager one full screen width to the right and eases it to its place over 300 ms.
  ObjectAnimator.ofFloat(
    pager,
    "translationX",
    Resources.getSystem().displayMetrics.widthPixels.toFloat(),
    0f
  ).apply {
    duration = 300
    interpolator = DecelerateInterpolator()
  }.start()

  return adapter
}
