package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

// callback from the message fragment to its hosting activity
interface MessageListener {
    /**
     * Invoked when the message fragment's action button is tapped.
     */
    var buttonPressed : () -> Unit
}
