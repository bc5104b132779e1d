/*
 * Lets the hosting activity receive login attempts from the PIN screen.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

interface LoginListener {
    fun login(email: String,
              pin : String,
              failedLastTime: Boolean)
}
