/*
 * Holds a nullable quantity that counts as enabled only when it is 1 through 64; null is never
 * enabled.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

class QuantityInput(
    var value: Int? = null
) : EnabledItem {
    override fun isEnabled(): Boolean = value.toString().toIntOrNull() != null && value.toString().toInt() >= 1 && value.toString().toInt() <= 64
}
