/*
 * Lets a host show pump selection, with an optional preselected pump, and report the chosen number
 * through pumpSelected.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.pager

interface PickPumpListener {
  fun showPumpSelection(preSelectPump: Int?)
  var pumpSelected: ((Int) -> Unit)?
}
