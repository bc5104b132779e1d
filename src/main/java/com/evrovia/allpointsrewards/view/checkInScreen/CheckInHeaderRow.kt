/*
 * Header row in the check-in list, carrying only its text.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

class CheckInHeaderRow(val text: String): CheckInRow()
