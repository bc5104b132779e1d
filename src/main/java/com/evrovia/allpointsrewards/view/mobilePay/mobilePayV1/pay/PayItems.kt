package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

/**
 * An extension function that returns `true` if all the [EnabledItem] of [this] list are enabled,
 * otherwise returns `false`, even if there's a singular item enabled.
 */
internal fun List<PayMarker>.allEnabled(): Boolean {
    // An empty list, or one with no EnabledItem, returns true.
    for (item in this) {
        if (item is EnabledItem && !item.isEnabled()) return false
    }
    return true
}
