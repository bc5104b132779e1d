/*
 * Gives host activities a way to expose their mobile ID menu controller.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

interface MobileIdMenuHost {
    val mobileIdToolbarMixin: MobileIdMenuController
}
