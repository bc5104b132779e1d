package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

/** Interface for the host to be notified of user input events.  */
interface WelcomeListener {
    /**
     * Called every time the welcome screen starts, including when it returns from the background.
     */
    fun onStartWelcome()
    fun onPay()
    fun onViewReceipts()
    fun onLearnMore()
}
