/*
 * A pay list entry that reports whether it is currently enabled.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

interface EnabledItem : PayMarker {
    fun isEnabled(): Boolean
}
