/*
 * Base type of check-in list rows; the adapter picks layouts by subclass.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

open class CheckInRow
