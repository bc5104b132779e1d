/*
 * A no-op callback: invoking it has no effect at all.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

object MessageIntentFirstAction: () -> Unit {
    override fun invoke() {
    }
}
