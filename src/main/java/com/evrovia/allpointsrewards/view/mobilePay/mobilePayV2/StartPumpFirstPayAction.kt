/*
 * A callback that calls the activity's onPay when invoked.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

class StartPumpFirstPayAction(private val activity: MobilePayActivity) : () -> Unit {
    override fun invoke() {
        activity.onPay()
    }
}
