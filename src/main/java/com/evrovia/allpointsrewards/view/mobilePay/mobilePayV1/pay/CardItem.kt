/*
 * A card entry with an icon, a name and an enabled flag that defaults to true.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import androidx.annotation.DrawableRes

internal class CardItem(
        @DrawableRes val iconRes: Int,
        val cardName: String,
        private val enabled: Boolean = true
) : EnabledItem {

    override fun isEnabled() = enabled
}
