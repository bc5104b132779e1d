/*
 * A callback that calls the activity's onPay, the same call the first pay action makes.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

class StartPumpSecondPayAction(private val activity: MobilePayActivity) : () -> Unit {
    override fun invoke() {
        activity.onPay()
    }
}
