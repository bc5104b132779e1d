/*
 * Pay list entry holding a flag that PayActivity seeds from allEnabled.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

internal class ToggleItem(
        var isEnabled: Boolean = false
) : PayMarker
