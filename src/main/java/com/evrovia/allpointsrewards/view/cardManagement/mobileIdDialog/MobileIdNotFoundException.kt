/*
 * One shared error instance, raised when no card has the mobile ID type.
 */
package com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog

object MobileIdNotFoundException : Exception("Mobile ID Not Found")
