/*
 * A callback that ignores the dispenser index it is given.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

object PumpSelectedAction : (Int) -> Unit {
    override fun invoke(dispenserIndex: Int) {
    }
}
