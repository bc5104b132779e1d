/*
 * A callback that hands off to the activity's back-press handling when invoked.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

class StartPumpBackPressedAction(private val activity: MobilePayActivity) : () -> Unit {
    override fun invoke() {
        activity.onBackPressed()
    }
}
