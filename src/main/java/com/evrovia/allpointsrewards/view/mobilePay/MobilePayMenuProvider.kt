/*
 * Gives the mobile pay menu extensions access to the MobilePayMenuState that an activity supplies.
 */
package com.evrovia.allpointsrewards.view.mobilePay

interface MobilePayMenuProvider {
    val menuState: MobilePayMenuState
}
